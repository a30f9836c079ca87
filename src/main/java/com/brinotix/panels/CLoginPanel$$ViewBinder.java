/*
 * Binds the login activity's views and click handlers once its layout is set. bind looks up each
 * required view in source through the finder, casts it and stores it on the target's fields. It
 * also attaches debouncing click listeners that forward to the target's signIn,
 * SocialLoginRegister and onLoginButtonClick methods. unbind clears the stored view fields so the
 * target no longer refers to those views.
 */
package com.brinotix.panels;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.examfunda.apex.R;

public class CLoginPanel$$ViewBinder<T extends CLoginPanel> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings passed to findRequiredView and castView only label the field or method
   * in the error ButterKnife raises when a view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog, "field 'dialog'");
    target.dialog = finder.castView(view, R.id.dialog, "field 'dialog'");
    view = finder.findRequiredView(source, R.id.SocialLoginRegisterDialog, "field 'SocialLoginRegisterDialog'");
    target.SocialLoginRegisterDialog = finder.castView(view, R.id.SocialLoginRegisterDialog, "field 'SocialLoginRegisterDialog'");
    view = finder.findRequiredView(source, R.id.editTextRegUsername, "field 'editTextRegUsername'");
    target.editTextRegUsername = finder.castView(view, R.id.editTextRegUsername, "field 'editTextRegUsername'");
    view = finder.findRequiredView(source, R.id.editTextRegPhoneNum, "field 'editTextRegPhoneNum'");
    target.editTextRegPhoneNum = finder.castView(view, R.id.editTextRegPhoneNum, "field 'editTextRegPhoneNum'");
    view = finder.findRequiredView(source, R.id.LoaderContainerUsername, "field 'LoaderContainerUsername'");
    target.LoaderContainerUsername = finder.castView(view, R.id.LoaderContainerUsername, "field 'LoaderContainerUsername'");
    view = finder.findRequiredView(source, R.id.LoaderContainerPhone, "field 'LoaderContainerPhone'");
    target.LoaderContainerPhone = finder.castView(view, R.id.LoaderContainerPhone, "field 'LoaderContainerPhone'");
    // The Google sign-in button is both stored as a field and given a click handler, so one lookup
    // serves both bindings.
    view = finder.findRequiredView(source, R.id.google_sign_in_button, "field 'btnGoolePlusLogin' and method 'signIn'");
    target.btnGoolePlusLogin = finder.castView(view, R.id.google_sign_in_button, "field 'btnGoolePlusLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.signIn();
      }
    });
    // The register and login buttons are looked up only to attach handlers, and no field keeps
    // them.
    view = finder.findRequiredView(source, R.id.btnRegisterSocial, "method 'SocialLoginRegister'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.SocialLoginRegister(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnLogin, "method 'onLoginButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginButtonClick(p0);
      }
    });
  }

  /**
   * Only the seven view fields are nulled, and the listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.dialog = null;
    target.SocialLoginRegisterDialog = null;
    target.editTextRegUsername = null;
    target.editTextRegPhoneNum = null;
    target.LoaderContainerUsername = null;
    target.LoaderContainerPhone = null;
    target.btnGoolePlusLogin = null;
  }
}
