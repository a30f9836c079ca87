/*
 * Question types with codes 1, 2, 4 and 13. valueOf(int) picks a constant by zero-based
 * declaration position from 0 to 3, and falls back to RADIO_BUTTON for any other number.
 */
package com.jallatro.testcentermobileapp.Entity;

public enum QTypeID {
    RADIO_BUTTON(1), CHECKBOX(2), FILL_IN_BLANKS(4), NUMERIC_ENTRY(13);

    int iValue;

    QTypeID(int iValue) {
        this.iValue = iValue;
    }

    public static QTypeID valueOf(int iValue){
        QTypeID[] array = values();
        if (iValue < 0 || iValue >= array.length) return RADIO_BUTTON;
        return array[iValue];
    }

    public int value(){
        return this.iValue;
    }

}
