/*
 * Replaces the theme divider of the support-library DividerItemDecoration with a flat one-pixel
 * drawable in a fixed light gray.
 */
package com.example.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * 列表分隔线：1px 浅灰线
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    /**
     * @param orientation 0 水平列表（竖线），1 垂直列表（横线）
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.parseColor("#FFE5E5E5"));
        // The 1x1 size gives the drawable an intrinsic size, which the parent class uses as the
        // divider thickness.
        divider.setSize(1, 1);
        setDrawable(divider);
    }
}
