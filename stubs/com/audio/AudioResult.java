/*
 * Stand-in for the audio library's AudioResult (the result type that AudioStateCallback.onEnd
 * receives). The library can't be had here; only the type is used.
 */
package com.audio;

/**
 * 录音结果（替身，仅类型）
 */
public class AudioResult {
}
