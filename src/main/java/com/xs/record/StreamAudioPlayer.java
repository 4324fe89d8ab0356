/*
 * Plays one file at a time through the single MediaPlayer held by the singleton. play stops the
 * current player, prepares a new one synchronously and only then stores and starts it. When
 * playback finishes, the completion listener clears the stored field, releases the player and
 * notifies the caller. Both play and the listener lock the instance, so they cannot overlap with
 * stopPlay.
 */
package com.xs.record;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * 录音回放（MediaPlayer），同一时刻只放一个文件
 */
public class StreamAudioPlayer {
    private static final String TAG = "StreamAudioPlayer";

    private static final StreamAudioPlayer INSTANCE = new StreamAudioPlayer();

    private MediaPlayer mMediaPlayer;

    public interface AudioPlayCompeletedCallback {
        void onAudioPlayCompeleted();
    }

    private StreamAudioPlayer() {
    }

    public static StreamAudioPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * 播放文件，放完回调 callback
     *
     * @return 0 开始播放，-1 文件无法播放
     */
    public synchronized int play(String filePath, AudioPlayCompeletedCallback callback) {
        // The old player is released before the new file is tried, so even a failed play leaves
        // nothing playing.
        stopPlay();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.prepare();
        } catch (Exception e) {
            Log.e(TAG, "play " + filePath + " failed", e);
            player.release();
            return -1;
        }
        player.setOnCompletionListener(mp -> {
            synchronized (StreamAudioPlayer.this) {
                // A later play may already have replaced the field, and clearing it only on a
                // match keeps that newer player reachable by stopPlay.
                if (mMediaPlayer == mp) {
                    mMediaPlayer = null;
                }
            }
            mp.release();
            if (callback != null) {
                callback.onAudioPlayCompeleted();
            }
        });
        mMediaPlayer = player;
        player.start();
        return 0;
    }

    public synchronized void stopPlay() {
        if (mMediaPlayer != null) {
            try {
                // stop throws IllegalStateException in states where it is not allowed, and release
                // and clearing still run after it.
                mMediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
