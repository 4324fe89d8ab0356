/*
 * Keeps the login flags and the system-info JSON in the preferences file named by PREFS_NAME,
 * through one cached instance. getInstance rebuilds that instance whenever the application's
 * preferences object differs from the one it holds. Every setter writes a single key with apply,
 * so the in-memory value changes at once and the disk write follows later.
 */
package com.galnerex.data.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录状态和系统信息缓存，与 AppSettings 同一个 SharedPreferences 文件，退出登录时一起清除
 */
public class CacheStore {

    /**
     * Package-private, so other classes in this package can open the same file and read the same
     * login key.
     */
    static final String PREFS_NAME = "app_settings";
    static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_SYSTEM_INFO = "system_info";

    private static CacheStore instance;

    private final SharedPreferences prefs;

    private CacheStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CacheStore getInstance(Context context) {
        // 应用重新创建（如测试宿主的每个测试）时换成新应用的 SharedPreferences
        if (instance == null || instance.prefs != context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)) {
            instance = new CacheStore(context);
        }
        return instance;
    }

    public void setStudent(boolean student) {
        prefs.edit().putBoolean("student", student).apply();
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    public void setGuestMode(boolean guestMode) {
        prefs.edit().putBoolean("guest_mode", guestMode).apply();
    }

    /**
     * 基础信息（List&lt;SystemInfoEntity&gt; 的 JSON）
     */
    public void putSystemInfoJson(String json) {
        prefs.edit().putString(KEY_SYSTEM_INFO, json).apply();
    }

    /**
     * Alias of putSystemInfoJson; both write the same key.
     */
    public void setBaseInfoCache(String json) {
        putSystemInfoJson(json);
    }

    public String getSystemInfoJson() {
        // Returns an empty string, not null, when nothing has been stored.
        return prefs.getString(KEY_SYSTEM_INFO, "");
    }

    public String getSystemInfo() {
        return getSystemInfoJson();
    }
}
