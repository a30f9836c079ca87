/*
 * Copies bundled asset JSON into the appdata table as key/value rows. The course group tab list is
 * stored first under 'PageTabs'. GetCourseGroupIDs then reads that same text and returns the
 * iCourseGroupID of each arrCourseGroup entry. Each ID names a per-group asset file, which is
 * stored as 'CourseGroup_<id>'. A failure on one group file is printed and skipped, while an
 * IOException on the tab file sets the returned CError to Fail with the path in oReturnData.
 */
package com.jallatro.testcentermobileapp.BL;

import com.jallatro.common.CError;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.testfundaapp.MBATestPrepApp;
import com.jallatro.util.CAESEncryption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CAdmin {
    public CError PutDefaultAppContentToNativeDB() {
        CError oError = new CError();
        // Starts as Success and only the outer IOException catch turns it into Fail, so group
        // files that fail inside the loop never change the result.
        oError.iReturnValue = CError.Error.Success.value();
        byte oSourceData[];
        String strSourceFilePath="www/content/Courseware/CommonData/CourseGroupModulesYearwise.txt";
        try {
            //Move Course Group page tab information
            oSourceData = CAESEncryption.getBytesFromInputStream(JallatroApp.oContext.getAssets().open(strSourceFilePath));
            String strTabListJSON = new String(oSourceData);
            // Line feeds and carriage returns are stripped so the JSON is stored on one line, e.g.
            // "{\r\n\"a\":1}" becomes "{\"a\":1}".
            strTabListJSON = strTabListJSON.replaceAll("\\n", "");
            strTabListJSON = strTabListJSON.replaceAll("\\r", "");
            // Single quotes are doubled, the SQL escape inside a quoted literal, so JSON text such
            // as "it's" is stored as it reads.
            String strQuery = "insert into appdata values('PageTabs', '" + strTabListJSON.replace("'", "''") + "');";
            MBATestPrepApp.getDBHandler().execQuery(strQuery);
            //Get the course group id
            List<String> oCourseGroups = GetCourseGroupIDs(strTabListJSON);
            for(int i = 0;i<oCourseGroups.size();i++) {
                // Per-group try: a missing group file or a failing insert is printed and the loop
                // moves to the next ID.
                try {
                    String strCourseID = oCourseGroups.get(i);
                    strSourceFilePath="www/content/ExamList/CourseGroup/CourseGroup_" + strCourseID + ".txt";
                    byte[] oCourseGroupData = CAESEncryption.getBytesFromInputStream(JallatroApp.oContext.getAssets().open(strSourceFilePath));
                    String strCourseGroupJSON = new String(oCourseGroupData);
                    strCourseGroupJSON = strCourseGroupJSON.replaceAll("\\n", "");
                    strCourseGroupJSON = strCourseGroupJSON.replaceAll("\\r", "");
                    strQuery = "insert into appdata values('CourseGroup_" + strCourseID.replace("'", "''") + "','" + strCourseGroupJSON.replace("'", "''") + "');";
                    MBATestPrepApp.getDBHandler().execQuery(strQuery);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch(IOException ex) {
            oError.iReturnValue = CError.Error.Fail.value();
            // The message is appended with no separator, e.g.
            // "...CourseGroupModulesYearwise.txtFile not Found".
            oError.oReturnData = strSourceFilePath + "File not Found";
            ex.printStackTrace();
        }

        return oError;
    }

    public List<String> GetCourseGroupIDs(String strJsonString) {
        // Line breaks are stripped again so input that was not cleaned by the caller still parses;
        // already-cleaned text is unchanged.
        String strCleanJsonString = strJsonString;
        strCleanJsonString = strCleanJsonString.replaceAll("\\n", "");
        strCleanJsonString = strCleanJsonString.replaceAll("\\r","");
        try {
            JSONObject serverGroupObj = new JSONObject(strCleanJsonString);
            List<String> oCourseGroupIDList = new ArrayList<String>();
            // getJSONArray throws when "arrCourseGroup" is missing, and getString below throws
            // when an entry lacks "iCourseGroupID"; both fall to the catch.
            JSONArray serverGroupArray = serverGroupObj.getJSONArray("arrCourseGroup");
            for (int i = 0; i < serverGroupArray.length(); i++) {
                JSONObject insertingGroupObject = serverGroupArray.getJSONObject(i);
                oCourseGroupIDList.add(insertingGroupObject.getString("iCourseGroupID"));
            }
            return oCourseGroupIDList;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any parse failure returns null rather than an empty list.
        return null;
    }
}
