/*
 * Stand-in for the WeChat billing SDK (its API factory, under the shrunk name PayUtils uses).
 * The real SDK can't be had here; this one hands out the stand-in API of a_2.
 */
package com.f.b.a.f;

import android.content.Context;

/**
 * 微信 API 工厂（替身）
 */
public class c_2 {

    /**
     * 按 appId 创建微信 API
     */
    public static a_2 a(Context context, String appId, boolean checkSignature) {
        return new a_2(appId);
    }
}
