/*
 * Integer codes for the five daily-prep item kinds (0 to 4, no repeats), plus fixed notification
 * titles and messages for the question, puzzle and reading passage kinds. It holds only constants
 * and declares no methods.
 */
package com.jallatro.service.BL;

public interface DTPListType
{

    public static final int TOD = 0;
    public static final int QOD = 1;
    public static final int POW = 2;
    public static final int WORD = 3;
    public static final int RC = 4;

    public static final String strQODTitle = "JallaTro: Question of the day ";
    public static final String strQODMessage = "Practice new verbal/quantitative question everyday. Click to view today's question.";

    public static final String strPOWTitle = "JallaTro: Puzzle of the week ";
    public static final String strPOWMessage = "Improve your logical skills. Click to view the puzzle.";

    public static final String strRCTitle = "JallaTro: Daily RC Passage ";
    public static final String strRCMessage = "Practice new reading comprehension passage everyday. Click to view today's RC.";
}
