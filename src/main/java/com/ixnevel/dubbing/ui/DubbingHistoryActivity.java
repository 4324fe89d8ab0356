/*
 * Lists the user's dubbing records page by page. On a tap it fetches the record's details, makes
 * sure the original video and the dub audio are stored locally, then opens ExerciseRecordActivity.
 * The activity itself is the callback for the shared mRequestUtil used for list pages, while the
 * detail request uses its own RequestUtil with an anonymous callback. Missing files are downloaded
 * by a DownloadManager created in onCreate and released in onDestroy. Its listener methods post to
 * the UI thread before touching dialogs.
 */
package com.ixnevel.dubbing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.dub.VideoDubbingInfoEntity;
import com.ixnevel.corelib.entity.dub.VideoDubrecordEntity;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.FileSaveUtils;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.WiFiUtils;
import com.ixnevel.dubbing.adapter.DubbingHistoryAdapter;
import com.ixnevel.dubbing.download.DownloadManager;
import com.ixnevel.res.R;
import com.galnerex.data.store.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 配音记录
 *
 */
@Route(path = "/dubbing/activity_dubbing_history")
public class DubbingHistoryActivity extends BaseActivity implements RequestUtil.OnHttpCallBack<List<VideoDubrecordEntity>>, DownloadManager.DownloadListener {
    public static final String TAG = "DubbingHistoryActivity";
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DubbingHistoryAdapter mAdapter;
    /**
     * Type tags given to the two download tasks and reported back through the DownloadListener
     * methods.
     */
    public static final int TYPE_NULL = 0;
    public static final int TYPE_ORG_VIDEO = 1;
    public static final int TYPE_TO_DRY_SOUND = 2;
    ///////////////////////////////////////////////////////////
    private List<VideoDubrecordEntity> mDatas = new ArrayList<>();
    private int mPage = 1;
    private RequestUtil mRequestUtil;
    ///////////////////////////////////////////////////////////
    private View mBack;
    private View mStudentSetting;
    private TextView mTitleName;

    private UserInfoSettingEntity mUserInfo;
    /**
     * The record being opened. The detail callback sets it, and startDownloadFile and the download
     * callbacks read it, so only one record is handled at a time.
     */
    private VideoDubbingInfoEntity mVideoDubbingEntity;
    private VideoDubrecordEntity mDubrecordEntity;

    private DownloadManager mDownloadManager;
    private int mCurrentDownLoadType = TYPE_NULL;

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
        setContentView(R.layout.activity_dubbing_history);
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(v -> finish());
        mStudentSetting = findViewById(R.id.student_setting);
        mStudentSetting.setVisibility(View.GONE);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("配音记录");

        initHistoryListview();

        // List requests all go through this one RequestUtil, with this activity as its callback.
        // It must be set up before onRefresh or load-more can call sendVideoDubrecordIndex.
        mRequestUtil = RequestUtil.newInstance();
        mRequestUtil.mOnHttpCallBack = this;

        // init runs before the listener is attached. release in onDestroy is the matching cleanup.
        mDownloadManager = new DownloadManager(this);
        mDownloadManager.init();
        mDownloadManager.setDownloadListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDownloadManager != null) {
            mDownloadManager.release();
        }
    }

    @Override
    protected void onRefresh(int requestType) {
        super.onRefresh(requestType);
        // Restarts at page 1. This also runs for event 102 through onEventHandler.
        mPage = 1;
        sendVideoDubrecordIndex();
    }

    @Override
    public void onLoadMoreRequested() {
        super.onLoadMoreRequested();
        // Pre-increments the page; onFaild decrements it again when mRefreshState is 3.
        mPage++;
        sendVideoDubrecordIndex();
    }

    private void initHistoryListview() {
        mRecyclerView = getLinearLayoutRecyclerView(OrientationHelper.VERTICAL, true);
        mSwipeRefreshLayout = getSwipeRefreshLayout(true, false);

        mAdapter = new DubbingHistoryAdapter(this, null);
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.setLoadMoreEnable(true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((view, position) -> {
            VideoDubrecordEntity entity = mAdapter.getData().get(position);
            // The list item's free flag is passed along and later copied onto the detail result.
            sendvideoDubrecordContent(entity.id, entity.free);
        });
    }

    private void sendVideoDubrecordIndex() {
        mRequestUtil.sendVideoDubrecordIndex(AppSettings.getInstance().getToken(), String.valueOf(mPage));
    }


    @Override
    public void onEventHandler(EventBusManager.MessageEvent messageEvent) {
        switch (messageEvent.eventType) {
            case 102: {
                // Event type 102 reloads the list as a refresh with type 1; other event types are
                // ignored.
                onRefresh(1);
            }
            break;
        }
    }

    @Override
    public void onSuccessful(RequestTypeEnum requestType, List<VideoDubrecordEntity> result) {

        // Only VIDEO_UDUBRECORD_LIST results are loaded into the adapter; any other request type
        // leaves the list and spinner as they are.
        if (requestType.equals(RequestTypeEnum.VIDEO_UDUBRECORD_LIST)) {
            mAdapter.dispatchLoad(mRefreshState, result, mRecyclerView);
            closeSwipeRefreshLayoutRefresh();
        }
    }

    @Override
    public void onFaild(String message) {
        // Every failure reported through this callback marks the list load as failed. A failed
        // load-more gives its page back, so the retry asks for the same page.
        if (mRefreshState == 3) {
            mPage--;
        }
        mAdapter.handleState(mRefreshState);
        closeSwipeRefreshLayoutRefresh();
    }

    private void sendvideoDubrecordContent(String dubrecordIndexId, int free) {
        DialogUtils.showLoadingDialog(this, "正在获取信息，请稍后...");
        RequestUtil requestUtil = RequestUtil.newInstance();
        requestUtil.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<VideoDubbingInfoEntity>() {
            @Override
            public void onFaild(String message) {

                LogUtils.debug(TAG, "获取信息失败：" + message);
                ToastUtils.showShort(DubbingHistoryActivity.this, message);
                DialogUtils.closeLoadingDialog();
            }

            @Override
            public void onSuccessful(RequestTypeEnum requestType, VideoDubbingInfoEntity result) {

                LogUtils.debug(TAG, "获取信息成功：" + result);
                if (requestType.equals(RequestTypeEnum.VIDEO_DUBRECORD_CONTENT)) {
                    DialogUtils.closeLoadingDialog();
                    mVideoDubbingEntity = result;
                    // The free value from the list item replaces whatever the detail response
                    // carried.
                    mVideoDubbingEntity.free = free;
                    updateFileSavePath();
                    // Both local files must exist to skip downloading. If only one exists, both
                    // tasks are added again.
                    if (FileSaveUtils.isFileExists(mVideoDubbingEntity.saveOrgPath) && FileSaveUtils.isFileExists(mVideoDubbingEntity.saveComposePath)) {
                        DialogUtils.closeLoadingDialog();
                        ExerciseRecordActivity.startActivity(DubbingHistoryActivity.this, mVideoDubbingEntity);
                    } else {
                        downloadForNetwork();
                    }
                }
            }
        };
        requestUtil.sendvideoDubrecordContent(AppSettings.getInstance().getToken(), dubrecordIndexId);
    }

    private void updateFileSavePath() {
        if (mVideoDubbingEntity != null) {
            mVideoDubbingEntity.saveOrgPath = FileSaveUtils.getOrgVideoPath(this, mVideoDubbingEntity.videoKey + ".mp4");
            String suffix = ".m4a";
            // The audio suffix depends on whether dubPath contains "mp3" anywhere; for example, a
            // path ending in "a.mp3" gives videoKey + ".mp3", and any other path gives ".m4a".
            if (mVideoDubbingEntity.dubPath.contains("mp3")) {
                suffix = ".mp3";
            }
            mVideoDubbingEntity.saveComposePath = FileSaveUtils.getExercisePath(this, mVideoDubbingEntity.videoKey + suffix);
        }
    }

    public void downloadForNetwork() {
        if (WiFiUtils.isWifiConnected(this)) {
            startDownloadFile();
        } else {
            // Without Wi-Fi, nothing downloads until the dialog's callback runs startDownloadFile.
            DialogUtils.createStandardDialog(this, "下载", getString(R.string.string_not_wifi_content), "否", "是", (dialog, which) -> {
                startDownloadFile();
            });
        }
    }

    public void startDownloadFile() {
        DialogUtils.showLoadingDialog(this, "正在下载视频，请稍后...");
        // reset runs before the two tasks are added and start is called, so each download run
        // begins from the manager's reset state.
        mDownloadManager.reset();
        // step 2:添加需要下载的文件,需要指定类型、网络路径以及本地保存路径
        mDownloadManager.addVideoTask(TYPE_ORG_VIDEO, mVideoDubbingEntity.orgPath, mVideoDubbingEntity.saveOrgPath);
        mDownloadManager.addAudioTask(TYPE_TO_DRY_SOUND, mVideoDubbingEntity.dubPath, mVideoDubbingEntity.saveComposePath);

        // step 3:开始启动下载动作
        mDownloadManager.start();
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, DubbingHistoryActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void downloadFileSuccess(int downloadFileType, String filePath, String downloadPath) {
        // Per-file success is only logged; the next screen opens only after
        // downloadFileAllSuccess.
        LogUtils.debug(TAG, "downloadFileSuccess 文件下成功：" + downloadFileType);
    }

    @Override
    public void downloadFileAllSuccess() {
        // The listener may be called off the main thread, so dialog and navigation work is posted
        // with runOnUiThread.
        runOnUiThread(() -> {
            LogUtils.debug(TAG, "downloadFileAllSuccess 全部下载成功");
            DialogUtils.closeLoadingDialog();
            ExerciseRecordActivity.startActivity(DubbingHistoryActivity.this, mVideoDubbingEntity);
        });
    }

    @Override
    public void downloadFileFailed(int downloadFileType) {
        runOnUiThread(() -> {
            ToastUtils.showShort(DubbingHistoryActivity.this, "下载文件失败");
            DialogUtils.closeLoadingDialog();
            // Both paths are deleted after any failure, so a partial file cannot pass the
            // existence check on the next tap and skip the download.
            FileSaveUtils.deleteFile(mVideoDubbingEntity.saveOrgPath);
            FileSaveUtils.deleteFile(mVideoDubbingEntity.saveComposePath);
        });
    }
}
