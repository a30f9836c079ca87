/*
 * Builds one exam-calendar entry from a JSON object, reading each key with a fallback so absent
 * keys never throw, and parses the three dates from ISO 8601 strings through CDateUtils.
 */
package com.jallatro.dailytestprep.Modal;

import com.utils.CDateUtils;

import java.util.Date;

import org.json.JSONObject;

public class CExamCalendarModal {

    public int nExamCalendarID;
    public int nProductCategoryID;
    public String  nvcExamName;
    public String  nvcProductCategory;

    public String  nvcExamURL;
    public String  nvcExamFileName;
    public boolean bPredicted = false;

    public Date dtFormSaleStartDate;
    public Date dtFormSubmitDate;
    public Date dtUpcomingExamDate;


    public CExamCalendarModal(JSONObject jObj)
    {
        bPredicted                  = jObj.optBoolean("bPredicted",false);

        nExamCalendarID                  = jObj.optInt("nExamCalendarID",999);
        nProductCategoryID               = jObj.optInt("nProductCategoryID",1);
        // Text fields default to the empty string rather than null, which ExamCalendarRVA relies
        // on when it calls nvcExamFileName.length().
        nvcExamFileName                  = jObj.optString("nvcExamFileName","");
        nvcExamName                      = jObj.optString("nvcExamName","");
        nvcExamURL                       = jObj.optString("nvcExamURL","");
        nvcProductCategory               = jObj.optString("nvcProductCategory","");
        // optString without a fallback yields an empty string for an absent key; how that empty
        // string is parsed is left to ParseISO_8601_DATE_Format.
        dtFormSaleStartDate         = CDateUtils.ParseISO_8601_DATE_Format(jObj.optString("dtFormSaleStartDate"));
        dtFormSubmitDate         = CDateUtils.ParseISO_8601_DATE_Format(jObj.optString("dtFormSubmitDate"));
        dtUpcomingExamDate         = CDateUtils.ParseISO_8601_DATE_Format(jObj.optString("dtUpcomingExamDate"));
    }

}
