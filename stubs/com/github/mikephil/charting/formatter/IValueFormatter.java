// Stand-in for com.github.mikephil.charting.formatter.IValueFormatter (MPAndroidChart is not served): turns
// a drawn value (a bar segment or a pie slice) into its label text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
