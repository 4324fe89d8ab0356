/*
 * Holds the address fields of the system info as public strings, including api and api2.
 */
package com.ixnevel.corelib.entity.baseinfo;

/**
 * 基础信息中的地址
 */
public class SystemUrlEntity {
    /** H5 地址 */
    public String m;
    public String api;
    public String api2;
}
