/*
 * Base layout for the empty and error views: an icon, a title and a message in a centered column.
 * Subclasses pass a default icon and may assign title and message after super. showState copies
 * the public fields into the views on attach, so later field changes need showState or a reattach
 * to appear.
 */
package com.example.ui.widget.state;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ui.util.DensityUtil;

/**
 * 图标 + 标题 + 说明的状态视图（空数据、加载失败共用）。字段在构造后赋值，显示到窗口时才填进视图。
 */
abstract class MessageStateView extends LinearLayout {
    /**
     * 图标资源id，0 使用默认图标
     */
    public int stateType;
    public String title;
    public String message;

    /**
     * Fallback that showState uses whenever stateType is 0.
     */
    private final int defaultIcon;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;

    /**
     * Package-private, so only subclasses in this package can build one.
     */
    MessageStateView(Context context, View contentView, int defaultIcon) {
        super(context);
        this.defaultIcon = defaultIcon;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 与内容区域等高，状态视图占满列表
        if (contentView != null && contentView.getHeight() > 0) {
            setMinimumHeight(contentView.getHeight());
        }
        int padding = DensityUtil.dp2px(context, 16);
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        int size = DensityUtil.dp2px(context, 64);
        addView(iconView, new LayoutParams(size, size));

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#666666"));
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, DensityUtil.dp2px(context, 12), 0, 0);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#999999"));
        messageView.setTextSize(13);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, DensityUtil.dp2px(context, 6), 0, 0);
        addView(messageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showState();
    }

    /**
     * 把字段填进视图；说明为空或与标题相同时不显示
     */
    void showState() {
        iconView.setImageResource(stateType != 0 ? stateType : defaultIcon);
        titleView.setText(title);
        // An empty title is hidden, so its 12dp top padding leaves no gap above the message.
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        // The isEmpty check runs first, so a null message never reaches equals. Example: when
        // title and message are both "Error", only the title shows; a null message also shows only
        // the title.
        boolean showMessage = !TextUtils.isEmpty(message) && !message.equals(title);
        messageView.setText(message);
        messageView.setVisibility(showMessage ? VISIBLE : GONE);
    }
}
