/*
 * Passes the system alert icon as the default icon for the shared state view.
 */
package com.example.ui.widget.state;

import android.content.Context;
import android.view.View;

/**
 * 加载失败视图
 */
public class ErrorStateView extends MessageStateView {

    public ErrorStateView(Context context, View contentView) {
        super(context, contentView, android.R.drawable.ic_dialog_alert);
    }
}
