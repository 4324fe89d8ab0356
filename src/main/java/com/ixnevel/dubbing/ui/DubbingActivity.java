/*
 * Shows a paged grid of dubbing videos filtered by two choices, picked from a popup under two top
 * buttons. Pull-to-refresh and a popup selection restart paging at 1, and load-more moves to the
 * next page. Each of these calls sendVideoIndexList, whose callback hands the page to the adapter
 * together with the base class's mRefreshState. The popup's option lists come from
 * sendVideoGetQuery, which the first button tap starts and mIsVideoGetQueryRun guards. Tapping a
 * video opens its details when it is free or the user's VIP state is 1; otherwise a VIP dialog is
 * shown.
 */
package com.ixnevel.dubbing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.model.ListItem;
import com.example.ui.widget.DubbingSelectButton;
import com.example.ui.widget.popup.PopupSelectList;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.entity.StudySectionEntity;
import com.ixnevel.corelib.entity.StudySectionItemEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.data.DubbingVideoData;
import com.ixnevel.corelib.entity.data.DubbingVideoListData;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.dubbing.adapter.DubbingVideoAdapter;
import com.ixnevel.res.R;
import com.galnerex.data.DataManager;
import com.galnerex.common.callback.RouteLostCallback;
import com.galnerex.data.store.AppSettings;
import com.galnerex.data.store.UserInfoStore;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 全部视频
 */
@Route(path = "/dubbing/activity_dubbing")
public class DubbingActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    /**
     * Page number sent with each list request. A refresh or a filter change sets it to 1, and
     * load-more increments it before sending.
     */
    private int mPage = 1;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private TextView mTitleName;
    private TextView mRightAction;

    private DubbingSelectButton mLeftButton;
    private DubbingSelectButton mRightButton;
    private PopupSelectList mSelectPopupWindow;

    private DubbingVideoAdapter mHotAdapter;

    ////////////////////////////////title//////////////////////////////////
    private ImageView mBack;
    private LinearLayout mTopSelectLayout;

    /**
     * Current filter choices; sendVideoIndexList reads their ids on every request, so both must be
     * non-null before any list load.
     */
    private ListItem mLeftEntity;
    private ListItem mRightEntity;

    private UserInfoSettingEntity mInfoSetting;

    @Override
    protected boolean isStateColor() {
        return false;
    }

    @Override
    protected String[] getNeedPermissions() {
        return new String[0];
    }

    @Override
    protected View initSkinView() {
        return null;
    }

    @Override
    protected void permissionGrantedSuccess() {
    }

    @Override
    protected void permissionGrantedFail() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubbing);

        // Both filters start as entries with id "0", so a request made before the user picks
        // anything still has ids to send.
        mLeftEntity = new ListItem();
        mLeftEntity.id = "0";
        mLeftEntity.title = "全部";

        mRightEntity = new ListItem();
        mRightEntity.id = "0";
        mRightEntity.title = "全部";

        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(v -> finish());

        mTitleName = (TextView) findViewById(R.id.title_name);
        mRightAction = (TextView) findViewById(R.id.student_setting);

        // The list view and refresh layout come from BaseActivity helpers rather than direct
        // lookups in this layout.
        mRecyclerView = getGridLayoutRecyclerView(OrientationHelper.VERTICAL, false);
        mSwipeRefreshLayout = getSwipeRefreshLayout(true, false);

        // initRecyclerView creates mHotAdapter, which every list callback uses. No request is sent
        // here; pages are fetched only through onRefresh, onLoadMoreRequested or a popup
        // selection.
        initTopSelectLayout();
        initTitle();
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRefresh(int requestType) {
        super.onRefresh(requestType);
        // Restarts paging with the current filters; for example, after pages 1 to 3 were loaded, a
        // pull asks for page 1 again.
        mPage = 1;
        sendVideoIndexList();
    }

    @Override
    public void onLoadMoreRequested() {
        super.onLoadMoreRequested();
        // The page is advanced before the request, and the failure callback takes it back when
        // mRefreshState is 3, so a retry asks for the same page.
        mPage++;
        sendVideoIndexList();
    }

    private void initTitle() {
        mTitleName.setText("全部视频");
        mRightAction.setText("配音记录");
        mRightAction.setVisibility(View.GONE);
        mRightAction.setOnClickListener(v -> DubbingHistoryActivity.startActivity(DubbingActivity.this));
    }

    private void initRecyclerView() {
        // The adapter starts with no data and is filled only by dispatchLoad. This activity is its
        // load-more listener.
        mHotAdapter = new DubbingVideoAdapter(this, null);
        mHotAdapter.setOnLoadMoreListener(this);
        mHotAdapter.setLoadMoreEnable(true);
        mRecyclerView.setAdapter(mHotAdapter);
        mHotAdapter.setOnItemClickListener((view, position) -> {
            DubbingVideoData data = mHotAdapter.getData().get(position);
            // A free video (free == 1) opens without checking VIP. Otherwise VIP state 1 is
            // required; for example, free 0 with VIP state 0 shows the VIP dialog instead.
            if (data.free == 1) {
                DubbingInfoActivity.startActivity(this, data.videoKey);
                return;
            }
            if(UserInfoStore.getInstance().getVipState() == 1){
                DubbingInfoActivity.startActivity(this, data.videoKey);
            }else{
                createVipDialog();
            }
        });
    }

    /**
     * 创建VIP弹窗
     */
    private void createVipDialog() {
        // The callback's onLost first runs the super implementation. Then, if AppSettings holds a
        // VIP callback, onVipRequired is called on it; with no callback set, nothing more happens.
        DataManager.getInstance().showVipDialog(this, new RouteLostCallback() {
            @Override
            public void onLost(Postcard postcard) {
                super.onLost(postcard);
                if (AppSettings.getInstance().getVipCallback() != null) {
                    AppSettings.getInstance().getVipCallback().onVipRequired();
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////top select layout///////////////////////////////////////////////////////////
    private void initTopSelectLayout() {
        mTopSelectLayout = (LinearLayout) findViewById(R.id.top_select_layout);
        mLeftButton = (DubbingSelectButton) mTopSelectLayout.findViewById(R.id.left_btn);
        mRightButton = (DubbingSelectButton) mTopSelectLayout.findViewById(R.id.right_btn);

        // The popup is anchored to the top layout. Dismissing it by any route resets both buttons
        // to the normal background.
        mSelectPopupWindow = new PopupSelectList(this, mTopSelectLayout);
        mSelectPopupWindow.setDismissListener(() -> {
            mLeftButton.setNormalBackground();
            mRightButton.setNormalBackground();
        });
        // Type 1 replaces the left filter and type 2 the right one; any other type keeps both but
        // still reloads. The reload sets mRefreshState to 1, resets the page to 1 and scrolls to
        // the top, so the new first page is shown from its start.
        mSelectPopupWindow.setSelectListener((anchorView, type, item, position) -> {
            if (type == 1) {
                mLeftEntity = item;
            } else if (type == 2) {
                mRightEntity = item;
            }
            updateTopSelectButton();
            mRefreshState = 1;
            mPage = 1;
            mRecyclerView.scrollToPosition(0);//回到顶部
            sendVideoIndexList();
        });

        mLeftButton.setOnClickListener(v -> {
            // The option lists are fetched lazily on a tap. The popup toggles right away, so it
            // may open before the items from this request arrive.
            if (!mIsVideoGetQueryRun) {
                sendVideoGetQuery();
            }
            //показать popup.
            mLeftButton.setSelectedBackground();
            mRightButton.setNormalBackground();
            mSelectPopupWindow.toggleFirstTab();
        });
        mRightButton.setOnClickListener(v -> {
            if (!mIsVideoGetQueryRun) {
                sendVideoGetQuery();
            }
            //показать popup.
            mLeftButton.setNormalBackground();
            mRightButton.setSelectedBackground();
            mSelectPopupWindow.toggleSecondTab();
        });
        mLeftButton.setText("学段");
        mRightButton.setText("分类");
    }

    private void updateTopSelectButton() {
        mLeftButton.setText(mLeftEntity.title);
        mRightButton.setText(mRightEntity.title);
    }

    /**
     * True while the filter query is in flight, and it stays true after a success, so the query
     * runs at most once after it has succeeded. Only a failure clears it, so the next tap retries.
     */
    private boolean mIsVideoGetQueryRun = false;

    private void sendVideoGetQuery() {
        mIsVideoGetQueryRun = true;
        RequestUtil requestUtil = RequestUtil.newInstance();
        requestUtil.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<StudySectionEntity>() {
            @Override
            public void onFaild(String message) {
                mIsVideoGetQueryRun = false;
            }

            @Override
            public void onSuccessful(RequestTypeEnum requestType, StudySectionEntity result) {

                // Periods fill the left tab and types fill the right tab. Each entry copies id,
                // name and the isSelect flag into a new ListItem in server order.
                if (requestType.equals(RequestTypeEnum.VIDEO_GET_QUERY)) {
                    List<StudySectionItemEntity> periods = result.periods;
                    List<ListItem> leftList = new ArrayList<ListItem>();


                    for (int i = 0; i < periods.size(); i++) {
                        StudySectionItemEntity entity = periods.get(i);
                        ListItem item = new ListItem();
                        item.id = entity.id;
                        item.title = entity.name;
                        item.selected = entity.isSelect;
                        leftList.add(item);
                    }

                    List<StudySectionItemEntity> types = result.types;
                    List<ListItem> rightList = new ArrayList<ListItem>();
                    for (int i = 0; i < types.size(); i++) {
                        StudySectionItemEntity entity = types.get(i);
                        ListItem item = new ListItem();
                        item.id = entity.id;
                        item.title = entity.name;
                        item.selected = entity.isSelect;
                        rightList.add(item);
                    }

                    mSelectPopupWindow.setItems(leftList, rightList);
                }
                mIsVideoGetQueryRun = true;
            }
        };
        requestUtil.sendVideoGetQuery(AppSettings.getInstance().getToken());
    }

    private void sendVideoIndexList() {
        RequestUtil requestUtil = RequestUtil.newInstance();
        requestUtil.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<DubbingVideoListData>() {
            @Override
            public void onFaild(String message) {

                // A failure reports mRefreshState to the adapter so it can show the failed state.
                // It then stops the spinner and toasts the message. A failed load-more gives its
                // page back, so the retry asks for the same page.
                if (mRefreshState == 3) {
                    mPage--;
                }
                if (mHotAdapter != null) {
                    mHotAdapter.handleState(mRefreshState);
                }
                closeSwipeRefreshLayoutRefresh();
                ToastUtils.showShort(DubbingActivity.this, "网络错误：" + message);
            }

            @Override
            public void onSuccessful(RequestTypeEnum requestType, DubbingVideoListData result) {

                if (requestType.equals(RequestTypeEnum.VIDEO_INDEX_LIST)) {
                    // mRefreshState tells dispatchLoad how to treat this page of results.
                    mHotAdapter.dispatchLoad(mRefreshState, result.videoList, mRecyclerView);
                    closeSwipeRefreshLayoutRefresh();
                }
            }
        };
        // The ids of the current filter entries and the page number, as a string, go with the
        // token; for example, page 2 is sent as "2".
        requestUtil.sendVideoIndexList(AppSettings.getInstance().getToken(), mLeftEntity.id, mRightEntity.id, String.valueOf(mPage));
    }


    /**
     * Starts this screen with no extras, since the filters and paging are all set up in onCreate.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, DubbingActivity.class);
        activity.startActivity(intent);
    }
}
