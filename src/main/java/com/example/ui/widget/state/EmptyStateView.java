/*
 * Passes the system info icon as the default icon for the shared state view.
 */
package com.example.ui.widget.state;

import android.content.Context;
import android.view.View;

/**
 * 空数据视图
 */
public class EmptyStateView extends MessageStateView {

    public EmptyStateView(Context context, View contentView) {
        super(context, contentView, android.R.drawable.ic_dialog_info);
    }
}
