package fm.player;

import android.media.MediaPlayer;

/**
 * 【替身】视频播放库（fm.*，无法获得）的小窗播放中心：记住当前小窗用的播放器，release 时释放它。
 */
public class MiniThumbnailCenter {

    private static MediaPlayer sPlayer;

    /**
     * 登记当前小窗的播放器，之前登记的先释放
     */
    public static synchronized void setPlayer(MediaPlayer player) {
        if (sPlayer != null && sPlayer != player) {
            sPlayer.release();
        }
        sPlayer = player;
    }

    /**
     * 释放当前小窗的播放器
     */
    public static synchronized void release() {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
    }
}
