/*
 * Carries the data of one user's exam attempt: who is attempting, which exam variant and schedule,
 * the attempt's number, status and timestamps, its score figures, and the attempt as a raw JSON
 * object. Each accessor only reads or writes its field, with no validation or derived values, so
 * any int and any null String pass straight through. Fields left unset stay at Java defaults: 0
 * for ints, and null for Strings and the JSON object.
 */
package com.jallatro.testfundaapp.Entity;

import org.json.JSONObject;

public class UserAttemptData
{
	// Exam Details
	private int iUserID;
	private String strUserName;
	private String strExamVarGUID;
	private String strExamSchedGUID;

	// Exam variant the user is attempting
	private int iExamID;
	private int iYearName;
	private int iCourseGrpID;

	// Exam Statistics
	private int intAttemptNo;

	private int intStatusID;
	/**
	 * These timestamps and the launch time are kept as Strings exactly as set; the class never
	 * parses them, so their format is whatever the caller supplies.
	 */
	private String dtAttemptLastModifiedOnByPlayer;
	private String dtAttemptLastModifiedOnByUser;
	private String dtAttemptLaunchedOn;
	private String strAttemptGUID;
	/**
	 * Stays 0 until set; no meaning is attached to its values here, so any comparison against it
	 * depends on the code that writes it.
	 */
	private int syncedStatusId;

	private int iAttemptedQuestCount;

	// Score Details
	private int iScore;
	/**
	 * Score and total marks are independent ints; nothing here checks that the score stays within
	 * the total.
	 */
	private int iTotalMarks;
	private int iTimeTaken;

	/**
	 * Percentile is held as a String, not a number, so callers must parse it before doing
	 * arithmetic with it.
	 */
	private String strPercentile;
	private String dtPercentileUpdated;
	
	private int intTotalQuest;
	
	/**
	 * Holds the attempt as an org.json JSONObject alongside the flattened fields above; this class
	 * never keeps the two in step.
	 */
	private JSONObject ExamAttempt;

	public int getiUserID()
	{
		return iUserID;
	}

	public void setiUserID(int iUserID)
	{
		this.iUserID = iUserID;
	}

	public String getStrUserName()
	{
		return strUserName;
	}

	public void setStrUserName(String strUserName)
	{
		this.strUserName = strUserName;
	}

	public String getStrExamVarGUID()
	{
		return strExamVarGUID;
	}

	public void setStrExamVarGUID(String strExamVarGUID)
	{
		this.strExamVarGUID = strExamVarGUID;
	}

	public int getiExamID()
	{
		return iExamID;
	}

	public void setiExamID(int iExamID)
	{
		this.iExamID = iExamID;
	}

	public int getiYearName()
	{
		return iYearName;
	}

	public void setiYearName(int iYearName)
	{
		this.iYearName = iYearName;
	}

	public String getStrExamSchedGUID()
	{
		return strExamSchedGUID;
	}

	public void setStrExamSchedGUID(String strExamSchedGUID)
	{
		this.strExamSchedGUID = strExamSchedGUID;
	}

	public int getiCourseGrpID()
	{
		return iCourseGrpID;
	}

	public void setiCourseGrpID(int iCourseGrpID)
	{
		this.iCourseGrpID = iCourseGrpID;
	}

	public int getIntAttemptNo()
	{
		return intAttemptNo;
	}

	public void setIntAttemptNo(int intAttemptNo)
	{
		this.intAttemptNo = intAttemptNo;
	}

	public int getIntStatusID()
	{
		return intStatusID;
	}

	public void setIntStatusID(int intStatusID)
	{
		this.intStatusID = intStatusID;
	}

	public String getDtAttemptLastModifiedOnByPlayer()
	{
		return dtAttemptLastModifiedOnByPlayer;
	}

	public void setDtAttemptLastModifiedOnByPlayer(
			String dtAttemptLastModifiedOnByPlayer)
	{
		this.dtAttemptLastModifiedOnByPlayer = dtAttemptLastModifiedOnByPlayer;
	}

	public String getDtAttemptLastModifiedOnByUser()
	{
		return dtAttemptLastModifiedOnByUser;
	}

	public void setDtAttemptLastModifiedOnByUser(
			String dtAttemptLastModifiedOnByUser)
	{
		this.dtAttemptLastModifiedOnByUser = dtAttemptLastModifiedOnByUser;
	}

	public String getDtAttemptLaunchedOn()
	{
		return dtAttemptLaunchedOn;
	}

	public void setDtAttemptLaunchedOn(String dtAttemptLaunchedOn)
	{
		this.dtAttemptLaunchedOn = dtAttemptLaunchedOn;
	}

	public String getStrAttemptGUID()
	{
		return strAttemptGUID;
	}

	public void setStrAttemptGUID(String strAttemptGUID)
	{
		this.strAttemptGUID = strAttemptGUID;
	}

	public int getiAttemptedQuestCount()
	{
		return iAttemptedQuestCount;
	}

	public void setiAttemptedQuestCount(int iAttemptedQuestCount)
	{
		this.iAttemptedQuestCount = iAttemptedQuestCount;
	}

	public int getSyncedStatusId()
	{
		return syncedStatusId;
	}

	public void setSyncedStatusId(int syncedStatusId)
	{
		this.syncedStatusId = syncedStatusId;
	}

	public int getIntTotalQuest()
	{
		return intTotalQuest;
	}

	public void setIntTotalQuest(int intTotalQuest)
	{
		this.intTotalQuest = intTotalQuest;
	}

	public int getiScore()
	{
		return iScore;
	}

	public void setiScore(int iScore)
	{
		this.iScore = iScore;
	}

	public int getiTotalMarks()
	{
		return iTotalMarks;
	}

	public void setiTotalMarks(int iTotalMarks)
	{
		this.iTotalMarks = iTotalMarks;
	}

	public int getiTimeTaken()
	{
		return iTimeTaken;
	}

	public void setiTimeTaken(int iTimeTaken)
	{
		this.iTimeTaken = iTimeTaken;
	}

	public String getStrPercentile()
	{
		return strPercentile;
	}

	public void setStrPercentile(String strPercentile)
	{
		this.strPercentile = strPercentile;
	}

	public String getdtPercentileUpdated()
	{
		return dtPercentileUpdated;
	}

	public void setdtPercentileUpdated(String dtPercentileUpdated)
	{
		this.dtPercentileUpdated = dtPercentileUpdated;
	}

	public JSONObject getExamAttempt()
	{
		return ExamAttempt;
	}

	/**
	 * Stores the reference it is given, not a copy, so later changes the caller makes to that
	 * JSONObject show through getExamAttempt.
	 */
	public void setExamAttempt(JSONObject examAttempt)
	{
		ExamAttempt = examAttempt;
	}	
}
