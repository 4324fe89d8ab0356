/*
 * Builds a settings row entirely in code: a title read from android:text, then a subtitle, an
 * optional round avatar and an arrow glyph, laid out from left to right. The title takes all spare
 * width and pushes the other three to the right edge. Callers fill the right side through
 * setSubTitleView and setHeaderImage.
 */
package com.example.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ui.util.DensityUtil;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 设置页的一行：左边标题（布局里的 android:text），右边副标题或头像，最右边箭头
 */
public class MyInfoItemView extends LinearLayout {

    /**
     * ATTRS has one entry, so the title is read at index 0.
     */
    private static final int[] ATTRS = {android.R.attr.text};

    private final TextView mSubTitleView;
    private final SimpleDraweeView mSimpleDraweeView;

    public MyInfoItemView(Context context) {
        this(context, null);
    }

    public MyInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(DensityUtil.dp2px(context, 52));
        int padding = DensityUtil.dp2px(context, 16);
        setPadding(padding, 0, padding, 0);
        setBackgroundColor(Color.WHITE);
        setClickable(true);

        TextView titleView = new TextView(context);
        titleView.setTextSize(15);
        titleView.setTextColor(0xFF333333);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        titleView.setText(a.getText(0));
        // recycle releases the TypedArray, so it must come after the getText read.
        a.recycle();
        // Width 0 with weight 1 gives the title all the width left over after the fixed-size
        // views.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));

        mSubTitleView = new TextView(context);
        mSubTitleView.setTextSize(14);
        mSubTitleView.setTextColor(0xFF999999);
        addView(mSubTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 头像：只有调用 setHeaderImage 的行才显示
        mSimpleDraweeView = new SimpleDraweeView(context);
        mSimpleDraweeView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        mSimpleDraweeView.setVisibility(GONE);
        int size = DensityUtil.dp2px(context, 44);
        LayoutParams headerParams = new LayoutParams(size, size);
        // 8dp above and below the 44dp avatar makes 60dp, so rows that show it grow past the 52dp
        // minimum.
        headerParams.setMargins(0, padding / 2, 0, padding / 2);
        addView(mSimpleDraweeView, headerParams);

        TextView arrowView = new TextView(context);
        arrowView.setText("›");
        arrowView.setTextSize(20);
        arrowView.setTextColor(0xFFCCCCCC);
        arrowView.setPadding(padding / 2, 0, 0, 0);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 副标题（行右侧的文字）
     */
    public void setSubTitleView(String subTitle) {
        mSubTitleView.setText(subTitle);
    }

    /**
     * 显示头像：地址为空时显示默认图
     */
    public void setHeaderImage(String url, Drawable placeholder) {
        mSimpleDraweeView.setVisibility(VISIBLE);
        // The placeholder is set before the URI, so it shows while the image loads and stays when
        // the URI is null.
        mSimpleDraweeView.getHierarchy().setPlaceholderImage(placeholder);
        // An empty or null url becomes a null URI, which leaves only the placeholder.
        mSimpleDraweeView.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    public SimpleDraweeView getSimpleDraweeView() {
        return mSimpleDraweeView;
    }
}
