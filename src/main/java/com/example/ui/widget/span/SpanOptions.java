/*
 * Bundles the arguments of SpanUtils.applyBackgroundSpan: a builder, a range and a color, all
 * settable with no checks here.
 */
package com.example.ui.widget.span;

import android.text.SpannableStringBuilder;

/**
 * 一段文字的样式：builder 中 [start, end) 的范围和背景色
 */
public class SpanOptions {
    /**
     * SpanUtils passes start and end straight to setSpan, so they need 0 <= start <= end <=
     * builder length.
     */
    private int start;
    private int end;
    /**
     * applyBackgroundSpan calls methods on builder, so builder must be set before that call.
     */
    private SpannableStringBuilder builder;
    private int backgroundColor;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public SpannableStringBuilder getBuilder() {
        return builder;
    }

    public void setBuilder(SpannableStringBuilder builder) {
        this.builder = builder;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
