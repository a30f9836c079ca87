// Stand-in for com.github.mikephil.charting.utils.ColorTemplate (MPAndroidChart is not served): only
// createColors, which turns an int[] of colours into the List form that data sets take.
package com.github.mikephil.charting.utils;

import java.util.ArrayList;
import java.util.List;

public class ColorTemplate {

    public static List<Integer> createColors(int[] colors) {
        List<Integer> result = new ArrayList<Integer>();
        for (int color : colors) {
            result.add(color);
        }
        return result;
    }
}
