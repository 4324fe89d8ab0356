/*
 * Base for fragments that inflate a layout and stay subscribed to the event bus for as long as
 * their view exists. It finds a SwipeRefreshLayout and a linear RecyclerView by fixed ids the
 * first time they are asked for, and sets them up then. Subclasses give the layout id and
 * setupViews, override onRefresh and onEventHandler, and read mRefreshState to tell a first load,
 * a pull and a load-more apart. The cached view fields belong to one view instance: they are
 * filled on first use and cleared in onDestroyView, so the next view is looked up again.
 */
package com.ixnevel.corelib.core.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.ui.widget.DividerItemDecoration;
import com.galnerex.common.adapter.base.RecyclerAdapterListeners;
import com.ixnevel.corelib.R;
import com.ixnevel.corelib.core.EventBusManager;

/**
 * Fragment基类，与BaseActivity的列表、刷新、消息总线辅助方法一致
 */
public abstract class BaseFragment extends Fragment implements EventBusManager.SubscriberListener,
        RecyclerAdapterListeners.OnLoadMoreListener {

    protected View mRootView;

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    protected LinearLayoutManager mLinearLayoutManager;

    protected RecyclerView mRecyclerView;

    /**
     * 刷新状态：1 刷新；2 下拉刷新；3 加载更多
     **/
    protected int mRefreshState = 1;

    /**
     * 布局资源
     */
    protected abstract int getFragmentLayoutId();

    /**
     * 布局加载后初始化视图
     */
    protected abstract void setupViews();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself; mRootView is the tree that findViewById searches.
        mRootView = inflater.inflate(getFragmentLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews runs before registering, so no event reaches the fragment before its views
        // are set up.
        setupViews();
        // 消息总线：视图存在期间接收消息
        EventBusManager.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down keeps handlers that touch views from running
        // on a destroyed view; it pairs with the register call in onViewCreated, once per view
        // lifetime.
        EventBusManager.getInstance().unRegister(this);
        super.onDestroyView();
        // 视图重建时重新查找
        mSwipeRefreshLayout = null;
        mRecyclerView = null;
        mLinearLayoutManager = null;
        mRootView = null;
    }

    /**
     * 在本Fragment的布局中查找View
     */
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so the lazy getters below
        // throw if they are called in those periods.
        return mRootView != null ? mRootView.findViewById(id) : null;
    }

    /**
     * 总线回调
     **/
    @Override
    public void onEventHandler(EventBusManager.MessageEvent msg) {
    }

    /**
     * 加载更多
     **/
    @Override
    public void onLoadMoreRequested() {
        // Only records the state; a subclass that overrides this to start loading must call super
        // to set 3.
        mRefreshState = 3;
    }

    /**
     * @param what - 1 refresh; 2 pull-to-refresh
     */
    protected void onRefresh(int what) {

    }

    /**
     * 获取SwipeRefreshLayout拉刷新组件
     *
     * @param refresh         是否立即执行刷新动作
     * @param setRefreshState 是否显示刷新动画
     */
    protected SwipeRefreshLayout getSwipeRefreshLayout(boolean refresh, boolean setRefreshState) {
        // Setup runs only on the first call for each view; later calls return the cached layout
        // and ignore both flags.
        if (mSwipeRefreshLayout == null) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setColorSchemeResources(BaseActivity.SWIPE_REFRESH_COLOR);
                if (refresh) {
                    // Posted to the layout's queue so the first refresh starts after the view is
                    // attached. onRefresh(1) runs before the state is set to 1, so inside it
                    // mRefreshState still holds the previous value.
                    mSwipeRefreshLayout.post(() -> {
                        if (setRefreshState) {
                            openSwipeRefreshLayoutRefresh();
                        }

                        onRefresh(1);
                        mRefreshState = 1;
                    });
                }
                // A pull gesture reports what = 2 and then sets the state to 2.
                mSwipeRefreshLayout.setOnRefreshListener(() -> {
                    onRefresh(2);
                    mRefreshState = 2;
                });
            } else {
                throw new RuntimeException("BaseFragment: SwipeRefreshLayout is null");
            }
        }

        return mSwipeRefreshLayout;
    }

    /**
     * 获取线型管理的RecyclerView
     *
     * @param decoration 是否绘制分隔线
     * @return RecyclerView
     */
    protected RecyclerView getLinearLayoutRecyclerView(int orientation, boolean decoration) {
        // Same lazy rule: the orientation and the divider are applied only on the first lookup for
        // each view.
        if (mRecyclerView == null) {
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            if (mRecyclerView != null) {
                mLinearLayoutManager = new LinearLayoutManager(getContext());
                mLinearLayoutManager.setOrientation(orientation);
                mRecyclerView.setLayoutManager(mLinearLayoutManager);
                if (decoration) {
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                }
            } else {
                throw new RuntimeException("BaseFragment: RecyclerView is null");
            }
        }
        return mRecyclerView;
    }

    /**
     * 关闭SwipeRefreshLayout 加载动画
     */
    protected SwipeRefreshLayout closeSwipeRefreshLayoutRefresh() {
        return setSwipeRefreshLayoutRefreshState(false);
    }

    /**
     * 打开SwipeRefreshLayout 加载动画
     */
    protected SwipeRefreshLayout openSwipeRefreshLayoutRefresh() {
        return setSwipeRefreshLayoutRefreshState(true);
    }

    /**
     * 设置加载动画
     */
    protected SwipeRefreshLayout setSwipeRefreshLayoutRefreshState(boolean isShow) {
        // Does not look the layout up itself: it does nothing and returns null unless
        // getSwipeRefreshLayout has already run for the current view.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(isShow);
            return mSwipeRefreshLayout;
        }

        return null;
    }
}
