/*
 * Serves the test-centre screens by reading exam, attempt and tab data from the local master
 * database and from a decrypted local JSON file. Each result comes back in a CError, where
 * iReturnValue holds the status and oReturnData holds the payload. The direct database reads share
 * one pattern: get a token from CDataSync.GetDBToken, open the read database with it, query, then
 * close it with the same token. GetTCExamList_optimized merges the file's exam list with purchase,
 * download and attempt records into per-exam flags. The Populate methods call CTestCenterDB and
 * pass its result on, reshaped or as it is.
 */
package com.jallatro.testcentermobileapp.BL;

import android.database.Cursor;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.examfunda.apex.R;
import com.brinotix.engine.CLessonManager;
import com.brinotix.engine.CPurchaseManager;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.jallatro.testcentermobileapp.DataAccess.CTestCenterDB;
import com.utils.CDateUtils;
import com.utils.CProfile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @classDescription Class is used to perform business logic to Get exam list.
 */
public class CTestCenterBL {
   /**
    * Log tag used by GetTCExamList_optimized; it is public and not final, so any caller can
    * reassign it.
    */
   public static String TAG = "CTestCentre";
    /**
     * @param strQuery
     * @methodDescription This method is used to get the Current user exam attempt data.
     */
    public static CError GetUserExamAttemptData(String strQuery) {
        CError oError = new CError();
        // Starts as Success; only the no-record and exception branches below change it.
        oError.iReturnValue = CError.Error.Success.value();
        String AttemptResponse = "";
        try {
            // The same token must be passed to CloseRDB once the reads are done.
            String strToken = CDataSync.GetDBToken("CTestCenter.GetUserExamAttemptData");
            CDataSync.OpenRDB(strToken);
            Cursor oCursor = CDataSync.QueryMasterDB(strQuery);
            // A null cursor is reported the same way as an empty result: NoRecordFound with the
            // text "{}" as payload.
            if (oCursor == null) {
                AttemptResponse += "{}";
                oError.iReturnValue = CError.Error.NoRecordFound.value();
                oError.oReturnData = AttemptResponse;
                return oError;
            }
            if (oCursor.getCount() == 0) {
                AttemptResponse += "{}";
                oError.iReturnValue = CError.Error.NoRecordFound.value();
                oError.oReturnData = AttemptResponse;
                return oError;
            }
            // Builds the object by string concatenation, with keys taken from the column-name
            // string resources, so the keys match the column names used for the cursor lookups.
            AttemptResponse = "{";
            // Every row's fields are appended inside the same pair of braces, so a single-row
            // result gives one flat object.
            while (oCursor.moveToNext()) {
                // Each value is wrapped in quotes, including integer columns, so a consumer reads
                // an attempt id of 7 as the string "7".
                AttemptResponse += "\"" + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPT_ID) + "\" : \"" + oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPT_ID))) + "\", ";
                AttemptResponse += "\"" + JallatroApp.oContext.getString(R.string.COLUMN_USER_ID) + "\" : \"" + oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_USER_ID))) + "\", ";
                AttemptResponse += "\"" + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + "\" : \"" + oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID))) + "\", ";
                AttemptResponse += "\"" + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPT_NO) + "\" : \"" + oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPT_NO))) + "\", ";

                AttemptResponse += "\"" + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPT_OBJECT) + "\" : \"" + oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPT_OBJECT))) + "\", ";
                AttemptResponse += "\"" + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_STATUS_ID) + "\" : \"" + oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_STATUS_ID))) + "\", ";
                AttemptResponse += "\"" + JallatroApp.oContext.getString(R.string.COLUMN_ATTEMPT_SYNC_STATUS_ID) + "\" : \"" + oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_ATTEMPT_SYNC_STATUS_ID))) + "\", ";
                AttemptResponse += "\"" + JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATE_LAUNCHED_ON) + "\" : \"" + oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATE_LAUNCHED_ON))) + "\", ";
                AttemptResponse += "\"" + JallatroApp.oContext.getString(R.string.COLUMN_DATE_MODIFIED_BY_PLAYER) + "\" : \"" + oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_DATE_MODIFIED_BY_PLAYER))) + "\", ";
                AttemptResponse += "\"" + JallatroApp.oContext.getString(R.string.COLUMN_DATE_MODIFIED_BY_USER) + "\" : \"" + oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_DATE_MODIFIED_BY_USER))) + "\", ";
                AttemptResponse += "\"" + JallatroApp.oContext.getString(R.string.COLUMN_ATTEMPT_SYNC_STATUS_ID) + "\" : \"" + oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_ATTEMPT_SYNC_STATUS_ID))) + "\", ";
                AttemptResponse += "\"" + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPTED_QUEST_COUNT) + "\" : \"" + oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPTED_QUEST_COUNT))) + "\", ";
                AttemptResponse += "\"" + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_PERCENTILE) + "\" : \"" + oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_PERCENTILE))) + "\", ";
                // The last field has no trailing comma, so the closing brace appended after the
                // loop follows it directly.
                AttemptResponse += "\"" + JallatroApp.oContext.getString(R.string.COLUMN_PERCENTILE_UPDATE_DATE) + "\" : \"" + oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PERCENTILE_UPDATE_DATE))) + "\" ";

            }
            AttemptResponse = AttemptResponse + "}";
            // The cursor and the database token are released after all rows are read.
            oCursor.close();
            CDataSync.CloseRDB(strToken);
        } catch (Exception ex) {
            AttemptResponse = AttemptResponse + "{}";
            // On any exception the payload is the exception text rather than JSON, and the status
            // is Fail.
            oError.oReturnData = ex.toString();
            oError.iReturnValue = CError.Error.Fail.value();
            return oError;
        }
        oError.oReturnData = AttemptResponse;
        return oError;
    }

    /**
     * @param strFilePath File path of master json containing exam list
     * @methodDescription This method is used to get the list of exam from JSON (stored locally).
     */
    public static CError GetTCExamList_optimized(String strFilePath) {
        CError oError = new CError();
        oError.iReturnValue = CError.Error.Success.value();

        // The directory and strFilePath are joined by plain concatenation, with no separator
        // inserted between them.
        File oMasterFile=new File(CDataSync.getStrLocalTestCenterDirectory()+ strFilePath);
        JSONObject oMasterTestCentreJSON = null;

        String strFileData;
        try {
            // Reads and decrypts the file's whole content as text; the argument "4" is passed
            // through to DecryptAndReadFile as it is.
            strFileData = CCommon.DecryptAndReadFile(oMasterFile, "4");
        } catch (Exception ex) {
            // An unreadable file is reported as success with no data
            oError.oReturnData = oMasterTestCentreJSON;
            return oError;
        }

        // If the text does not parse, the assignment never completes, so the method returns Fail
        // with a null payload.
        try {
                // Create the JSON object
            oMasterTestCentreJSON = new JSONObject(strFileData);
            // A failure while annotating is only logged. The status stays Success and the JSON is
            // returned with the exams annotated so far.
            try {
                JSONArray oExamsArray = oMasterTestCentreJSON.getJSONArray("exams");
                String strToken = CDataSync.GetDBToken("CPurchaseManager.CheckPurchasedExamsList");
                CDataSync.OpenRDB(strToken);
                //Add is purchased data in exams list
                String strQuery = "select ExamVariantGUID,Course from tblExamCourseGroupMapping where Course in (select product_id from  tblPurchase where dtExpiredOn = '' OR dtExpiredOn > datetime('now'))";
                // Holds lower-cased GUIDs so the lookup below ignores case: "AbC-1" in the table
                // and "abc-1" in the file both become "abc-1".
                HashSet<String> objPurchaseMap=new HashSet<String>();
                Cursor oProducts = CDataSync.QueryMasterDB(strQuery);

                Log.d(TAG, "Purchase query row count is For Map" + oProducts.getCount());
                if (oProducts.moveToFirst()) {
                    do {
                        // Column 0 is ExamVariantGUID; the course column is not used.
                        objPurchaseMap.add(oProducts.getString(0).toLowerCase());
                    } while (oProducts.moveToNext());
                }
                oProducts.close();
                //current date-time
                Calendar c = Calendar.getInstance();
                Log.d(TAG, "Current time => " + c.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss a");
                sdf.format(c.getTime());


                // Flags are added as the strings "true" or "false", not as JSON booleans;
                // intStatus, iSyncStatus and iAttemptCount are added as numbers.
                for (int i = 0; i < oExamsArray.length(); i++) {
                    JSONObject oExam = oExamsArray.getJSONObject(i);
                    String strExamVarientGUID=oExam.optString("strVariantGUID");
                    if (objPurchaseMap.contains(strExamVarientGUID.toLowerCase()))
                    {
                        // accumulate does not replace: if the exam entry in the file already has
                        // this key, the key becomes an array holding the old and new values.
                        oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).accumulate("bPurchased", "true");
                    }
                    else
                    {
                        oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).accumulate("bPurchased", "false");
                    }
                    // Starts as "false". The put below replaces it with "true" for a downloaded
                    // exam republished after the local copy, so the key keeps a single value.
                    oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).accumulate("bReDownload", "false");
                    if (CLessonManager.CheckExamExist(strExamVarientGUID)) {
                        oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).accumulate("bDownloaded", "true");
                        String strRePublish = oExam.optString("dRePublishDate", null);
                        // Compares the republish date as epoch milliseconds from getTime() with
                        // the value getExamExistTime returns for the local copy.
                        if (strRePublish != null && CDateUtils.ConvertPurchaseDate(strRePublish).getTime()
                                > CLessonManager.getExamExistTime(strExamVarientGUID)) {
                            oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).put("bReDownload", "true");
                        }
                    } else {
                        oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).accumulate("bDownloaded", "false");
                    }

                    // Doubling single quotes keeps the GUID inside the SQL literal: a'b becomes
                    // 'a''b'.
                    String strQuery1 = "select " + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPT_NO) + ", "
                            + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_STATUS_ID) + ", "
                            + JallatroApp.oContext.getString(R.string.COLUMN_ATTEMPT_SYNC_STATUS_ID) + " from  "
                            + JallatroApp.oContext.getString(R.string.TABLE_EXAM_ATTEMPTS) + " where "
                            + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + "='"
                            + strExamVarientGUID.replace("'", "''") + "'";
                    Log.d("ExamAttempt" , "Attempt count query is :  " + strQuery1);
                    Cursor oCursor = CDataSync.QueryMasterDB(strQuery1);
                    int i_AttemptCount=0;
                    // Only the first matching row is read, and its attempt number is taken as the
                    // attempt count.
                    if (oCursor.moveToFirst()) {
                        i_AttemptCount = oCursor.getInt(0);
                        int i_AllowedAttemptCount = oExam.optInt("iAttemptsAllowed");
                        Log.d("ExamAttempt", "iAttemptCount" + i_AttemptCount + "iAllowedAttemptCount " + i_AllowedAttemptCount);
                        // Example: attempt number 2 and iAttemptsAllowed 3 gives "true". A missing
                        // iAttemptsAllowed reads as 0, so any recorded attempt gives "false".
                        if (i_AttemptCount < i_AllowedAttemptCount) {
                            oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).accumulate("bAttemptAllowed", "true");

                        } else {
                            oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).accumulate("bAttemptAllowed", "false");

                        }
                        int i_ExamStatus=oCursor.getInt(1);
                        int i_ExamSyncStatus=oCursor.getInt(2);
                        // put overwrites any intStatus already in the file's entry with the stored
                        // status.
                        oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).put("intStatus",i_ExamStatus);
                        oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).accumulate("iSyncStatus", i_ExamSyncStatus);
                    }
                    else
                    {
                        // With no attempt row the exam is open to attempt, marked Available and
                        // NotSynced, and its attempt count stays 0.
                        oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).accumulate("bAttemptAllowed", "true");
                        oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).put("intStatus", Consts.ExamStatus.Available.value());
                        oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).accumulate("iSyncStatus", Consts.ExamSyncStatus.NotSynced.value());

                    }
                    oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).accumulate("iAttemptCount", i_AttemptCount);
                    Log.d("ExamAttempt", "attempt count  : " + i_AttemptCount);
                    // The buy flag is "true" only when more than one product maps to this exam
                    // variant.
                    if(CPurchaseManager.GetProductCountForExamVarUID(strExamVarientGUID)>1)
                    {
                        oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).accumulate("bShowBuy", "true");
                    }
                    else
                    {
                        oMasterTestCentreJSON.getJSONArray("exams").getJSONObject(i).accumulate("bShowBuy", "false");
                    }


                }

                // Reached only after every exam is annotated; the inner catch skips this close.
                CDataSync.CloseRDB(strToken);
            }
            catch (Exception ex)
            {
                Log.e(TAG,"Exception in creating the json " + oMasterTestCentreJSON);
            }

            } catch (Exception ex) {
            Log.e(TAG,"Exception in creating the json " + oMasterTestCentreJSON);

            oError.iReturnValue = CError.Error.Fail.value();
        }

        // The payload is the annotated JSONObject itself, or null when parsing failed.
        oError.oReturnData = oMasterTestCentreJSON;
        return oError;
    }


    /**
     * @methodDescription This method is used to Populate the TC Tabs using data from Master Database
     */
    public CError PopulateTCPageTabData() {
        CError oError = new CError();
        oError.iReturnValue = CError.Error.Success.value();
        try {
            // Times the master-database read; the profile key is restarted below so the second log
            // measures only the expiry loop.
            CProfile.StartProfile("TCPageTabData_Background");
            CTestCenterDB oTestCenterDB = new CTestCenterDB();
            // oError is replaced by the database result, and only a Success result is parsed, as
            // an object holding a CourseGrp array.
            oError = oTestCenterDB.GetAppsObjectFromMasterDB(Consts.AppData.TCTabs.value());
            Log.d("TCPageTabData", CProfile.GetTime("TCPageTabData_Background") + " Time");
            CProfile.StartProfile("TCPageTabData_Background");
            if (oError.iReturnValue == CError.Error.Success.value()) {
                JSONObject oTCPageTabs = new JSONObject(oError.oReturnData.toString());
                JSONArray arrTCTabs = oTCPageTabs.getJSONArray("CourseGrp");
                for (int iCount = 0; iCount < arrTCTabs.length(); iCount++) {
                    // A course group with no ID is looked up as 0.
                    int iCourseGrpID = arrTCTabs.getJSONObject(iCount).optInt("ID", 0);
                    CError oError1 = new CError();
                    oError1 = oTestCenterDB.GetCourseGroupExpiry(iCourseGrpID);
                    if (oError1.iReturnValue == CError.Error.Success.value()) {
                        // The expiry value's text becomes dtAvailabilityEnd, added with
                        // accumulate, so an existing key would turn into an array.
                        oTCPageTabs.getJSONArray("CourseGrp").getJSONObject(iCount).accumulate("dtAvailabilityEnd", oError1.oReturnData.toString());
                        if(oError1.oReturnData==null)
                            oTCPageTabs.getJSONArray("CourseGrp").getJSONObject(iCount).accumulate("dtAvailabilityEnd", "");
                    }
                    // A group with no expiry record gets an empty string; any other status leaves
                    // dtAvailabilityEnd absent.
                    if(oError1.iReturnValue==CError.Error.NoRecordFound.value()) {
                        oTCPageTabs.getJSONArray("CourseGrp").getJSONObject(iCount).accumulate("dtAvailabilityEnd", "");
                    }
                }
                Log.d("TCPageTabData", CProfile.GetTime("TCPageTabData_Background") + " Time");
                String strTCTabs = oTCPageTabs.toString();
                // Returns the JSONObject, not its text; strTCTabs is used only for the log line.
                oError.oReturnData = oTCPageTabs;
                LOG.d("TCTabs",strTCTabs);
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            // oError was reassigned from the database call, so it is rebuilt here before the
            // failure is recorded.
            if (oError == null)
                oError = new CError();
            oError.oReturnData = null;
            oError.iReturnValue = CError.Error.Fail.value();
            ex.printStackTrace();
        }
        return oError;
    }

    /**
     * @methodDescription This method is used to Populate the Test Series Tabs using data from Master Database
     */
    public CError PopulateTestSeriesPageTabData() {
        CError oError = new CError();
        oError.iReturnValue = CError.Error.Success.value();
        try {
            CTestCenterDB oTestCenterDB = new CTestCenterDB();
            // The database result is returned unchanged; the success branch below adds nothing.
            oError = oTestCenterDB.GetAppsObjectFromMasterDB(Consts.AppData.TestSeriesTabs.value());
            int iReturnValue = oError.iReturnValue;
            if (iReturnValue == CError.Error.Success.value()) {

            }
        } catch (Exception ex) {
            // An exception becomes Fail, with the exception text as payload.
            oError.oReturnData = ex.toString();
            oError.iReturnValue = CError.Error.Fail.value();
        }

        return oError;
    }

    /**
     * @param strKey Parameter containing the key
     * @methodDescription This method is used to get the Apps data for the given key
     */
    public CError PopulateTCExamListData(String strKey) {
        CError oError = new CError();
        oError.iReturnValue = CError.Error.Success.value();
        try {
            CTestCenterDB oTestCenterDB = new CTestCenterDB();
            // Only a Success result is post-processed; other statuses pass through as returned.
            oError = oTestCenterDB.GetAppsData(strKey);
            int iReturnValue = oError.iReturnValue;
            if (iReturnValue == CError.Error.Success.value()) {
                String strExamListData = oError.oReturnData.toString();
                // Removes line feeds and carriage returns and keeps everything else: "a\r\nb"
                // becomes "ab".
                strExamListData = strExamListData.replaceAll("\\n", "");
                strExamListData = strExamListData.replaceAll("\\r", "");
                oError.oReturnData = strExamListData;
            }
        } catch (Exception ex) {
            oError.oReturnData = ex.toString();
            oError.iReturnValue = CError.Error.Fail.value();
        }
        return oError;
    }



}
