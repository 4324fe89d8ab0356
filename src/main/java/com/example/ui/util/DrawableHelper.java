/*
 * Builds shared background drawables in code: a filled rounded shape, a pressed/normal selector,
 * and a button background that combines both with colors from resources. The instance is created
 * lazily by getInstance and has no fields of its own, so every method behaves the same whichever
 * instance is used.
 */
package com.example.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.ui.R;

/**
 * 用于生成通用的Drawable样式
 */
public class DrawableHelper {

    private static DrawableHelper instance = null;

    public static DrawableHelper getInstance() {
        if (instance == null) {
            instance = new DrawableHelper();
        }
        return instance;
    }

    /**
     * 创建纯色Drawable
     *
     * @param radius 圆角
     */
    public GradientDrawable createSolidDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        // The 1 px stroke uses the fill color, so no separate border edge shows.
        drawable.setStroke(1, color);
        return drawable;
    }

    /**
     * 创建State Drawable
     */
    public StateListDrawable createStateDrawable(Drawable drawableNormal, Drawable drawablePressed) {
        StateListDrawable drawableStateList = new StateListDrawable();
        // Order matters: a StateListDrawable takes the first entry whose states all match, so
        // pressed must precede enabled-only; the empty set matches any state, so disabled views
        // get the normal drawable too.
        drawableStateList.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, drawablePressed);
        drawableStateList.addState(new int[]{android.R.attr.state_enabled}, drawableNormal);
        drawableStateList.addState(new int[]{}, drawableNormal);
        return drawableStateList;
    }

    /**
     * 定义统一的普通圆角按钮背景
     */
    public void applyRoundButtonStyle(Context context, View v) {
        // 50 dp is converted to pixels first because applyButtonStyle takes its radius in pixels.
        getInstance().applyButtonStyle(context, v, DensityUtil.dp2px(context, 50.0F));
    }

    /**
     * 定义统一的按钮背景
     *
     * @param radius 圆角半径（px）
     */
    public void applyButtonStyle(Context context, View v, int radius) {
        //创建普通正常状态样式
        GradientDrawable drawable0 = new GradientDrawable();
        // radius is already in pixels. The two states differ only in fill color.
        drawable0.setCornerRadius(radius);
        drawable0.setColor(ContextCompat.getColor(context, R.color.colorBtnNomalBackground));
        // Stroke width is 1 dp in pixels, unlike the fixed 1 px of createSolidDrawable.
        drawable0.setStroke(DensityUtil.dp2px(context, 1.0F), ContextCompat.getColor(context,R.color.colorBtnBorder));

        //创建按下样式
        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setCornerRadius(radius);
        drawable1.setColor(ContextCompat.getColor(context, R.color.colorBtnPressBackground));
        drawable1.setStroke(DensityUtil.dp2px(context, 1.0F), ContextCompat.getColor(context, R.color.colorBtnBorder));

        //创建状态样式
        StateListDrawable btnDrawable = createStateDrawable(drawable0, drawable1);
        v.setBackground(btnDrawable);
        // Button is tested before TextView, which it extends, yet both branches apply the same
        // color and a 16 sp size.
        if (v instanceof Button) {
            ((Button) v).setTextColor(ContextCompat.getColor(context, R.color.colorBtnText));
            ((Button) v).setTextSize(16);
        } else if (v instanceof TextView) {
            ((TextView) v).setTextColor(ContextCompat.getColor(context, R.color.colorBtnText));
            ((TextView) v).setTextSize(16);
        }
    }

    /**
     * 设置灰色背景
     */
    public void applyGrayBackground(View v, int radius) {
        // Passes a fixed color string and the caller's pixel radius to createSolidDrawable.
        GradientDrawable drawable = createSolidDrawable(Color.parseColor("#C0C0C0"), radius);
        v.setBackground(drawable);
    }

}
