/*
 * Sets the error title and retry hint in the constructor; the parent class shows them when the
 * view is attached.
 */
package com.example.ui.widget.placeholder;

import android.content.Context;
import android.view.View;

import com.example.ui.widget.state.ErrorStateView;

/**
 * 列表加载失败占位视图
 */
public class ErrorPlaceholderView extends ErrorStateView {

    public ErrorPlaceholderView(Context context, View contentView) {
        super(context, contentView);
        title = "加载失败";
        message = "下拉刷新重试";
    }
}
