/*
 * Base list adapter that keeps a Context and, when asked in the constructor, installs a loading
 * state view. getContentView falls back to a new full-size FrameLayout when the parent returns
 * none, so the state views built here and in subclasses always receive a non-null container.
 */
package com.example.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.ui.event.PositionEvent;
import com.example.ui.widget.state.LoadingStateView;
import com.galnerex.common.adapter.base.RecyclerAdapterListeners;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerAdapterListeners<T> {
    public Context context;

    public BaseListAdapter(Context context, int layoutId, List<T> data, boolean useStateView) {
        super(layoutId, data);
        this.context = context;
        // The context field is set before this call because addLoadingView reads it, both for the
        // new view and inside getContentView.
        if (useStateView) {
            addLoadingView();
        }
    }

    public void onPositionChanged(PositionEvent event) {
        setSelectedPosition(event.getPosition());
    }

    protected void addLoadingView() {
        setStateView(new LoadingStateView(context, getContentView()));
    }

    @Override
    public View getContentView() {
        View rootView = super.getContentView();
        if (null == rootView) {
            FrameLayout frameLayout = new FrameLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(params);
            rootView = frameLayout;
        }
        return rootView;
    }

}
