/*
 * Public-field holder for the app name and icon in the system info.
 */
package com.ixnevel.corelib.entity.baseinfo;

/**
 * 基础信息中的应用名称和图标
 */
public class SystemAppsEntity {
    public String appName;
    public String appIcon;
}
