/*
 * Runs an exam's setup off the main thread as an Android loader. It starts the player's embedded
 * web server, loads the exam, and for a report also loads the stored attempt, then returns the
 * same CExamPlayerBL. A RuntimeException or IOException from any step is logged to Crashlytics and
 * gives a null result, so the caller must check for null.
 */
package com.brinotix.BL;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

public class CExamLoader extends AsyncTaskLoader<CExamPlayerBL> {

    private CExamPlayerBL objExamBL;
    private final boolean bIsReport;

    public CExamLoader(Context context, CExamPlayerBL objExamBL, boolean isReport) {
        super(context);
        this.objExamBL = objExamBL;
        this.bIsReport = isReport;
    }

    @Override
    public CExamPlayerBL loadInBackground() {
        try {
            objExamBL.start();
            objExamBL.loadData();
            if(bIsReport) {
                objExamBL.initReportAttemptData();
            }
        }catch (RuntimeException ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
            return null;
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
        return objExamBL;
    }
}
