/*
 * Plain public fields holding the about-page and login logo images of the system info.
 */
package com.ixnevel.corelib.entity.baseinfo;

/**
 * 基础信息中的图片
 */
public class SystemImageEntity {
    public String logo_about;
    public String logo_login;
}
