/*
 * Connects the word-list activity to its layout: bind finds each view by id, casts two of them
 * into the activity's list fields, and gives the two arrow views click listeners that call the
 * activity's left and right handlers. unbind clears only the two list fields. The click listeners
 * stay on their views.
 */
package com.jallatro.dailytestprep;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.examfunda.apex.R;

public class ATOZActivityListView$$ViewBinder<T extends ATOZActivityListView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so a layout missing one of these ids makes binding fail. The
    // quoted text names the member in that error.
    view = (View) finder.findRequiredView(source, R.id.oList, "field 'oList'");
    target.oList = (ExpandableListView) finder.castView(view, R.id.oList, "field 'oList'");
    view = (View) finder.findRequiredView(source, R.id.oListAlphabet, "field 'oListAlphabet'");
    target.oListAlphabet = (RecyclerView) finder.castView(view, R.id.oListAlphabet, "field 'oListAlphabet'");
    view = (View) finder.findRequiredView(source, R.id.arrowLeft, "method 'onLeftClick'");
    // The debouncing listener merges quick repeated taps, so one burst of taps runs onLeftClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.arrowRight, "method 'onRightClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightClick(p0);
      }
    });
  }

  /**
   * The arrow listeners are not removed here; only the two view fields are released.
   */
  @Override public void unbind(T target) {
    target.oList = null;
    target.oListAlphabet = null;
  }
}
