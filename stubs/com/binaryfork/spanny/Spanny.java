// Stand-in for com.binaryfork.spanny.Spanny (the library is not served): a SpannableStringBuilder whose
// constructor and append(text, span) add a piece of text with one span covering exactly that piece.
// Both appends return the same Spanny so calls can be chained.
package com.binaryfork.spanny;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class Spanny extends SpannableStringBuilder {

    public Spanny(CharSequence text) {
        super(text);
    }

    public Spanny(CharSequence text, Object span) {
        super(text);
        setSpan(span, 0, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }

    public Spanny append(CharSequence text, Object span) {
        int start = length();
        super.append(text);
        setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
