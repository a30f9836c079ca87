// Stand-in for com.github.mikephil.charting.interfaces.datasets.IBarDataSet (MPAndroidChart is not
// served): the view of a bar data set that BarData and the bar chart work with.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    String getLabel();

    int getColor(int index);

    /** Names of the stack segments, for the legend; may be empty. */
    String[] getStackLabels();

    boolean isDrawValuesEnabled();

    int getValueTextColor();

    void setValueTextColor(int color);

    float getValueTextSize();

    IValueFormatter getValueFormatter();

    void setValueFormatter(IValueFormatter formatter);
}
