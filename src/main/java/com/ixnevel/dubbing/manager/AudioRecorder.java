/*
 * Single shared MediaPlayer for playing recorded dubs; each record call releases any current
 * player first, so only one plays at a time. Registered callbacks hear the duration once the
 * player is prepared, then completion, an error or a stop; playback starts from the prepared
 * callback. The singleton keeps every callback until removeCallback is called.
 */
package com.ixnevel.dubbing.manager;

import android.media.MediaPlayer;

import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.utils.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 配音录音的播放器（单例）：record(true, path) 放出指定的配音录音（我的配音），
 * record(false, null) 停下；状态通知给所有已登记的 AudioStateCallback
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";

    private static final AudioRecorder INSTANCE = new AudioRecorder();

    /**
     * Copy-on-write, so a callback may add or remove itself while being notified.
     */
    private final List<AudioStateCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private MediaPlayer mPlayer;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public void addCallback(AudioStateCallback callback) {
        // A duplicate registration is ignored.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(AudioStateCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * @param start    true 开始播放 filePath 的录音，false 停止
     * @param filePath 录音文件，停止时为 null
     */
    public synchronized void record(boolean start, String filePath) {
        LogUtils.debug(TAG, "record start: " + start + "  path: " + filePath);
        // Released first, so a new start also stops the old playback, without sending
        // onRecordStop.
        boolean wasPlaying = release();
        if (!start) {
            // onRecordStop fires only when a player was held, so stopping twice notifies once.
            if (wasPlaying) {
                for (AudioStateCallback callback : mCallbacks) {
                    callback.onRecordStop();
                }
            }
            return;
        }
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            for (AudioStateCallback callback : mCallbacks) {
                callback.audioUrlDuration(mp.getDuration());
            }
            mp.start();
        });
        player.setOnCompletionListener(mp -> {
            // Releases before notifying, so mPlayer is already null when the callbacks run and a
            // callback may start a new playback.
            release();
            for (AudioStateCallback callback : mCallbacks) {
                callback.audioPlayCompelete();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            release();
            for (AudioStateCallback callback : mCallbacks) {
                callback.audioPlayError();
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(filePath);
            // Stored before prepareAsync, so a stop during preparation releases this player.
            mPlayer = player;
            player.prepareAsync();
        } catch (Exception e) {
            LogUtils.error(TAG, "play " + filePath + " failed: " + e);
            player.release();
            mPlayer = null;
            for (AudioStateCallback callback : mCallbacks) {
                callback.audioPlayError();
            }
        }
    }

    /**
     * 释放当前播放器，返回之前是否在放
     */
    private synchronized boolean release() {
        if (mPlayer == null) {
            return false;
        }
        try {
            // stop can throw IllegalStateException in states where it is not allowed; it is
            // ignored because the player is released right after.
            mPlayer.stop();
        } catch (IllegalStateException ignored) {
        }
        mPlayer.release();
        mPlayer = null;
        return true;
    }
}
