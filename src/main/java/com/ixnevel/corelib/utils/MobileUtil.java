/*
 * Reports the screen size in pixels as width*height from the current resources, so the order
 * follows the current orientation.
 */
package com.ixnevel.corelib.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class MobileUtil {

    /**
     * 屏幕尺寸（px），如 "1080*1920"；基础信息接口按它给出图片尺寸
     */
    public static String getScreenDpiInfo(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
