/*
 * Process-wide singleton that needs init to store the application context first. It then restarts
 * the app's launch screen after login, clears Fresco's image caches on logout, and opens the
 * forgot-password, register, VIP and pay pages through ARouter by their path constants. The login
 * routes use the application context; the VIP and pay routes take the caller's activity and
 * callback.
 */
package com.galnerex.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.galnerex.common.callback.RouteLostCallback;
import com.galnerex.common.callback.SimpleNavigationCallback;

/**
 * 登录前后的全局动作，以及通往本程序之外页面（忘记密码、注册、会员、支付）的路由
 */
public class DataManager {

    public static final String PATH_FORGOT_PASSWORD = "/login/activity_forgot_password";
    public static final String PATH_REGISTER = "/login/activity_register";
    public static final String PATH_VIP_DIALOG = "/vip/activity_vip_dialog";
    public static final String PATH_PAY = "/pay/activity_pay";

    private static final DataManager INSTANCE = new DataManager();

    private Context appContext;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    /**
     * 在 Application 中调用一次
     */
    public void init(Context context) {
        // Stored as the application context so the singleton keeps no activity alive; every method
        // that uses appContext needs init first.
        appContext = context.getApplicationContext();
    }

    /**
     * 登录成功：打开应用首页
     */
    public void onLoginSuccess() {
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (intent != null) {
            // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP
            // closes any screens above an already running launch activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            appContext.startActivity(intent);
        }
    }

    /**
     * 退出登录：清除图片缓存（用户头像等）
     */
    public void clearAll() {
        Fresco.getImagePipeline().clearCaches();
    }

    public void openForgotPassword() {
        ARouter.getInstance().build(PATH_FORGOT_PASSWORD).navigation(appContext, new RouteLostCallback());
    }

    public void openRegister() {
        ARouter.getInstance().build(PATH_REGISTER).navigation(appContext, new RouteLostCallback());
    }

    public void showVipDialog(Activity activity, RouteLostCallback callback) {
        ARouter.getInstance().build(PATH_VIP_DIALOG).navigation(activity, callback);
    }

    public void navigateToPay(Activity activity, SimpleNavigationCallback callback) {
        ARouter.getInstance().build(PATH_PAY).navigation(activity, callback);
    }
}
