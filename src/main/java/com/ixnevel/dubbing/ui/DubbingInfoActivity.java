/*
 * Fetches a video's dubbing data by the key passed in the Intent, fills the title and cover, and
 * makes sure the original video is on local storage before opening DubbingListActivity. The start
 * button stays disabled until onSuccessful has stored the entity and its derived local paths, so
 * downloadVideo never runs without them. When the file is missing, a single download task goes
 * through DownloadManager, and downloadFileAllSuccess or downloadFileFailed closes the loading
 * dialog and either moves on or shows a toast.
 */
package com.ixnevel.dubbing.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galnerex.common.utils.StoragePathUtils;
import com.galnerex.data.store.AppSettings;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.entity.dub.VideoDubbingEntity;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.dubbing.R;
import com.ixnevel.dubbing.download.DownloadManager;

import java.io.File;

/**
 * 视频详情：取视频的配音数据，下载原视频后进入配音
 */
public class DubbingInfoActivity extends BaseActivity implements
        RequestUtil.OnHttpCallBack<VideoDubbingEntity>, DownloadManager.DownloadListener {
    private static final String TAG = "DubbingInfoActivity";
    public static final String FLAG_VIDEO_KEY = "dubbing.info.activity.video.key";
    /**
     * 下载任务类型：原视频
     */
    private static final int TYPE_ORG_VIDEO = 1;

    private SimpleDraweeView mCover;
    private TextView mVideoTitle;
    private TextView mStartDubbing;
    private VideoDubbingEntity mVideoDubbingEntity;
    private DownloadManager mDownloadManager;

    public static void startActivity(Activity activity, String videoKey) {
        Intent intent = new Intent(activity, DubbingInfoActivity.class);
        intent.putExtra(FLAG_VIDEO_KEY, videoKey);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubbing_info);
        getToolbar(true, "视频详情");
        mCover = findViewById(R.id.cover);
        mVideoTitle = findViewById(R.id.title);
        mStartDubbing = findViewById(R.id.start_dubbing);
        // Disabled until the entity arrives; if the request fails, it stays disabled and this
        // screen offers no retry.
        mStartDubbing.setEnabled(false);
        mStartDubbing.setOnClickListener(v -> downloadVideo());

        // init and setDownloadListener run before any task is added, and release in onDestroy
        // matches them.
        mDownloadManager = new DownloadManager(this);
        mDownloadManager.init();
        mDownloadManager.setDownloadListener(this);

        DialogUtils.showLoadingDialog(this, "请稍后...");
        RequestUtil requestUtil = RequestUtil.newInstance();
        requestUtil.mOnHttpCallBack = this;
        // The result comes back through onSuccessful or onFaild, both of which close the loading
        // dialog shown just above.
        requestUtil.sendVideoDubbingInfo(AppSettings.getInstance().getToken(), getIntent().getStringExtra(FLAG_VIDEO_KEY));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDownloadManager.release();
    }

    @Override
    public void onFaild(String message) {
        DialogUtils.closeLoadingDialog();
        ToastUtils.showShort(this, "网络错误：" + message);
    }

    @Override
    public void onSuccessful(RequestTypeEnum requestType, VideoDubbingEntity result) {
        DialogUtils.closeLoadingDialog();
        // 原视频、干音和合成结果都放在配音目录下，以视频 key 命名
        String dir = StoragePathUtils.getDubbingDir(this);
        result.saveOrgPath = dir + result.videoKey + ".mp4";
        result.saveToDrySoundPath = dir + result.videoKey + "_dry.wav";
        result.saveComposePath = dir + result.videoKey + "_compose.wav";
        mVideoDubbingEntity = result;
        mVideoTitle.setText(result.title);
        if (!TextUtils.isEmpty(result.imgpath)) {
            mCover.setImageURI(Uri.parse(result.imgpath));
        }
        mStartDubbing.setEnabled(true);
    }

    /**
     * 原视频已在本地时直接进入配音，否则先下载
     */
    private void downloadVideo() {
        // A file already at saveOrgPath is treated as complete and no download starts; there is no
        // size or integrity check.
        if (new File(mVideoDubbingEntity.saveOrgPath).isFile()) {
            DubbingListActivity.startActivity(this, mVideoDubbingEntity);
            return;
        }
        DialogUtils.showLoadingDialog(this, "正在下载视频...");
        // Each attempt resets the manager and adds the single task, so a retry after
        // downloadFileFailed goes through the same sequence.
        mDownloadManager.reset();
        mDownloadManager.addVideoTask(TYPE_ORG_VIDEO, mVideoDubbingEntity.videoUrl, mVideoDubbingEntity.saveOrgPath);
        mDownloadManager.start();
    }

    @Override
    public void downloadFileSuccess(int downloadFileType, String filePath, String downloadPath) {
        // Per-file success is only logged; navigation waits for downloadFileAllSuccess.
        LogUtils.debug(TAG, "downloaded " + downloadPath + " to " + filePath);
    }

    @Override
    public void downloadFileAllSuccess() {
        DialogUtils.closeLoadingDialog();
        // The same entity, with its local paths, is passed on whether the video was already
        // present or was just downloaded.
        DubbingListActivity.startActivity(this, mVideoDubbingEntity);
    }

    @Override
    public void downloadFileFailed(int downloadFileType) {
        DialogUtils.closeLoadingDialog();
        ToastUtils.showShort(this, "视频下载失败，请重试");
    }

    @Override
    protected String[] getNeedPermissions() {
        // 配音要录音
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    @Override
    protected View initSkinView() {
        return null;
    }
}
