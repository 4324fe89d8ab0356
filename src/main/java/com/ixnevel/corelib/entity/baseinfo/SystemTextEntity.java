/*
 * Holds the company info text of the system info as one public string.
 */
package com.ixnevel.corelib.entity.baseinfo;

/**
 * 基础信息中的文字
 */
public class SystemTextEntity {
    public String company_info;
}
