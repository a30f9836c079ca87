package com.jallatro.iconlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox whose text is drawn in the Font Awesome font, so the fa_* strings show as icons.
 */
public class FaIconCheckbox extends CheckBox {

    public FaIconCheckbox(Context context) {
        super(context);
        init(context);
    }

    public FaIconCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaIconCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setTypeface(FontCache.get(GlobalContants.fa_file_name, context));
    }
}
