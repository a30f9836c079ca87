/*
 * Difficulty levels with codes 1 to 4. valueOf(int) returns the constant at that zero-based
 * declaration position, and falls back to Easy for any number outside 0 to 3.
 */
package com.jallatro.testcentermobileapp.Entity;

public enum DifficultyLevelID {
    Easy(1), ModeratelyEasy(2), ModeratelyDifficult(3) ,Difficult(4);

    int iValue;

    DifficultyLevelID(int iValue) {
        this.iValue = iValue;
    }

    public static DifficultyLevelID valueOf(int iValue){
        DifficultyLevelID[] array = values();
        if (iValue < 0 || iValue >= array.length) return Easy;
        return array[iValue];
    }

    public int value(){
        return this.iValue;
    }

}
