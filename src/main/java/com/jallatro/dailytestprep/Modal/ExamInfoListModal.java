/*
 * Pairs an exam's display name with its file name and sorts by an ascending order ID; toString
 * returns the name so list widgets show it directly.
 */
package com.jallatro.dailytestprep.Modal;

import android.support.annotation.NonNull;

public class ExamInfoListModal  implements Comparable<ExamInfoListModal> {
    String strName;
    String strExamFileName;
    int iOrderID = 0;

    public ExamInfoListModal (String strName,int iOrderIDASC,String strExamFileName)
    {
        this.strName=strName;
        this.strExamFileName = strExamFileName;
        this.iOrderID = iOrderIDASC;
    }

    public String getExamFileName()
    {
        return strExamFileName;
    }

    @Override
    public int compareTo(@NonNull ExamInfoListModal examInfoListModal) {

        // Subtraction gives ascending order, e.g. 2 against 5 yields -3, so 2 comes first.
        return (this.iOrderID - examInfoListModal.iOrderID);
    }

    @Override
    public String toString() {
        return strName;
    }
}
