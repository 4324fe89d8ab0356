/*
 * Builds two list helper views: an inflated footer and a loading placeholder built in code and
 * centered. Neither is added to a parent; callers attach the returned view themselves.
 */
package com.example.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.ui.R;

/**
 * 列表用的通用视图
 */
public class ViewFactory {

    /**
     * 列表底部“没有更多数据了”
     *
     * @param parent 列表所在的父容器，用于生成布局参数，可为null
     */
    public static View createView(Context context, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout params and the caller must add the
        // view.
        return LayoutInflater.from(context).inflate(R.layout.view_list_footer, parent, false);
    }

    /**
     * 首次加载数据前的占位视图
     */
    public static View createView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(context);
        text.setText("数据加载中...");
        text.setTextColor(Color.parseColor("#999999"));
        text.setTextSize(14);
        // One 16dp value, converted once, pads all four sides of the text.
        int padding = DensityUtil.dp2px(context, 16);
        text.setPadding(padding, padding, padding, padding);
        // Gravity.CENTER in the FrameLayout params centers the text inside the full-size frame.
        layout.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }
}
