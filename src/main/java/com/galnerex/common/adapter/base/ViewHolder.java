/*
 * Row holder that caches child views by id, so findViewById runs once per id for the life of the
 * holder, across every row it is rebound to.
 */
package com.galnerex.common.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 通用ViewHolder，按id缓存条目中的子视图
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 按id查找子视图，找到后缓存；找不到时返回null
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // Misses are not cached, so an absent id is searched again on each call.
            if (view != null) {
                views.put(viewId, view);
            }
        }
        // V comes from the caller's target type; a wrong type fails with ClassCastException where
        // the result is assigned.
        return (V) view;
    }

    /**
     * 设置TextView文本
     */
    public void setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
    }
}
