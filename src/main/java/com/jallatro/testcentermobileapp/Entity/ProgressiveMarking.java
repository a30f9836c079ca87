/*
 * One row of a progressive negative-marking table: a serial number, a range start and end, and the
 * negative-marking constant for that range. Missing keys all read as 0.
 */
package com.jallatro.testcentermobileapp.Entity;

import java.io.Serializable;

import org.json.JSONObject;

public class ProgressiveMarking implements Serializable {
    public double iNegativeMarkingConstant;
    public int iSrNo;
    public int iRangeEnd;
    public int iRangeStart;

    public ProgressiveMarking(JSONObject object){
        this.iSrNo = object.optInt("intSrNo",0);
        this.iRangeEnd = object.optInt("intRangeEnd",0);
        this.iRangeStart = object.optInt("intRangeStart",0);
        this.iNegativeMarkingConstant = object.optDouble("intNegativeMarkingConstant",0);
    }
}
