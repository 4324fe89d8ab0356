/*
 * Result type of the video/query request in RequestUtil; Gson fills both lists from data.
 */
package com.ixnevel.corelib.entity;

import java.util.List;

/**
 * 配音视频的筛选条件：学段和分类
 */
public class StudySectionEntity {
    public List<StudySectionItemEntity> periods;
    public List<StudySectionItemEntity> types;
}
