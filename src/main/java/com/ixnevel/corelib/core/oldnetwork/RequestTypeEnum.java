package com.ixnevel.corelib.core.oldnetwork;

/**
 * 请求类型：回调里用来区分是哪一个请求的结果
 */
public enum RequestTypeEnum {
    /**
     * 配音视频的筛选条件
     */
    VIDEO_GET_QUERY,
    /**
     * 配音视频列表
     */
    VIDEO_INDEX_LIST,
    /**
     * 一个视频的配音数据
     */
    VIDEO_DUBBING_INFO,
    /**
     * 配音记录列表
     */
    VIDEO_UDUBRECORD_LIST,
    /**
     * 配音记录详情
     */
    VIDEO_DUBRECORD_CONTENT,
    /**
     * 修改班级
     */
    MODIFY_CLASS,
    /**
     * 修改姓名
     */
    MODIFY_NAME,
    /**
     * 登录
     */
    LOGIN
}
