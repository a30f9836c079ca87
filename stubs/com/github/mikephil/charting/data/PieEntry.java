// Stand-in for com.github.mikephil.charting.data.PieEntry (MPAndroidChart is not served): one pie slice, a
// value (the entry's y) and its label.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(0, value);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
