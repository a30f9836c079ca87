/*
 * Plain field holder with no persistence base class that mirrors most exam mapping fields and adds
 * strGroupName, with every time window kept as a long.
 */
package com.jallatro.testcentermobileapp.Entity.DB;

public class tblExamCourseGroupMappingTestCenterCache {
	
	public String strGroupName;
	public String strGUID;
	public String strVariantGUID;
	public String strScheduleGUID;
	public String strExamName;
	public String ExamTypeName;
	public int iDuration;
	public int iAttemptsAllowed;
	public int iTotalQuestions;
	public int iTotalPoints;
	public int course_group_id;
	public long dtAvailableDate;
	public long dtAvailabilityEnd;
	public long dtVisibilityStart;
	public long dtVisibilityEnd;
	public int course;
	public int iExamTypeID;
	public boolean bFree;
	public boolean bAvailableAsOffline;

}
