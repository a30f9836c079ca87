/*
 * Builds, in the background, the set of lesson and exam GUIDs that a course group makes available,
 * and hands it to listeners on the UI thread. doInBackground opens the read database under a token
 * and runs four queries: unexpired purchases and free items, each for lessons and for exams. It
 * merges every GUID into one map and then closes the database. onPostExecute dispatches that map
 * through oCompletionSignal, so init must run before execute. The constructor's ThreadBegin is
 * paired with ThreadComplete in both finishing callbacks.
 */
package com.brinotix.engine;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.examfunda.apex.R;
import com.paulm.jsignal.Signal;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.utils.CProfile;
import com.utils.CThreadUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class CCachePurchaseThread extends AsyncTask<String, Void, Void>
{
	
	public final String tag = "CCachePurchaseThread";
	/**
	 * Used as a set: keys are GUIDs and every value is ".", so a GUID found by more than one
	 * query, such as a lesson that is both purchased and free, is stored once.
	 */
	private HashMap<String, String> m_oLessonExamMap;
	public Signal oCompletionSignal;
	
	SimpleDateFormat sdf;
	String strCurrentDate;
	Calendar calendar;

	public CCachePurchaseThread(){
		super();
		
		// Captures the creation time as text; HH gives a 24-hour hour and a appends the AM/PM
		// marker.
		calendar = Calendar.getInstance();
		sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss a");

		strCurrentDate = sdf.format(calendar.getTime());
		
		CThreadUtils.ThreadBegin(this);
	}
	
	public void init(){
		oCompletionSignal = new Signal(HashMap.class);
	}
	protected void onPostExecute(Void result){
		CThreadUtils.ThreadComplete(this);
		super.onPostExecute(result);
		try{
			// If init was not called the signal is null, and the resulting exception is caught and
			// logged here, so no listener hears about completion.
			oCompletionSignal.dispatch(m_oLessonExamMap);
		}catch(Exception e){
			Log.e(tag, "Completion signal exception "+e);
		}
	}
	
	protected void onCancelled(){
		super.onCancelled();
		CThreadUtils.ThreadComplete(this);
	}

	@Override
	protected Void doInBackground(String... params) {
		m_oLessonExamMap = new HashMap<String, String>();
		// params[0] is the course group id; after trimming it must parse as a long.
		String strCourseGroup = params[0];
		String strToken = CDataSync.GetDBToken("CCachePurchaseThread.doInBackground");
		CDataSync.OpenRDB(strToken);
		CProfile.StartProfile("CachePurchase");
		 
		
		CDataSync.PrepareCourseGroup(strCourseGroup);
		Log.i("profile_sync", "time for preparing course groups "+CProfile.GetTime("CachePurchase"));
		long lCourseGroup = Long.parseLong(strCourseGroup.trim());
		Cursor oPurchasedLessons, oPurchasedExams;
		Cursor oFreeLessons, oFreeExams;
		// A purchase counts only while its dtExpiredOn lies after SQLite's current time; grouping
		// by GUID returns each lesson once even when several purchases match.
		oPurchasedLessons = CDataSync.QueryMasterDB("select A.Course, A.GUID from tblLessonModuleMapping A " +
				"inner join tblPurchase B on A.Course=B.product_id where A.course_group_id="+lCourseGroup+" and (B.dtExpiredOn >  datetime('now'))" +
						" group by A.GUID");
		

		
		oPurchasedExams = CDataSync.QueryMasterDB("select A.Course, A.ExamVariantGUID from tblExamCourseGroupMapping A "+
				"inner join tblPurchase B on  A.Course=B.product_id where A.course_group_id="
				+lCourseGroup+" and (B.dtExpiredOn >  datetime('now')) group by A.ExamVariantGUID");
		// IsFree is compared as the text 'True'.
		oFreeLessons = CDataSync.QueryMasterDB("select * from tblLessonModuleMapping where IsFree='True' and course_group_id="+lCourseGroup+" group by GUID");
		
		
		oFreeExams = CDataSync.QueryMasterDB("select * from tblExamCourseGroupMapping where IsFree='True' and course_group_id="+lCourseGroup+" group by ExamVariantGUID");
		
		if(oPurchasedLessons.getCount() >0){
			for(oPurchasedLessons.moveToFirst(); !oPurchasedLessons.isAfterLast(); oPurchasedLessons.moveToNext()){
				// The column name comes from a string resource, so it must match the column the
				// query returns.
				m_oLessonExamMap.put(oPurchasedLessons.getString(oPurchasedLessons.getColumnIndex(
						JallatroApp.oContext.getString(R.string.COLUMN_GUID))), ".");
			}
		}
		if(oPurchasedExams.getCount() > 0){
			for(oPurchasedExams.moveToFirst(); !oPurchasedExams.isAfterLast(); oPurchasedExams.moveToNext()){
				m_oLessonExamMap.put(oPurchasedExams.getString(oPurchasedExams.getColumnIndex(
						JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID))), ".");
			}
		}
		
		
		if(oFreeLessons.getCount() >0){
			for(oFreeLessons.moveToFirst(); !oFreeLessons.isAfterLast(); oFreeLessons.moveToNext()){
				
				m_oLessonExamMap.put(oFreeLessons.getString(oFreeLessons.getColumnIndex(
						JallatroApp.oContext.getString(R.string.COLUMN_GUID))), ".");
			}
		}
		
		if(oFreeExams.getCount() >0){
			for(oFreeExams.moveToFirst(); !oFreeExams.isAfterLast(); oFreeExams.moveToNext()){
				String strExamGUID = oFreeExams.getString(oFreeExams.getColumnIndex(
						JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID)));
				
				m_oLessonExamMap.put(strExamGUID, ".");
			}
		}
		
		// Cursors are closed before CloseRDB releases the database opened under the same token.
		oPurchasedLessons.close();
		oPurchasedExams.close();
		
		oFreeLessons.close();
		oFreeExams.close();
		
		CDataSync.CloseRDB(strToken);
		
		
		return null;
	}

}
