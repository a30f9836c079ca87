/*
 * Builds an exam report for one exam variant: the attempt record, the decrypted exam file, a
 * computed score and stored percentile data are combined into one CExamData, and from that come an
 * overview tab, a whole-exam summary and one summary per section. The constructor runs every step
 * in a fixed order, and each step reads what the one before it left in objReportData. The score is
 * written back to the exam-attempts table, and the percentile, its update date and the cut-off
 * data are read from that table. A main-thread caller gets the constructor back before the results
 * are filled in, because the steps then run on an AsyncTask thread.
 */
package com.jallatro.testcentermobileapp.BL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.binaryfork.spanny.Spanny;
import com.crashlytics.android.Crashlytics;
import com.examfunda.apex.R;
import com.jallatro.common.CCommon;
import com.jallatro.common.Consts;
import com.jallatro.dailytestprep.Controller.XMLParser;
import com.jallatro.sync.CDataSync;
import com.jallatro.testcentermobileapp.Entity.CExamData;
import com.jallatro.testcentermobileapp.Entity.CReportSummary;
import com.jallatro.testcentermobileapp.Entity.CSection;
import com.jallatro.testcentermobileapp.Entity.GATETopperData;
import com.jallatro.testcentermobileapp.Entity.OverviewTabData;
import com.jallatro.testfundaapp.Entity.UserAttemptData;
import com.utils.CDateUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CReportBLV2 {
    private final String TAG = "CReportBL";
    /**
     * Kept as passed. The exam file path uses it in lower case, while the attempts-table lookups
     * use it in upper case.
     */
    private final String strExamVarGUID;
    private final boolean bNationalPercentile;

    /**
     * Selects how the cut-off string is read in initOverviewTab: as GATE JSON when true, as XML
     * with an exam element otherwise.
     */
    private final boolean bGATESYNC;
    private final Context context;
    /**
     * Shared state for all steps. Attempt data, exam content, score, percentile and cut-off data
     * are all stored here in turn.
     */
    private final CExamData objReportData;
    private final String strExamName;
    private UserAttemptData userAttemptData;
    /**
     * Stays null until initSectionReport runs, so callers see null if they read it before the
     * steps finish or after a step has thrown.
     */
    private ArrayList<CReportSummary> arrSectionReport;
    private CReportSummary objSummaryReport = new CReportSummary();
    private OverviewTabData objOverviewTabData = new OverviewTabData();
    private boolean bMTCAvail;

    /**
     * iYearID is stored as iYearName, and together with iCourseGrpID it forms the module-concept
     * map path. The constructor does not wait for a background run, so the getters show the
     * results only once fncRunSteps has returned on that thread.
     */
    public CReportBLV2(boolean bNationalPercentile, boolean bGATESYNC, Context context, String strExamVarGUID, int iYearID, int iCourseGrpID, final String strExamName) {
        this.bNationalPercentile = bNationalPercentile;
        this.context = context;
        this.strExamVarGUID = strExamVarGUID;
        this.objReportData = new CExamData();
        this.objReportData.iYearName = iYearID;
        this.objReportData.iCourseGrpID = iCourseGrpID;
        this.bGATESYNC = bGATESYNC;
        this.strExamName = strExamName;
        objReportData.setNationalPercentile(bNationalPercentile);
        bMTCAvail = false;
        //the steps read files and may sync over the network, so keep them off the main thread

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Log.i(TAG, "On Main Thread Creating Thread and running in background....");
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fncRunSteps();
                    } catch (RuntimeException ex) {
                        Crashlytics.logException(ex);
                    }
                }
            });
        } else {
            Log.i(TAG, "Running on Background Thread ...");
            fncRunSteps();
        }

    }

    public ArrayList<CReportSummary> getArrSectionReport() {
        return arrSectionReport;
    }

    public CReportSummary getObjSummaryReport() {
        return objSummaryReport;
    }

    public OverviewTabData getObjOverviewTabData() {
        return objOverviewTabData;
    }

    /**
     * The order matters. The score calculation needs both the attempt data and the parsed exam.
     * The score must be computed before it is written to the database. The cut-off string must be
     * loaded before initOverviewTab reads it. The section counts must exist before
     * initSectionReport copies them.
     */
    private void fncRunSteps() {
        CDataSync.staticInitFunction(context);
        initReportAttemptData();//read attempt data table and update user attempt entity class
        fncReadExamJSON();

        final CScoreCalculatorBL cScoreCalculatorBL = new CScoreCalculatorBL();
        cScoreCalculatorBL.calculateScore(objReportData);
        fncUpdateScoreDB();
        fncUpdatePercentileData();

        initOverviewTab();
        initSectionReport();

        if (bNationalPercentile) {
            //load mtc map
            loadModuleConceptMap();
        }
    }


    /**
     * arrMTC is reset to an empty list before the file check. It is therefore non-null even when
     * the file is missing or its JSON fails to parse. bMTCAvail becomes true only when
     * ModuleConceptTopicMaping.CreateMap returns.
     */
    private void loadModuleConceptMap() {
        // The path is the concepts directory, then the year, then modulestopicsconcepts_ plus the
        // course group id and .json. For example, year 3 and group 7 give
        // "<dir>3/modulestopicsconcepts_7.json".
        final File oMTCFile = new File(CDataSync.getStrLocalModulesTopicsConceptDir() + objReportData.iYearName + "/modulestopicsconcepts_" + objReportData.iCourseGrpID + ".json");
        Log.i("MTC", "File To Be Decrypted " + oMTCFile.toString());

        objReportData.arrMTC = new ArrayList<>();
        if (oMTCFile.exists()) {
            try {
                JSONObject mtc = new JSONObject(CCommon.DecryptAndReadFile(oMTCFile, Consts.FileType.CompressedAndEncrypted.value() + ""));
                objReportData.arrMTC = ModuleConceptTopicMaping.CreateMap(mtc);
                bMTCAvail = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @WorkerThread
    private void fncReadExamJSON() {
        final String strExamVarGUIDTmp = strExamVarGUID.toLowerCase();

        // The path is built as exams directory / guid / content / exam_guid.json, with the guid in
        // lower case. GUID "AB12" gives "<examsDir>/ab12/content/exam_ab12.json".
        File objExamFile = new File(String.format("%s%s%s%s%s%sexam_%s.json", CDataSync.getStrLocalExamsDirectory(), File.separator, strExamVarGUIDTmp, File.separator,
                "content", File.separator, strExamVarGUIDTmp));

        Log.i(TAG, "File Found " + objExamFile.getAbsolutePath());
        // A missing or unreadable exam file throws. When the steps run on the AsyncTask thread,
        // the task logs it and stops the remaining steps.
        if (!objExamFile.exists()) {
            Log.e(TAG, "FOF Contact Admin ... BIG FOOT issue");
            throw new RuntimeException("Invalid Exam File path issue " + objExamFile.toString());
        }

        final String objResult = CCommon.DecryptAndReadFile(objExamFile, Consts.FileType.CompressedAndEncrypted.value() + "");
        // A null result from decryption is turned into a RuntimeException, so a report is never
        // built from an empty exam.
        if (objResult == null) {
            throw new RuntimeException("File Decryption error... Error in file decryption");
        }
        try {
            Log.i(TAG, "Exam String -> JSON....");
            JSONObject examdata = new JSONObject(objResult);
            objReportData.initExam(examdata);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("JSON Parsing error... json file error");
        }
    }


    /**
     * Must run before initOverviewTab, which reads the completion date from userAttemptData.
     */
    public void initReportAttemptData() {
        userAttemptData = CExamAttemptSyncBL.GetAttemptData(strExamVarGUID, context);
        objReportData.setUserAttemptData(userAttemptData);
    }

    public void initOverviewTab() {

        // Copied before the cut-off check below, which clears it to null when no cut-off data was
        // loaded.
        objOverviewTabData.strNationalPercentile = objReportData.getNationalPercentile();
        objOverviewTabData.bNationalPercentile = bNationalPercentile;

        objOverviewTabData.strUpdatedOn = objReportData.getLastNationalPUpdate();
        // Only timestamps that contain "T" are taken as JS-style dates and reformatted to 12-hour
        // text. Any other value is left unchanged.
        if (objOverviewTabData.strUpdatedOn != null && objOverviewTabData.strUpdatedOn.contains("T")) {
            objOverviewTabData.strUpdatedOn = CDateUtils.StringfySBTimeStamp12hrs(CDateUtils.ParseJSDateFormat(objOverviewTabData.strUpdatedOn));
        }

        objOverviewTabData.bGATESYNC = bGATESYNC;
        if (objReportData.strCutOffXML != null) {
            if (bGATESYNC) {
                // The sync call runs only when a network is available. The fields below are always
                // read from the cut-off string that objReportData already holds.
                if (CCommon.isNetworkAvailable(context)) {
                    CSyncPercentileBL percentileBL = new CSyncPercentileBL(context);
                    percentileBL.fncSyncGATEExamCutoffsData(strExamVarGUID, objReportData.strScheduleGUID);
                }
                try {
                    Log.i(TAG, objReportData.strCutOffXML);
                    JSONObject objGATEExamDetails = new JSONObject(objReportData.strCutOffXML);
                    objOverviewTabData.strGateScore = CCommon.floatToString(CCommon.round(objGATEExamDetails.optDouble("fGateScore"), 2));
                    objOverviewTabData.iAllIndiaRank = objGATEExamDetails.optInt("iAllIndiaRank");
                    objOverviewTabData.fQualifyingMarks = CCommon.floatToString(CCommon.round(objGATEExamDetails.optDouble("fQualifyingMarks"), 2));
                    objOverviewTabData.fTop10Mean = objGATEExamDetails.optDouble("fTop10Mean", 0d);
                    // This replaces the national update date set above. optString gives an empty
                    // string when the key is absent.
                    objOverviewTabData.strUpdatedOn = objGATEExamDetails.optString("strNextServiceDateExecution");

                    objOverviewTabData.arrTopperData = new ArrayList<>();
                    // The topper list is stored as a JSON array inside a string field. A missing
                    // key gives an empty string, which makes the JSONArray constructor throw. The
                    // catch below then ends the parse, leaving arrTopperData empty.
                    JSONArray objTopperArray = new JSONArray(objGATEExamDetails.optString("strTopUserRank"));

                    for (int iTopperCounter = 0; iTopperCounter < objTopperArray.length(); iTopperCounter++) {
                        JSONObject objTOPPER = objTopperArray.getJSONObject(iTopperCounter);
                        GATETopperData objTopperDATA = new GATETopperData();
                        objTopperDATA.strGateScore = CCommon.floatToString(CCommon.round(objTOPPER.optDouble("fGateScore"), 2));
                        objTopperDATA.iAllIndiaRank = objTOPPER.optInt("iAllIndiaRank", -1);
                        int iAttempted = objTOPPER.optInt("iTotalQuestionsAttempted", 0);
                        int iCorrect = objTOPPER.optInt("iAnswersCorrect", 0);
                        // Missing counts default to 0. For example, 40 attempted and 30 correct
                        // give 10 incorrect, and with 65 questions, 25 unattempted.
                        int iInCorrect = iAttempted - iCorrect;
                        int iUnAtempted = objReportData.iTotalQuestions - iAttempted;

                        // The text reads correct/incorrect/unattempted, with green, red and gray
                        // colours taken from the app resources, for example "30/10/25".
                        objTopperDATA.strCIU = new Spanny("").
                                append(iCorrect + "", new ForegroundColorSpan(context.getResources().getColor(R.color.green_500))).
                                append("/").
                                append(iInCorrect + "", new ForegroundColorSpan(context.getResources().getColor(R.color.red_900))).
                                append("/").
                                append(iUnAtempted + "", new ForegroundColorSpan(context.getResources().getColor(R.color.gray_600)));

                        objOverviewTabData.arrTopperData.add(objTopperDATA);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                XMLParser parser = new XMLParser();
                Document doc = parser.getDomElement(objReportData.strCutOffXML); // getting DOM element
                // Only the first exam element is used. When there is none, str99Percentile and
                // str95Percentile keep their previous values.
                NodeList nodeList = doc.getElementsByTagName("exam");

                if (nodeList.getLength() > 0) {
                    Element e = (Element) nodeList.item(0);

                    String str99Per = e.getAttribute("topperscore");
                    String str95Per = e.getAttribute("topperscore2");
                    Log.i(TAG, "str99Per " + str99Per + " str95Per " + str95Per);

                    objOverviewTabData.str99Percentile = str99Per;
                    objOverviewTabData.str95Percentile = str95Per;
                }
            }
        } else {
            objOverviewTabData.strNationalPercentile = null;
        }


        objSummaryReport.strName = objReportData.strExamName;
        // The name passed to the constructor wins over the exam's own name, unless it is null or
        // empty.
        if (strExamName != null && strExamName.length() > 0) {
            objSummaryReport.strName = strExamName;
        }


        objSummaryReport.iCorrect = objReportData.iCorrect;
        objSummaryReport.iInCorrect = objReportData.iInCorrect;
        objSummaryReport.iUnAttempted = objReportData.iUnattempted;
        objSummaryReport.dScore = objReportData.dScore;
        objSummaryReport.dTotal = objReportData.iTotalMarks;
        objSummaryReport.iTimeLimit = objReportData.iTotalTime;
        objSummaryReport.iTimeTaken = objReportData.iExamElapsedTime;
        objSummaryReport.strCompetedDate = userAttemptData.getDtAttemptLastModifiedOnByPlayer();
        objSummaryReport.format(context);

        // This is checked after format(context), so "Unlimited" is the final value of strTimeLimit
        // for a zero limit.
        if (objSummaryReport.iTimeLimit == 0) {
            objSummaryReport.strTimeLimit = "Unlimited";
        }
    }

    private void initSectionReport() {

        CReportSummary objSectionReport;
        arrSectionReport = new ArrayList<>();
        // The three whole-exam difficulty totals are reset before each rebuild. Otherwise a second
        // call would add onto the old sums. With no sections, they stay 0.
        objSummaryReport.iHardQs = objSummaryReport.iModerateQs = objSummaryReport.iEasyQs = 0;

        for (CSection sec : objReportData.arrSections) {
            objSectionReport = new CReportSummary();

            objSectionReport.strName = sec.strSectionName;
            objSectionReport.iCorrect = sec.iCorrect;
            objSectionReport.iInCorrect = sec.iInCorrect;
            objSectionReport.iUnAttempted = sec.iUnattempted;
            objSectionReport.dScore = sec.iSectionScore;
            objSectionReport.dTotal = sec.iSectionTotalPoints;
            objSectionReport.iTimeLimit = sec.intTimeLimit;
            objSectionReport.iTimeTaken = sec.iSectionElapsedTime;

            // This fills the section's three-slot easy, moderate and hard arrays, and it must run
            // before they are summed below.
            sec.calculateLODForQuestions();
            //easy questions
            objSectionReport.iEasyQs = sec.iEasyQs[0] + sec.iEasyQs[1] + sec.iEasyQs[2];
            objSummaryReport.iEasyQs += objSectionReport.iEasyQs;

            //moderate questions
            objSectionReport.iModerateQs = sec.iModerateQs[0] + sec.iModerateQs[1] + sec.iModerateQs[2];
            objSummaryReport.iModerateQs += objSectionReport.iModerateQs;

            //hard questions
            objSectionReport.iHardQs = sec.iHardQs[0] + sec.iHardQs[1] + sec.iHardQs[2];
            objSummaryReport.iHardQs += objSectionReport.iHardQs;

            objSectionReport.format(context);
            // Set after format(context) and before format_emh(context), so the section's time
            // limit uses the CDateUtils time format.
            objSectionReport.strTimeLimit = CDateUtils.fncGetTimeFormat(objSectionReport.iTimeLimit);
            objSectionReport.format_emh(context);
            arrSectionReport.add(objSectionReport);
        }

        // Called after the loop, so the summary is formatted from the difficulty totals of all
        // sections.
        objSummaryReport.format_emh(context);
    }

    public CExamData getReportData() {
        return objReportData;
    }

    /**
     * Stores the computed score in every attempts row that matches the upper-case GUID. Any
     * exception is only logged, so a failed write does not stop the steps that follow.
     */
    private void fncUpdateScoreDB() {
        try {
            final String strToken = CDataSync.GetDBToken("CTestCenter.CReportBLV2");
            // The token obtained here must be handed back to CloseRDB. The inner finally does this
            // even when the update throws.
            CDataSync.OpenRDB(strToken);
            try {

            final SQLiteDatabase sqLiteDatabase = CDataSync.getMasterDataTable().getReadableDatabase();
            ContentValues oValues = new ContentValues();
            oValues.put("score", objReportData.dScore);

            // The count is 0 when no attempt row matches the GUID. That is not treated as an
            // error.
            final int iCount = sqLiteDatabase.update(context.getString(R.string.TABLE_EXAM_ATTEMPTS), oValues, context.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + "=?", new String[]{strExamVarGUID.toUpperCase()});

            Log.i(TAG, "Score Update Count " + iCount);
            } finally {
                CDataSync.CloseRDB(strToken);
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Loads the percentile, its update date and the raw cut-off data for this attempt into
     * objReportData, before initOverviewTab reads them. Failures are only logged, which leaves
     * those fields as they were.
     */
    public void fncUpdatePercentileData(){
        try {
            final String strToken = CDataSync.GetDBToken("CTestCenter.CReportBLV2");
            CDataSync.OpenRDB(strToken);
            try {

            final SQLiteDatabase sqLiteDatabase = CDataSync.getMasterDataTable().getReadableDatabase();
            final String strQuery = "select * from " + context.getString(R.string.TABLE_EXAM_ATTEMPTS) +
                    " where " + context.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + "=?";

            Cursor cursor = sqLiteDatabase.rawQuery(strQuery, new String[]{strExamVarGUID.toUpperCase()});
            try {
            // Every matching row is read in turn. If more than one row matches, the last one's
            // values are the ones kept.
            while (cursor.moveToNext()){
                objReportData.strPercentile = cursor.getString(cursor.getColumnIndex(context.getString(R.string.COLUMN_EXAM_PERCENTILE)));
                objReportData.dtPercentileUpdated = cursor.getString(cursor.getColumnIndex(context.getString(R.string.COLUMN_PERCENTILE_UPDATE_DATE)));
                final byte[] arr = cursor.getBlob(cursor.getColumnIndex(context.getString(R.string.COLUMN_CUT_OFF_DATA)));
                // A null or empty blob leaves strCutOffXML unchanged rather than setting it to an
                // empty string.
                if(arr != null && arr.length != 0){
                    // The bytes are decoded with the platform default charset, which on Android is
                    // UTF-8.
                    objReportData.strCutOffXML = new String(arr);
                }
            }

            } finally {
                // The cursor is closed before the outer finally returns the database token.
                cursor.close();
            }
            } finally {
                CDataSync.CloseRDB(strToken);
            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }
}
