package com.jallatro.iconlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws its text in the Font Awesome font, so the fa_* strings show as icons.
 */
public class FaIconTextView extends TextView {

    public FaIconTextView(Context context) {
        super(context);
        init(context);
    }

    public FaIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setTypeface(FontCache.get(GlobalContants.fa_file_name, context));
    }
}
