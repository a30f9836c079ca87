/*
 * Binds OverViewFragment's fields to views in a layout, wires click handlers onto some of those
 * views, and can clear the references again. bind looks up each view by resource id through the
 * Finder, casts it to the field's type and stores it on the target. The description string passed
 * with each lookup is what the Finder reports if a required view is absent or has the wrong type.
 * Colors are resolved from the source's Resources at the end of bind. unbind nulls every view
 * field but leaves the color ints, so it is meant to follow a bind on the same target.
 */
package com.jallatro.testcentermobileapp.fragment;

import android.content.res.Resources;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.examfunda.apex.R;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.jallatro.common.UI.StackedHorizontalProgressBar;

/**
 * Generic over T so one binder serves OverViewFragment or a subclass; the fields it writes have no
 * access modifier on the fragment, which is why this class sits in the same package.
 */
public class OverViewFragment$$ViewBinder<T extends OverViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each field assignment reads it straight after its
    // own find call, so each find and cast pair must stay together in order.
    View view;
    view = finder.findRequiredView(source, R.id.objNationalPercentileList, "field 'objNationalPercentileList'");
    target.objNationalPercentileList = (RecyclerView) finder.castView(view, R.id.objNationalPercentileList, "field 'objNationalPercentileList'");
    // The description names both the field and the click method because this single view feeds
    // both, and findRequiredView fails with this text if the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.btnSeeQuestionsReport, "field 'btnSeeQuestionsReport' and method 'onStartQuestionReport'");
    target.btnSeeQuestionsReport = (TextView) finder.castView(view, R.id.btnSeeQuestionsReport, "field 'btnSeeQuestionsReport'");
    // DebouncingOnClickListener ignores a further click that arrives before the previous one has
    // finished being dispatched, so a fast double tap calls onStartQuestionReport once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartQuestionReport(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.strLegends, "field 'strLegends'");
    target.strLegends = (TextView) finder.castView(view, R.id.strLegends, "field 'strLegends'");
    view = finder.findRequiredView(source, R.id.txtNationalPercentile, "field 'txtNationalPercentile'");
    target.txtNationalPercentile = (AppCompatTextView) finder.castView(view, R.id.txtNationalPercentile, "field 'txtNationalPercentile'");
    // strNationalPercentile, objMessageCard and refresh_national_percentile all route to
    // onNationalPercentileClick, so tapping the percentile text, the message card or the refresh
    // control runs the same login check and percentile request.
    view = finder.findRequiredView(source, R.id.strNationalPercentile, "field 'strNationalPercentile' and method 'onNationalPercentileClick'");
    target.strNationalPercentile = (AppCompatTextView) finder.castView(view, R.id.strNationalPercentile, "field 'strNationalPercentile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNationalPercentileClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.strName, "field 'strName'");
    target.strName = (AppCompatTextView) finder.castView(view, R.id.strName, "field 'strName'");
    view = finder.findRequiredView(source, R.id.strScore, "field 'strScore'");
    target.strScore = (AppCompatTextView) finder.castView(view, R.id.strScore, "field 'strScore'");
    view = finder.findRequiredView(source, R.id.strAccuracy, "field 'strAccuracy'");
    target.strAccuracy = (AppCompatTextView) finder.castView(view, R.id.strAccuracy, "field 'strAccuracy'");
    view = finder.findRequiredView(source, R.id.strCIU, "field 'strCIU'");
    target.strCIU = (AppCompatTextView) finder.castView(view, R.id.strCIU, "field 'strCIU'");
    view = finder.findRequiredView(source, R.id.strTimeTaken, "field 'strTimeTaken'");
    target.strTimeTaken = (AppCompatTextView) finder.castView(view, R.id.strTimeTaken, "field 'strTimeTaken'");
    view = finder.findRequiredView(source, R.id.strTimeLimit, "field 'strTimeLimit'");
    target.strTimeLimit = (AppCompatTextView) finder.castView(view, R.id.strTimeLimit, "field 'strTimeLimit'");
    view = finder.findRequiredView(source, R.id.strCompletedDate, "field 'strCompletedDate'");
    target.strCompletedDate = (AppCompatTextView) finder.castView(view, R.id.strCompletedDate, "field 'strCompletedDate'");
    view = finder.findRequiredView(source, R.id.strTimePerQuestion, "field 'strTimePerQuestion'");
    target.strTimePerQuestion = (AppCompatTextView) finder.castView(view, R.id.strTimePerQuestion, "field 'strTimePerQuestion'");
    view = finder.findRequiredView(source, R.id.objAccuracy, "field 'objAccuracy'");
    target.objAccuracy = (ProgressBar) finder.castView(view, R.id.objAccuracy, "field 'objAccuracy'");
    view = finder.findRequiredView(source, R.id.objCIUProgress, "field 'objCIUProgress'");
    target.objCIUProgress = (StackedHorizontalProgressBar) finder.castView(view, R.id.objCIUProgress, "field 'objCIUProgress'");
    view = finder.findRequiredView(source, R.id.objScoreProgressBar, "field 'objScoreProgressBar'");
    target.objScoreProgressBar = (DonutProgress) finder.castView(view, R.id.objScoreProgressBar, "field 'objScoreProgressBar'");
    // This is the only view looked up as optional, with a null description, so a layout without
    // objTimeTakenProgress leaves the field null instead of failing, and the fragment checks for
    // null before using it.
    view = finder.findOptionalView(source, R.id.objTimeTakenProgress, null);
    target.objTimeTakenProgress = (DonutProgress) finder.castView(view, R.id.objTimeTakenProgress, "field 'objTimeTakenProgress'");
    view = finder.findRequiredView(source, R.id.objEMHProgress, "field 'objEMHProgress'");
    target.objEMHProgress = (StackedHorizontalProgressBar) finder.castView(view, R.id.objEMHProgress, "field 'objEMHProgress'");
    view = finder.findRequiredView(source, R.id.GateTopperRecyclerView, "field 'objGateTopperRecyclerView'");
    target.objGateTopperRecyclerView = (RecyclerView) finder.castView(view, R.id.GateTopperRecyclerView, "field 'objGateTopperRecyclerView'");
    view = finder.findRequiredView(source, R.id.objStudentTOPRankParent, "field 'objStudentTOPRankParent'");
    target.objStudentTOPRankParent = (CardView) finder.castView(view, R.id.objStudentTOPRankParent, "field 'objStudentTOPRankParent'");
    view = finder.findRequiredView(source, R.id.objMessageCard, "field 'objMessageCard' and method 'onNationalPercentileClick'");
    target.objMessageCard = (CardView) finder.castView(view, R.id.objMessageCard, "field 'objMessageCard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNationalPercentileClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.objMessageCardTxt, "field 'objMessageCardTxt'");
    target.objMessageCardTxt = (AppCompatTextView) finder.castView(view, R.id.objMessageCardTxt, "field 'objMessageCardTxt'");
    view = finder.findRequiredView(source, R.id.strEMH, "field 'strEMH'");
    target.strEMH = (AppCompatTextView) finder.castView(view, R.id.strEMH, "field 'strEMH'");
    view = finder.findRequiredView(source, R.id.objNationalPercentileParent, "field 'objNationalPercentileParent'");
    // Stored without a cast because the field is a plain View, and the fragment only toggles its
    // visibility.
    target.objNationalPercentileParent = view;
    // This id has no field; the view is found only so the listener can be attached, which is why
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.refresh_national_percentile, "method 'onNationalPercentileClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNationalPercentileClick(p0);
      }
    });
    // Colors are resolved once per bind from the resources of the source's context and copied into
    // the fragment as plain ints.
    Resources res = finder.getContext(source).getResources();
    target.gray_600 = res.getColor(R.color.gray_600);
    target.red_900 = res.getColor(R.color.red_900);
    target.black = res.getColor(R.color.black);
    target.green_500 = res.getColor(R.color.green_500);
  }

  @Override
  public void unbind(T target) {
    // Dropping the view references lets the old view tree be released while the fragment object
    // lives on; the four color ints are left untouched.
    target.objNationalPercentileList = null;
    target.btnSeeQuestionsReport = null;
    target.strLegends = null;
    target.txtNationalPercentile = null;
    target.strNationalPercentile = null;
    target.strName = null;
    target.strScore = null;
    target.strAccuracy = null;
    target.strCIU = null;
    target.strTimeTaken = null;
    target.strTimeLimit = null;
    target.strCompletedDate = null;
    target.strTimePerQuestion = null;
    target.objAccuracy = null;
    target.objCIUProgress = null;
    target.objScoreProgressBar = null;
    target.objTimeTakenProgress = null;
    target.objEMHProgress = null;
    target.objGateTopperRecyclerView = null;
    target.objStudentTOPRankParent = null;
    target.objMessageCard = null;
    target.objMessageCardTxt = null;
    target.strEMH = null;
    target.objNationalPercentileParent = null;
  }
}
