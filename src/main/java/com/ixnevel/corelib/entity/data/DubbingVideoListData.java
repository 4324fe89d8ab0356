/*
 * Wraps one page of dubbing videos as a public list, which stays null unless set.
 */
package com.ixnevel.corelib.entity.data;

import java.util.List;

/**
 * 配音视频列表的一页
 */
public class DubbingVideoListData {
    public List<DubbingVideoData> videoList;
}
