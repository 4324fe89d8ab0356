/*
 * Overlays content with either a loading view or a clickable error view, chosen by setState, and
 * hides itself for STATE_CONTENT. Each call rebuilds its only child.
 */
package com.example.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.example.ui.widget.state.ErrorStateView;
import com.example.ui.widget.state.LoadingStateView;

/**
 * 盖在内容上的异常状态视图：1 显示内容（本视图隐藏），2 加载中，3 加载失败（点击重试）
 */
public class AbnormalStateView extends FrameLayout {

    public static final int STATE_CONTENT = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_ERROR = 3;

    private View.OnClickListener errorOnClickListener;

    public AbnormalStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so touches on the visible overlay are consumed instead of reaching the
        // content beneath.
        setClickable(true);
    }

    /**
     * 加载失败视图被点击时的回调
     */
    public void setErrorOnClickListener(View.OnClickListener listener) {
        errorOnClickListener = listener;
    }

    public void setState(int state) {
        removeAllViews();
        if (state == STATE_LOADING) {
            addView(new LoadingStateView(getContext(), null));
        } else if (state == STATE_ERROR) {
            ErrorStateView errorView = new ErrorStateView(getContext(), null);
            // Set before addView, because the error view copies its fields into its child views
            // when it is attached.
            errorView.title = "加载失败，点击重试";
            // The lambda reads errorOnClickListener at click time, so a listener set after
            // setState still receives clicks.
            errorView.setOnClickListener(v -> {
                if (errorOnClickListener != null) {
                    errorOnClickListener.onClick(v);
                }
            });
            addView(errorView);
        }
        setVisibility(state == STATE_CONTENT ? GONE : VISIBLE);
    }
}
