/*
 * A display holder for one topper entry, defaulting the score to "0.0" and the rank to -1.
 */
package com.jallatro.testcentermobileapp.Entity;

import android.text.Spannable;

public class GATETopperData {
    public String strGateScore = "0.0";
    public Spannable strCIU;
    public int iAllIndiaRank = -1;
}
