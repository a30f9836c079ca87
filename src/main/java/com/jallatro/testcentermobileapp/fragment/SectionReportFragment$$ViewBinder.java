/*
 * ButterKnife binder that stores SectionReportFragment's list view from the layout in its oList
 * field on bind and sets it to null on unbind.
 */
package com.jallatro.testcentermobileapp.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.examfunda.apex.R;

public class SectionReportFragment$$ViewBinder<T extends SectionReportFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.oList, "field 'oList'");
    target.oList = finder.castView(view, R.id.oList, "field 'oList'");
  }

  @Override public void unbind(T target) {
    target.oList = null;
  }
}
