/*
 * Report kinds with integer codes 1, 2 and 4. valueOf(int) picks a constant by zero-based
 * declaration position from 0 to 2, and falls back to SECTION_REPORT for any other number.
 */
package com.jallatro.testcentermobileapp.Entity;

public enum CReportType {
    SECTION_REPORT(1), MODULE_REPORT(2), TOPIC_REPORT(4);

    int iValue;
    CReportType(int iValue){
        this.iValue = iValue;
    }

    public static CReportType valueOf(int iValue){
        CReportType[] array = values();
        if (iValue<0 || iValue>=array.length) return SECTION_REPORT;
        return array[iValue];
    }

    public int value(){
        return this.iValue;
    }

}
