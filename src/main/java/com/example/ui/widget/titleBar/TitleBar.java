/*
 * Builds a title bar in code from blocks inside a RelativeLayout: a clickable left block with an
 * optional icon and text, a title block centered in the whole bar, and action text at the right
 * edge, plus a divider along the bottom. The constructor creates every view; the setters then
 * change only text, colors, the left icon and the left click listener.
 */
package com.example.ui.widget.titleBar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ui.util.DensityUtil;

/**
 * 标题栏：左侧返回图标+文字，中间标题和副标题，右侧操作文字，底部分隔线
 */
public class TitleBar extends RelativeLayout {
    private final LinearLayout leftLayout;
    private final ImageView leftImageView;
    private final TextView leftTextView;
    private final TextView titleView;
    private final TextView subTitleView;
    private final TextView actionTextView;
    private final View dividerView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp minimum; the left and right blocks use MATCH_PARENT height, so they span the full
        // bar.
        setMinimumHeight(DensityUtil.dp2px(context, 48));
        int padding = DensityUtil.dp2px(context, 12);

        // 左侧：图标 + 文字，整块可点击
        leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setPadding(padding, 0, padding, 0);
        leftImageView = new ImageView(context);
        // Hidden until setLeftImageResource is called, so a bar without an icon shows only the
        // left text.
        leftImageView.setVisibility(GONE);
        int iconSize = DensityUtil.dp2px(context, 24);
        leftLayout.addView(leftImageView, new LinearLayout.LayoutParams(iconSize, iconSize));
        leftTextView = new TextView(context);
        leftTextView.setTextSize(15);
        leftLayout.addView(leftTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Full height makes the whole left strip a touch target for setLeftClickListener.
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftLayout, leftParams);

        // 中间：标题 + 副标题
        LinearLayout centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        centerLayout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        subTitleView = new TextView(context);
        subTitleView.setTextSize(12);
        // Starts GONE, so the title alone is centered vertically.
        subTitleView.setVisibility(GONE);
        centerLayout.addView(subTitleView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The center block is centered on the whole bar, not between the side blocks, so its
        // position does not depend on their widths.
        centerParams.addRule(CENTER_IN_PARENT);
        addView(centerLayout, centerParams);

        // 右侧：操作文字
        actionTextView = new TextView(context);
        actionTextView.setTextSize(15);
        actionTextView.setGravity(Gravity.CENTER);
        actionTextView.setPadding(padding, 0, padding, 0);
        LayoutParams actionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        actionParams.addRule(ALIGN_PARENT_RIGHT);
        addView(actionTextView, actionParams);

        // 底部分隔线
        dividerView = new View(context);
        // Transparent until setDividerColor is called, so the line is invisible by default; its
        // height is 1 raw pixel, not 1dp.
        dividerView.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        // Added last, so it draws above the other children where they overlap at the bottom.
        addView(dividerView, dividerParams);
    }

    public void setLeftTextColor(int color) {
        leftTextView.setTextColor(color);
    }

    public void setLeftImageResource(int resId) {
        leftImageView.setImageResource(resId);
        // Setting an icon also makes the icon view visible.
        leftImageView.setVisibility(VISIBLE);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        // The listener goes on the whole left block, so taps on either the icon or the text reach
        // it.
        leftLayout.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setSubTitleColor(int color) {
        subTitleView.setTextColor(color);
    }

    public void setActionText(String text) {
        actionTextView.setText(text);
    }

    public void setActionTextColor(int color) {
        actionTextView.setTextColor(color);
    }

    public void setDividerColor(int color) {
        dividerView.setBackgroundColor(color);
    }
}
