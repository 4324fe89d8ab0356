/*
 * Lists the recording file formats; getType returns the lowercase file extension string for each
 * constant.
 */
package com.a;

/**
 * 录音文件格式，值即文件扩展名
 */
public enum AudioType {
    WAV("wav"),
    PCM("pcm");

    private final String type;

    AudioType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
