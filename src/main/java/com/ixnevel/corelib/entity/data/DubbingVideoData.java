/*
 * One dubbing video list item: key, title, cover image path and the int free flag.
 */
package com.ixnevel.corelib.entity.data;

/**
 * 配音视频列表的一项
 */
public class DubbingVideoData {
    public String videoKey;
    public String title;
    public String imgpath;
    /**
     * 1 免费，其他为会员视频
     */
    public int free;
}
