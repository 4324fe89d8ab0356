/*
 * Builds a centered column with a spinner and fixed loading text. Unlike the message state views
 * it has no fields to fill later, so it is complete once constructed.
 */
package com.example.ui.widget.state;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ui.util.DensityUtil;

/**
 * 加载中视图
 */
public class LoadingStateView extends LinearLayout {

    public LoadingStateView(Context context, View contentView) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Matches the content height only if the content is already laid out; a null or unmeasured
        // content view leaves no minimum.
        if (contentView != null && contentView.getHeight() > 0) {
            setMinimumHeight(contentView.getHeight());
        }
        int padding = DensityUtil.dp2px(context, 16);
        setPadding(padding, padding, padding, padding);

        addView(new ProgressBar(context), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextColor(Color.parseColor("#999999"));
        text.setTextSize(14);
        // 10dp of top padding separates the text from the spinner.
        text.setPadding(0, DensityUtil.dp2px(context, 10), 0, 0);
        addView(text, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
