package com.brinotix.engine.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class CModuleData {
	
	private String _strModuleName;
	
	public String TAG = "PurchaseManager";
	
	private ArrayList<String> _arrLessonsOrExams; 
	private HashMap<String, Boolean> _LessonOrExamPurchaseMap;
	
	//true when every lesson or exam of this module is marked as purchased
	private Boolean m_bPurchaseStatus;
	
	private String _strModuleID;
	
	/**
	 * Must run before AddLessonsAndExams or MarkLessonOrExamPurchased, since those use the list
	 * and map created here.
	 */
	public void init(String strModuleID, String strModuleName)
	{
		_strModuleID = strModuleID;
		_strModuleName = strModuleName;
		_arrLessonsOrExams = new ArrayList<String>();
		_LessonOrExamPurchaseMap = new HashMap<String, Boolean>(); 
	}	
	
	public void AddLessonsAndExams(String strExam)
	{
		_arrLessonsOrExams.add(strExam);
	}
	
	//marks a lesson or exam of this module as purchased
	public void MarkLessonOrExamPurchased(String strExam)
	{
		// Only names already added to this module are recorded; any other name is just logged.
		if(!_arrLessonsOrExams.contains(strExam))
			Log.d("Purchaseman", "mistake!!! exam " + strExam + " is not mapped");
		else
		{
			Log.d("Purchaseman", "mapping exam " + strExam + " as purchased");
			_LessonOrExamPurchaseMap.put(strExam, true);
		}
	}
	
	/**
	 * Returns null until UpdatePurchaseStatus has run at least once.
	 */
	public Boolean IsBought()
	{
		return m_bPurchaseStatus;
	}
	
	public String getStrModuleID() {
		return _strModuleID;
	}

	public String getStrModuleName() {
		return _strModuleName;
	}

	//the module counts as bought only if all its lessons and exams are marked as purchased
	public void UpdatePurchaseStatus()
	{
		// A module with no lessons or exams therefore counts as bought.
		m_bPurchaseStatus = true;
		
		for(int i = 0; i < _arrLessonsOrExams.size(); i ++) 
		{
			String strLessonOrExam = _arrLessonsOrExams.get(i);
			// Only the key's presence matters, so marking the same item twice has no further
			// effect.
			if (_LessonOrExamPurchaseMap.get(strLessonOrExam) == null)
			{
				Log.d(TAG, "Purchase status for module " + _strModuleID + " is not purchased : L/E " + strLessonOrExam + " is missing");
				m_bPurchaseStatus = false;
				break;
			}
		}
		
		Log.d(TAG, "Purchase status for module " + _strModuleID + " is " + m_bPurchaseStatus);
	}
}
