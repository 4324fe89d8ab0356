/*
 * Tells whether the active network is connected WiFi; a missing service, no network or another
 * type all give false.
 */
package com.ixnevel.corelib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * WiFi 状态工具
 */
public class WiFiUtils {

    private WiFiUtils() {
    }

    /**
     * 当前使用的网络是否是已连接的 WiFi
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only the active network is checked, so WiFi that is on but not active reports false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
