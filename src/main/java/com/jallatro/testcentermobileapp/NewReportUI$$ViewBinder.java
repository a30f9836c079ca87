/*
 * Looks up the view pager and tab layout in the given source by resource id, casts them, and
 * stores them on a NewReportUI target's fields. unbind clears both fields so the target no longer
 * holds the views.
 */
package com.jallatro.testcentermobileapp;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.examfunda.apex.R;

public class NewReportUI$$ViewBinder<T extends NewReportUI> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string names the field so that, if the id is absent from the source, the failure says
    // which field could not be bound.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.titlestrip, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.titlestrip, "field 'tabs'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.tabs = null;
  }
}
