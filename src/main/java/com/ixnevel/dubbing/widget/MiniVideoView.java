/*
 * Plays a local video on a SurfaceView with its own MediaPlayer, with a cover image on top until
 * playback starts and a back button in the top-left corner. setVideoPath creates the player and
 * prepares it asynchronously; until the prepared callback sets mPrepared, seekTo, setVolume, start
 * and pause do nothing. The picture is attached in surfaceCreated, so audio can run before the
 * surface exists. Callers set their listeners before setVideoPath so the prepared callback finds
 * them.
 */
package com.ixnevel.dubbing.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.ui.util.DensityUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.dubbing.R;

import fm.player.MiniThumbnailCenter;

/**
 * 小窗视频：SurfaceView 上用 MediaPlayer 播放，准备好之前显示封面，左上角返回按钮
 */
public class MiniVideoView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "MiniVideoView";

    public interface PlayCallback {
        void onSeekComplete();
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnVideoBackListener {
        void onVideoBack();
    }

    private final SurfaceView mSurfaceView;
    private final SimpleDraweeView mCover;
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private PlayCallback mSeekCompleteListener;
    private OnPreparedListener mPreparedListener;
    private OnVideoBackListener mBackListener;

    public MiniVideoView(Context context) {
        this(context, null);
    }

    public MiniVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCover = new SimpleDraweeView(context);
        // Children added later are drawn above earlier ones, so the cover hides the surface and
        // the back button sits above both, at the top-left by FrameLayout's default placement.
        addView(mCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView back = new ImageView(context);
        int size = DensityUtil.dp2px(context, 48);
        // Padding is a quarter of the 48dp box on each side, leaving a 24dp icon; for example, if
        // dp2px returns 144 the padding is 36px and the icon 72px.
        back.setPadding(size / 4, size / 4, size / 4, size / 4);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(v -> {
            if (mBackListener != null) {
                mBackListener.onVideoBack();
            }
        });
        addView(back, new LayoutParams(size, size));
    }

    public void setOnSeekCompleteListener(PlayCallback listener) {
        mSeekCompleteListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnVideoBackListener(OnVideoBackListener listener) {
        mBackListener = listener;
    }

    /**
     * 打开本地视频并准备播放；封面在开始播放前显示
     */
    public void setVideoPath(String path, String coverImagePath) {
        if (!TextUtils.isEmpty(coverImagePath)) {
            mCover.setImageURI(Uri.parse(coverImagePath));
        }
        mCover.setVisibility(VISIBLE);
        // Reset for the new player, so control calls wait for this player's prepared callback and
        // do not act on the old state.
        mPrepared = false;
        mPlayer = new MediaPlayer();
        MiniThumbnailCenter.setPlayer(mPlayer);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The listener is read when preparing finishes, not when it is registered, so one set
        // shortly after this call still fires.
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mPreparedListener != null) {
                mPreparedListener.onPrepared();
            }
        });
        mPlayer.setOnSeekCompleteListener(mp -> {
            if (mSeekCompleteListener != null) {
                mSeekCompleteListener.onSeekComplete();
            }
        });
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // On failure mPrepared stays false, so the prepared listener never fires and every
            // control method stays a no-op.
            LogUtils.error(TAG, "open " + path + " failed: " + e);
        }
    }

    /**
     * 跳到 ms 处，完成后回调 PlayCallback；准备好之前不起作用
     */
    public void seekTo(int ms) {
        if (mPrepared) {
            mPlayer.seekTo(ms);
        }
    }

    /**
     * @param left  左声道音量（媒体音量的级数，0 静音）
     * @param right 右声道音量
     */
    public void setVolume(int left, int right) {
        if (mPrepared) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // Levels are scaled to 0..1 by the stream maximum, for example 5 of 15 gives 0.333;
            // the floor of 1 avoids dividing by zero.
            float max = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            mPlayer.setVolume(left / max, right / max);
        }
    }

    public void start() {
        if (mPrepared) {
            // The cover is hidden only when playback actually starts, so an unprepared video keeps
            // showing it.
            mCover.setVisibility(GONE);
            mPlayer.start();
        }
    }

    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * 画面在 Surface 建好后才接上（在那之前只出声音）
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            // A surface that appears before setVideoPath is not attached, because no player exists
            // yet to take it.
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached only from a prepared player when the surface goes away.
        if (mPlayer != null && mPrepared) {
            mPlayer.setDisplay(null);
        }
    }
}
