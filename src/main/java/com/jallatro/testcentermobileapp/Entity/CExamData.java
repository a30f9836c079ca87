/*
 * Holds one exam and the user's attempt at it, built from two JSON sources in two steps.
 * setUserAttemptData reads the attempt totals and creates one CSection per attempted section, each
 * carrying its questions' answer state. initExam then reads the exam definition and matches each
 * defined section by ID to an existing one, appending it if none matches. CSection.initExamData
 * then merges in question content and numbers the questions. Because setUserAttemptData replaces
 * the section list, it must run before initExam, or the merged definition is discarded. The
 * running question display number flows from section to section through initExam's loop.
 */
package com.jallatro.testcentermobileapp.Entity;

import android.support.annotation.Nullable;

import com.jallatro.testcentermobileapp.BL.ModuleConceptTopicMaping;
import com.jallatro.testfundaapp.Entity.UserAttemptData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CExamData implements Serializable {
    public HashMap<String, String> arrInstructionSet;
    public HashMap<String, String> arrCommonDataSet;
    public ArrayList<CSection> arrSections = new ArrayList<>();
    public ArrayList<ModuleConceptTopicMaping.Module> arrMTC;
    public String strScheduleGUID, strExamGUID, strVariantGUID;
    public int iTotalTime;
    public int iCourseGrpID;
    public String strExamName;
    public double dScore;
    public int iNegativeMarkingType;
    public int iCorrect;
    public int iTotalQuestions;
    public int iInCorrect;
    public int iAttemptNo;
    public int iAttempted;
    public int iExamElapsedTime;
    public float iTotalMarks;
    public int iExamID;
    public int iStatusID;
    public boolean bQuestionNumberAcrossSection;
    public boolean bNationalPercentile;
    public int iUnattempted;
    public String strPercentile;
    public String dtPercentileUpdated;
    private boolean bEnforceSectionTimeLimit;
    public int iYearName=0;
    public String strCutOffXML= null;

    /**
     * Missing numeric keys read as 0. The section list is replaced with sections built only from
     * the attempt's arrSections, so sections filled by an earlier initExam are lost; a missing
     * array leaves an empty list.
     */
    public void setUserAttemptData(UserAttemptData oUserAttemptData){
        JSONObject  objExamAttempt = oUserAttemptData.getExamAttempt();
        strPercentile = oUserAttemptData.getStrPercentile();
        dtPercentileUpdated = oUserAttemptData.getdtPercentileUpdated();
        iInCorrect =    objExamAttempt.optInt("intInCorrect",0);
        // Read with optDouble, so fractional total marks keep their fraction in the float
        // field.
        iTotalMarks =   (float) objExamAttempt.optDouble("intTotalMarks",0);
        iExamID =       objExamAttempt.optInt("intExamID",0);
        iAttemptNo =    objExamAttempt.optInt("intAttemptNo",0);
        iCorrect =      objExamAttempt.optInt("intCorrect",0);
        iStatusID =     objExamAttempt.optInt("intStatusID",0);
        iAttempted =    objExamAttempt.optInt("intAttempted",0);
        iExamElapsedTime =  objExamAttempt.optInt("intExamElapsedTime",0);
        iTotalQuestions =   objExamAttempt.optInt("intTotalQuest",0);
        iUnattempted =  objExamAttempt.optInt("intUnattempted",0);
        // The score is read as a double, so fractional scores keep their fraction.
        dScore =   objExamAttempt.optDouble("intScore",0);

        JSONArray arrSections =  objExamAttempt.optJSONArray("arrSections");
        this.arrSections = new ArrayList<>();
        if(arrSections!=null)
            for (int i=0;i<arrSections.length();i++)
                this.arrSections.add(new CSection(arrSections.optJSONObject(i)));

        // The flag is cleared because the new sections hold attempt data only until initExam runs
        // again.
        isExamInitDone = false;
    }

    /**
     * Tracks whether initExam has merged the definition into the current sections: set at the end
     * of initExam, cleared by setUserAttemptData.
     */
    private boolean isExamInitDone = false;
    private boolean isExam = false;
    public boolean isbNationalPercentile(){
        return bNationalPercentile;
    }


    /**
     * Sections are matched by intSectionID, so a section already created from attempt data keeps
     * its answers and gains the definition, while an unmatched section is appended. Calling this
     * again re-matches the same sections and questions by ID rather than duplicating them.
     */
    public void initExam(JSONObject examjson){
        strExamGUID = examjson.optString("strExamGUID");
        strScheduleGUID = examjson.optString("strScheduleGUID");
        strVariantGUID = examjson.optString("strVariantGUID");
        this.iTotalTime = examjson.optInt("time");
        this.strExamName = examjson.optString("strExamCode");
        this.iNegativeMarkingType = examjson.optInt("iNegativeMarkingType",0);
        // Both flags default to true when the key is absent, and only the exact value 1 turns them
        // on.
        this.bQuestionNumberAcrossSection = examjson.optInt("bQuestionNumberAcrossSection",1)==1;
        this.bEnforceSectionTimeLimit = examjson.optInt("bEnforceSectionTimeLimit",1)==1;

        if(isExam) {}

        JSONArray arrSections =  examjson.optJSONArray("arrSections");

        JSONObject arrInstructionSet =  examjson.optJSONObject("arrInstructionSet");
        // The instruction and common-data sets are copied into fresh maps, with every value read
        // as a string; a missing object leaves an empty map.
        this.arrInstructionSet = new HashMap<>();
        if(arrInstructionSet!=null)
        for (Iterator<String> i = arrInstructionSet.keys(); i.hasNext(); ) {
            String strKey =  i.next().toString();
            String strValue =  arrInstructionSet.optString(strKey);
            this.arrInstructionSet.put(strKey, strValue);
        }
        JSONObject arrCommonDataSet =  examjson.optJSONObject("arrCommonDataSet");
        this.arrCommonDataSet = new HashMap<>();
        if(arrCommonDataSet!=null)
        for (Iterator<String> i = arrCommonDataSet.keys(); i.hasNext(); ) {
            String strKey =  i.next().toString();
            String strValue =  arrCommonDataSet.optString(strKey);
            this.arrCommonDataSet.put(strKey, strValue);
        }

        if(arrSections!=null){
            // Display numbering starts at 1 and is threaded through the sections, each starting
            // where the last left off. For example, sections of 20 and 15 questions are numbered
            // 1-20 and 21-35 when numbering runs across sections.
            int iQuestionIndexNo = 1;
            for (int i=0;i<arrSections.length();i++){
                JSONObject  objSectionData = arrSections.optJSONObject(i);
                int sec= objSectionData.optInt("intSectionID");
                CSection oSections = getSectionFromId(sec);
                if(oSections == null) {
                    oSections = new CSection(objSectionData);
                    this.arrSections.add(oSections);
                }

                // iTotalTime and the section count are passed so that a section without its own
                // time limit can take an equal share of the total.
                iQuestionIndexNo = oSections.initExamData(objSectionData,bQuestionNumberAcrossSection,iQuestionIndexNo,bEnforceSectionTimeLimit,iTotalTime,arrSections.length());
            }
        }

        this.isExamInitDone = true;
    }

    @Nullable
    public CSection getSectionFromId(int iSectionID) {
        // Returns the first section with a matching ID, or null when none matches or the list is
        // null.
        if(this.arrSections ==null) return null;
        for (CSection section  : this.arrSections)
            if(section.iSectionID == iSectionID)
                return section;
        return null;
    }

    public String getNationalPercentile(){
        return this.strPercentile;
    }

    public void setNationalPercentile(boolean bNationalPercentile){
        this.bNationalPercentile = bNationalPercentile;
    }

    public String getLastNationalPUpdate() {
        return this.dtPercentileUpdated;
    }

}
