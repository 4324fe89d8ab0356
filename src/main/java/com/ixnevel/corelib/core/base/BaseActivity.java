/*
 * Ties each screen into shared app services once its content view is set: it registers for bus
 * events, joins the activity stack, optionally tints the status bar and styles a view chosen by
 * the subclass; onDestroy undoes the first two. On each resume, until the user has once been shown
 * the denial dialog, it requests any permissions from getNeedPermissions that are still missing. A
 * failed result leads to a dialog that either closes the activity or opens the app's system
 * settings page. Lazy getters find a SwipeRefreshLayout, RecyclerView and Toolbar by fixed ids,
 * cache them in fields, and route refresh gestures to onRefresh, recording the source in
 * mRefreshState. Subclasses customise behaviour through hooks such as initSkinView,
 * getNeedPermissions, onRefresh and the permission result callbacks.
 */
package com.ixnevel.corelib.core.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.util.DensityUtil;
import com.example.ui.util.DrawableHelper;
import com.example.ui.widget.DividerItemDecoration;
import com.ixnevel.corelib.R;
import com.ixnevel.corelib.callback.ExceptionViewCallBack;
import com.ixnevel.corelib.core.ActivityManager;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.utils.StateColorUtils;
import com.galnerex.common.adapter.base.RecyclerAdapterListeners;
import com.galnerex.data.DataManager;
import com.galnerex.data.store.AppSettings;
import com.galnerex.data.store.UserInfoStore;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ExceptionViewCallBack,
        EventBusManager.SubscriberListener, RecyclerAdapterListeners.OnLoadMoreListener {

    /**
     * Filled by the first successful getToolbar(String, int, boolean) call; once it is non-null,
     * later calls return it and ignore their new title, menu and back arguments.
     */
    protected Toolbar mToolbar;

    /**
     * 权限请求码
     */
    private static final int REQUEST_CODE_PERMISSON = 2020;

    /**
     * Cached by getSwipeRefreshLayout; until that getter has found the view, the open, close and
     * set-state helpers do nothing and return null.
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Only the linear RecyclerView getter sets this, so it stays null when the grid getter built
     * the list.
     */
    protected LinearLayoutManager mLinearLayoutManager;

    /**
     * Colour resource ids, not colour values, because they are passed to setColorSchemeResources.
     */
    public static final int[] SWIPE_REFRESH_COLOR = new int[]{R.color.colorPrimary};
    
    /**
     * Shared by the linear and grid getters: whichever runs first picks the layout manager, and
     * later calls to either one return this same view unchanged.
     */
    protected RecyclerView mRecyclerView;

    /**
     * These three views are looked up on every getToolbar(boolean, String) call and stay null when
     * the layout lacks their ids.
     */
    protected ImageView mBackView;

    protected TextView mTitleNameView;

    protected TextView mSettingView;

    /**
     * 权限请求No标志
     **/
    private boolean isNeedCheckPermission = true;

    /**
     * 刷新状态
     **/
    protected int mRefreshState = 1;

    /**
     * 获取未授予权限
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        // A permission is collected when it is not granted, and also when
        // shouldShowRequestPermissionRationale returns true. Input order is kept, and an empty
        // input array gives an empty list.
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needRequestPermissionList.add(permission);
            }
        }

        return needRequestPermissionList;
    }

    /**
     * 换肤
     */
    private void initSkin() {
        View topView = initSkinView();
        if (topView != null) {
            // 50 dp is converted to pixels for the corner radius, so the rounding keeps the same
            // physical size on screens of any density.
            int radius = DensityUtil.dip2px(this, 50);
            DrawableHelper.getInstance().applyButtonStyle(this, topView, radius);
        }
    }

    /**
     * 设置换肤View
     *
     * @return view
     */
    protected abstract View initSkinView();

    /**
     * 判断是否需要设置状态栏颜色
     */
    protected boolean isStateColor() {
        // Override to return false so setContentView skips StateColorUtils.
        return true;
    }

    /**
     * 是否授予所有请求的权限
     **/
    protected boolean isGrantedAllPermission() {
        // With the default empty getNeedPermissions this is always true, because nothing can be
        // denied.
        return getDeniedPermissions(getNeedPermissions()).size() == 0;
    }

    /**
     * 检查所有的需要的权限
     */
    protected void checkAllNeedPermissions() {
        // Runtime permissions exist only from API 23; on older releases they are granted at
        // install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needRequestPermissionList = getDeniedPermissions(getNeedPermissions());
            // The answer arrives in onRequestPermissionsResult tagged with REQUEST_CODE_PERMISSON,
            // which is how it is told apart from other requests.
            if (needRequestPermissionList != null && needRequestPermissionList.size() > 0) {
                //申请权限
                ActivityCompat.requestPermissions(this,
                        needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]),
                        REQUEST_CODE_PERMISSON);
            }
        }
    }

    /**
     * The layout is attached before initSkin runs, so initSkinView can already look up views from
     * it.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Every overload registers with the event bus and the activity stack; onDestroy unregisters
        // and removes.
        super.setContentView(layoutResID);
        // 消息总线
        EventBusManager.getInstance().register(this);
        // Activity栈
        ActivityManager.getInstance().addActivity(this);
        // 状态栏
        if (isStateColor()) {
            StateColorUtils.initStateColor(this);
        }
        // 换肤
        initSkin();
    }

    /**
     * Same steps as the layout-id overload, for a view built in code.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // 消息总线
        EventBusManager.getInstance().register(this);
        // Activity栈
        ActivityManager.getInstance().addActivity(this);
        // 状态栏
        if (isStateColor()) {
            StateColorUtils.initStateColor(this);
        }
        // 换肤
        initSkin();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        // 消息总线
        EventBusManager.getInstance().register(this);
        // Activity栈
        ActivityManager.getInstance().addActivity(this);
        // 状态栏
        if (isStateColor()) {
            StateColorUtils.initStateColor(this);
        }
        // 换肤
        initSkin();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the analytics session covers each period in which the activity is
        // visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 是否需要授权对话框
     **/
    @Override
    protected void onResume() {
        // This runs on every resume, so coming back from the settings screen checks again. After
        // one denial the flag stays false for the rest of this instance's life, and the prompt is
        // not repeated.
        super.onResume();
        if (isNeedCheckPermission) {
            checkAllNeedPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // FragmentActivity hands the result on to a fragment that asked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only requests made by checkAllNeedPermissions are handled here; other request codes pass
        // through untouched.
        if (requestCode == REQUEST_CODE_PERMISSON) {
            if (!verifyPermissions(grantResults)) {
                // The subclass hook runs before the dialog appears.
                permissionGrantedFail();
                showTipsDialog();

                // 只弹出一次
                isNeedCheckPermission = false;
            } else {
                permissionGrantedSuccess();
            }
        }
    }

    /**
     * Set as the Toolbar menu listener in getToolbar; returning false reports every item click as
     * not handled.
     */
    final boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * 请求权限时过程
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing was granted.
        if (grantResults.length == 0) {
            return false;
        }
        // A single entry that is not granted fails the whole request; for example, [GRANTED,
        // DENIED] gives false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Empty hook, called when every requested permission came back granted.
     */
    protected void permissionGrantedSuccess() {

    }

    /**
     * Empty hook, called before the tips dialog when any permission was refused.
     */
    protected void permissionGrantedFail() {

    }

    /**
     * Inserted into the dialog message between fixed words; override it to name the specific
     * permission.
     */
    protected String getDialogTipsPart() {
        return "必要";
    }

    /**
     * 显示提示信息
     */
    protected void showTipsDialog() {
        // "取消" finishes the activity. "确定" opens system settings and leaves this activity open;
        // the flag is already false, so coming back does not trigger another request.
        new AlertDialog.Builder(this)
                .setTitle("提示信息")
                .setMessage("当前应用缺少" + getDialogTipsPart() + "权限，该功能暂时无法使用。" +
                        "如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
                .setNegativeButton("取消", (dialog, which) -> finish())
                .setPositiveButton("确定", (dialog, which) -> startAppSettings())
                .show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses the bus registration and activity-stack entry made in setContentView.
        EventBusManager.getInstance().unRegister(this);
        ActivityManager.getInstance().removeActivity(this);
    }

    /**
     * 登出
     **/
    public void logoutUser() {
        // The settings and user stores are cleared before every activity on the stack is exited,
        // and DataManager is cleared last.
        AppSettings.getInstance().clear();
        UserInfoStore.getInstance().clear();
        ActivityManager.getInstance().exitAllActivity();
        DataManager.getInstance().clearAll();
    }

    /**
     * 需要的权限，子类复写
     */
    protected String[] getNeedPermissions() {
        // The default empty array means no permission is ever requested.
        return new String[]{};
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
        // Load-more is recorded as state 3, next to 1 (the posted initial refresh) and 2 (a pull
        // gesture).
        mRefreshState = 3;
    }

    /**
     * @param what - 1 refresh; 2 pull-to-refresh
     * @see #openSwipeRefreshLayoutRefresh()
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
        // The view is configured only on the first call; the refresh flags passed on later calls
        // have no effect.
        if (mSwipeRefreshLayout == null) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setColorSchemeResources(SWIPE_REFRESH_COLOR);
                if (refresh) {
                    // post defers the first refresh to the view's message queue, after the current
                    // setup, so the spinner is shown on a view that is already attached.
                    mSwipeRefreshLayout.post(() -> {
                        if (setRefreshState) {
                            openSwipeRefreshLayoutRefresh();
                        }

                        // onRefresh runs before mRefreshState is updated, so inside onRefresh the
                        // field still holds the previous state; read the what argument instead.
                        onRefresh(1);
                        mRefreshState = 1;
                    });
                }
                mSwipeRefreshLayout.setOnRefreshListener(() -> {
                    onRefresh(2);
                    mRefreshState = 2;
                });
            } else {
                // Any subclass that calls this needs a view with id swipe_refresh_layout in its
                // layout.
                throw new RuntimeException("AppActivity: SwipeRefreshLayout is null");
            }
        }

        return mSwipeRefreshLayout;
    }

    /**
     * 获取线型管理的RecyclerView
     *
     * @param decoration  是否绘制分隔线
     * @return RecyclerView
     */
    protected RecyclerView getLinearLayoutRecyclerView(int orientation, boolean decoration) {
        if (mRecyclerView == null) {
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            if (mRecyclerView != null) {
                // The orientation must be LinearLayoutManager.HORIZONTAL or VERTICAL.
                mLinearLayoutManager = new LinearLayoutManager(this);
                mLinearLayoutManager.setOrientation(orientation);
                mRecyclerView.setLayoutManager(mLinearLayoutManager);
                if (decoration) {
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                }
            } else {
                throw new RuntimeException("AppActivity: RecyclerView is null");
            }
        }
        return mRecyclerView;
    }

    /**
     * 获取两列网格布局管理的RecyclerView
     *
     * @param decoration  是否绘制分隔线
     * @return RecyclerView
     */
    protected RecyclerView getGridLayoutRecyclerView(int orientation, boolean decoration) {
        // Defaults to two spans.
        return getGridLayoutRecyclerView(orientation, 2, decoration);
    }

    /**
     * 获取网格布局管理的RecyclerView
     *
     * @param decoration  是否绘制分隔线
     * @return RecyclerView
     */
    protected RecyclerView getGridLayoutRecyclerView(int orientation, int spanCount, boolean decoration) {
        // Unlike the linear getter, this returns null instead of throwing when the layout has no
        // recycler_view.
        if (mRecyclerView == null) {
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            if (mRecyclerView != null) {
                // spanCount is the number of columns for a vertical grid, or rows for a horizontal
                // one.
                GridLayoutManager manager = new GridLayoutManager(this, spanCount);
                manager.setOrientation(orientation);
                mRecyclerView.setLayoutManager(manager);
                if (decoration) {
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                }
            }
        }
        return mRecyclerView;
    }


    /**
     * Toolbar 配置，子类需要在XML里面配置Toolbar的位置
     *
     * @param title      主标题
     * @param menuResId  菜单资源
     * @param isShowBack 是否显示返回按钮
     * @return Toolbar
     */
    protected Toolbar getToolbar(String title, int menuResId, boolean isShowBack) {
        if (mToolbar == null) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            if (mToolbar != null) {
                mToolbar.setTitle(title);
                if (isShowBack) {
                    mToolbar.setNavigationIcon(R.drawable.ic_svg_navigation_back);
                    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
                // A value of zero or less skips the menu and its click listener.
                if (menuResId > 0) {
                    mToolbar.inflateMenu(menuResId);
                    mToolbar.setOnMenuItemClickListener(this::onMenuItemClick);
                }
            }
        }

        return mToolbar;
    }

    /**
     * Handles layouts that use separate back, title and setting views instead of a Toolbar. Each
     * view is optional, and the setting view is always hidden.
     */
    protected void getToolbar(boolean isShowBack, String title) {
        mBackView = (ImageView) findViewById(R.id.back);
        if (mBackView != null) {
            mBackView.setVisibility(isShowBack ? View.VISIBLE : View.GONE);
            mBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        mTitleNameView = (TextView) findViewById(R.id.title_name);
        if (mTitleNameView != null) {
            mTitleNameView.setText(title);
        }
        mSettingView = (TextView) findViewById(R.id.student_setting);
        if (mSettingView != null) {
            mSettingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void exceptionViewCallBack(View view, int action) {
        // Action 1 shows the spinner and reloads through onRefresh(1); action 2 closes the screen;
        // any other value is ignored.
        if (action == 1) {
            // 修改刷新状态
            setSwipeRefreshLayoutRefreshState(true);
            onRefresh(1);
        } else if (action == 2) {
            finish();
        }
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
        // Returns null until getSwipeRefreshLayout has found the view, so callers must check the
        // result.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(isShow);
            return mSwipeRefreshLayout;
        }

        return null;
    }

}
