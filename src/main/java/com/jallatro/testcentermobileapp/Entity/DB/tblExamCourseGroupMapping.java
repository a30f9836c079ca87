/*
 * Sugar ORM record for one exam's place in a course group: its GUIDs, point and question counts,
 * duration, and availability and visibility windows held as long values. getClone casts whatever
 * super.clone() returns; implementing Cloneable is what keeps Object.clone from throwing
 * CloneNotSupportedException.
 */
package com.jallatro.testcentermobileapp.Entity.DB;

import com.orm.SugarRecord;

public class tblExamCourseGroupMapping extends SugarRecord implements Cloneable{

	public String strGUID;
	public int course_group_id;
	public String strExamName;
	public String strModuleGUID;
	public int module_id;
	public String strTopicGUID;
	public int iTotalPoints;
	public int iTotalQuestions;
	public String strVariantGUID;
	public String strScheduleGUID;
	public int iExamTypeID;
	public String ExamTypeName;
	public String strConceptGUID;
	public int iDuration;
	public long dtAvailableDate;
	public long dtAvailabilityEnd;
	public int course;
	public int iExamTime;
	public long dtVisibilityStart;
	public long dtVisibilityEnd;
	public int iAttemptsAllowed;
	public boolean bAvailableAsOffline;
	public boolean bFree;

	public tblExamCourseGroupMapping getClone() throws CloneNotSupportedException {
		return (tblExamCourseGroupMapping) super.clone();
	}
}
