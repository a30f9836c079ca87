/*
 * Parses the server's exams array and inserts one mapping row for each pair of exam and active
 * purchased course that the exam lists. Purchased product ids are read once from tblPurchase. Each
 * exam's comma-separated Courses list is then matched against them case-insensitively. Any
 * exception stops all remaining exams and is only logged, and rows already inserted stay.
 */
package com.jallatro.testcentermobileapp.BL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.examfunda.apex.R;
import com.jallatro.sync.CModuleLessonExamParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTCJSONParser {

    public static String TAG = "TCJSONParser";
    /*
    Used for TestCenter only. Specialized parsing logic

        * Parse exam types available in testcenter only.
        * Ignore those exams that belong to courses which arent purchased.
    * */
    public static void ParseMasterTC(int iCourseGroupID, JSONObject oExams, Context oContext) {

        // Reused for every exam and cleared before each match.
        ArrayList<String> arrPurchsedCourses = new ArrayList<String>();

        // 1. Parse exams
        try {
            JSONArray oExamsArray = oExams.getJSONArray("exams");

            //get purchased courses
            String sql = "select product_id from  tblPurchase where dtExpiredOn = '' OR dtExpiredOn > datetime('now');";
            // Relies on the shared static database of CModuleLessonExamParser being open before
            // this call.
            Cursor oCursor = CModuleLessonExamParser._oDB.rawQuery(sql, null);
            ArrayList<String> oPurchasedCourses = new ArrayList<>();
            while (oCursor.moveToNext()) {
                oPurchasedCourses.add(oCursor.getString(0).trim());
            }
            oCursor.close();

            for (int i = 0; i < oExamsArray.length(); i++) {

                JSONObject oExam = oExamsArray.getJSONObject(i);


                String strCourses = Uri.decode(oExam.optString("Courses"));

                // Split on commas without trimming, so "A, B" yields " B", which does not match a
                // purchased "B".
                String[] arrExamCourses = strCourses.split(",");

                // One ContentValues per exam serves all of its course rows; only the course column
                // changes between inserts.
                ContentValues oValues = new ContentValues();

                oValues.put(oContext.getString(R.string.COLUMN_COURSEGROUP_ID), iCourseGroupID + "");
                oValues.put(oContext.getString(R.string.COLUMN_LESSONEXAM_DATA_AVAILABLE), oExam.optString("bAvailableAsOffline"));
                oValues.put(oContext.getString(R.string.COLUMN_FREE), oExam.optString("bFree"));
                oValues.put(oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_START), oExam.optString("dtAvailableDate"));
                oValues.put(oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_END), oExam.optString("dtAvailabilityEnd"));
                oValues.put(oContext.getString(R.string.COLUMN_DATE_VISIBILITY_START), oExam.optString("dtVisibilityStart"));
                oValues.put(oContext.getString(R.string.COLUMN_DATE_VISIBILITY_END), oExam.optString("dtVisibilityEnd"));
                oValues.put(oContext.getString(R.string.COLUMN_EXAM_SCHEDULE_GUID), oExam.optString("strScheduleGUID"));
                oValues.put(oContext.getString(R.string.COLUMN_EXAM_TYPE_NAME), Uri.decode(oExam.optString("ExamTypeName")));
                oValues.put(oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID), oExam.optString("strVariantGUID"));
                oValues.put(oContext.getString(R.string.COLUMN_GUID), oExam.optString("strGUID"));
                oValues.put(oContext.getString(R.string.COLUMN_EXAM_ATTEMPTS_ALLOWED), oExam.optString("iAttemptsAllowed"));
                oValues.put(oContext.getString(R.string.COLUMN_EXAM_TYPE_ID), oExam.optString("iExamTypeID"));
                oValues.put(oContext.getString(R.string.COLUMN_EXAM_TIME_LIMIT), oExam.optString("intDuration"));
                oValues.put(oContext.getString(R.string.COLUMN_EXAM_TOTAL_POINTS), oExam.optString("iTotalPoints"));




                //build array that stores exam courses that you are buying
                arrPurchsedCourses.clear();
                if(oPurchasedCourses.size() != 0) {
                // The labeled continue moves to the next purchased course after its first match.
                // Example: purchased [C1, C2] and Courses "c2,C3,C2" give [C2], added once.
                find: for (String strPCourse : oPurchasedCourses) {
                        for (String strECourse : arrExamCourses) {
                            if (strECourse.equalsIgnoreCase(strPCourse)) {
                                arrPurchsedCourses.add(strPCourse);
                                continue find;
                            }
                        }
                    }
                }

                // getString throws when ExamTypeName is missing, which sends control to the catch
                // and skips this and every later exam.
                Log.d(TAG, "ADding " + oExam.getString("ExamTypeName") + " size" + arrPurchsedCourses.size());

                for (int j = 0; j < arrPurchsedCourses.size(); j++) {

                    String strCourse = arrPurchsedCourses.get(j);
                    oValues.put(oContext.getString(R.string.COLUMN_LESSONEXAM_DATA_COURSE), strCourse);

                    // Exams with no matching purchase insert nothing. Rows are inserted without
                    // checking for existing ones.
                    CModuleLessonExamParser._oDB.insert(oContext.getString(R.string.TABLE_EXAM_COURSEGROUP_MAPPING), null, oValues);

                }
            }
        } catch (Exception oEx) {
            // Only the message is logged; the caller gets no sign that parsing stopped early.
            Log.e(TAG, "Error parsing exam in TestCenter" + oEx.getMessage());

        }
    }
}
