/*
 * Converts dp and sp values to pixels for a given Context.
 */
package com.ixnevel.mockexam.util;

import android.content.Context;

import com.example.ui.util.DensityUtil;

/**
 * dp/sp 与 px 换算
 */
public class SizeUtils {

    public static int dp2px(Context context, float dpValue) {
        return DensityUtil.dp2px(context, dpValue);
    }

    public static int sp2px(Context context, float spValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 14sp at a scaledDensity of
        // 2.75 is 38.5 and becomes 39.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }
}
