/*
 * Lays out the list as data rows, then footer views, then an optional load-more row; when a state
 * view is set and there is no data, it shows that view as the only row. getItemCount and
 * getItemViewType derive this layout from data, stateView, footerViews, loadEnabled and
 * onLoadMoreListener alone, so every setter that changes one of these calls notifyDataSetChanged.
 * Binding the load-more row posts one load request and sets loading. loadPage, setLoadEnabled,
 * clearLoadState or addData clear that flag, so the next page can be requested.
 */
package com.galnerex.common.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：数据行、底部视图、加载更多行，以及代替数据行显示的状态视图（加载中/空/错误）
 * <p>
 * 设置了状态视图且没有数据时，列表只显示这一项状态视图；setData/addData带来数据后清除状态视图。
 * 允许加载更多且设置了监听时，数据行和底部视图之后多出一行“加载更多”，它显示出来时（滑到底部）
 * 请求下一页一次，直到 {@link #loadPage(int, boolean)} 结束这次加载。
 */
public abstract class RecyclerAdapterListeners<T> extends RecyclerView.Adapter<ViewHolder> {

    /**
     * 加载更多回调
     */
    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    /**
     * 数据行点击回调，position为数据下标
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Distinct view types. Only TYPE_ITEM rows are inflated from layoutId and bound through
     * convert; onCreateViewHolder and onBindViewHolder tell the other three apart.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_STATE = 0x10000001;
    private static final int TYPE_FOOTER = 0x10000002;
    private static final int TYPE_LOAD_MORE = 0x10000003;

    private final int layoutId;
    /**
     * The constructor keeps the list it is given, while setData stores a copy; getData and
     * getDatas return this live list.
     */
    private List<T> data;
    private View stateView;
    private final List<View> footerViews = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * 是否允许加载更多
     */
    private boolean loadEnabled;
    /**
     * 已请求下一页，结果未回来
     */
    private boolean loading;

    private OnLoadMoreListener onLoadMoreListener;
    private OnItemClickListener onItemClickListener;
    /**
     * Bound to the main looper, so load requests run on the UI thread whatever thread built the
     * adapter.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RecyclerAdapterListeners(int layoutId, List<T> data) {
        this.layoutId = layoutId;
        this.data = data != null ? data : new ArrayList<>();
    }

    /**
     * 绑定一行数据
     */
    protected abstract void convert(ViewHolder holder, T item);

    public List<T> getData() {
        return data;
    }

    public List<T> getDatas() {
        return data;
    }

    /**
     * 替换全部数据；有数据时清除状态视图
     */
    public void setData(List<T> list) {
        // Copying means later changes to the caller's list do not reach the adapter. An empty list
        // keeps any state view, so that view shows again.
        data = list != null ? new ArrayList<>(list) : new ArrayList<>();
        if (!data.isEmpty()) {
            stateView = null;
        }
        notifyDataSetChanged();
    }

    /**
     * 追加数据，并结束本次分页加载（回调 {@link #onLoadMore(boolean)}）
     *
     * @param notify 是否刷新列表
     */
    public void addData(List<T> list, boolean notify) {
        if (list != null) {
            data.addAll(list);
        }
        if (!data.isEmpty()) {
            stateView = null;
        }
        // With the default onLoadMore, this calls loadPage(0, true). That re-enables loading,
        // clears the loading flag and already calls notifyDataSetChanged, so the list refreshes
        // even when notify is false.
        onLoadMore(true);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * 一页数据追加完成时调用，子类可改写；默认结束加载状态，允许请求下一页
     */
    public void onLoadMore(boolean forward) {
        loadPage(0, forward);
    }

    /**
     * 结束一次分页加载
     *
     * @param pageSize 调用方每页条数；是否到底由调用方比较条数决定，这里不用它判断
     * @param ready    true 允许继续加载下一页；false 停止加载更多
     */
    public void loadPage(int pageSize, boolean ready) {
        loading = false;
        // false hides the load-more row, since isLoadMoreShown requires loadEnabled.
        loadEnabled = ready;
        notifyDataSetChanged();
    }

    /**
     * 清除分页状态：取消加载中标记，移除分页时加上的底部视图（如“没有更多数据了”）
     */
    public void clearLoadState() {
        loading = false;
        // loadEnabled is left as it is; only the footers and the pending flag are cleared.
        footerViews.clear();
        notifyDataSetChanged();
    }

    public void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
        loading = false;
        notifyDataSetChanged();
    }

    public void setLoadMoreEnable(boolean enabled) {
        setLoadEnabled(enabled);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        // Refreshes because whether a listener is set decides whether the load-more row is
        // counted.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // No refresh is needed: the click handler reads this field at click time.
        onItemClickListener = listener;
    }

    public void addFooterView(View footer) {
        footerViews.add(footer);
        notifyDataSetChanged();
    }

    /**
     * 设置状态视图，没有数据时代替数据行显示
     */
    public void setStateView(View view) {
        stateView = view;
        notifyDataSetChanged();
    }

    /**
     * 显示空数据视图，同 {@link #setStateView(View)}
     */
    public void addEmptyView(View emptyView) {
        setStateView(emptyView);
    }

    /**
     * 状态视图所在的列表；未绑定到RecyclerView时为null
     */
    public View getContentView() {
        return recyclerView;
    }

    /**
     * 空数据视图的父容器；未绑定到RecyclerView时为null
     */
    public ViewGroup getEmptyParent() {
        return recyclerView;
    }

    /**
     * 选中位置变化，子类记录位置；这里重绘列表
     */
    public void setSelectedPosition(int position) {
        notifyDataSetChanged();
    }

    private boolean isStateShown() {
        return stateView != null && data.isEmpty();
    }

    private boolean isLoadMoreShown() {
        // There is no load-more row on an empty list, so a page is never requested before the
        // first data arrives.
        return loadEnabled && onLoadMoreListener != null && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (isStateShown()) {
            return 1;
        }
        // Example: 3 data rows, 1 footer, and loading enabled with a listener give 5 items.
        // Positions 0 to 2 are data, 3 is the footer and 4 is the load-more row.
        return data.size() + footerViews.size() + (isLoadMoreShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isStateShown()) {
            return TYPE_STATE;
        }
        if (position < data.size()) {
            return TYPE_ITEM;
        }
        if (position < data.size() + footerViews.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_LOAD_MORE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            final ViewHolder holder = new ViewHolder(itemView);
            itemView.setOnClickListener(v -> {
                // Read at click time, not captured at creation, because the holder is rebound to
                // other rows. The range check skips NO_POSITION (-1) and rows no longer inside the
                // data. Data rows come first, so the adapter position equals the data index.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position >= 0 && position < data.size()) {
                    onItemClickListener.onItemClick(v, position);
                }
            });
            return holder;
        }
        if (viewType == TYPE_LOAD_MORE) {
            return new ViewHolder(createLoadMoreView(context));
        }
        // 状态视图和底部视图绑定时放进这个容器
        FrameLayout container = new FrameLayout(context);
        int height = viewType == TYPE_STATE ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new ViewHolder(container);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                convert(holder, data.get(position));
                break;
            case TYPE_STATE:
                putInto((ViewGroup) holder.itemView, stateView, ViewGroup.LayoutParams.MATCH_PARENT);
                break;
            case TYPE_FOOTER:
                // Footers follow the data rows, so position minus data.size() is the footer index:
                // with 3 data rows, position 3 is footer 0.
                putInto((ViewGroup) holder.itemView, footerViews.get(position - data.size()), ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            default:
                // “加载更多”行显示出来，说明滑到了底部
                requestLoadMore();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        super.onAttachedToRecyclerView(view);
        recyclerView = view;
        RecyclerView.LayoutManager manager = view.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // 状态视图、底部视图和加载更多行占满一整行
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Data rows take one span; state, footer and load-more rows take the whole
                    // width. This lookup is installed only when the GridLayoutManager is set
                    // before the adapter is attached.
                    return getItemViewType(position) == TYPE_ITEM ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        super.onDetachedFromRecyclerView(view);
        if (recyclerView == view) {
            recyclerView = null;
        }
    }

    private void requestLoadMore() {
        // The load-more row can be bound again while a page is pending; the loading flag stops a
        // second request until it is cleared.
        if (loading || !loadEnabled || onLoadMoreListener == null) {
            return;
        }
        // Changing the adapter from inside onBindViewHolder, during a RecyclerView layout pass,
        // throws IllegalStateException, so the listener is posted to run after the pass.
        loading = true;
        // 不在绑定过程中回调，回调里可能马上改动数据
        mainHandler.post(() -> {
            // If loadPage, setLoadEnabled or clearLoadState cleared loading before this runs, the
            // request is dropped.
            if (loading && onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMoreRequested();
            }
        });
    }

    private void putInto(ViewGroup container, View view, int height) {
        // Nothing to do when the view already sits in this container, which is the case on every
        // rebind of the same row.
        if (view == null || view.getParent() == container) {
            return;
        }
        // A recycled container may still hold another footer.
        container.removeAllViews();
        // A view can have only one parent, and addView refuses a view that already has one, so the
        // view first leaves its previous container.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // Layout params the view already has are kept; otherwise it spans the width and takes
            // the given height.
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        container.addView(view, params);
    }

    private View createLoadMoreView(Context context) {
        // 12dp in pixels: at density 2.0 the padding is 24px, and the cast drops any fraction.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText("正在加载...");
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        return layout;
    }
}
