/*
 * Builds a CReportBLV2 off the main thread for the support loader framework. The constructor
 * copies six values out of the Bundle into final fields. loadInBackground then passes them, with
 * the loader's context, straight to the CReportBLV2 constructor. A key missing from the Bundle
 * reaches it as a null string, zero or false.
 */
package com.jallatro.testcentermobileapp.DataAccess;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.jallatro.testcentermobileapp.BL.CReportBLV2;

public class NewReportLoader extends AsyncTaskLoader<CReportBLV2> {

    private final String strVarGUID ;
    private final int iYearID ;
    private final int iCourseGrpID ;
    private final boolean bSync ;
    private final boolean bGATESYNC ;
    private final String strExamName ;

    public NewReportLoader(Context context, Bundle dataBundle) {
        super(context);
        this.strVarGUID=dataBundle.getString("strVarGUID");
        this.iYearID=dataBundle.getInt("iYearID");
        this.iCourseGrpID=dataBundle.getInt("iCourseGrpID");
        this.bSync=dataBundle.getBoolean("bSync");
        this.bGATESYNC=dataBundle.getBoolean("bGATESYNC");
        this.strExamName=dataBundle.getString("strExamName");
    }

    @Override
    public CReportBLV2 loadInBackground() {
        return new CReportBLV2(bSync,bGATESYNC,getContext(),strVarGUID,iYearID,iCourseGrpID,strExamName) ;
    }
}
