/*
 * Binds ExamInfoActivity's content field to the objFragmentFrame view when ButterKnife.bind runs,
 * and clears it again on unbind.
 */
package com.jallatro.dailytestprep;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.examfunda.apex.R;

public class ExamInfoActivity$$ViewBinder<T extends ExamInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the layout has no objFragmentFrame, and names field
        // 'content' in its message.
        view = finder.findRequiredView(source, R.id.objFragmentFrame, "field 'content'");
        target.content = finder.castView(view, R.id.objFragmentFrame, "field 'content'");
    }

    @Override public void unbind(T target) {
        target.content = null;
    }
}
