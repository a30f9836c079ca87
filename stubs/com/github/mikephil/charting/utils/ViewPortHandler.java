// Stand-in for com.github.mikephil.charting.utils.ViewPortHandler (MPAndroidChart is not served): holds
// the rectangle, in view pixels, where a chart drew its data the last time; charts hand it to value
// formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
