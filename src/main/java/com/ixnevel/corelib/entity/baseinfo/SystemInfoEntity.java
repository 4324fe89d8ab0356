/*
 * Top-level system info item grouping the URL, image, text and app sub-objects with an app id;
 * color stays an untyped Object.
 */
package com.ixnevel.corelib.entity.baseinfo;

/**
 * 基础信息（系统信息接口的一项）
 */
public class SystemInfoEntity {
    public SystemUrlEntity url;
    public String appId;
    public SystemImageEntity image;
    public Object color;
    public SystemTextEntity text;
    public SystemAppsEntity apps;
}
