/*
 * Static helpers: one adds a background-color span described by SpanOptions, the other shows
 * styled text in a TextView.
 */
package com.example.ui.widget.span;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

/**
 * 文字样式工具
 */
public class SpanUtils {

    private SpanUtils() {
    }

    /**
     * 给 builder 中 [start, end) 的文字加上背景色
     */
    public static void applyBackgroundSpan(SpanOptions options) {
        // SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at either edge of the range does not take
        // the background.
        options.getBuilder().setSpan(new BackgroundColorSpan(options.getBackgroundColor()),
                options.getStart(), options.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 用 color 作文字颜色，显示 builder（带着它的样式）
     */
    public static void applyTextColor(TextView textView, SpannableStringBuilder builder, int color) {
        textView.setTextColor(color);
        textView.setText(builder);
    }
}
