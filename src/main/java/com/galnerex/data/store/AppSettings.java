/*
 * Process-wide singleton over the preferences file named by CacheStore.PREFS_NAME, which also
 * holds the login flag read by isLoggedIn. String values are stored under fixed keys and read back
 * as an empty string when absent, and several setters are aliases that write the same key. User
 * fields come from UserInfoStore, the VIP callback and pay launcher live only in memory, and the
 * cache methods work on the app's cache directory.
 */
package com.galnerex.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Locale;

/**
 * 应用设置：登录令牌、系统信息（地址、图标、公司信息）和缓存，保存在 SharedPreferences
 */
public class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    private SharedPreferences prefs;
    private Context appContext;
    /**
     * Held in memory only: not kept in preferences, and gone when the process ends.
     */
    private VipCallback vipCallback;
    private PayPageLauncher payPageLauncher;

    /**
     * 会员页面未接入时的回调
     */
    public interface VipCallback {
        void onVipRequired();
    }

    /**
     * 支付页面未接入时的启动器
     */
    public interface PayPageLauncher {
        void launch();
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /**
     * 在 Application 中调用一次
     */
    public static void init(Context context) {
        INSTANCE.appContext = context.getApplicationContext();
        // init must run before any getter or setter, since prefs stays null until then.
        INSTANCE.prefs = INSTANCE.appContext.getSharedPreferences(CacheStore.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // Missing keys read back as an empty string, never null.
        return prefs.getString(key, "");
    }

    private void put(String key, String value) {
        // apply writes to disk in the background; the new value is visible to get at once.
        prefs.edit().putString(key, value).apply();
    }

    public void clear() {
        // Removes every key in this file, including the token and the login flag read by
        // isLoggedIn.
        prefs.edit().clear().apply();
    }

    public String getToken() {
        return get("token");
    }

    public String getAccessToken() {
        return getToken();
    }

    public void setToken(String token) {
        put("token", token);
    }

    /**
     * 登录状态由登录页写入（CacheStore.setLoggedIn）
     */
    public boolean isLoggedIn() {
        return prefs.getBoolean(CacheStore.KEY_LOGGED_IN, false);
    }

    /**
     * 已登录时先加载基础信息，再加载用户信息
     */
    public boolean needLoadBaseInfo() {
        return isLoggedIn();
    }

    public boolean isVip() {
        return UserInfoStore.getInstance().getIsVip() == 1;
    }

    public String getStudentId() {
        int studentId = UserInfoStore.getInstance().getStudentId();
        // An id of zero or less gives an empty string.
        return studentId > 0 ? String.valueOf(studentId) : "";
    }

    /**
     * 登录账号，游客为空
     */
    public String getAccount() {
        return UserInfoStore.getInstance().getUserName();
    }

    public String getAppId() {
        return get("app_id");
    }

    public void setAppId(String appId) {
        put("app_id", appId);
    }

    public void setH5Url(String url) {
        put("h5_url", url);
    }

    public void setWebUrl(String url) {
        // Alias of setH5Url; both write the h5_url key.
        setH5Url(url);
    }

    public void setApiUrl(String url) {
        put("api_url", url);
    }

    public void setNativeUrl(String url) {
        setApiUrl(url);
    }

    public void setApi2Url(String url) {
        put("api2_url", url);
    }

    public void setNativeUrl2(String url) {
        setApi2Url(url);
    }

    public void setAboutLogo(String url) {
        put("about_logo", url);
    }

    public void setLoginLogo(String url) {
        put("login_logo", url);
    }

    public String getLoginLogo() {
        return get("login_logo");
    }

    public void setCompanyInfo(String info) {
        put("company_info", info);
    }

    /**
     * 关于我们页面显示的公司信息
     */
    public String getGuestInfo() {
        return get("company_info");
    }

    public void setAppName(String name) {
        put("app_name", name);
    }

    public void setAppIcon(String url) {
        put("app_icon", url);
    }

    public String getAppIconUrl() {
        return get("app_icon");
    }

    public void setAgreementUrl(String url) {
        put("agreement_url", url);
    }

    public String getVersionLabel() {
        return "版本号：";
    }

    public void setAvatarChanged(boolean changed) {
        prefs.edit().putBoolean("avatar_changed", changed).apply();
    }

    public VipCallback getVipCallback() {
        return vipCallback;
    }

    public void setVipCallback(VipCallback callback) {
        vipCallback = callback;
    }

    public PayPageLauncher getPayPageLauncher() {
        return payPageLauncher;
    }

    public void setPayPageLauncher(PayPageLauncher launcher) {
        payPageLauncher = launcher;
    }

    /**
     * 应用缓存目录的大小
     */
    public String getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir());
        // Example: 500 gives 500B, 1536 gives 1.5KB and 3145728 gives 3.0MB. Locale.CHINA keeps
        // '.' as the decimal mark.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fKB", size / 1024.0);
        }
        return String.format(Locale.CHINA, "%.1fMB", size / 1024.0 / 1024.0);
    }

    /**
     * 清空应用缓存目录
     */
    public void clearCache(Context context) {
        // Deletes the cache directory's contents but keeps the directory itself; listFiles is null
        // when the directory cannot be listed.
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // A directory's size is the sum of its children's sizes; a null from listFiles, as for a
        // missing path, counts as 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        // Children go first because a directory can only be deleted once it is empty; a failed
        // delete is ignored.
        file.delete();
    }
}
