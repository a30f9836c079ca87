/*
 * Connects the views in an ExamCalendarList's inflated layout to its fields, and routes the four
 * category check boxes to the fragment's filter handler. bind looks up each required view by id in
 * source and casts it into the matching target field. For each check box it also adds a
 * checked-change listener that forwards to target.onExamFilterChanged. unbind sets every bound
 * field back to null. ButterKnife's findRequiredView fails when an id is missing from the layout,
 * and the description string names the field or method in that error.
 */
package com.jallatro.dailytestprep.Fragment;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.examfunda.apex.R;

public class ExamCalendarList$$ViewBinder<T extends ExamCalendarList> implements ButterKnife.ViewBinder<T> {
  /**
   * Each box's listener is set in the same call that binds its field, so the handler can fire
   * during this method. Because the handler reads all four fields, it must not run before all four
   * are bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'objList'");
    target.objList = finder.castView(view, R.id.list, "field 'objList'");
    view = finder.findRequiredView(source, R.id.objFilterView, "field 'mFilterView'");
    target.mFilterView = finder.castView(view, R.id.objFilterView, "field 'mFilterView'");
    // The same view is cast twice: once to the field type, and once to CompoundButton to attach
    // the listener.
    view = finder.findRequiredView(source, R.id.chkMBA, "field 'mChkMBA' and method 'onExamFilterChanged'");
    target.mChkMBA = finder.castView(view, R.id.chkMBA, "field 'mChkMBA'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onExamFilterChanged(p0, p1);
        }
      });
    // This listener calls the same handler as the MBA box does, so any box change refilters using
    // all four states.
    view = finder.findRequiredView(source, R.id.chkBANK, "field 'mChkBANK' and method 'onExamFilterChanged'");
    target.mChkBANK = finder.castView(view, R.id.chkBANK, "field 'mChkBANK'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onExamFilterChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.chkGOVExams, "field 'mChkGOVExams' and method 'onExamFilterChanged'");
    target.mChkGOVExams = finder.castView(view, R.id.chkGOVExams, "field 'mChkGOVExams'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onExamFilterChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.chkGATE, "field 'mChkGATE' and method 'onExamFilterChanged'");
    target.mChkGATE = finder.castView(view, R.id.chkGATE, "field 'mChkGATE'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onExamFilterChanged(p0, p1);
        }
      });
  }

  /**
   * After this the fragment keeps no references to the released views, and any code that reads
   * these fields will see null.
   */
  @Override public void unbind(T target) {
    target.objList = null;
    target.mFilterView = null;
    target.mChkMBA = null;
    target.mChkBANK = null;
    target.mChkGOVExams = null;
    target.mChkGATE = null;
  }
}
