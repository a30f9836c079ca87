/*
 * Binds the fragment's list field and connects two report buttons to its handlers, looking each
 * view up through ButterKnife's finder in the given source. bind runs when the fragment calls
 * ButterKnife.bind; unbind clears only the list reference.
 */
package com.jallatro.testcentermobileapp.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.examfunda.apex.R;

public class AccuracyTimeFragment$$ViewBinder<T extends AccuracyTimeFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted description names the field in
    // that error.
    view = finder.findRequiredView(source, R.id.oList, "field 'oModuleConceptAT'");
    target.oModuleConceptAT = finder.castView(view, R.id.oList, "field 'oModuleConceptAT'");
    view = finder.findRequiredView(source, R.id.topic_wise_report, "method 'createReportTopic'");
    // The debouncing listener drops clicks that arrive right after another, so a double tap starts
    // one report load.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.createReportTopic(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.module_report, "method 'createReportSection'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.createReportSection(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // The click listeners stay on their views, so only the field reference is released here.
    target.oModuleConceptAT = null;
  }
}
