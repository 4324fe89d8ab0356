/*
 * Colors the status bar with colorPrimary on API 21 and later; older devices are left unchanged.
 */
package com.ixnevel.corelib.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.ixnevel.corelib.R;

/**
 * 状态栏颜色工具
 */
public class StateColorUtils {

    private StateColorUtils() {
    }

    /**
     * 将状态栏设为主题色（Android 5.0 及以上）
     */
    public static void initStateColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent status must be off and system bar backgrounds drawn, or
            // setStatusBarColor shows no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }
}
