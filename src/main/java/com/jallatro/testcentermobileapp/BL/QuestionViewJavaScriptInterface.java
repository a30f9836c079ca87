/*
 * Exposes one question's data and two helpers to JavaScript running in a WebView. The constructor
 * captures the question, the view and four strings, and the page later calls the annotated methods
 * for three things: a JSON snapshot of the question, the local directory that holds its images,
 * and a native screen that shows one image. The fields are set only in the constructor, and every
 * method only reads them.
 */
package com.jallatro.testcentermobileapp.BL;

import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brinotix.panels.CImagePanel;
import com.jallatro.common.CCommon;
import com.jallatro.testcentermobileapp.Entity.CQuestions;
import com.utils.CDateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionViewJavaScriptInterface {
	
	private CQuestions objQuestion;
	private WebView mainContentWebview;private String strMTC, strVariantGUID, iCommonDataSet, iInstructionSet;

	public QuestionViewJavaScriptInterface(CQuestions objQuestion, WebView webView, 
			String strMTC, String strVariantGUID, String iCommonDataSet, String iInstructionSet) {
	    this.objQuestion = objQuestion;
	    this.mainContentWebview = webView;
	    this.strMTC = strMTC;
	    this.strVariantGUID = strVariantGUID;
	    this.iCommonDataSet = iCommonDataSet;
	    this.iInstructionSet = iInstructionSet;
	}

	/** Returns the question data as a JSON string for the web page */
	@JavascriptInterface
	public String getQuestionData() {
		JSONObject jsonObject = new JSONObject();
		
		// The object is serialized after the catch, so a JSONException stops filling at the
		// failing key, but the page still receives every key put before it.
		try {
			jsonObject.put("question", this.objQuestion.strQuestionText);
			jsonObject.put("qno", this.objQuestion.iQuestionIndexNo + ".");
			jsonObject.put("commonData", (this.iCommonDataSet == null) ? "":this.iCommonDataSet);
			jsonObject.put("questionInstruction", (this.iInstructionSet == null) ? "":this.iInstructionSet);
			// A score feeds exactly one of the two marks keys. A score of 2 gives positiveMarks
			// "+2" and an empty negativeMarks; a score of 0 or -1 gives an empty positiveMarks and
			// a negativeMarks from CCommon.floatToString.
			jsonObject.put("positiveMarks", (objQuestion.iQuestionScore > 0) ? "+"+objQuestion.iQuestionScore : "");
			jsonObject.put("negativeMarks", (objQuestion.iQuestionScore <= 0) ? CCommon.floatToString(objQuestion.iQuestionScore) : "");
			jsonObject.put("totalMarks", ""+objQuestion.iPoints);
			jsonObject.put("timeTaken", CDateUtils.fncGetTimeFormat(objQuestion.iTimeTaken));
			jsonObject.put("strQuestionMTCMapping", this.strMTC);
			// arrOptionsJSONString must parse as a JSON array; if it does not, the JSONException
			// skips every key from here on.
			jsonObject.put("arrOptions", new JSONArray(this.objQuestion.arrOptionsJSONString));
				JSONArray arrSelectedOptions = new JSONArray();
				// Selected option indexes are sent as strings, so 3 becomes "3"; correct answers
				// are copied unchanged because they are already strings.
				for (Integer s : objQuestion.arrSelectedOptions) {
					arrSelectedOptions.put(""+s);
				}
			jsonObject.put("arrSelectedOptions", arrSelectedOptions);
				JSONArray  arrCorrectAnswer = new JSONArray ();
				for (String s : objQuestion.arrCorrectAnswer) {
					arrCorrectAnswer.put(s);
				}
			jsonObject.put("arrCorrectAnswer", arrCorrectAnswer);
			jsonObject.put("strAnswer", objQuestion.strAnswer);
			jsonObject.put("strSolution", objQuestion.strSolution);
			jsonObject.put("iQTypeID", objQuestion.iQTypeID);
			jsonObject.put("intStatus", objQuestion.iStatus);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	    return jsonObject.toString();
	}

	@JavascriptInterface
	public String getImageParent() {
		// The path lies under the app's private files directory, with the GUID lower-cased, so
		// "AB12" maps to ".../SyncData/content/exams/ab12/". strVariantGUID must be non-null here.
		return mainContentWebview.getContext().getFilesDir().getAbsolutePath() + "/SyncData/content/exams/" + this.strVariantGUID.toLowerCase() + "/";
	}
	
	@JavascriptInterface
	public String GetNativeImagePath (String strPath) {
		Log.d("POW", "Getting image path " + strPath);
		
		// Opens CImagePanel with the path in the "strPath" extra. The method returns "Successful"
		// right after startActivity, without waiting for that screen.
		Intent myIntent = new Intent(mainContentWebview.getContext(), CImagePanel.class);
		myIntent.putExtra("strPath", strPath);
		this.mainContentWebview.getContext().startActivity(myIntent);
		
		return "Successful";
	}
}
