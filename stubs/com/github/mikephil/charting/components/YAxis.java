// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart is not served): an axis of
// the values, which can also draw a line at value zero.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean drawZeroLine = false;

    public void setDrawZeroLine(boolean enabled) {
        this.drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }
}
