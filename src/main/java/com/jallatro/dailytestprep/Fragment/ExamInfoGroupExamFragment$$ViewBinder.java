/*
 * Connects the list and the exam-group spinner in an ExamInfoGroupExamFragment's layout to its
 * fields in bind, and unbind sets both to null so the fragment drops its references to those
 * views.
 */
package com.jallatro.dailytestprep.Fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.examfunda.apex.R;

public class ExamInfoGroupExamFragment$$ViewBinder<T extends ExamInfoGroupExamFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'objList'");
    target.objList = finder.castView(view, R.id.list, "field 'objList'");
    view = finder.findRequiredView(source, R.id.objExamGroup, "field 'objExamGroup'");
    target.objExamGroup = finder.castView(view, R.id.objExamGroup, "field 'objExamGroup'");
  }

  @Override public void unbind(T target) {
    target.objList = null;
    target.objExamGroup = null;
  }
}
