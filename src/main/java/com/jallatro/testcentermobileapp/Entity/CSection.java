/*
 * One exam section with its questions, attempt totals and per-difficulty counts. The JSON
 * constructor builds the section from attempt data, creating a CQuestions for each attempted
 * question. initExamData then merges the section definition: it reuses questions by ID, rebuilds
 * the list in definition order, assigns index and display numbers, computes the time limit in
 * seconds and loads the progressive-marking ranges. calculateLODForQuestions reads each question's
 * difficulty, so it must run after initExamData.
 */
package com.jallatro.testcentermobileapp.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CSection implements Serializable {
    public String strSectionName;
    public int iUnattempted;
    public int iCorrect;
    public ArrayList<CQuestions> arrQuestions;
    /**
     * Each difficulty array has three buckets indexed by question status, filled by
     * calculateLODForQuestions.
     */
    public int[] iEasyQs = {0,0,0};
    public int[] iModerateQs = {0,0,0};
    public int[] iHardQs = {0,0,0};

    public int iTotalQuestions;
    public int iInCorrect;
    public float iSectionScore;
    public float iSectionTotalPoints;
    public int iSectionID;
    public int iSectionElapsedTime;
    public float iNegativeMarkingConstant;
    public double bNegativeMarkingFractionOfPoints;
    public ArrayList<ProgressiveMarking> arrProgressiveMarking;
    public int intTimeLimit=0;


    /**
     * Starts a named section with all totals at zero and no question list.
     */
    CSection(String strSectionName){

        this.strSectionName           = strSectionName;

        this.iInCorrect                 = 0;
        this.iSectionScore              = 0;
        this.iSectionTotalPoints                 = 0;
        this.iSectionID                 = 0;
        this.iTotalQuestions                 = 0;
        this.iUnattempted                 = 0;
        this.iCorrect                 = 0;
        this.iSectionElapsedTime                 = 0;
        this.bNegativeMarkingFractionOfPoints                 = 0;
    }

    CSection(JSONObject objSectionData){
        // Missing keys read as 0, except intSectionScore, which is read through optDouble with no
        // default, so a missing score gives NaN.
        iInCorrect  = objSectionData.optInt("intInCorrect");
        iSectionScore  = (float) objSectionData.optDouble("intSectionScore");
        iSectionTotalPoints  =   objSectionData.optInt("intSectionTotalPoints");
        iSectionID  = objSectionData.optInt("intSectionID");
        iUnattempted  = objSectionData.optInt("intUnattempted");
        iCorrect  = objSectionData.optInt("intCorrect");
        iTotalQuestions  = objSectionData.optInt("intTotalQuest");
        iSectionElapsedTime  =  objSectionData.optInt("intSectionElapsedTime");

        strSectionName  =  objSectionData.optString("strSectionName","NA~!");

        JSONArray arrQuestions =  objSectionData.optJSONArray("arrQuestions");
        this.arrQuestions = new ArrayList<>();
        if(arrQuestions!=null) {
            for (int i=0;i<arrQuestions.length();i++){
                this.arrQuestions.add(new CQuestions(arrQuestions.optJSONObject(i)));
            }
        }


    }

    // Returns the next question display number, carried over to the following section.
    public int initExamData(JSONObject objSectionData, boolean bQuestionNumberAcrossSection, int iQuestionTempIndexNo, boolean bEnforceSectionTimeLimit, int intTimeLimit, int arrSectionlength){
        // Without cross-section numbering, each section restarts its display numbers at 1.
        if(!bQuestionNumberAcrossSection)
            iQuestionTempIndexNo = 1;

        // Time limits end up in seconds. A stated intTimeLimit is taken as minutes and multiplied
        // by 60, and a missing one (-1) becomes an equal share of the exam total; for example, 180
        // minutes over 3 sections gives 3600. When the limit is not enforced, the field keeps its
        // previous value, 0 for a new section.
        if(bEnforceSectionTimeLimit) {
            this.intTimeLimit  = objSectionData.optInt("intTimeLimit",-1);
            if(this.intTimeLimit == -1)
                this.intTimeLimit = ((intTimeLimit*60)/arrSectionlength);
            else
                this.intTimeLimit = this.intTimeLimit * 60;
        }

        strSectionName  =  objSectionData.optString("strSectionName","NA~!");
        // Missing keys default to 1 for the fraction-of-points setting and to 0 for the constant.
        bNegativeMarkingFractionOfPoints = objSectionData.optDouble("bNegativeMarkingFractionOfPoints",1);
        iNegativeMarkingConstant =  (float) objSectionData.optDouble("intNegativeMarkingConstant",0);

        JSONArray arrQuestions =  objSectionData.optJSONArray("arrQuestions");
        // When the definition has no question array, the existing list and total are left
        // untouched.
        if(arrQuestions!=null) {

            // The list is rebuilt in definition order: questions found only in the attempt data
            // are dropped, and definition questions that were not attempted get a new instance.
            ArrayList<CQuestions> tmpArray = new ArrayList<>();
            this.iTotalQuestions = arrQuestions.length();

            for (int j=0;j<arrQuestions.length();j++){
                JSONObject  objQuestionData = arrQuestions.optJSONObject(j);
                String strQid = objQuestionData.optString("intQuestionId");

                CQuestions question = getQuestionFromId(strQid);
                if(question == null)
                    question = new CQuestions(objQuestionData);

                question.initExamData(objQuestionData);
                // iQuestionIndexNo is the 1-based position within this section, while the display
                // number continues the running count passed in. For example, a start of 21 numbers
                // a 5-question section 21-25 and returns 26.
                question.iQuestionIndexNo = j+1;
                question.iQuestionDisplayNo = iQuestionTempIndexNo++;
                tmpArray.add(question);

            }
            this.arrQuestions = tmpArray;

        }

        JSONArray arrProgressiveMarking =  objSectionData.optJSONArray("arrProgressiveMarking");
        // The ranges list is replaced on every call, so it holds only the latest definition.
        this.arrProgressiveMarking = new ArrayList<>();
        if(arrProgressiveMarking!=null) {
            for (int j=0;j<arrProgressiveMarking.length();j++)
                this.arrProgressiveMarking.add(new ProgressiveMarking(arrProgressiveMarking.optJSONObject(j)));
        }
        return iQuestionTempIndexNo;
    }

    /**
     * Finds a question by ID. Returns null when none matches.
     */
    private CQuestions getQuestionFromId(String strQid) {
        // Matching ignores case, and with no list yet nothing matches.
        if(this.arrQuestions ==null) return null;
        for (CQuestions  question : this.arrQuestions)
            if(question.getQuestionId().equalsIgnoreCase(strQid))
                return question;
        return null;
    }


    public void calculateLODForQuestions() {
        // Counts restart from zero, so repeated calls don't accumulate.
        this.iEasyQs = new int[]{0,0,0};
        this.iModerateQs = new int[]{0,0,0};
        this.iHardQs = new int[]{0,0,0};

        for (CQuestions ques :
                this.arrQuestions) {
            switch (ques.iLOD){
                case 1:
                    // The bucket is the status minus one, capped at 2: status 1 goes to index 0,
                    // status 2 to index 1, and status 3 or higher to index 2.
                    this.iEasyQs[Math.min(ques.iStatus-1,2)]++;
                    break;
                case 2:
                    this.iModerateQs[Math.min(ques.iStatus-1,2)]++;
                    break;
                // Difficulty levels 3 and 4 both count as hard; any level other than 1 to 4 is
                // skipped.
                case 4:
                case 3:
                    this.iHardQs[Math.min(ques.iStatus-1,2)]++;
                    break;
            }
        }
    }
}
