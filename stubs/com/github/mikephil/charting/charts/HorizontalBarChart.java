// Stand-in for com.github.mikephil.charting.charts.HorizontalBarChart (MPAndroidChart is not served):
// draws each BarEntry as a horizontal bar centred on its x position (x runs up the view, bottom to top),
// stacked entries as consecutive segments in the set's colours, values running left to right. The x axis
// labels sit at the left (BOTTOM) or right (TOP), the left axis's labels above the bars and the right
// axis's below them, with grid lines, axis lines, a zero line and the values (inside the segments, or
// after them when drawn above the bar) as configured.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class HorizontalBarChart extends Chart<BarData> {

    private static final float LABEL_OFFSET_DP = 4f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean fitBars = false;
    private boolean drawValueAboveBar = true;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint gridPaint = new Paint();

    public HorizontalBarChart(Context context) {
        this(context, null);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        axisLabelPaint.setTextSize(10 * density);
        axisLabelPaint.setColor(Color.DKGRAY);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(density / 2);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** When on, the x range is widened by half a bar at both ends so the outer bars are drawn whole. */
    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
        invalidate();
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
        invalidate();
    }

    /** This chart has no zoom gestures, so there is nothing to turn on or off. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        for (IBarDataSet set : data.getDataSets()) {
            String[] stackLabels = set.getStackLabels();
            if (stackLabels != null && stackLabels.length > 0 && isStacked(set)) {
                for (int j = 0; j < stackLabels.length; j++) {
                    labels.add(stackLabels[j]);
                    colors.add(set.getColor(j));
                }
            } else if (set.getLabel() != null && set.getLabel().length() > 0) {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
    }

    private static boolean isStacked(IBarDataSet set) {
        for (int i = 0; i < set.getEntryCount(); i++) {
            float[] vals = set.getEntryForIndex(i).getYVals();
            if (vals != null && vals.length > 1) {
                return true;
            }
        }
        return false;
    }

    private static float[] values(BarEntry entry) {
        float[] vals = entry.getYVals();
        return vals == null || vals.length == 0 ? new float[] {entry.getY()} : vals;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        List<IBarDataSet> sets = data.getDataSets();
        float barWidth = data.getBarWidth();
        boolean any = false;
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float yMin = 0;
        float yMax = 0;
        for (IBarDataSet set : sets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                any = true;
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                float positive = 0;
                float negative = 0;
                for (float v : values(entry)) {
                    if (v >= 0) {
                        positive += v;
                    } else {
                        negative += v;
                    }
                }
                yMax = Math.max(yMax, positive);
                yMin = Math.min(yMin, negative);
            }
        }
        if (!any) {
            return;
        }
        float halfBar = fitBars ? barWidth / 2 : 0;
        final float xLow = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : xMin - halfBar;
        final float xHigh = Math.max(xMax + halfBar, xLow + 1);
        // Both y axes share this one range, and a custom minimum on the left axis wins over the
        // right's; in MPAndroidChart each y axis keeps its own range and scales only the data sets
        // that depend on it.
        final float yLow = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum()
                : axisRight.isAxisMinCustom() ? axisRight.getAxisMinimum() : yMin;
        // The range ends exactly at the largest positive stack total, or one unit above the low
        // end if that is larger, so data reaching 50 from a minimum of 0 gives 0..50;
        // MPAndroidChart by default adds 10% of the range as space above the data (0..55 here).
        final float yHigh = Math.max(yMax, yLow + 1);

        float offset = LABEL_OFFSET_DP * density;
        Paint.FontMetrics fm = axisLabelPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;

        float[] xTicks = xAxis.computeTicks(xLow, xHigh);
        float[] leftTicks = axisLeft.computeTicks(yLow, yHigh);
        float[] rightTicks = axisRight.computeTicks(yLow, yHigh);

        // Room for the labels around the plot.
        float xLabelSpace = 0;
        if (xAxis.isDrawLabelsEnabled()) {
            double angle = Math.toRadians(xAxis.getLabelRotationAngle());
            for (float tick : xTicks) {
                float w = axisLabelPaint.measureText(xAxis.getFormattedLabel(tick));
                xLabelSpace = Math.max(xLabelSpace,
                        (float) (Math.abs(w * Math.cos(angle)) + Math.abs(textHeight * Math.sin(angle))));
            }
            xLabelSpace = Math.min(xLabelSpace + offset, content.width() / 3);
        }
        float yLabelHalfWidth = 0;
        for (float tick : rightTicks) {
            yLabelHalfWidth = Math.max(yLabelHalfWidth, axisLabelPaint.measureText(axisRight.getFormattedLabel(tick)) / 2);
        }
        float valueSpace = 0;
        if (drawValueAboveBar) {
            for (IBarDataSet set : sets) {
                if (!set.isDrawValuesEnabled()) {
                    continue;
                }
                valuePaint.setTextSize(set.getValueTextSize() * density);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry entry = set.getEntryForIndex(i);
                    for (float v : values(entry)) {
                        valueSpace = Math.max(valueSpace, valuePaint.measureText(
                                formatValue(set.getValueFormatter(), v, entry, sets.indexOf(set))) + offset);
                    }
                }
            }
        }
        boolean xOnLeft = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float rightSpace = Math.max(yLabelHalfWidth, valueSpace);
        RectF plot = new RectF(
                content.left + (xOnLeft ? xLabelSpace : yLabelHalfWidth),
                content.top + (axisLeft.isDrawLabelsEnabled() ? textHeight + offset : textHeight / 2),
                content.right - (xOnLeft ? rightSpace : Math.max(rightSpace, xLabelSpace)),
                content.bottom - (axisRight.isDrawLabelsEnabled() ? textHeight + offset : textHeight / 2));
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        float yScale = plot.width() / (yHigh - yLow);
        float xScale = plot.height() / (xHigh - xLow);

        // Grid lines.
        if (xAxis.isDrawGridLinesEnabled()) {
            for (float tick : xTicks) {
                float py = plot.bottom - (tick - xLow) * xScale;
                canvas.drawLine(plot.left, py, plot.right, py, gridPaint);
            }
        }
        if (axisLeft.isDrawGridLinesEnabled()) {
            for (float tick : leftTicks) {
                float px = plot.left + (tick - yLow) * yScale;
                canvas.drawLine(px, plot.top, px, plot.bottom, gridPaint);
            }
        }
        if (axisRight.isDrawGridLinesEnabled()) {
            for (float tick : rightTicks) {
                float px = plot.left + (tick - yLow) * yScale;
                canvas.drawLine(px, plot.top, px, plot.bottom, gridPaint);
            }
        }

        // Bars and their values.
        canvas.save();
        canvas.clipRect(plot);
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            valuePaint.setTextSize(set.getValueTextSize() * density);
            valuePaint.setColor(set.getValueTextColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float[] vals = values(entry);
                float top = plot.bottom - (entry.getX() + barWidth / 2 - xLow) * xScale;
                float bottom = plot.bottom - (entry.getX() - barWidth / 2 - xLow) * xScale;
                float positive = 0;
                float negative = 0;
                for (int j = 0; j < vals.length; j++) {
                    float v = vals[j] * phaseY;
                    float from;
                    float to;
                    if (v >= 0) {
                        from = positive;
                        to = positive + v;
                        positive = to;
                    } else {
                        from = negative;
                        to = negative + v;
                        negative = to;
                    }
                    float x1 = plot.left + (Math.min(from, to) - yLow) * yScale;
                    float x2 = plot.left + (Math.max(from, to) - yLow) * yScale;
                    barPaint.setColor(set.getColor(vals.length > 1 ? j : i));
                    canvas.drawRect(x1, top, x2, bottom, barPaint);
                    if (set.isDrawValuesEnabled()) {
                        String text = formatValue(set.getValueFormatter(), vals[j], entry, s);
                        float ty = (top + bottom) / 2 - (valuePaint.descent() + valuePaint.ascent()) / 2;
                        if (drawValueAboveBar) {
                            valuePaint.setTextAlign(Paint.Align.LEFT);
                            canvas.drawText(text, x2 + offset, ty, valuePaint);
                        } else {
                            valuePaint.setTextAlign(Paint.Align.CENTER);
                            canvas.drawText(text, (x1 + x2) / 2, ty, valuePaint);
                        }
                    }
                }
            }
        }
        canvas.restore();

        // Zero line and axis lines.
        if ((axisLeft.isDrawZeroLineEnabled() || axisRight.isDrawZeroLineEnabled()) && yLow <= 0 && yHigh >= 0) {
            float px = plot.left - yLow * yScale;
            canvas.drawLine(px, plot.top, px, plot.bottom, linePaint);
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            float px = xOnLeft ? plot.left : plot.right;
            canvas.drawLine(px, plot.top, px, plot.bottom, linePaint);
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(plot.left, plot.top, plot.right, plot.top, linePaint);
        }
        if (axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, linePaint);
        }

        // Axis labels.
        if (xAxis.isDrawLabelsEnabled()) {
            axisLabelPaint.setTextAlign(xOnLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float ax = xOnLeft ? plot.left - offset : plot.right + offset;
            for (float tick : xTicks) {
                String label = xAxis.getFormattedLabel(tick);
                if (label == null || label.length() == 0) {
                    continue;
                }
                float ay = plot.bottom - (tick - xLow) * xScale;
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), ax, ay);
                canvas.drawText(label, ax, ay - (fm.ascent + fm.descent) / 2, axisLabelPaint);
                canvas.restore();
            }
        }
        axisLabelPaint.setTextAlign(Paint.Align.CENTER);
        if (axisLeft.isDrawLabelsEnabled()) {
            for (float tick : leftTicks) {
                canvas.drawText(axisLeft.getFormattedLabel(tick), plot.left + (tick - yLow) * yScale,
                        plot.top - offset - fm.descent, axisLabelPaint);
            }
        }
        if (axisRight.isDrawLabelsEnabled()) {
            for (float tick : rightTicks) {
                canvas.drawText(axisRight.getFormattedLabel(tick), plot.left + (tick - yLow) * yScale,
                        plot.bottom + offset - fm.ascent, axisLabelPaint);
            }
        }
    }
}
