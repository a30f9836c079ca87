/*
 * Builds one CExamData report object step by step, and getReportData hands out that shared
 * instance. The constructor sets the national percentile flag. initReport loads the attempt data
 * for an exam variant GUID and then the decrypted exam JSON. loadModuleConceptMap records the year
 * and course group and loads their module/topic/concept map. updateScore copies the percentile and
 * its update date from the exam attempts table.
 */
package com.jallatro.testcentermobileapp.BL;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.examfunda.apex.R;
import com.jallatro.common.CCommon;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.jallatro.testcentermobileapp.Entity.CExamData;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class CReportBL {
    CExamData objReportData;

    public CReportBL(boolean bNationalPercentile, Context context) {
        objReportData = new CExamData();
        objReportData.setNationalPercentile(bNationalPercentile);
    }

    public CExamData getReportData(){
        return objReportData;
    }

    public void initReport(String strExamVarGUID)
    {
        //init attemptdata
        objReportData.setUserAttemptData(CExamAttemptSyncBL.GetAttemptData(strExamVarGUID, null));
        //init exam
        initExamData(strExamVarGUID);
    }

    public void initExamData(String strExamVarGUID) {
        // The GUID is lowercased for both the folder and the file name, e.g. "AB12" gives
        // <examsDir>/ab12/Content/exam_ab12.json; initReport passes the GUID to GetAttemptData
        // without lowercasing it.
        strExamVarGUID = strExamVarGUID.toLowerCase();
        File objExamFile = new File(String.format("%s%s%s%s%s%sexam_%s.json",CDataSync.getStrLocalExamsDirectory(),File.separator,strExamVarGUID,File.separator,"Content",File.separator,strExamVarGUID));
        // A missing file, a null decryption result and a JSON parse error each end in a
        // RuntimeException, whereas loadModuleConceptMap tolerates all three.
        if(!objExamFile.exists()) {
            throw new RuntimeException("Invalid Exam File path issue "+ objExamFile.toString());
        }
        // The file type is passed as the string form of the CompressedAndEncrypted enum value.
        String objResult = CCommon.DecryptAndReadFile(objExamFile, Consts.FileType.CompressedAndEncrypted.value() + "");
        if(objResult == null) {
            throw new RuntimeException("File Decryption error... Error in file decryption");
        }
        try{

            org.json.JSONObject examdata = new org.json.JSONObject(objResult);

            objReportData.initExam(examdata);
        }catch(JSONException je)
        { je.printStackTrace();
            throw new RuntimeException("JSON Parsing error... json file error");
        }

    }

    /**
     * Load module concept map
     */
    public void loadModuleConceptMap(int iYearName, int iCourseGrpID) {
        // Year and group are stored before the path is built, so they stay set even when no map
        // file exists.
        objReportData.iYearName = iYearName;
        objReportData.iCourseGrpID = iCourseGrpID;
        // The year is appended straight to the directory string, e.g. year 2 and group 5 give
        // <dir>2/ModulesTopicsConcepts_5.json.
        File oMTCFile = new File(CDataSync.getStrLocalModulesTopicsConceptDir() + objReportData.iYearName + "/" + "ModulesTopicsConcepts_" + objReportData.iCourseGrpID + ".json");
        Log.i(CReportBL.class.getName(), "File To Be Decrypted " + oMTCFile.toString());
        // Reset to an empty list first, so a missing file, a null decryption or a JSON error
        // leaves an empty map rather than the previous one.
        objReportData.arrMTC = new ArrayList<>();
        if (oMTCFile.exists()) {
            try {
                String strMTC = CCommon.DecryptAndReadFile(oMTCFile, Consts.FileType.Encrypted.value()+"");
                if (strMTC != null) {
                    JSONObject mtc = new JSONObject(strMTC);
                    objReportData.arrMTC = ModuleConceptTopicMaping.CreateMap(mtc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateScore(Context oContext) {
        // The same token opens the raw DB here and closes it at the end; the cursor is closed
        // before CloseRDB.
        String strToken = CDataSync.GetDBToken("CTestCenter.ExamSync");
        //Open RawSqlite
        CDataSync.OpenRDB(strToken);
        // LIKE is used without wildcards, and quotes are doubled; String.valueOf turns a null
        // strVariantGUID into the text "null" instead of throwing.
        String strQuery = "Select * from " + oContext.getString(R.string.TABLE_EXAM_ATTEMPTS) + " where " + oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + " like '" + String.valueOf(objReportData.strVariantGUID).replace("'", "''") + "'";
        Cursor oCursor = CDataSync.QueryMasterDB(strQuery);
        // Only the first matching row is read; with no match both fields keep their earlier
        // values.
        if(oCursor.moveToFirst()) {
            objReportData.dtPercentileUpdated = oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PERCENTILE_UPDATE_DATE)));
            objReportData.strPercentile = oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_PERCENTILE)));
        }
        oCursor.close();
        CDataSync.CloseRDB(strToken);
    }
}
