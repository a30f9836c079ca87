package com.brinotix.engine.data;

/**
 * Exam Data.
 */
public class CExamData  {
	
	private String _strExamVarGUID;
	
	private int _iAttemptedQuestions;
	private int _iTotalQuestions;
	
	private int _iScoredMarks;
	private int _iTotalMarks;
	
	/**
	 * Plain int; its values are not interpreted in this class.
	 */
	private int _iExamStatus;
	
	/**
	 * Kept as text, with no date parsing here.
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
	 * Sets all four score counters in one call; scored marks come from the correctly attempted
	 * count. Until this is called, every counter stays 0.
	 */
	public void SetTotalScore(int iTotalQuestions, int iAttemptedQuestions, int iCorrectlyAttemptedQuestions, int iTotalMarks)
	{
		_iAttemptedQuestions = iTotalQuestions;
		_iTotalQuestions = iAttemptedQuestions;
		_iScoredMarks = iCorrectlyAttemptedQuestions;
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
