/*
 * Draws a ring: a full background circle, then a foreground arc whose sweep is progress over max,
 * starting at the top. Every setter stores its value and calls invalidate so that onDraw repaints;
 * one Paint is reused for both strokes.
 */
package com.example.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：底环加上按 progress / max 画出的完成弧（从顶部顺时针）
 */
public class CircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;
    private int max = 100;
    private int finishedStrokeColor = Color.WHITE;
    private int unfinishedStrokeColor = 0x33000000;
    private float finishedStrokeWidth = 4;
    private float unfinishedStrokeWidth = 4;

    public CircleProgress(Context context) {
        super(context);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setFinishedStrokeWidth(float width) {
        finishedStrokeWidth = width;
        invalidate();
    }

    public void setUnfinishedStrokeWidth(float width) {
        unfinishedStrokeWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the wider stroke keeps both strokes inside the view bounds; with width
        // 4 the arc rect starts 2px in.
        float inset = Math.max(finishedStrokeWidth, unfinishedStrokeWidth) / 2;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(unfinishedStrokeColor);
        paint.setStrokeWidth(unfinishedStrokeWidth);
        canvas.drawArc(rect, 0, 360, false, paint);
        // Skipping when max is not positive avoids dividing by zero; zero progress draws only the
        // base ring.
        if (max > 0 && progress > 0) {
            paint.setColor(finishedStrokeColor);
            paint.setStrokeWidth(finishedStrokeWidth);
            // Math.min clamps progress to max, and the float sweep is 360 * progress / max:
            // progress 25 of 100 sweeps 90 degrees from -90, which is the top, to the right side.
            canvas.drawArc(rect, -90, 360 * Math.min(progress, max) / max, false, paint);
        }
    }
}
