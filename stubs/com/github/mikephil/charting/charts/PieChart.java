// Stand-in for com.github.mikephil.charting.charts.PieChart (MPAndroidChart is not served): draws the
// slices of its PieDataSet clockwise from 12 o'clock, each in proportion to its value, with the set's gap
// between slices, a white hole (half the radius) holding the centre text, and each slice's value (and,
// unless turned off, its label) inside the slice or just outside the circle as the set says.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart<PieData> {

    private static final float HOLE_PERCENT = 0.5f;
    private static final float TEXT_OFFSET_DP = 6f;

    private boolean drawEntryLabels = true;
    private CharSequence centerText = "";
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint entryLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        holePaint.setColor(Color.WHITE);
        entryLabelPaint.setColor(Color.WHITE);
        entryLabelPaint.setTextSize(10 * density);
        centerTextPaint.setColor(Color.BLACK);
        centerTextPaint.setTextSize(12 * density);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
        invalidate();
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        PieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            labels.add(set.getEntryForIndex(i).getLabel());
            colors.add(set.getColor(i));
        }
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        PieDataSet set = data.getDataSet();
        int count = set.getEntryCount();
        float total = 0;
        for (int i = 0; i < count; i++) {
            total += Math.abs(set.getEntryForIndex(i).getY());
        }
        valuePaint.setTextSize(set.getValueTextSize() * density);
        valuePaint.setColor(set.getValueTextColor());
        float offset = TEXT_OFFSET_DP * density;
        Paint.FontMetrics fm = valuePaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;

        boolean valuesOutside = set.isDrawValuesEnabled()
                && set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        boolean labelsOutside = drawEntryLabels
                && set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float marginX = 0;
        float marginY = 0;
        if (valuesOutside || labelsOutside) {
            for (int i = 0; i < count; i++) {
                PieEntry entry = set.getEntryForIndex(i);
                if (valuesOutside) {
                    marginX = Math.max(marginX,
                            valuePaint.measureText(formatValue(set.getValueFormatter(), entry.getY(), entry, 0)));
                }
                if (labelsOutside && entry.getLabel() != null) {
                    marginX = Math.max(marginX, entryLabelPaint.measureText(entry.getLabel()));
                }
            }
            marginX = Math.min(marginX + offset, content.width() / 4);
            marginY = 2 * lineHeight + offset;
        }
        float radius = Math.min(content.width() - 2 * marginX, content.height() - 2 * marginY) / 2;
        if (radius <= 0) {
            return;
        }
        float cx = content.centerX();
        float cy = content.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float holeRadius = radius * HOLE_PERCENT;

        float[] midAngles = new float[count];
        if (total > 0) {
            float gap = (float) Math.toDegrees(set.getSliceSpace() * density / radius);
            float angle = 270f;
            for (int i = 0; i < count; i++) {
                float sweep = 360f * Math.abs(set.getEntryForIndex(i).getY()) / total * phaseY;
                midAngles[i] = angle + sweep / 2;
                if (sweep > 0) {
                    float drawSweep = sweep > gap ? sweep - gap : sweep;
                    slicePaint.setColor(set.getColor(i));
                    canvas.drawArc(oval, angle + (sweep - drawSweep) / 2, drawSweep, true, slicePaint);
                }
                angle += sweep;
            }
        }
        // Only the white hole is drawn; MPAndroidChart also draws, by default, a translucent ring
        // around the hole (out to 55% of the radius), which this stub leaves out.
        canvas.drawCircle(cx, cy, holeRadius, holePaint);

        if (total > 0) {
            for (int i = 0; i < count; i++) {
                PieEntry entry = set.getEntryForIndex(i);
                if (entry.getY() == 0) {
                    continue;
                }
                boolean drawValue = set.isDrawValuesEnabled();
                boolean sameSpot = drawValue && valuesOutside == labelsOutside;
                if (drawValue) {
                    drawSliceText(canvas, formatValue(set.getValueFormatter(), entry.getY(), entry, 0), valuePaint,
                            midAngles[i], valuesOutside, cx, cy, radius, holeRadius, 0);
                }
                if (drawEntryLabels && entry.getLabel() != null) {
                    drawSliceText(canvas, entry.getLabel(), entryLabelPaint, midAngles[i], labelsOutside, cx, cy,
                            radius, holeRadius, sameSpot ? lineHeight : 0);
                }
            }
        }

        if (centerText.length() > 0) {
            String text = centerText.toString();
            float maxWidth = 2 * holeRadius * 0.9f;
            float baseSize = 12 * density;
            centerTextPaint.setTextSize(baseSize);
            float width = centerTextPaint.measureText(text);
            // Text wider than 90% of the hole's diameter is shrunk to fit on one line, e.g. 200 px
            // of text in a 100 px limit halves the size; MPAndroidChart instead lays the centre
            // text out over several lines inside the hole.
            if (width > maxWidth && width > 0) {
                centerTextPaint.setTextSize(baseSize * maxWidth / width);
            }
            canvas.drawText(text, cx, cy - (centerTextPaint.descent() + centerTextPaint.ascent()) / 2,
                    centerTextPaint);
        }
    }

    private void drawSliceText(Canvas canvas, String text, Paint paint, float angle, boolean outside, float cx,
            float cy, float radius, float holeRadius, float shiftDown) {
        if (text == null || text.length() == 0) {
            return;
        }
        double rad = Math.toRadians(angle);
        float distance = outside ? radius + TEXT_OFFSET_DP * density : (radius + holeRadius) / 2;
        float x = cx + (float) (distance * Math.cos(rad));
        float y = cy + (float) (distance * Math.sin(rad));
        // Outside text is placed just past the rim with no connecting line, while MPAndroidChart
        // draws a value line from the slice out to text placed outside the slice.
        if (outside) {
            paint.setTextAlign(Math.cos(rad) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
        } else {
            paint.setTextAlign(Paint.Align.CENTER);
        }
        canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2 + shiftDown, paint);
    }
}
