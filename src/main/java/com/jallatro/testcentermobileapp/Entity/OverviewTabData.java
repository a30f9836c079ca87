/*
 * A mutable holder for overview-tab figures: rank, difficulty, cut-off, percentiles, qualifying
 * marks, topper list and national-percentile fields. Several string fields start with placeholder
 * defaults, and the rank starts at -1.
 */
package com.jallatro.testcentermobileapp.Entity;

import java.util.ArrayList;

public class OverviewTabData {
    public String strRank = "N.A.";
    public String strDifficulty = "EMW";
    public String strCutOff = "175/300";

    public String str99Percentile = "N.A";
    public String str95Percentile = "N.A";
    public String fQualifyingMarks;
    public double fTop10Mean;
    public String strGateScore = "0.0";

    public int iAllIndiaRank = -1;
    public ArrayList<GATETopperData> arrTopperData;
    public boolean bGATESYNC = false;
    public boolean bNationalPercentile;
    public String strNationalPercentile;
    public String strUpdatedOn;

}
