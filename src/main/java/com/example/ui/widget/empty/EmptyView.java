/*
 * Shows an icon, a line of text and an optional button, stacked and centered. The constructor only
 * builds the child views; onAttachedToWindow copies the public fields into them. Set the fields
 * before the view is added to a window, because later changes show only after it is attached
 * again.
 */
package com.example.ui.widget.empty;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ui.util.DensityUtil;

/**
 * 空数据视图：图标 + 文字 + 按钮。字段在构造后赋值，显示到窗口时才填进视图。
 */
public class EmptyView extends LinearLayout {
    /**
     * 图标资源id
     */
    public int icon;
    public String text;
    /**
     * 按钮文字，为空时不显示按钮
     */
    public String buttonText;
    public View.OnClickListener listener;

    private final ImageView iconView;
    private final TextView textView;
    private final Button button;

    public EmptyView(Context context, ViewGroup parent) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 与列表等高，空视图占满列表
        if (parent != null && parent.getHeight() > 0) {
            setMinimumHeight(parent.getHeight());
        }
        int padding = DensityUtil.dp2px(context, 16);
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        int size = DensityUtil.dp2px(context, 64);
        addView(iconView, new LayoutParams(size, size));

        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setTextSize(15);
        // 16dp above and below the text spaces it from the icon and the button.
        textView.setPadding(0, padding, 0, padding);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        button = new Button(context);
        addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        iconView.setImageResource(icon);
        textView.setText(text);
        button.setText(buttonText);
        // Hidden when buttonText is null or empty, so in that case the listener never fires.
        button.setVisibility(TextUtils.isEmpty(buttonText) ? GONE : VISIBLE);
        button.setOnClickListener(listener);
    }
}
