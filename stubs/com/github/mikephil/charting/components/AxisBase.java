// Stand-in for com.github.mikephil.charting.components.AxisBase (MPAndroidChart is not served): what both
// axes of a chart share: whether labels, the axis line and grid lines are drawn, a fixed minimum, the
// smallest step between labels (granularity), about how many labels to show, and the label formatter.
// computeTicks gives the label positions the chart draws.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase {

    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private boolean customAxisMin = false;
    private float axisMinimum = 0f;
    private float granularity = 0f;
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter;

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /**
     * These charts draw no limit lines (none can be added), so where they would go changes nothing.
     */
    public void setDrawLimitLinesBehindData(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
        this.customAxisMin = true;
        this.axisMinimum = min;
    }

    public boolean isAxisMinCustom() {
        return customAxisMin;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int count) {
        this.labelCount = count;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(Math.round(value * 100) / 100f);
    }

    /**
     * Label positions between min and max: multiples of a round step (1, 2 or 5 times a power of ten)
     * near (max - min) / labelCount, and never smaller than the granularity.
     */
    public float[] computeTicks(float min, float max) {
        float range = max - min;
        if (range <= 0 || labelCount <= 0) {
            return new float[0];
        }
        double rough = range / labelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
        double fraction = rough / magnitude;
        double step = (fraction < 1.5 ? 1 : fraction < 3.5 ? 2 : fraction < 7.5 ? 5 : 10) * magnitude;
        if (granularity > 0 && step < granularity) {
            step = granularity;
        }
        List<Float> ticks = new ArrayList<Float>();
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-6; v += step) {
            ticks.add((float) v);
        }
        float[] result = new float[ticks.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ticks.get(i);
        }
        return result;
    }
}
