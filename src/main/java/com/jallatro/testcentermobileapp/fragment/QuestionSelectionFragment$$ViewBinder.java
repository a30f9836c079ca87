/*
 * ButterKnife binder for QuestionSelectionFragment. It stores the list view in the fragment and
 * wires the two report buttons to their handler methods. unbind clears only listView, and the
 * click listeners stay on the views.
 */
package com.jallatro.testcentermobileapp.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.examfunda.apex.R;

public class QuestionSelectionFragment$$ViewBinder<T extends QuestionSelectionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent; the quoted text names the target in that error.
    view = finder.findRequiredView(source, R.id.oList, "field 'listView'");
    target.listView = finder.castView(view, R.id.oList, "field 'listView'");
    view = finder.findRequiredView(source, R.id.module_wise_report, "method 'createReportModule'");
    // The debouncing listener ignores a second click that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.createReportModule(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.module_report, "method 'createReportSection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.createReportSection(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
