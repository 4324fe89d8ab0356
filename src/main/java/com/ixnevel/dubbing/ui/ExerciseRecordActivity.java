/*
 * Replays a saved dubbing: the original video plays muted in a MiniVideoView while a separate
 * MediaPlayer plays the composed dubbing, and the list below shows each subtitle with its score.
 * The dubbing player is prepared synchronously in onCreate; the video prepares asynchronously, and
 * its prepared callback starts both players together so they begin from zero at the same moment.
 */
package com.ixnevel.dubbing.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.entity.dub.VideoDubbingInfoEntity;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.dubbing.R;
import com.ixnevel.dubbing.adapter.DubbingSubtitleAdapter;
import com.ixnevel.dubbing.widget.MiniVideoView;

/**
 * 练习记录：原视频（静音）配上我的配音一起播放，下面是每一句和它的得分
 */
public class ExerciseRecordActivity extends BaseActivity {
    private static final String TAG = "ExerciseRecordActivity";
    public static final String FLAG_DUBBING_INFO = "exercise.record.activity.dubbing.info";

    private VideoDubbingInfoEntity mEntity;
    private MiniVideoView mVideoView;
    private MediaPlayer mDubPlayer;
    private boolean mDubPrepared;

    public static void startActivity(Activity activity, VideoDubbingInfoEntity entity) {
        Intent intent = new Intent(activity, ExerciseRecordActivity.class);
        intent.putExtra(FLAG_DUBBING_INFO, entity);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_record);
        // The entity must be in the Intent, because it is read at once for the title and every
        // path.
        mEntity = (VideoDubbingInfoEntity) getIntent().getSerializableExtra(FLAG_DUBBING_INFO);
        getToolbar(true, mEntity.title);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new DubbingSubtitleAdapter(this, mEntity.subtitleList));

        // 我的配音
        mDubPlayer = new MediaPlayer();
        try {
            mDubPlayer.setDataSource(mEntity.saveComposePath);
            mDubPlayer.prepare();
            // Set only after prepare succeeds; it guards every later start and pause, so a missing
            // dubbing file leaves the video playing alone.
            mDubPrepared = true;
        } catch (Exception e) {
            LogUtils.error(TAG, "open " + mEntity.saveComposePath + " failed: " + e);
        }
        // 原视频静音，准备好后和配音一起从头播放
        mVideoView = findViewById(R.id.video_view);
        mVideoView.setOnVideoBackListener(this::finish);
        mVideoView.setOnPreparedListener(() -> {
            // Volume 0,0 divides to 0 in MiniVideoView.setVolume, so only the dubbing is heard; it
            // is set here because the view ignores volume changes before it is prepared.
            mVideoView.setVolume(0, 0);
            mVideoView.start();
            if (mDubPrepared) {
                mDubPlayer.start();
            }
        });
        mVideoView.setVideoPath(mEntity.saveOrgPath, mEntity.imgpath);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
        // isPlaying is checked only after mDubPrepared, so a player whose prepare failed is never
        // asked about its state.
        if (mDubPrepared && mDubPlayer.isPlaying()) {
            mDubPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release is called whether or not prepare succeeded; the player was always created in
        // onCreate.
        mDubPlayer.release();
    }

    @Override
    protected View initSkinView() {
        return null;
    }
}
