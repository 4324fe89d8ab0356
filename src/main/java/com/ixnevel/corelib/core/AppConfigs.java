package com.ixnevel.corelib.core;

/**
 * 服务器地址配置。
 * <p>
 * API_BASE_URL 是唯一的设置：后端的根地址（指向本机上的后端服务）。其余地址都从它派生；
 * 系统信息（url.api / url.api2 / url.m）取到后会把它们替换掉。
 */
public class AppConfigs {

    /**
     * 后端根地址（本机）
     */
    public static String API_BASE_URL = "http://127.0.0.1:18089/";

    /**
     * 原生接口地址
     */
    public static String NATIVE_URL = API_BASE_URL + "api/";

    /**
     * 原生接口地址（第二套接口）
     */
    public static String NATIVE_URL2 = API_BASE_URL + "api2/";

    /**
     * H5 页面地址（与系统信息里 url.m + "/#" 的形式相同）
     */
    public static String H5_URL = API_BASE_URL + "h5/#";
}
