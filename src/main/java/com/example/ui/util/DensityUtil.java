/*
 * Converts dp to pixels using the display density of the context's resources.
 */
package com.example.ui.util;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtil {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds the result: 15dp at density 1.5 gives 22.5 + 0.5 =
        // 23px.
        return (int) (dpValue * density + 0.5F);
    }

    /**
     * 同 {@link #dp2px(Context, float)}
     */
    public static int dip2px(Context context, int dpValue) {
        return dp2px(context, dpValue);
    }
}
