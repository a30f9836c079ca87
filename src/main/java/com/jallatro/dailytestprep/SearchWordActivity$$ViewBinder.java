/*
 * Binds SearchWordActivity's oList: bind looks up the required view with id oList in the source
 * and casts it to ExpandableListView, and unbind clears the field again.
 */
package com.jallatro.dailytestprep;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;

import com.examfunda.apex.R;

public class SearchWordActivity$$ViewBinder<T extends SearchWordActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.oList, "field 'oList'");
        target.oList = (ExpandableListView) finder.castView(view, R.id.oList, "field 'oList'");
    }

    @Override public void unbind(T target) {
        target.oList = null;
    }
}
