/*
 * Connects the WebView in an ExamInfoWebViewFragment's layout to its field in bind, and unbind
 * sets that field to null.
 */
package com.jallatro.dailytestprep.Fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.examfunda.apex.R;

public class ExamInfoWebViewFragment$$ViewBinder<T extends ExamInfoWebViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.objWebView, "field 'objWebView'");
    target.objWebView = finder.castView(view, R.id.objWebView, "field 'objWebView'");
  }

  @Override public void unbind(T target) {
    target.objWebView = null;
  }
}
