/*
 * Negative-marking schemes with integer codes 1, 2, 3, 4 and 6. valueOf(int) picks a constant by
 * zero-based declaration position from 0 to 4, and falls back to Regular for any other number.
 */
package com.jallatro.testcentermobileapp.Entity;

public enum NegativeMarkingType {
    Regular(1), ProgressiveAcrossSections(2), ProgressiveSectionWise(3),QuestionLevel(4), QuestionUnAttemptedAcrossSections(6);

    int iValue;
    NegativeMarkingType(int iValue){
        this.iValue = iValue;
    }

    public static NegativeMarkingType valueOf(int iValue){
        NegativeMarkingType[] array = values();
        if (iValue<0 || iValue>=array.length) return Regular;
        return array[iValue];
    }

    public int value(){
        return this.iValue;
    }

}
