/*
 * Stand-in for the WeChat billing SDK (its API, under the shrunk name PayUtils uses).
 * It reports WeChat as not installed; only a test's own call to setInstalled(true) makes it
 * answer otherwise. Every request it accepts is kept in sentRequests() so a test can see it.
 */
package com.f.b.a.f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 微信 API（替身）
 */
public class a_2 {
    private static volatile boolean sInstalled = false;
    private static final List<com.f.b.a.e.a_2> SENT = Collections.synchronizedList(new ArrayList<>());

    private final String mAppId;
    private String mRegisteredAppId;

    a_2(String appId) {
        mAppId = appId;
    }

    /**
     * 仅供测试：设定微信是否已安装（默认未安装）
     */
    public static void setInstalled(boolean installed) {
        sInstalled = installed;
    }

    /**
     * 已发出的支付请求
     */
    public static List<com.f.b.a.e.a_2> sentRequests() {
        return SENT;
    }

    /**
     * 注册 appId；未安装微信时注册失败
     */
    public boolean a(String appId) {
        if (!sInstalled || appId == null || !appId.equals(mAppId)) {
            return false;
        }
        mRegisteredAppId = appId;
        return true;
    }

    /**
     * 微信是否已安装
     */
    public boolean a() {
        return sInstalled;
    }

    /**
     * 微信版本是否支持
     */
    public boolean b() {
        return sInstalled;
    }

    /**
     * 发出请求；未安装或未注册时不发
     */
    public boolean a(com.f.b.a.e.a_2 req) {
        if (!sInstalled || req == null || mRegisteredAppId == null) {
            return false;
        }
        SENT.add(req);
        return true;
    }
}
