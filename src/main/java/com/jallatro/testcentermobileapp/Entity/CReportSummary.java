/*
 * Holds summary figures for one report row plus the display strings built from them. Callers set
 * the raw counts, score, total and times, then call format to fill the score, accuracy, C/I/U
 * span, time strings and completion date. format_emh separately fills the colored E/M/D span. Both
 * methods need a Context to read color resources.
 */
package com.jallatro.testcentermobileapp.Entity;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import com.binaryfork.spanny.Spanny;
import com.examfunda.apex.R;
import com.jallatro.common.CCommon;
import com.utils.CDateUtils;

public class CReportSummary {
    public String strName;
    public String strScore =null;
    public String strAccuracy;
    public double dScore = 0,dAccuracy,dTotal=0;
    public int iCorrect=0, iInCorrect=0,iUnAttempted=0;
    public Spanny strCIU = null;
    public String strTimeTaken = null;
    public String strTimePerQuestion;
    public Spanny strEMH;
    public int iEasyQs,iModerateQs,iHardQs;
    public String strCompetedDate;
    public int iTimeTaken;
    public int iTimeLimit;
    public String strTimeLimit;

    public void format(Context context ){
        String strTotal = CCommon.floatToString( CCommon.round(dTotal,2));
        // Accuracy counts only answered questions: 6 correct and 2 incorrect give 75. With no
        // answered questions, the division yields NaN, which the next line replaces with 0.
        dAccuracy = ((double)iCorrect*(double)100/(double)(iCorrect+iInCorrect));
        if((iCorrect+iInCorrect) == 0) dAccuracy = 0;
        strScore =String.format("%s/%s (%s%%)",
                CCommon.floatToString(  CCommon.round(dScore,2)),
                strTotal,
                CCommon.floatToString( (dScore*100/dTotal)) );

        // This denominator also includes unattempted questions; for example, 6 correct, 2
        // incorrect and 2 unattempted end the string with (6/10).
        strAccuracy=String.format("Accuracy : %s%% (%d/%d)", CCommon.floatToString(dAccuracy),iCorrect,(iCorrect+iInCorrect+iUnAttempted));

        strCIU = new Spanny("C/I/U : ")
                .append(""+iCorrect, new ForegroundColorSpan(context.getResources().getColor(R.color.green_500)))
                .append("/")
                .append(""+iInCorrect, new ForegroundColorSpan(context.getResources().getColor(R.color.red_900)))
                .append("/")
                .append(""+iUnAttempted, new ForegroundColorSpan(context.getResources().getColor(R.color.gray_600)))
                ;
        strTimeTaken = CDateUtils.fncGetTimeFormat(iTimeTaken);

        // The limit is multiplied by 60 before formatting, while iTimeTaken is passed unscaled.
        strTimeLimit = CDateUtils.fncGetTimeFormat(iTimeLimit*60);
        // Integer division by zero answered questions throws, and the catch shows "0s" instead.
        try {
            strTimePerQuestion = CDateUtils.fncGetTimeFormat( iTimeTaken / (iCorrect+iInCorrect) );
        } catch (Exception ex) {
            strTimePerQuestion = "0s";
        }

        // A non-positive time taken overrides both time strings with N.A, including a "0s" set by
        // the catch above.
        if(iTimeTaken<=0)
        {
            strTimeTaken = "N.A";
            strTimePerQuestion = "N.A";
        }

        // Only a value containing ':' is treated as a raw UTC timestamp and reformatted to 12-hour
        // text; any other value is kept as is.
        if( strCompetedDate != null && strCompetedDate.contains(":")) {
            strCompetedDate = CDateUtils.StringfySBTimeStamp12hrs( CDateUtils.ConvertTIMESTAMP_D_MM_YYY(strCompetedDate, "UTC"));
        }
    }

    public void format_emh( Context context ) {
        this.strEMH = new Spanny("E/M/D : ")
                .append(""+iEasyQs, new ForegroundColorSpan(context.getResources().getColor(R.color.green_500)))
                .append("/")
                .append(""+iModerateQs, new ForegroundColorSpan(context.getResources().getColor(R.color.amber_500)))
                .append("/")
                .append(""+iHardQs, new ForegroundColorSpan(context.getResources().getColor(R.color.red_900)))
                ;
    }
}
