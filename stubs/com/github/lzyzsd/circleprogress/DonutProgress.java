// Stand-in for com.github.lzyzsd.circleprogress.DonutProgress (the served 1.1.0 lacks setText(String) and
// setStartingDegree(int)): a View, usable in layouts, that draws a ring in the unfinished colour, the
// finished arc over it (progress/max of the circle, clockwise from the starting degree, 0 = 3 o'clock) and
// its text in the middle, shrunk to fit inside the ring.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    private int progress = 0;
    private int max = 100;
    private int startingDegree = 0;
    private String text = null;
    private final float strokeWidth;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = 10 * getResources().getDisplayMetrics().density;
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setColor(Color.rgb(66, 145, 241));
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
        invalidate();
    }

    public void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
        invalidate();
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        finishedPaint.setColor(finishedStrokeColor);
        invalidate();
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        unfinishedPaint.setColor(unfinishedStrokeColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        if (diameter <= 0) {
            return;
        }
        float stroke = Math.min(strokeWidth, diameter / 4);
        finishedPaint.setStrokeWidth(stroke);
        unfinishedPaint.setStrokeWidth(stroke);
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        float radius = (diameter - stroke) / 2;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // Progress above max fills the whole ring here. The library's setProgress instead wraps
        // such a progress modulo max.
        float fraction = max > 0 ? Math.max(0f, Math.min(1f, (float) progress / max)) : 0f;
        canvas.drawArc(ringRect, 0, 360, false, unfinishedPaint);
        if (fraction > 0) {
            canvas.drawArc(ringRect, startingDegree, fraction * 360, false, finishedPaint);
        }

        // With no text set, nothing is drawn in the middle. The library's DonutProgress draws the
        // progress with its suffix, such as "40%".
        if (text != null && text.length() > 0) {
            float inner = 2 * radius - stroke;
            textPaint.setTextSize(inner / 4);
            float textWidth = textPaint.measureText(text);
            if (textWidth > inner * 0.85f) {
                textPaint.setTextSize(textPaint.getTextSize() * inner * 0.85f / textWidth);
            }
            float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, cx, baseline, textPaint);
        }
    }
}
