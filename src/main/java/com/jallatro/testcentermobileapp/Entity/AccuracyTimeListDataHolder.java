/*
 * Plain mutable holder for one list row: a styled name, accuracy, marks, time and question counts,
 * filled and read elsewhere.
 */
package com.jallatro.testcentermobileapp.Entity;

import android.text.Spannable;

public class AccuracyTimeListDataHolder {
    public Spannable strName;
    public double Accuracy;
    public double dMarks;
    public float iTotalAttemptedMarks;
    public float iTotalMarks;
    public int iTimeSeconds;
    public int iTotalQuestions;
    public int iAttemptQuestions;
}
