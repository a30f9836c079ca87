/*
 * Holds one shared set of view references for a star-rating filter row, which callers fill in and
 * read through its public fields.
 */
package com.brinotix.components;

import android.widget.CheckBox;
import android.widget.HorizontalScrollView;

public class CLayoutConceptFilterStars {

    private static CLayoutConceptFilterStars _OThis;
    public HorizontalScrollView objScroll;

    public CheckBox btnOneStar;
    public CheckBox btnThreeStar;
    public CheckBox btnFiveStar;
    public CheckBox btnImpExamVisible;

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static CLayoutConceptFilterStars getInstance(){

        if(_OThis == null){
            _OThis = new CLayoutConceptFilterStars();
        }
        return _OThis;
    }

    private CLayoutConceptFilterStars(){
    }
}
