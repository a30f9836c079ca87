/*
 * One question, combining the user's answer state with the question's content. The JSON
 * constructor reads attempt data: the answer, selected option indexes, status and time taken.
 * initExamData later adds the text, points, difficulty, correct answers and raw options from the
 * exam definition. CSection reuses an existing instance by ID, so both halves end up on the same
 * object.
 */
package com.jallatro.testcentermobileapp.Entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CQuestions implements Serializable {
    public String strAnswer;
    public ArrayList<Integer> arrSelectedOptions;
    public int iAttemptStatus;
    private String strQuestionId;

    public int iStatus;
    public int iQTypeID;
    public int iTimeTaken;
    public String strSolution;

    public ArrayList<String>  arrCorrectAnswer;

    public String strQuestionText;
    public double iQuestionScore;
    public double iNegativeScore;
    public double iUnAttemptedScore ;
    public int iTID;
    public float iPoints;
    public int iLOD;
    public int iQuestionDisplayNo;
    public int iQuestionIndexNo;
    public String iInstructionSet, iCommonDataSet;

    public String arrOptionsJSONString;

    public String getQuestionId() {
        return strQuestionId;
    }



    public CQuestions(JSONObject jsonObject){
        strAnswer =		    jsonObject.optString("strAnswer");
        iAttemptStatus =   jsonObject.optInt("intAttemptStatus");
        strQuestionId  =    jsonObject.optString("intQuestionId");
        // A missing intStatus defaults to 3, which CSection.calculateLODForQuestions counts in the
        // last bucket.
        iStatus  =          jsonObject.optInt("intStatus",3);
        iQTypeID  =      jsonObject.optInt("intQTypeID");
        iTimeTaken  =      jsonObject.optInt("intTimeTaken");
        JSONArray arrSelectedOptionsJSON = jsonObject.optJSONArray("arrSelectedOption");
        arrSelectedOptions = new ArrayList<>();
        // A missing arrSelectedOption leaves an empty list, never null.
        if(arrSelectedOptionsJSON!=null)
            for (int i=0;i<arrSelectedOptionsJSON.length();i++)
                arrSelectedOptions.add(arrSelectedOptionsJSON.optInt(i));
    }

    public void initExamData(JSONObject jsonObject) {
        strQuestionText =   jsonObject.optString("strQuestionText","NA~");
        iLOD =              jsonObject.optInt("intLOD",1);
        iPoints =           (float) jsonObject.optDouble("intPoints",1);
        iTID =              jsonObject.optInt("intTID");
        // The correct-answer list is rebuilt on every call, so repeated merges don't append
        // duplicates; missing entries become "-1".
        arrCorrectAnswer = new ArrayList<>();
        JSONArray arrCorrectAnswer =        jsonObject.optJSONArray("arrCorrectAnswer");
        if(arrCorrectAnswer!=null)
            for (int i=0;i<arrCorrectAnswer.length();i++)
                this.arrCorrectAnswer.add(arrCorrectAnswer.optString(i,"-1"));
        // The options are kept as unparsed JSON text.
        arrOptionsJSONString =       jsonObject.optString("arrOptions"   );

        iCommonDataSet =       jsonObject.optString("iCommonDataSet"   );
        iInstructionSet =  jsonObject.optString("iInstructionSet"   );
        strSolution =  jsonObject.optString("strSolution");

        // An ID from the attempt data wins, and the definition's ID fills in only when that ID was
        // empty; this keeps CSection's lookup by ID stable.
        if(strQuestionId==null || strQuestionId.isEmpty())
            strQuestionId  =    jsonObject.optString("intQuestionId");
    }

}
