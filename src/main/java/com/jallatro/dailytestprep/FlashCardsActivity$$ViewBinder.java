/*
 * Looks up seven required views in the source by id, casts each to its declared type and stores it
 * in the matching field of the target activity, and unbind sets those same seven fields back to
 * null. The pager field is named mpager but is found under the id viewpager.
 */
package com.jallatro.dailytestprep;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.examfunda.apex.R;

public class FlashCardsActivity$$ViewBinder<T extends FlashCardsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that names the quoted field when the layout has no view
    // with this id, so every id bound here must exist in the inflated layout.
    view = (View) finder.findRequiredView(source, R.id.checkboxWord, "field 'checkboxWord'");
    target.checkboxWord = (CheckBox) finder.castView(view, R.id.checkboxWord, "field 'checkboxWord'");
    view = (View) finder.findRequiredView(source, R.id.shuffleBox, "field 'shuffleBox'");
    target.shuffleBox = (TextView) finder.castView(view, R.id.shuffleBox, "field 'shuffleBox'");
    view = (View) finder.findRequiredView(source, R.id.bookMarkButton, "field 'bookMarkButton'");
    target.bookMarkButton = (TextView) finder.castView(view, R.id.bookMarkButton, "field 'bookMarkButton'");
    view = (View) finder.findRequiredView(source, R.id.viewpager, "field 'mpager'");
    target.mpager = (ViewPager) finder.castView(view, R.id.viewpager, "field 'mpager'");
    view = (View) finder.findRequiredView(source, R.id.arrowLeft, "field 'arrowLeft'");
    target.arrowLeft = (TextView) finder.castView(view, R.id.arrowLeft, "field 'arrowLeft'");
    view = (View) finder.findRequiredView(source, R.id.viewNumbering, "field 'viewNumbering'");
    target.viewNumbering = (TextView) finder.castView(view, R.id.viewNumbering, "field 'viewNumbering'");
    view = (View) finder.findRequiredView(source, R.id.arrowRight, "field 'arrowRight'");
    target.arrowRight = (TextView) finder.castView(view, R.id.arrowRight, "field 'arrowRight'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields drops the target's references to views that belong to the layout.
    target.checkboxWord = null;
    target.shuffleBox = null;
    target.bookMarkButton = null;
    target.mpager = null;
    target.arrowLeft = null;
    target.viewNumbering = null;
    target.arrowRight = null;
  }
}
