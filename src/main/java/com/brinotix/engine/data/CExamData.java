/*
 * Holds one exam's result record: an identifier, question and mark counters, a status code and a
 * last-modified date. All fields are set only through the setters, with no validation or derived
 * values, so the caller owns consistency such as scored marks not exceeding total marks.
 */
package com.brinotix.engine.data;

/**
 * Exam Data.
 */
public class CExamData  {
	
	/**
	 * Stays null until setExamVarGUID is called.
	 */
	private String _strExamVarGUID;
	
	private int _iAttemptedQuestions;
	private int _iTotalQuestions;
	
	private int _iScoredMarks;
	private int _iTotalMarks;
	
	/**
	 * Kept as a raw int with no meaning assigned here; it is 0 until setExamStatus is called.
	 */
	private int _iExamStatus;
	
	/**
	 * Stored as text, never parsed, and null until set.
	 */
	private String _strExamLastModifiedDate;
	
	public String getExamVarGUID()
	{
		return _strExamVarGUID;
	}
	
	public void setExamVarGUID(String strExamVarGUID)
	{
		_strExamVarGUID = strExamVarGUID;
	}
	
	/**
	 * Sets all four score counters in one call. Until this is called, every counter stays 0.
	 */
	public void SetTotalScore(int iAttemptedQuestions, int iTotalQuestions, int iScoredMarks, int iTotalMarks)
	{
		_iAttemptedQuestions = iAttemptedQuestions;
		_iTotalQuestions = iTotalQuestions;
		_iScoredMarks = iScoredMarks;
		_iTotalMarks = iTotalMarks;
	}
	
	public int getAttemtedQuestions()
	{
		return _iAttemptedQuestions;
	}
	
	public int getTotalQuestions()
	{
		return _iTotalQuestions;
	}
	
	public int getScoredMarks()
	{
		return _iScoredMarks;
	}
	
	public int getTotalMarks()
	{
		return _iTotalMarks;
	}
	
	public int getExamStatus() 
	{
		return _iExamStatus;
	}

	public void setExamStatus(int _iExamStatus) 
	{
		this._iExamStatus = _iExamStatus;
	}

	public String getExamLastModifiedDate() 
	{
		return _strExamLastModifiedDate;
	}

	public void setExamLastModifiedDate(String strExamLastModifiedDate) 
	{
		this._strExamLastModifiedDate = strExamLastModifiedDate;
	}
}
