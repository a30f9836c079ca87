// Stand-in for com.github.mikephil.charting.data.BarEntry (MPAndroidChart is not served): a bar at x made
// of stacked values (its y is their sum).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private final float[] yVals;

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        this.yVals = vals;
    }

    /** The stacked values, bottom segment first. */
    public float[] getYVals() {
        return yVals;
    }

    private static float sum(float[] vals) {
        float total = 0;
        for (float v : vals) {
            total += v;
        }
        return total;
    }
}
