package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 【替身】ijkplayer 的 IjkMediaPlayer（原生播放器库无法获得）：把调用交给 android.media.MediaPlayer，
 * 监听回调里传回本对象。
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private final MediaPlayer mPlayer = new MediaPlayer();

    public void setAudioStreamType(int streamType) {
        mPlayer.setAudioStreamType(streamType);
    }

    public void reset() {
        mPlayer.reset();
    }

    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    /**
     * 异步准备，准备好后回调 OnPreparedListener
     */
    public void _prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
    }

    public void stop() {
        mPlayer.stop();
    }

    public void pause() {
        mPlayer.pause();
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    /**
     * Unlike ijkplayer, which skips a null listener, this stub wraps even a null one, so the event
     * later throws a NullPointerException.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mPlayer.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }
}
