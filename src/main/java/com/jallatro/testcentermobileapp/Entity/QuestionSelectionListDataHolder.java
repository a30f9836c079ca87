/*
 * A holder for a styled section name with easy, moderate and hard question lists and matching
 * count arrays.
 */
package com.jallatro.testcentermobileapp.Entity;

import android.text.Spannable;

import java.util.ArrayList;

public class QuestionSelectionListDataHolder {
    public ArrayList<CQuestions> arrEasyQs,arrHardQs,arrModerateQs;
    public Spannable strSectionName;
    public int[] iEasyQs,iModerateQs,iHardQs;
}
