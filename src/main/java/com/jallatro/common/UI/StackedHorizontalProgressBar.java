package com.jallatro.common.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that stacks the secondary progress after the primary one: with
 * progress 10 and secondary progress 5 the secondary bar runs from 10 to 15.
 */
public class StackedHorizontalProgressBar extends ProgressBar {

    private int iSecondaryProgress;

    public StackedHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        super.setSecondaryProgress(getProgress() + iSecondaryProgress);
    }

    @Override
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        iSecondaryProgress = secondaryProgress;
        super.setSecondaryProgress(getProgress() + iSecondaryProgress);
    }
}
