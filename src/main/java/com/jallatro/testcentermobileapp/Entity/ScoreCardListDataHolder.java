/*
 * Plain holder for one score card row: question counts by outcome, marks and score as doubles,
 * time values and two display flags.
 */
package com.jallatro.testcentermobileapp.Entity;

public class ScoreCardListDataHolder {

    
	  public boolean bShowArrow;
    public int iTotalQuestions;
    public double iTotalMarks;
    public String strName;
    public int iCorrect;
    public int iInCorrect;
    public int iUnAttempted;
    public double score;
    public int TimeTaken;
    public boolean showTotalTime;
    public int TotalTimeMin;
    
    
    
    
    
}
