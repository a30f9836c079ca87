// Stand-in for com.github.mikephil.charting.charts.Chart (MPAndroidChart is not served): the View that
// both charts extend. It keeps the data it is given, lays out the legend (above or below the data, or over
// it) and an optional description line, and leaves the rest of the view to the subclass's drawData.
// animateY grows the values from zero to their size over the given time.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T> extends View {

    protected T data;
    protected float phaseY = 1f;
    protected final float density;
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();

    private final Legend legend = new Legend();
    private String description;
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        descriptionPaint.setTextSize(9 * density);
        descriptionPaint.setColor(Color.DKGRAY);
        descriptionPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Text drawn at the bottom right; null or empty draws none. */
    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseY = 0f;
        animator.start();
    }

    /** The legend items, a label and a colour each. */
    protected abstract void collectLegendEntries(List<String> labels, List<Integer> colors);

    /** Draws the data (and axes) inside content. */
    protected abstract void drawData(Canvas canvas, RectF content);

    protected String formatValue(IValueFormatter formatter, float value, Entry entry, int dataSetIndex) {
        if (formatter != null) {
            return formatter.getFormattedValue(value, entry, dataSetIndex, viewPortHandler);
        }
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(Math.round(value * 10) / 10f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // With no data, or no room inside the padding, this stub draws nothing at all, whereas
        // MPAndroidChart's Chart draws its "no data" text in the middle of the view when no data
        // has been set.
        if (data == null || area.width() <= 0 || area.height() <= 0) {
            return;
        }
        RectF content = new RectF(area);

        // A description appears here only after one is set, while MPAndroidChart shows a default
        // description text at the bottom right until it is disabled or replaced.
        if (description != null && description.length() > 0) {
            canvas.drawText(description, area.right, area.bottom - descriptionPaint.descent(), descriptionPaint);
            content.bottom -= descriptionPaint.descent() - descriptionPaint.ascent();
        }

        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        collectLegendEntries(labels, colors);
        boolean showLegend = legend.isEnabled() && !labels.isEmpty();
        float legendHeight = 0;
        float legendTop = 0;
        if (showLegend) {
            legendHeight = Math.min(legend.getNeededHeight(content.width(), labels, density),
                    area.height() * legend.getMaxSizePercent());
            boolean top = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
            legendTop = top ? content.top : content.bottom - legendHeight;
            if (!legend.isDrawInsideEnabled()) {
                if (top) {
                    content.top += legendHeight;
                } else {
                    content.bottom -= legendHeight;
                }
            }
        }

        viewPortHandler.getContentRect().set(content);
        if (content.width() > 0 && content.height() > 0) {
            drawData(canvas, content);
        }

        if (showLegend) {
            canvas.save();
            canvas.clipRect(area.left, legendTop, area.right, legendTop + legendHeight);
            legend.draw(canvas, area.left, legendTop, area.width(), labels, colors, density);
            canvas.restore();
        }
    }
}
