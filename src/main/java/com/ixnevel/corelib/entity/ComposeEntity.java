/*
 * Plain data holder whose public fields are filled by callers; the offsets are fractional seconds.
 */
package com.ixnevel.corelib.entity;

/**
 * 合成用的一段录音：文件和它在视频里的起止位置（秒）
 */
public class ComposeEntity {
    public String path;
    public double startOffset;
    public double endOffset;
}
