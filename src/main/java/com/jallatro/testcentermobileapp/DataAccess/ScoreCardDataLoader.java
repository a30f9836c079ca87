/*
 * Turns an exam result into score-card rows in the background and appends them to an ArrayAdapter.
 * doInBackground builds an "Overall" row from the exam totals and then one row per section in
 * section order. onPostExecute adds the rows on the UI thread. The adapter is not cleared first,
 * so running this twice on the same adapter leaves both sets of rows.
 */
package com.jallatro.testcentermobileapp.DataAccess;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.ArrayAdapter;

import com.jallatro.testcentermobileapp.Entity.CExamData;
import com.jallatro.testcentermobileapp.Entity.CSection;
import com.jallatro.testcentermobileapp.Entity.ScoreCardListDataHolder;

import java.util.ArrayList;

public class ScoreCardDataLoader extends AsyncTask<CExamData,Integer,ArrayList<ScoreCardListDataHolder>> {

    private final ArrayAdapter listView ;

    public ScoreCardDataLoader(ArrayAdapter view) {
        this.listView=view ;
    }

    @Override
    protected ArrayList<ScoreCardListDataHolder> doInBackground(CExamData... params) {
        ArrayList<ScoreCardListDataHolder> oList = new ArrayList<>();
        // Only the first argument is read, and a null exam ends the task with an exception.
        CExamData objExamData = params[0] ;
        if(objExamData==null) throw new RuntimeException("CExamData Parameter not passed ");
        ScoreCardListDataHolder data = new ScoreCardListDataHolder();
        data.strName = "Overall";
        data.TimeTaken = objExamData.iExamElapsedTime  ;
        data.TotalTimeMin = objExamData.iTotalTime ;
        data.score = objExamData.dScore;
        data.iTotalMarks = objExamData.iTotalMarks;
        // Only the overall row shows total time and hides the arrow.
        data.showTotalTime = true ;
        data.bShowArrow = false ;
        data.iCorrect = objExamData.iCorrect ;
        data.iInCorrect = objExamData.iInCorrect ;
        data.iUnAttempted = objExamData.iUnattempted ;
        data.iTotalQuestions = objExamData.iTotalQuestions ;
        oList.add(data);

        for(CSection section : objExamData.arrSections){
            // Section rows show the arrow and hide total time, and TotalTimeMin is never set for
            // them.
            ScoreCardListDataHolder data1 = new ScoreCardListDataHolder();
            data1.strName = section.strSectionName;
            data1.TimeTaken = section.iSectionElapsedTime ;
            data1.score = section.iSectionScore;
            data1.iTotalMarks = section.iSectionTotalPoints  ;
            data1.showTotalTime = false ;
            data1.bShowArrow =true ;
            data1.iCorrect = section.iCorrect ;
            data1.iInCorrect = section.iInCorrect ;
            data1.iUnAttempted = section.iUnattempted ;
            data1.iTotalQuestions = section.iTotalQuestions ;

            oList.add(data1);
        }

        return oList;
    }

    @Override
        protected void onPostExecute(ArrayList<ScoreCardListDataHolder> scoreCardListDataHolders) {
            super.onPostExecute(scoreCardListDataHolders);
            // Before Honeycomb the adapter has no addAll, so rows are added one at a time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                listView.addAll(scoreCardListDataHolders);
            } else {
                for (ScoreCardListDataHolder oh : scoreCardListDataHolders){
                    listView.add(oh);
                }
            }
        }
}
