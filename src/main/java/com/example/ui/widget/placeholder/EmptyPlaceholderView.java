/*
 * Sets the empty-state title and hint in the constructor; the parent class shows them when the
 * view is attached.
 */
package com.example.ui.widget.placeholder;

import android.content.Context;
import android.view.View;

import com.example.ui.widget.state.EmptyStateView;

/**
 * 列表空数据占位视图
 */
public class EmptyPlaceholderView extends EmptyStateView {

    public EmptyPlaceholderView(Context context, View contentView) {
        super(context, contentView);
        title = "暂无数据";
        message = "下拉刷新试试";
    }
}
