/*
 * Returns a fixed JSON description of one subject and its exam entries, built in code rather than
 * read from storage. The Exams array holds four objects in order: two exam entries with schedule
 * GUIDs and bFree false, a header row marked with the string "true", and a topic row carrying a
 * Courses array of course numbers.
 */
package com.brinotix.engine;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGetExamData {
	public CGetExamData() {

	}

	public JSONObject GetData() {
		JSONObject json = new JSONObject();

		try {
			json.put("GUID", "0A8CF81E-674B-4787-9317-1CC048229E6B");
			json.put("Name", "Quantitative Ability");
			json.put("Code", "QUAB");

			JSONObject[] exams = new JSONObject[4];

			JSONObject exam1 = new JSONObject();
			exam1.put("GUID", "FFF9A1D9-E690-40E7-BBEF-70A57F35BF87");
			exam1.put("ExamScheduleGUID", "0A9944FE-41D7-4B1C-84A2-29305DA6BE5E");
			exam1.put("bFree", false);
			exam1.put("ExamTypeName", "Modules Test1");
			exams[0] = exam1;

			JSONObject exam2 = new JSONObject();
			exam2.put("GUID", "EDB8CDEE-75BD-4FFD-8814-4F383EBB2A3F");
			exam2.put("ExamScheduleGUID", "0DBDD1E7-499F-46EE-9DDC-DB138EC6637E");
			exam2.put("bFree", false);
			exam2.put("ExamTypeName", "Exams");
			exams[1] = exam2;

			JSONObject exam3 = new JSONObject();
			exam3.put("GUID", "title3");
			exam3.put("header", "true");
			exam3.put("ExamTypeName", "Topics");
			exams[2] = exam3;

			JSONObject exam4 = new JSONObject();
			exam4.put("GUID", "title6");
			exam4.put("ExamTypeName", "Topic 1");

			exams[3] = exam4;

			int[] course = { 707, 712, 632, 672, 706, 696, 562, 623, 624, 628,
					471, 470, 468, 467 };

			JSONArray courses = new JSONArray();
			for (int c : course)
				courses.put(c);
			// exam4 is already in the array by reference, so the Courses added here still appear
			// in the output.
			exam4.put("Courses", courses);

			json.put("Exams", new JSONArray(java.util.Arrays.asList(exams)));

		} catch (JSONException e) {
			// On a JSONException the partly filled object is still logged and returned.
			e.printStackTrace();
		}

		trace("json is " + json);
		return json;
	}

	public void trace(String s) {
		Log.v("GetExamData", s);
	}

}
