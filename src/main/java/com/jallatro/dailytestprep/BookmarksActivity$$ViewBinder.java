/*
 * Butter Knife binder: bind looks up the required view R.id.oList in source and casts it into the
 * target's oList field, and unbind sets that field back to null.
 */
package com.jallatro.dailytestprep;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;

import com.examfunda.apex.R;

// Generated code from Butter Knife. Do not modify!
public class BookmarksActivity$$ViewBinder<T extends BookmarksActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.oList, "field 'oList'");
    target.oList = finder.castView(view, R.id.oList, "field 'oList'");
  }

  @Override public void unbind(T target) {
    target.oList = null;
  }
}
