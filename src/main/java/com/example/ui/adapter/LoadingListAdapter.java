/*
 * Adds loading, empty and error state handling to a paged list adapter. dispatchLoad routes each
 * page by a state code to one of three paths, each storing the resulting row count in loadedCount;
 * onItemsLoaded compares that count with the next total to detect the end of the list. handleState
 * turns failure codes into an error view or a delayed re-enable of loading, which comes back
 * through the private handler.
 */
package com.example.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.example.ui.R;
import com.example.ui.util.ViewFactory;
import com.example.ui.widget.state.EmptyStateView;
import com.example.ui.widget.state.ErrorStateView;

import java.util.List;

/**
 * RecyclerView适配器封装，添加了3种数据加载时的基本视图（LoadingView/EmptyView/ErrorView）
 */
public abstract class LoadingListAdapter<T> extends BaseListAdapter<T> {
    protected int loadedCount;

    /**
     * Built with no Looper argument, so it runs on the thread that created the adapter; message 1
     * comes from delayedRetry.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    setLoadEnabled(true);
                    break;
                default:
            }
        }
    };

    public LoadingListAdapter(Context context, int layoutId, List<T> data) {
        super(context, layoutId, data, true);
        setStateView(createPlaceholderView());
    }

    /**
     * The list is replaced through setData, not appended to. Returns the row count after the
     * replace, which the next load compares against.
     */
    public int appendPage(List<T> data) {
        setData(data);
        clearLoadState();
        loadPage(10, true);
        return getData().size();
    }

    public int onItemsLoaded(List<T> data, View view) {
        int total = getData().size() + data.size();
        // The end is reached when the stored count equals rows held plus the new page: with
        // loadedCount 20, 20 rows and an empty page, 20 == 20, so loading is disabled and a footer
        // is added under the view's parent. Otherwise the page is appended and the new size
        // stored.
        if (loadedCount == total) {
            setLoadEnabled(false);
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            View footer = createGroupView(viewGroup);
            addFooterView(footer);
        } else {
            loadedCount = loadAllAndCount(data);
        }
        return loadedCount;
    }

    public View createGroupView(ViewGroup viewGroup) {
        return ViewFactory.createView(context, viewGroup);
    }

    /**
     * 按加载类型分发数据
     *
     * @param view 类型为 3 时用于获取父视图以添加底部视图
     */
    public void dispatchLoad(int loadState, List<T> data, View view) {
        // Codes 1 and 2 replace the list through appendPage but treat empty input differently; 3
        // appends through onItemsLoaded; other codes leave loadedCount as it was.
        switch (loadState) {
            case 1:
                loadedCount = loadIfNotEmpty(data);
                break;
            case 2:
                loadedCount = loadWithEmptyCheck(data);
                break;
            case 3:
                loadedCount = onItemsLoaded(data, view);
                break;
            default:
        }
    }

    @Override
    public void onLoadMore(boolean forward) {
        loadPage(10, true);
    }

    public int loadAllAndCount(List<T> data) {
        addData(data, true);
        return getData().size();
    }

    public int loadIfNotEmpty(List<T> data) {
        // Null or empty data only shows the empty view; the list and loadedCount stay unchanged.
        if (null == data || data.size() == 0) {
            showEmptyView();
        } else {
            loadedCount = appendPage(data);
        }
        return loadedCount;
    }

    public int loadWithEmptyCheck(List<T> data) {
        if (null == data || data.size() == 0) {
            showEmptyView();
        }
        // Unlike loadIfNotEmpty, this runs even after the empty view is shown, so empty input
        // still replaces the list.
        loadedCount = appendPage(data);
        return loadedCount;
    }

    /**
     * 1 显示错误视图；2 无数据时显示错误视图；其他情况延迟后重新允许加载
     */
    public void handleState(int code) {
        if (code == 1) {
            showErrorView();
        } else if (code == 2) {
            boolean noData = getData() == null || getData().size() <= 0;
            if (noData) {
                showErrorView();
            }
        } else {
            // Any code other than 1 or 2 disables loading and re-enables it about three seconds
            // later.
            delayedRetry();
        }
    }

    public void showErrorView() {
        ErrorStateView view = new ErrorStateView(context, getContentView());
        view.stateType = 0;
        view.title = context.getString(R.string.app_name);
        view.message = context.getString(R.string.app_name);
        setStateView(view);
    }

    public void showEmptyView() {
        EmptyStateView view = new EmptyStateView(context, getContentView());
        view.stateType = 0;
        view.title = context.getString(R.string.app_name);
        view.message = context.getString(R.string.app_name);
        setStateView(view);
    }

    public View createPlaceholderView() {
        return ViewFactory.createView(context);
    }

    public void delayedRetry() {
        setLoadEnabled(false);
        // The wait runs on a new thread so the caller is not blocked, and the message is sent even
        // if the sleep is interrupted.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3 * 1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);
            }
        }.start();
    }
}
