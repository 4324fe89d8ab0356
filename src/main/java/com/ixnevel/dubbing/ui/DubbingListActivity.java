/*
 * Lets the user dub a video one subtitle row at a time: each row can replay the original clip
 * (type 1), record and score the user's reading through EngineManager (type 2), or record to the
 * row's own dubbing path (type 3). A row click goes through isPlayVideo, which stops the previous
 * row, then seeks the MiniVideoView to the row's begin time. onSeekComplete then starts playback,
 * the row animation and the engine or recorder, and schedules ProgressTimerTask for the row's
 * length. When it fires, runProgressTimer stops the engine or recorder and pauses the video; for
 * scoring it also arms a 20 s timeout. OnResult writes the score and file name onto the row, and
 * once every row is scored the footer button hands the recordings, with their time offsets, to
 * ComposeVideoManager.
 */
package com.ixnevel.dubbing.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.Tool.Function.ComposeVideoManager;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.widget.RecordProgress;
import com.example.ui.widget.dialog.MessageDialog;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.entity.ComposeEntity;
import com.ixnevel.corelib.entity.SentenceDetail;
import com.ixnevel.corelib.entity.dub.VideoDubbingEntity;
import com.ixnevel.corelib.entity.dub.VideoLetterEntity;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.ViewUtils;
import com.ixnevel.dubbing.R;
import com.ixnevel.dubbing.adapter.DubbingAdapter;
import com.ixnevel.dubbing.manager.AudioRecorder;
import com.ixnevel.dubbing.manager.EngineManager;
import com.ixnevel.dubbing.widget.MiniVideoView;
import com.galnerex.common.utils.StoragePathUtils;

import fm.manager.DefinitionEntity;
import fm.player.MiniThumbnailCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The route path lets ARouter open this screen by name; the entity still has to arrive under
 * FLAG_VIDEO_DUBBING, because onCreate reads it from there without a null check.
 */
@Route(path = "/dubbing/activity_dubbing_list")
public class DubbingListActivity extends BaseActivity implements
        AudioStateCallback, EngineManager.EngineListener, MiniVideoView.PlayCallback {

    private RecyclerView mRecyclerView;
    public static final String FLAG_VIDEO_DUBBING = "dubbing.list.activity.video.dubbing.entity";
    private MiniVideoView mVideoView;
    /**
     * Adapter position of the row last accepted by isPlayVideo; OnResult stores the score on the
     * row at this position.
     */
    private int mLastClickPos = 0;
    VideoDubbingEntity mVideoDubbingEntity;
    private final static String TAG = "DubbingListActivity";
    private DubbingAdapter mAdapter;
    /**
     * Action of the current row: 1 plays the original, 2 records for scoring, 3 records to the
     * row's dubbing path. onSeekComplete and runProgressTimer switch on it.
     */
    private int mCurrentType;
    private AudioManager mAudioManager;

    private AudioRecorder mAudioRecorder;
    private EngineManager mEngineManager;
    /**
     * Set when a row click is accepted and cleared in onSeekComplete, so it is true only while a
     * seek is pending.
     */
    private boolean mToSeeking;
    private boolean mEvaluating;
    //当前选择的字母条目
    private VideoLetterEntity mCurrentLetterEntity;

    /**
     * Each Timer here is one-shot: the start methods cancel the old one and create a new one,
     * because a cancelled java.util.Timer cannot be scheduled again.
     */
    private Timer mUpdateProgressTimer;

    private Timer mDubbingTimer;

    private DubbingTimerTask mDubbingTimerTask;

    private ProgressTimerTask mProgressTimerTask;
    //布局中的录音区
    private RecordProgress mRecordProgress;
    private Button mGoDubbing;

    private int mEvaluatedCount;

    /**
     * Makes the first onPrepared select row 0 and play it. buildVideoView never resets it, so
     * later rebuilds (onRestart, event 101) do not jump back to the first row.
     */
    private boolean mIsInitVideoSuccess = false;

    /**
     * Keeps at most one engine error dialog open; its OK button clears the flag again.
     */
    private boolean mIsOpenErrorDialog = false;

    /**
     * Passes the entity as a Parcelable extra under FLAG_VIDEO_DUBBING, which onCreate reads back.
     */
    public static void startActivity(Activity context, VideoDubbingEntity data) {

        Intent intent = new Intent(context, DubbingListActivity.class);
        intent.putExtra(FLAG_VIDEO_DUBBING, data);
        context.startActivity(intent);

    }

    @Override
    protected boolean isStateColor() {
        return false;
    }

    @Override
    protected String[] getNeedPermissions() {
        return new String[0];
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
        // The entity must be read before the adapter is built, since its videoSubtitleList becomes
        // the list data.
        mVideoDubbingEntity = getIntent().getParcelableExtra(FLAG_VIDEO_DUBBING);
        setContentView(R.layout.activity_dubbing_list);
        mAudioRecorder = AudioRecorder.getInstance();
        // The recorder is a shared instance, so this screen registers as a callback here and must
        // unregister in onDestroy.
        mAudioRecorder.addCallback(this);
        //初始化评测引擎
        mEngineManager = new EngineManager(this);
        mEngineManager.addListener(this);
        // The listener is added before init, so this screen is registered before the engine is
        // initialised.
        mEngineManager.init();

        mRecyclerView = getLinearLayoutRecyclerView(OrientationHelper.VERTICAL, false);

        mAdapter = new DubbingAdapter(this, mVideoDubbingEntity.videoSubtitleList);
        mAdapter.setDubbingType(0);
        mAdapter.setCallback(this);
        mAdapter.setFirstLoad(true);
        mRecyclerView.setAdapter(mAdapter);

        buildFooterView();
        buildVideoView();

        // The play button on a row always acts as type 1, replaying the original clip.
        mAdapter.setOnPlayClickListener((recordProgress, view, entity, position) -> {
            if (isPlayVideo(entity, recordProgress, position, 1)) {
                clickPlay(1, view, entity, position);
            }
        });

        mAdapter.setRecordClickListener((type, view, entity, position) -> {
            // The record widget reports its own type. The view is cast to RecordProgress so that
            // its animation becomes the one onSeekComplete starts and isPlayVideo cancels.
            if (isPlayVideo(entity, ((RecordProgress) view), position, type)) {

                switch (type) {
                    case 1:
                        clickPlay(type, view, entity, position);
                        break;
                    case 2:
                        clickRecordPlay(type, view, entity, position);
                        break;
                    case 3:
                        clickMyPlay(type, view, entity, position);
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mAudioRecorder != null) {
            // Recording is stopped before the callback is removed.
            mAudioRecorder.record(false, null);
            mAudioRecorder.removeCallback(this);
        }
        if (mEngineManager != null) {
            mEngineManager.removeListener(this);
        }
        // Pending timers would stop the released engine and show dialogs on this closed screen.
        cancelProgressTimer();
        cancelDubbingTimer();
        // Released here, after both timers have been cancelled.
        MiniThumbnailCenter.release();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // The video view is set up again whenever the screen comes back from being stopped.
        buildVideoView();
    }

    //构造列表底部的配音按钮
    private void buildFooterView() {
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_dubbing_list_btn, null);
        mGoDubbing = footer.findViewById(R.id.go_dubbing);
        // The button disables itself first so a second tap cannot start another composition while
        // this one runs; the progress dialog cannot be dismissed by the user.
        mGoDubbing.setOnClickListener(v -> {
            setGoDubbingEnable(false);
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.show();
            List<VideoLetterEntity> list = mAdapter.getData();
            List<ComposeEntity> dataList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                VideoLetterEntity entity = list.get(i);
                // Only scored rows are composed, because only they have dubbingPathAll set by
                // OnResult.
                if (entity.isEvaluation) {
                    ComposeEntity composeEntity = new ComposeEntity();
                    composeEntity.path = entity.dubbingPathAll;
                    // Offsets are in seconds: beginTime in ms, shifted by 64 ms, divided by 1000.
                    // For beginTime 3000 the start is 3.064.
                    composeEntity.startOffset = ((double) entity.beginTime + 64) / 1000;
                    //计算duration
                    Uri myUri = Uri.fromFile(new File(composeEntity.path));
                    // A MediaPlayer is created only to read the recording's length and is released
                    // right after. With beginTime 3000 and a 2500 ms file, endOffset is 5.5.
                    MediaPlayer mediaPlayer = MediaPlayer.create(this, myUri);
                    double duration = (double) ((entity.beginTime + mediaPlayer.getDuration())) / 1000;
                    mediaPlayer.release();
                    composeEntity.endOffset = duration;
                    dataList.add(composeEntity);
                }
            }
            // The evaluated rows, in list order, are passed with the dry-sound and compose paths
            // from the entity; ComposeCallBack gets the progress dialog.
            new ComposeVideoManager().decodeDrySoundFile(dataList,
                    mVideoDubbingEntity.saveToDrySoundPath, mVideoDubbingEntity.saveComposePath,
                    new ComposeCallBack(this, progressDialog));

        });
        mAdapter.addFooterView(footer);
    }

    private void buildVideoView() {
        mVideoView = ((MiniVideoView) findViewById(R.id.video_view));
        // Sizes the player to a 16:9 height based on the screen width.
        ViewUtils.measureHeightToScreenWidth16T9(this, mVideoView);
        mVideoView.setOnSeekCompleteListener(this);

        mVideoView.setOnPreparedListener(() -> {
            if (!mIsInitVideoSuccess) {
                // The first prepare makes row 0 current as type 1; the seek then reaches
                // onSeekComplete, which plays the original for that row.
                mCurrentLetterEntity = mVideoDubbingEntity.videoSubtitleList.get(0);
                mRecordProgress = mAdapter.getFirstProgress();
                mLastClickPos = 0;
                mCurrentType = 1;
                mVideoView.seekTo(mCurrentLetterEntity.beginTime);
                // getVolume returns the music stream volume index, used here as both channel
                // volumes.
                mVideoView.setVolume(getVolume(), getVolume());
                mIsInitVideoSuccess = true;
            }
        });

        mVideoView.setOnVideoBackListener(() -> {
            // Leaves at once only when no row has been scored; otherwise exitDeterminationFinish
            // has shown a confirm dialog that decides.
            if (!exitDeterminationFinish()) {
                finish();
            }
        });

        DefinitionEntity definitionEntity =
                new DefinitionEntity();
        definitionEntity.clarity = " ";
        definitionEntity.clarityUrl = mVideoDubbingEntity.saveOrgPath;
        // The video and its cover image both come from the entity's saved paths.
        mVideoView.setVideoPath(mVideoDubbingEntity.saveOrgPath, mVideoDubbingEntity.imgpath);
    }


    /**
     * 播放视频
     * 三种状态点击同一个字母,播放视频,是不同的过程,所以要分开区别调用
     */
    private boolean isPlayVideo(VideoLetterEntity letterEntity, RecordProgress recordProgress, int position, int type) {
        // mEvaluating is true only while an evaluation runs, from clickRecordPlay until OnResult,
        // OnError or the 20 s timeout clears it. Any click in that window returns false and is
        // ignored. Otherwise the previous row's animation, video, recorder and progress timer are
        // stopped before the new row becomes current.
        if (!mEvaluating) {
            if (mRecordProgress != null) {
                mRecordProgress.cancelRecord();
            }
            if (mVideoView != null) {
                mVideoView.pause();
            }
            if (mAudioRecorder != null) {
                mAudioRecorder.record(false, null);
            }
            cancelProgressTimer();
            mCurrentLetterEntity = letterEntity;
            mRecordProgress = recordProgress;
            mLastClickPos = position;
            mCurrentType = type;
            mToSeeking = true;
        } else {
            return false;
        }
        return true;
    }

    /**
     * 获取音量
     */
    private int getVolume() {
        // The AudioManager is looked up once and cached; each call reads the current STREAM_MUSIC
        // volume.
        if (mAudioManager == null) {
            mAudioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        }
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 播放原声
     */
    private void clickPlay(int type, View view, VideoLetterEntity letterEntity, int position) {
        // Plays the original at normal volume; the rest happens in onSeekComplete once the seek
        // lands.
        mVideoView.seekTo(letterEntity.beginTime);
        mVideoView.setVolume(getVolume(), getVolume());
    }

    /**
     * 录音评测
     */
    private void clickRecordPlay(int type, View view, VideoLetterEntity letterEntity, int position) {
        // Clicks are blocked from here until OnResult, OnError or the timeout clears mEvaluating.
        mEvaluating = true;
        mAdapter.setClickEnabled(false);
        letterEntity.isPlayClick = false;
        letterEntity.isRecordPlayClick = true;
        letterEntity.isMyPlay = false;
        // Only this row is redrawn to show the recording state.
        mAdapter.notifyItemChanged(position, 0);
        mVideoView.seekTo(letterEntity.beginTime);
        // The video is muted so the original sound does not play while the user records.
        mVideoView.setVolume(0, 0);
    }


    /**
     * 我的配音
     */
    private void clickMyPlay(int type, View view, VideoLetterEntity letterEntity, int position) {
        mVideoView.seekTo(letterEntity.beginTime);
        // Also muted, since the user's voice is being recorded.
        mVideoView.setVolume(0, 0);
    }


    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
        switch (event.eventType) {
            // Event 100 closes the screen; 101 rebuilds the video view.
            case 100:
                finish();
                break;
            case 101:
                buildVideoView();
                break;
        }
    }

    //region   MiniVideoView.PlayCallback

    @Override
    public void onSeekComplete() {
        // Runs after every seekTo, whether from a click or the first prepare, so it is the common
        // start point for all three actions.
        mToSeeking = false;

        if (mRecordProgress != null) {
            //几种状态的动画都是一样的
            mRecordProgress.startRecord();
        }
        mVideoView.start();
        switch (mCurrentType) {
            case 2:
                LogUtils.debug(TAG, "开启评测引擎");
                String path = StoragePathUtils.getRecordDir(this);
                // Scores the row's English text with the "en.sent.score" type and writes output to
                // the app's record directory.
                mEngineManager.start(mCurrentLetterEntity.engText, "en.sent.score", path);
                break;
            case 3:
                // Records to dubbingPath + dubbingName + dubbingType, for example record dir +
                // tokenId + ".wav" after OnResult has run for this row.
                mAudioRecorder.record(true, mCurrentLetterEntity.dubbingPath + mCurrentLetterEntity.dubbingName + mCurrentLetterEntity.dubbingType);
                break;
        }
        // The timer runs for the row's length in ms. For begin 1000 and end 3500 the delay is
        // 2500, or 2780 for type 1, which gets 280 ms extra.
        long delay = mCurrentLetterEntity.endTime - mCurrentLetterEntity.beginTime;
        if (mCurrentType == 1) {
            delay += 280;
        }
        startProgressTimer(delay);
    }
    //endregion


    //region   EngineManager.EngineListener 各个状态反馈

    @Override
    public void OnError(String code, String message) {
        LogUtils.debug(TAG, "OnError code: " + code + "   JSON: " + message);
        runOnUiThread(() -> {
            // Code "0" only closes the loading dialog; any other code ends the evaluation and
            // unlocks clicks.
            if (!"0".equals(code)) {
                if (!mIsOpenErrorDialog) {
                    new MessageDialog.Builder(this).setMessage("网络不好，评测失败，请重试~")
                            .setPositiveButton("确定", (dialog, which) -> {
                                DialogUtils.closeLoadingDialog();
                                dialog.dismiss();
                                mIsOpenErrorDialog = false;
                            }).create().show();
                    // Stops the engine and the video now, as the timer would, then cancels the
                    // pending progress timer so that step does not run a second time.
                    runProgressTimer();
                    cancelProgressTimer();
                    if (mRecordProgress != null) {
                        mRecordProgress.cancelRecord();
                    }
                    mIsOpenErrorDialog = true;
                }
                mEvaluating = false;
                mAdapter.setClickEnabled(true);
            }
            DialogUtils.closeLoadingDialog();
        });
    }

    @Override
    public void OnResult(JSONObject json) {
        LogUtils.debug(TAG, "OnResult JSON: " + json);
        try {
            // A missing tokenId or result.overall throws JSONException. The catch only logs, so
            // clicks stay blocked until the 20 s timeout runs.
            String tokenId = json.getString("tokenId");
            // The result is stored on the last clicked row. Clicks stay blocked until this clears
            // mEvaluating, so that position cannot change while the engine is scoring.
            VideoLetterEntity videoLetterEntity = mAdapter.getData().get(mLastClickPos);
            //配音相关参数
            videoLetterEntity.dubbingName = tokenId;
            videoLetterEntity.dubbingPath = StoragePathUtils.getRecordDir(this);
            videoLetterEntity.dubbingType = ".wav";
            // Full path of the scored recording; the footer button composes from it and type 3
            // records to it.
            videoLetterEntity.dubbingPathAll = videoLetterEntity.dubbingPath + videoLetterEntity.dubbingName + videoLetterEntity.dubbingType;
            // mEvaluatedCount counts distinct evaluated rows, so a re-evaluated row is not counted
            // twice. The dubbing button turns on once every row has a result.
            if (!videoLetterEntity.isEvaluation) {
                mEvaluatedCount++;
            }
            videoLetterEntity.isEvaluation = true;
            videoLetterEntity.isMyPlay = true;
            if (mEvaluatedCount == mAdapter.getData().size()) {
                // UI changes are posted with runOnUiThread.
                runOnUiThread(() -> setGoDubbingEnable(true));
            }
            videoLetterEntity.jsonString = json.toString();
            videoLetterEntity.overall = json.getJSONObject("result").getString("overall");
            DialogUtils.closeLoadingDialog();

            runOnUiThread(() -> resultCovertToList(json, videoLetterEntity));
            mEvaluating = false;
            mAdapter.setClickEnabled(true);
            // Cancelling the timeout stops it from closing a later loading dialog or changing the
            // click lock again.
            cancelDubbingTimer();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void resultCovertToList(JSONObject json, VideoLetterEntity videoLetterEntity) {
        try {
            ArrayList<SentenceDetail> list = new ArrayList<>();

            // Reads result.details, taking each element's char and score into a SentenceDetail in
            // the same order.
            JSONArray details = json.getJSONObject("result").getJSONArray("details");
            JSONObject object;
            SentenceDetail item;
            for (int i = 0; i < details.length(); i++) {
                object = (JSONObject) details.get(i);
                item = new SentenceDetail();
                item.setCharX(object.getString("char"));
                item.setScore(object.getDouble("score"));
                list.add(i, item);
            }
            // Replaces the row's word details; on a parse error the row keeps its previous list.
            videoLetterEntity.sentenceDetails = list;

            // Redraws every row, not only the scored one.
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "error json parson error");
        }

    }

    @Override
    public void OnReadyCompelete() {
        LogUtils.debug(TAG, "OnReadyCompelete");
    }

    //endregion
    @Override
    public void onEnd(com.audio.AudioResult e) {
    }

    @Override
    public void onRecordStop() {
        //录音完成
    }

    @Override
    public void audioPlayCompelete() {
        //原音播放完成
        LogUtils.debug(TAG, "audioPlayCompelete");
    }

    @Override
    public void audioUrlDuration(long duration) {
        LogUtils.debug(TAG, "audioUrlDuration: " + duration);
    }

    @Override
    public void audioPlayError() {
        LogUtils.debug(TAG, "audioPlayError");
    }


    private void runProgressTimer() {
        // Called from the timer thread, so all work is posted to the UI thread.
        runOnUiThread(() -> {
            switch (mCurrentType) {
                //停止录音，等待评测结果
                case 2:
                    // Stopping the engine ends the recording and waits for OnResult or OnError
                    // under a loading dialog, with the 20 s timeout as a fallback.
                    mEngineManager.stop();
                    if (!mIsOpenErrorDialog) {
                        DialogUtils.showLoadingDialog(this, "请稍后...");
                    }
                    startDubbingTimer();
                    mCurrentLetterEntity.isPlayClick = true;
                    mCurrentLetterEntity.isRecordPlayClick = true;
                    if (mCurrentLetterEntity.isMyPlay) {
                        mCurrentLetterEntity.isMyPlay = true;
                    } else {
                        mCurrentLetterEntity.isMyPlay = false;
                    }
                    // Redraws only the current row.
                    mAdapter.notifyItemChanged(mLastClickPos, 0);
                    break;
                case 3:
                    //停止录制
                    mAudioRecorder.record(false, null);
                    break;
            }
            if (mVideoView != null) {
                // The video pauses for every type, including 1.
                mVideoView.pause();
            }
        });
    }

    /**
     * 取消配音超时定时器
     */
    public void cancelDubbingTimer() {
        // Safe to call when nothing was started, since both fields are null-checked.
        if (mDubbingTimer != null) {
            mDubbingTimer.cancel();
        }
        if (mDubbingTimerTask != null) {
            mDubbingTimerTask.cancel();
        }
    }

    /**
     * 取消进度定时器
     */
    public void cancelProgressTimer() {
        LogUtils.debug(TAG, "关闭定时器");
        if (mUpdateProgressTimer != null) {
            mUpdateProgressTimer.cancel();
        }
        if (mProgressTimerTask != null) {
            mProgressTimerTask.cancel();
        }
    }

    /**
     * 启动进度条动画定时器
     */
    private void startProgressTimer(long delay) {
        // Any earlier progress timer is cancelled first, so only the latest row's timer can fire.
        cancelProgressTimer();
        LogUtils.debug(TAG, "开启定时器");
        mUpdateProgressTimer = new Timer();
        mProgressTimerTask = new ProgressTimerTask();
        mUpdateProgressTimer.schedule(mProgressTimerTask, delay);
    }

    private void startDubbingTimer() {
        cancelDubbingTimer();
        LogUtils.debug(TAG, "开启定时器");
        mDubbingTimer = new Timer();
        mDubbingTimerTask = new DubbingTimerTask();
        // If no evaluation result arrives within 20000 ms, the loading dialog is closed and clicks
        // are unlocked.
        mDubbingTimer.schedule(mDubbingTimerTask, 20000);
    }

    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread.
            runProgressTimer();
        }
    }

    private class DubbingTimerTask extends TimerTask {
        @Override
        public void run() {
            // Called on the timer thread, before the click lock is released on the UI thread.
            DialogUtils.closeLoadingDialog();
            // No result or error came: clicks are unlocked, as OnResult and OnError do.
            runOnUiThread(() -> {
                mEvaluating = false;
                mAdapter.setClickEnabled(true);
            });
        }
    }

    final void setGoDubbingEnable(boolean enable) {
        mGoDubbing.setEnabled(enable);
        // Enabled and disabled states differ in text colour and background drawable.
        mGoDubbing.setTextColor(enable ? ContextCompat.getColor(this, R.color.colorToolbarTitle) : ContextCompat.getColor(this, R.color.color_ffffff));
        mGoDubbing.setBackgroundResource(enable ? R.drawable.login_button_normal : R.drawable.login_button_normal_null);
    }


    @Override
    protected View initSkinView() {
        return null;
    }

    /**
     * 是否进行退出提示
     */
    public boolean exitDeterminationFinish() {
        // Returns true and shows a confirm dialog as soon as any row has a score; it returns false
        // only when no row is scored. Confirming finishes the screen.
        List<VideoLetterEntity> list = mAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isEvaluation) {
                new MessageDialog.Builder(this).setMessage("配音尚未完成，现在退出将无法保存成绩。")
                        .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                        .setPositiveButton("确定", (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        }).create().show();
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the dialog was shown the key is consumed, so the back press does not close the
            // screen; otherwise the default handling runs.
            return exitDeterminationFinish() || super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
