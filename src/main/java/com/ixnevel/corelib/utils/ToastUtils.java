/*
 * Short toasts through the application context, so a toast never holds the calling Activity.
 */
package com.ixnevel.corelib.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具
 */
public class ToastUtils {

    private ToastUtils() {
    }

    /**
     * 短时提示
     */
    public static void showShort(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
