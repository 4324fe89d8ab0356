/*
 * Variant of LoadingListAdapter whose error and empty states use the placeholder widgets on
 * getContentView instead of the titled state views, so handleState and the load paths show these
 * without other changes.
 */
package com.example.ui.adapter;

import android.content.Context;

import com.example.ui.widget.placeholder.EmptyPlaceholderView;
import com.example.ui.widget.placeholder.ErrorPlaceholderView;

import java.util.List;

public abstract class PlaceholderAdapter<T> extends LoadingListAdapter<T> {

    public PlaceholderAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data);
    }

    @Override
    public void showErrorView() {
        setStateView(new ErrorPlaceholderView(context, getContentView()));
    }

    @Override
    public void showEmptyView() {
        setStateView(new EmptyPlaceholderView(context, getContentView()));
    }
}
