/*
 * Scores an exam in place: calculateScore walks every section and question of a CExamData, resets
 * the exam and section counters, then rebuilds them while grading each question with the checker
 * for its type (numeric entry, fill-in-blank, or radio/checkbox). For each question it asks
 * GetNegativeMarkingConstant for the penalty that applies at that moment. That penalty depends on
 * how many incorrect answers were counted before the question, so questions must be processed in
 * their stored order. Section totals are added to the exam totals only after a section finishes,
 * so during the loop the exam counters hold the earlier sections only.
 */
package com.jallatro.testcentermobileapp.BL;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.jallatro.common.CCommon;
import com.jallatro.testcentermobileapp.Entity.CExamData;
import com.jallatro.testcentermobileapp.Entity.CQuestions;
import com.jallatro.testcentermobileapp.Entity.CSection;
import com.jallatro.testcentermobileapp.Entity.NegativeMarkingType;
import com.jallatro.testcentermobileapp.Entity.ProgressiveMarking;
import com.jallatro.testcentermobileapp.Entity.QTypeID;
import com.jallatro.testcentermobileapp.Entity.UserResponseType;
import com.udojava.evalex.Expression;

import java.util.ArrayList;
import java.util.EmptyStackException;

public class CScoreCalculatorBL 
{
	/**
	 * Keeps digits, whitespace, '.', '/' and '-' and drops everything else; the whitespace
	 * separates the parts of a multi-part answer.
	 */
	private final String strRegexRepaceNonNumeric = "[^\\d\\s./-]";
    public CScoreCalculatorBL()
    {       
    }
    
    /**
     * Overwrites every count, score, total-mark and elapsed-time field on the exam and its
     * sections before adding them up again, so calling it again after answers change gives a fresh
     * result rather than adding to the old one.
     */
    public void calculateScore(CExamData oExamData)
    {
        int iNegativeMarkingType = oExamData.iNegativeMarkingType;         
        
        oExamData.iCorrect = 0;
        oExamData.iInCorrect = 0;
        oExamData.iUnattempted = 0;
        oExamData.dScore = 0;
        oExamData.iTotalMarks = 0;
        oExamData.iExamElapsedTime = 0;
        float fNegativeMarkingConstant = 0;
        for(CSection oExamSection: oExamData.arrSections)
        {
            // A value of exactly 1 makes the penalty a fraction of the question's points; any
            // other value makes it a fixed amount.
            double bIsNegPointsUseFraction = oExamSection.bNegativeMarkingFractionOfPoints;
            
            oExamSection.iCorrect = 0;
            oExamSection.iInCorrect = 0;
            oExamSection.iUnattempted = 0;
            oExamSection.iSectionScore = 0;
            oExamSection.iSectionTotalPoints = 0;
            oExamSection.iSectionElapsedTime = 0;
            
            for(CQuestions oQuestion: oExamSection.arrQuestions)
            {
        		oExamSection.iSectionTotalPoints += oQuestion.iPoints;
        		oExamSection.iSectionElapsedTime += oQuestion.iTimeTaken;
                // A stored status of 3 or more is set back to unattempted before grading; question
                // types with no checker below keep this status.
                if(oQuestion.iStatus>=3)
                {
                    oQuestion.iStatus = UserResponseType.UN_ATTEMPTED.value();
                    oQuestion.iAttemptStatus=UserResponseType.UN_ATTEMPTED.value();
                }
                if(oQuestion.arrSelectedOptions==null) // initialize Selected options arraylist if it is null, to avoid Null Pointer and mandatory question validation
                {
                	oQuestion.arrSelectedOptions = new ArrayList<Integer>();
                }
                if(oQuestion.iQTypeID==QTypeID.NUMERIC_ENTRY.value()) //Numeric Type Question
                {                    
                    oQuestion.iStatus=doCheckNumericEntry(oQuestion);
                    oQuestion.iAttemptStatus=oQuestion.iStatus;
                } 
                if(oQuestion.iQTypeID==QTypeID.FILL_IN_BLANKS.value()) //FIB Question
                {
                    oQuestion.iStatus=doCheckFIB(oQuestion);
                    oQuestion.iAttemptStatus=oQuestion.iStatus;
                }
                if(oQuestion.iQTypeID==QTypeID.RADIO_BUTTON.value() || oQuestion.iQTypeID==QTypeID.CHECKBOX.value()) //radio_button 
                {
                    oQuestion.iStatus=doCheckRadioEntry(oQuestion);
                    oQuestion.iAttemptStatus=oQuestion.iStatus;
                } 
                
                // Both counts leave out the current question, because it is only tallied in the
                // switch below; oExamData.iInCorrect still holds earlier sections only, so adding
                // the section count gives the running exam-wide figure.
                fNegativeMarkingConstant = GetNegativeMarkingConstant(iNegativeMarkingType,oExamSection,oExamSection.iInCorrect,oExamData.iInCorrect+oExamSection.iInCorrect,oQuestion);
                
                // For example, 4 points and a constant of 0.25 give -1.0 in fraction mode, while
                // fixed mode gives -0.25 whatever the points.
                if(bIsNegPointsUseFraction==1)
                	oQuestion.iNegativeScore = -(oQuestion.iPoints * fNegativeMarkingConstant);
                else
                	oQuestion.iNegativeScore = -fNegativeMarkingConstant;
                
                oQuestion.iNegativeScore = CCommon.round(oQuestion.iNegativeScore, 2);
                oQuestion.iUnAttemptedScore = 0;
                
                // The penalty is worked out for every question but only used when the status is
                // incorrect; a status other than 1, 2 or 3 matches no case, adds nothing and
                // leaves iQuestionScore as it was.
                switch(oQuestion.iStatus)
                {
                    case 1: // Correct
                        oQuestion.iQuestionScore=oQuestion.iPoints;
                        oExamSection.iCorrect=oExamSection.iCorrect+1;
                        oExamSection.iSectionScore+=oQuestion.iQuestionScore;
                        break; 
                    case 2: // In Correct 
                        oExamSection.iInCorrect=oExamSection.iInCorrect+1;
                        oQuestion.iQuestionScore=oQuestion.iNegativeScore;
                        oExamSection.iSectionScore+=oQuestion.iQuestionScore;
                        break;
                    case 3: // Un attempted
                        oExamSection.iUnattempted = oExamSection.iUnattempted+1;
                        oQuestion.iQuestionScore = 0;
                        // The unattempted count covers earlier sections plus this section up to
                        // and including this question; e.g. 10 earlier plus this section's third
                        // gives 13, so this and every later unattempted question costs 0.05.
                        if(iNegativeMarkingType == NegativeMarkingType.QuestionUnAttemptedAcrossSections.value() && (oExamData.iUnattempted + oExamSection.iUnattempted) >=13)
                        {
                        	oQuestion.iQuestionScore = -0.05;
                        	oQuestion.iUnAttemptedScore = -0.05;
                        }
                        oExamSection.iSectionScore+=oQuestion.iQuestionScore;
                        break;
                }
            } // Questions For-End
            // Adding section points to total scores
            oExamData.iCorrect += oExamSection.iCorrect;
            oExamData.iInCorrect += oExamSection.iInCorrect;
            oExamData.iUnattempted += oExamSection.iUnattempted;
            oExamData.dScore += oExamSection.iSectionScore;
            oExamData.iTotalMarks += oExamSection.iSectionTotalPoints;
            oExamData.iExamElapsedTime += oExamSection.iSectionElapsedTime;
            
        } // Section For-End 
    }
    
    /**
     * Compares the trimmed answer, ignoring case, with only the first correct answer, which is not
     * trimmed; a blank or "undefined" answer is unattempted, and "undefined" is also cleared from
     * the question.
     */
    private int doCheckFIB(CQuestions oQuestion) // check FIB Question
    {
    	String oUserResponse = oQuestion.strAnswer;
    	String oCorrectResponse = oQuestion.arrCorrectAnswer.get(0);
    	if(oUserResponse==null)
            oUserResponse = "";
    	if(oUserResponse.trim().equalsIgnoreCase("undefined"))
            oUserResponse = oQuestion.strAnswer = "";
    	
    	return oUserResponse.trim().length()!=0?(oUserResponse.trim().equalsIgnoreCase(oCorrectResponse)?UserResponseType.CORRECT.value():UserResponseType.INCORRECT.value()):UserResponseType.UN_ATTEMPTED.value();
    }
    /**
     * Type 1 and any unlisted type use the section's flat constant; types 2 and 3 pick a range by
     * the number of incorrect answers so far; type 4 picks a range by the question's index number.
     */
    private float GetNegativeMarkingConstant(int iNegativeMarkingType,CSection oExamSection,int iIncorrectCountWithinSection,int iIncorrectCountOverall,CQuestions oQuestion) // gets Negative marking Constant for calculation based on type 
    {
    	float fNegativeMarkingConstant = 0;
    	switch(iNegativeMarkingType)
        {
    	    case 1:
    	    	fNegativeMarkingConstant = oExamSection.iNegativeMarkingConstant;
        	    break;
    	    case 2: 
    	    case 3:
    	    		// The across-sections type uses the exam-wide count and the other progressive
    	    		// type uses the section count.
    	    		int iIncorrect = iNegativeMarkingType==NegativeMarkingType.ProgressiveAcrossSections.value()?iIncorrectCountOverall:iIncorrectCountWithinSection;
    	        if(oExamSection.arrProgressiveMarking.size() == 0)
    	        {
    	        	fNegativeMarkingConstant = 0;
    	        	break;
    	        }
                // There is no break here, so when ranges overlap the last match wins, and a count
                // outside every range leaves 0; e.g. ranges 0-2 at 0.25 and 3-5 at 0.5 with 3
                // earlier wrong answers give 0.5.
                for(ProgressiveMarking objRange : oExamSection.arrProgressiveMarking)
                {
                	if(iIncorrect >= objRange.iRangeStart && iIncorrect <= objRange.iRangeEnd)
                	{
                		fNegativeMarkingConstant = (float) objRange.iNegativeMarkingConstant;
                	}
                }
    	        break;
    	    case 4:
    	        // first range containing the question index
    	        for(ProgressiveMarking objRange : oExamSection.arrProgressiveMarking)
                {
                	// An index outside every range leaves the constant at 0, so no penalty
                	// applies.
                	if(objRange.iRangeStart <= oQuestion.iQuestionIndexNo && objRange.iRangeEnd >= oQuestion.iQuestionIndexNo)
                	{
                		fNegativeMarkingConstant = (float) objRange.iNegativeMarkingConstant;
                		break;
                	}
                }
            	break;
    	    default:
    	    	fNegativeMarkingConstant = oExamSection.iNegativeMarkingConstant;
    	    	break;
        }
    	return fNegativeMarkingConstant;
    }
    
    /**
     * Correct only when the selection is the same size as the answer key and contains every key
     * entry parsed as an integer, in any order; no selection or no key gives unattempted.
     */
    private int doCheckRadioEntry(CQuestions oQuestion) // Check Radio Button/CheckBox Questions
    {
        if(oQuestion.arrSelectedOptions==null)
            return UserResponseType.UN_ATTEMPTED.value();
        else
            if(oQuestion.arrSelectedOptions.size()==0)
                return UserResponseType.UN_ATTEMPTED.value();
        if(oQuestion.arrCorrectAnswer==null)
            return UserResponseType.UN_ATTEMPTED.value();
        
        if(oQuestion.arrSelectedOptions.size() == oQuestion.arrCorrectAnswer.size())
        {
            for(String strCorrectOption:oQuestion.arrCorrectAnswer)
            {
                // A key entry that is not an integer makes parseInt throw NumberFormatException,
                // which is caught neither here nor in calculateScore.
                if(!oQuestion.arrSelectedOptions.contains(Integer.parseInt(strCorrectOption)))
                {
                    return UserResponseType.INCORRECT.value();
                }
            }
        }
        else
            return UserResponseType.INCORRECT.value();
        
        return UserResponseType.CORRECT.value();
    }
    
    /**
     * Starts from incorrect, so a failure in the range branch leaves the answer incorrect; a blank
     * or "undefined" answer is unattempted.
     */
    private int doCheckNumericEntry(CQuestions oQuestion) // Check Numeric Type Question
    {
        String strAnswer = oQuestion.strAnswer;
        String strCorrectAnswer = oQuestion.arrCorrectAnswer.get(0);
        int iStatus=UserResponseType.INCORRECT.value();
        
        if(strAnswer == null)
            strAnswer = "";
        if(strAnswer.trim().equalsIgnoreCase("undefined"))
            strAnswer = oQuestion.strAnswer = "";
        if(strAnswer.trim().length()==0)
            iStatus=UserResponseType.UN_ATTEMPTED.value();
        else {
        	//removed all non-numeric characters
        	strAnswer = strAnswer.replaceAll(strRegexRepaceNonNumeric, "").trim();         
            
            // A key containing "##" is an inclusive range lower##upper, each side evaluated with
            // EvalEx; e.g. key "1.5##2.5" with answer "2" is correct and with "2.6" incorrect.
            // Only the user's answer is cleaned by the regex, not the key.
            if(strCorrectAnswer.contains("##"))
            {                
                try {
                    Double fUserAns= new Expression(strAnswer).eval().doubleValue();

                    Double fLowerLimit = new Expression(strCorrectAnswer.split("##")[0]).eval().doubleValue();
                    Double fUpperLimit = new Expression(strCorrectAnswer.split("##")[1]).eval().doubleValue();

                    iStatus=(fUserAns >= fLowerLimit && fUserAns <= fUpperLimit)?UserResponseType.CORRECT.value():UserResponseType.INCORRECT.value();
                } catch (Exception e) {
                    // An answer that does not evaluate, such as one without a number, stays incorrect.
                }
            } 
            else
            {                
            	// Splits on one whitespace character, optionally followed by "/" and another
            	// whitespace, so "3 / 4" and "3 4" both give the parts 3 and 4, while "3/4" stays
            	// one part that evaluates to 0.75.
            	String strRegex = "\\s([/]\\s)?";
                String[] arrRespUserArray = strAnswer.split(strRegex);
                String[] arrRespArray = strCorrectAnswer.split(strRegex);
                
                 
                // A different number of parts is incorrect outright.
                if(arrRespUserArray.length == arrRespArray.length)
                {
                    boolean bIsCorrect = false;
                    
                    for(int iRespCounter=0;iRespCounter<arrRespArray.length;iRespCounter++)
                    {
                        try {
                        	Double fUserAns= new Expression(arrRespUserArray[iRespCounter]).eval().doubleValue();
                            
                            if(arrRespArray[iRespCounter].contains("$#$"))
                            {
                            }
                            else
                            {
                               Double fCorrectAns = new Expression(arrRespArray[iRespCounter]).eval().doubleValue();
                               // Parts are compared as the strings CCommon.floatToString makes, so
                               // values that format the same count as equal; the first mismatch
                               // ends the loop as incorrect.
                               String fRoundedCorrectAns = CCommon.floatToString(fCorrectAns);
                               String fRoundedUserAns  = CCommon.floatToString(fUserAns);
                               if(fRoundedUserAns.equalsIgnoreCase(fRoundedCorrectAns))
                                    bIsCorrect = true;
                               else
                               {
                                    bIsCorrect = false;
                                    break;
                               }                                
                            }
                        } catch (NumberFormatException | EmptyStackException ex) {
                        	// Parse and evaluation-stack failures are logged and reported to
                        	// Crashlytics before the answer is failed, while any other exception
                        	// fails it without logging.
                        	Log.i("NumExc", "oQuestion "+oQuestion.iQuestionIndexNo);
                            ex.printStackTrace();
                            Crashlytics.logException(ex);                            
                            bIsCorrect = false;
                            break;
                        } catch (Exception e) {
                            bIsCorrect = false;
                            break;
                        }
                    }
                    
                    iStatus=bIsCorrect?UserResponseType.CORRECT.value():UserResponseType.INCORRECT.value();
                }
                else
                    iStatus=UserResponseType.INCORRECT.value();
            }
        }
        
        return iStatus;
    }
}
