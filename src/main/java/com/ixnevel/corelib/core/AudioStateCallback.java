package com.ixnevel.corelib.core;

import com.audio.AudioResult;

/**
 * 音频录放状态回调
 */
public interface AudioStateCallback {

    /**
     * 录音结束，带录音结果
     */
    void onEnd(AudioResult result);

    /**
     * 录音（或录音回放）被停止
     */
    void onRecordStop();

    /**
     * 播放完成
     */
    void audioPlayCompelete();

    /**
     * 音频已准备好，告知时长（毫秒）
     */
    void audioUrlDuration(long duration);

    /**
     * 播放出错
     */
    void audioPlayError();
}
