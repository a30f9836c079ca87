/*
 * Groups an exam's questions into list rows by section, topic or module. Each row keeps its
 * questions split into easy, moderate and hard lists, with a three-slot count array per difficulty
 * indexed by status. onPreExecute clears the adapter on the UI thread, doInBackground builds rows
 * for the current report type (section by default), and onPostExecute appends them to that same
 * adapter. setReportType has to be called before execute for the chosen grouping to be used.
 */
package com.jallatro.testcentermobileapp.DataAccess;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jallatro.testcentermobileapp.BL.ModuleConceptTopicMaping;
import com.jallatro.testcentermobileapp.Entity.CExamData;
import com.jallatro.testcentermobileapp.Entity.CQuestions;
import com.jallatro.testcentermobileapp.Entity.CReportType;
import com.jallatro.testcentermobileapp.Entity.CSection;
import com.jallatro.testcentermobileapp.Entity.QuestionSelectionListDataHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class QuestionSelectionDataLoader extends AsyncTask<CExamData,Integer,ArrayList<QuestionSelectionListDataHolder>> {

    /**
     * Set by both constructors; it is emptied before loading and refilled with the built rows
     * afterwards.
     */
    private  ArrayAdapter arrayAdapter;

    private  ListView oList ;

    /**
     * Read once in doInBackground to pick the grouping.
     */
    private CReportType reportType = CReportType.SECTION_REPORT ;

    public QuestionSelectionDataLoader(ArrayAdapter view) {
        this.arrayAdapter =view ;
    }



    public QuestionSelectionDataLoader(QuestionSelectionListAdaptor dataArray, ListView List) {
           this.arrayAdapter= dataArray ;
           this.oList=List ;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
       arrayAdapter.clear(); ;
    }

    @Override
    protected ArrayList<QuestionSelectionListDataHolder> doInBackground(CExamData... params) {
        // Only the first CExamData passed to execute is read.
        ArrayList<QuestionSelectionListDataHolder> oList = new ArrayList<>();
        CExamData objExamData = params[0] ;
        // A null exam ends the task with an exception instead of producing an empty list.
        if(objExamData==null) throw new RuntimeException("CExamData Parameter not passed ");
        // At most one of the three branches runs; a report type that matches none of them leaves
        // the returned list empty.
        if(reportType==CReportType.SECTION_REPORT)  doSectionReport(params[0], oList);
        if(reportType==CReportType.TOPIC_REPORT)  doTopicReport(params[0], oList);
        if(reportType==CReportType.MODULE_REPORT)  doModuleReport(params[0], oList);
        return oList;
    }

    /**
     * Finds each question's module from its topic ID and the exam's mapping, and keeps one row per
     * module ID in a LinkedHashMap. Rows therefore follow the order in which each module's first
     * question appears. Example: questions whose topics map to modules 5, 7, 5 give two rows,
     * module 5 first with two questions, then module 7 with one.
     */
    private void doModuleReport(CExamData objExamData,ArrayList<QuestionSelectionListDataHolder> oList) {

        LinkedHashMap<Integer,QuestionSelectionListDataHolder> otmpMap = new LinkedHashMap<Integer,QuestionSelectionListDataHolder>();

        for(CSection section : objExamData.arrSections){

             for(CQuestions objQuestion: section.arrQuestions){
                 QuestionSelectionListDataHolder oHolder ;
                 ModuleConceptTopicMaping.Module objThisModule = ModuleConceptTopicMaping.findModuleForTopic(objQuestion.iTID,objExamData.arrMTC) ;

                 // A later question from a module already seen is added to that module's existing
                 // row.
                 if(otmpMap.containsKey(objThisModule.ID))
                 {
                     oHolder = otmpMap.get(objThisModule.ID) ;
                     addQuestionToList(oHolder, objQuestion);
                 }
                 else
                 {
                     oHolder = new QuestionSelectionListDataHolder() ;
                     SpannableStringBuilder sb = new SpannableStringBuilder();
                     sb.append(objThisModule.Name);
                     // The span covers the whole module name.
                     sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                     oHolder.strSectionName = sb  ;
                     // Counts start at zero and are raised only by addQuestionToList, unlike the
                     // section report, which reuses each section's own count arrays.
                     oHolder.iEasyQs = new int[]{0, 0, 0};
                     oHolder.iModerateQs =new int[]{0,0,0};
                     oHolder.iHardQs = new int[]{0,0,0};
                     oHolder.arrEasyQs = new ArrayList<CQuestions>();
                     oHolder.arrModerateQs = new ArrayList<>();
                     oHolder.arrHardQs= new ArrayList<CQuestions>();
                     addQuestionToList(oHolder, objQuestion);
                     otmpMap.put(objThisModule.ID,oHolder) ;
                 }
             }
        }

        for(Map.Entry<Integer,QuestionSelectionListDataHolder> entry : otmpMap.entrySet()){
            oList.add(entry.getValue()) ;
        }

        Log.i("New List", oList.size()+" - size");
    }

    /**
     * Works like the module report but keys rows by the question's topic ID, labelling each row
     * "module code > topic name", in order of first appearance.
     */
    private void doTopicReport(CExamData objExamData,ArrayList<QuestionSelectionListDataHolder> oList) {

        LinkedHashMap<Integer,QuestionSelectionListDataHolder> otmpMap = new LinkedHashMap<Integer,QuestionSelectionListDataHolder>();

        for(CSection section : objExamData.arrSections){

            for(CQuestions objQuestion: section.arrQuestions){
                QuestionSelectionListDataHolder oHolder ;
                ModuleConceptTopicMaping.Topic topic = ModuleConceptTopicMaping.findTopic(objQuestion.iTID,objExamData.arrMTC) ;

                if(otmpMap.containsKey(objQuestion.iTID))
                {
                    oHolder = otmpMap.get(objQuestion.iTID) ;
                    addQuestionToList(oHolder, objQuestion);
                }
                else
                {
                    oHolder = new QuestionSelectionListDataHolder() ;
                    ModuleConceptTopicMaping.Module objThisModule =  ModuleConceptTopicMaping.findModuleForTopic(objQuestion.iTID,objExamData.arrMTC) ;
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb.append(objThisModule.Code) ; sb.append(" > ") ;  sb.append(topic.Name);
                    // The module code is coloured blue and the topic name red. With code "M1" and
                    // name "Algebra", the label "M1 > Algebra" has blue over 0–2 and red over
                    // 5–12, leaving " > " uncoloured.
                    sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0, objThisModule.Code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.setSpan(new ForegroundColorSpan(Color.RED), (sb.length()-topic.Name.length()), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    oHolder.strSectionName = sb  ;
                    oHolder.iEasyQs = new int[]{0, 0, 0};
                    oHolder.iModerateQs =new int[]{0,0,0};
                    oHolder.iHardQs = new int[]{0,0,0};
                    oHolder.arrEasyQs = new ArrayList<CQuestions>();
                    oHolder.arrModerateQs = new ArrayList<>();
                    oHolder.arrHardQs= new ArrayList<CQuestions>();
                    addQuestionToList(oHolder, objQuestion);
                    otmpMap.put(objQuestion.iTID,oHolder) ;
                }
            }
        }

        for(Map.Entry<Integer,QuestionSelectionListDataHolder> entry : otmpMap.entrySet()){
            oList.add(entry.getValue()) ;
        }

        Log.i("New List", oList.size()+" - size");
    }

    /**
     * Files a question by iLOD: 1 is easy, 2 moderate, and 3 or 4 hard; any other level is left
     * out of both the lists and the counts. The count slot is min(iStatus-1, 2), so status 1 goes
     * to slot 0, status 2 to slot 1, and status 3 or higher to slot 2. iStatus must be at least 1,
     * since a smaller value gives a negative index.
     */
    private void addQuestionToList(QuestionSelectionListDataHolder oHolder ,CQuestions ques) {

        switch (ques.iLOD){
            case 1:oHolder.arrEasyQs.add(ques) ;
                oHolder.iEasyQs[Math.min(ques.iStatus - 1, 2)] += 1;
                break;
            case 2:oHolder.arrModerateQs.add(ques);
                oHolder.iModerateQs[Math.min(ques.iStatus -1,2)]+=1 ;
                break;
            case 3:
            case 4:
                oHolder.arrHardQs.add(ques) ;
                oHolder.iHardQs[Math.min(ques.iStatus -1,2)]+=1 ;
                break;
            default:
                break;
        }
    }

    /**
     * Makes one row per section, in section order, and gives each question here the display number
     * shown on its button.
     */
    private void doSectionReport(CExamData objExamData,ArrayList<QuestionSelectionListDataHolder> oList) {

        int iQuestionIndexNo=1 ;
        for(CSection section : objExamData.arrSections){
            // Numbering restarts at 1 for each section unless bQuestionNumberAcrossSection is set.
            // Two sections of 3 and 2 questions get 1–3 and 4–5 when it is set, and 1–3 and 1–2
            // otherwise.
            if(!objExamData.bQuestionNumberAcrossSection) iQuestionIndexNo=1 ;
            QuestionSelectionListDataHolder oHolder = new QuestionSelectionListDataHolder() ;
            // Called before the section's count arrays and each question's iLOD are read below.
            section.calculateLODForQuestions();
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(section.strSectionName);
            sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0, section.strSectionName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            oHolder.strSectionName = sb  ;
            // These arrays are the section's own objects, passed by reference and not copied.
            oHolder.iEasyQs = section.iEasyQs ;
            oHolder.iModerateQs = section.iModerateQs ;
            oHolder.iHardQs=section.iHardQs ;
            oHolder.arrEasyQs = new ArrayList<CQuestions>();
            oHolder.arrModerateQs = new ArrayList<>();
            oHolder.arrHardQs= new ArrayList<CQuestions>();

            for(CQuestions ques : section.arrQuestions){

                // The number is written onto the question object itself; the list adaptor shows it
                // as the button text.
                ques.iQuestionIndexNo=iQuestionIndexNo++ ;

               // Here only the lists are filled; the counts come from the section, and a level
               // outside 1–4 is left out of every list.
               switch (ques.iLOD){
                   case 1:oHolder.arrEasyQs.add(ques) ;  break;
                   case 2:oHolder.arrModerateQs.add(ques) ;  break;
                   case 3:
                   case 4:oHolder.arrHardQs.add(ques) ;  break;
               }
            }

            oList.add(oHolder) ;
        }


    }

    @Override
        protected void onPostExecute(ArrayList<QuestionSelectionListDataHolder> scoreCardListDataHolders) {
            super.onPostExecute(scoreCardListDataHolders);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                arrayAdapter.addAll(scoreCardListDataHolders);
            } else {
                for (QuestionSelectionListDataHolder oh : scoreCardListDataHolders){
                    arrayAdapter.add(oh);
                }
            }
        }

    CReportType getReportType() {
        return reportType;
    }

    public void setReportType(CReportType reportType) {
        this.reportType = reportType;
    }
}
