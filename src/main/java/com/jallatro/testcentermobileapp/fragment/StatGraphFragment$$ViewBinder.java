/*
 * Binds the five chart and container views of StatGraphFragment to its fields by layout id, and
 * clears those fields again on unbind.
 */
package com.jallatro.testcentermobileapp.fragment;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.examfunda.apex.R;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;

public class StatGraphFragment$$ViewBinder<T extends StatGraphFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call throws if its id is missing from source, and the description string
   * names the field in that error. castView then casts the found view to the field's declared
   * type, so a layout holding a different view type also fails here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.oPieChart, "field 'oPieChart'");
    target.oPieChart = finder.castView(view, R.id.oPieChart, "field 'oPieChart'");
    view = finder.findRequiredView(source, R.id.oPieChartTimeTakenSection, "field 'oPieChartTimeTakenSection'");
    target.oPieChartTimeTakenSection = finder.castView(view, R.id.oPieChartTimeTakenSection, "field 'oPieChartTimeTakenSection'");
    view = finder.findRequiredView(source, R.id.oPieChartTimeTakenSectionParent, "field 'oPieChartTimeTakenSectionParent'");
    target.oPieChartTimeTakenSectionParent = finder.castView(view, R.id.oPieChartTimeTakenSectionParent, "field 'oPieChartTimeTakenSectionParent'");
    view = finder.findRequiredView(source, R.id.oBarChartQuestionSelectionLOD, "field 'oBarChartQuestionSelectionLOD'");
    target.oBarChartQuestionSelectionLOD = finder.castView(view, R.id.oBarChartQuestionSelectionLOD, "field 'oBarChartQuestionSelectionLOD'");
    view = finder.findRequiredView(source, R.id.oPieChartTimeTakenSectionList, "field 'oPieChartTimeTakenSectionList'");
    target.oPieChartTimeTakenSectionList = finder.castView(view, R.id.oPieChartTimeTakenSectionList, "field 'oPieChartTimeTakenSectionList'");
  }

  /**
   * Nulling every bound field drops the fragment's references to the views; the fields must not be
   * used again until bind runs.
   */
  @Override public void unbind(T target) {
    target.oPieChart = null;
    target.oPieChartTimeTakenSection = null;
    target.oPieChartTimeTakenSectionParent = null;
    target.oBarChartQuestionSelectionLOD = null;
    target.oPieChartTimeTakenSectionList = null;
  }
}
