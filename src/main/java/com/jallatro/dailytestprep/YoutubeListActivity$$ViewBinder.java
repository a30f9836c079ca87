/*
 * Butter Knife binder that assigns YoutubeListActivity's oList and objYouTubePlayList from the
 * inflated layout and clears them again.
 */
package com.jallatro.dailytestprep;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.examfunda.apex.R;

// Generated code from Butter Knife. Do not modify!
public class YoutubeListActivity$$ViewBinder<T extends YoutubeListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted field name when an ID is absent, and castView
    // converts each view to its field's declared type.
    View view;
    view = finder.findRequiredView(source, R.id.oList, "field 'oList'");
    target.oList = finder.castView(view, R.id.oList, "field 'oList'");
    view = finder.findRequiredView(source, R.id.objYouTubePlayList, "field 'objYouTubePlayList'");
    target.objYouTubePlayList = finder.castView(view, R.id.objYouTubePlayList, "field 'objYouTubePlayList'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the view references after unbind.
    target.oList = null;
    target.objYouTubePlayList = null;
  }
}
