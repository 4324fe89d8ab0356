package tv.danmaku.ijk.media.player;

/**
 * 【替身】ijkplayer 的 IMediaPlayer 接口（该库无法获得）：只含 AudioPlayer 用到的时长和三个监听接口。
 */
public interface IMediaPlayer {

    long getDuration();

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
