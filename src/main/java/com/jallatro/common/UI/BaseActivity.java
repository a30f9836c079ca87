/*
 * Base screen for subclasses. onCreate installs a shared layout with a toolbar, a title view, a
 * back button, a floating action button, an ad panel and two ViewStubs; subclasses then fill the
 * body through the overridden setContentView and the toolbar through setRightMenu. It also keeps
 * one reusable ProgressDialog, alert and snackbar helpers, a date picker whose choice arrives in
 * onDateSelect, and analytics helpers. The active flag is set on start or resume and cleared on
 * pause or stop, and it decides whether alerts may appear. refresh and refreshFailed do nothing
 * here and are meant to be overridden.
 */
package com.jallatro.common.UI;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvovia.JallaTroApp.JallaTroApplication;
import com.jallatro.common.CCommon;

import java.util.Calendar;
import java.util.Date;

/**
 * Base Activity to extend. It contains coordinatorLayout and ProgressBar
 * and Analytics
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected ViewStub toolbar_right_content;
    protected View objAD_Panel_Base;
    protected TextView objTitleView;

    protected Button btnBack;
    protected FloatingActionButton btnSync;
    protected ViewStub contentPanel;
    protected FirebaseAnalytics analytics;
    /**
     * flag decides the ProgressBar type i.e Horizotal/Circle ProgressBar
     */
    protected boolean bProgressBarHorizontal = false;
    /**
     * Handy Provider for Showing Snackers
     */
    private CoordinatorLayout coordinatorLayout;
    /**
     * Instance of ProgressDialog
     */
    private ProgressDialog mDialog;

    private Toolbar mToolbar;
    /**
     * Whether the activity is between start/resume and pause/stop
     */
    private boolean active = false;

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super is called so the base layout fills the window; the overridden setContentView would
        // instead try to inflate into contentPanel, which has not been looked up yet.
        super.setContentView(R.layout.activity_base);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        contentPanel = (ViewStub) findViewById(R.id.contentPanel);
        toolbar_right_content = (ViewStub) findViewById(R.id.toolbar_right_content);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mToolbar);
        // The built-in action bar title is hidden; titles go to objTitleView through the
        // overridden setTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        objTitleView = (TextView) findViewById(R.id.txtLabelTitle);
        btnSync = (FloatingActionButton) findViewById(R.id.fab);
        btnBack = (Button) findViewById(R.id.btnBack);
        objAD_Panel_Base = findViewById(R.id.objAD_Panel_Base);
        // The back button just finishes this activity; it does not go through onBackPressed.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Utility method of getting tollbartitle
     */
    public CharSequence getToolbarTitle() {
        return objTitleView.getText();
    }

    @Override
    public void setTitle(final CharSequence title) {
        CharSequence titlevalue;
        titlevalue = title;
        // Titles longer than the title_max_length resource are cut to max minus 2 characters plus
        // two dots, so the result is exactly max long; with a max of 20, a 25-character title
        // keeps 18 characters and then "..". A null title, or a call made before onCreate has set
        // objTitleView, throws NullPointerException.
        if (title.length() > getResources().getInteger(R.integer.title_max_length)) {
            titlevalue = (title.subSequence(0, getResources().getInteger(R.integer.title_max_length) - 2)) + "..";
        }
        objTitleView.setText(titlevalue);
    }

    @Override
    public void setContentView(final int layoutResID) {
        // A ViewStub can be inflated only once, after which it leaves the view tree, so subclasses
        // call this once, after super.onCreate; a second call throws IllegalStateException.
        contentPanel.setLayoutResource(layoutResID);
        contentPanel.inflate();
    }

    protected void setRightMenu(final int layoutRes) {
        // Follows the same one-shot ViewStub rule as setContentView, so this can be called at most
        // once per activity.
        toolbar_right_content.setLayoutResource(layoutRes);
        toolbar_right_content.inflate();

    }

    /**
     * Utility Method for showing an alert dialog while the activity is active
     *
     * @param strMessage Message to show in the alert
     */
    @UiThread
    protected void showCustomAlert(final String strMessage) {
        // While the activity is paused or stopped the message is dropped, not queued, so no dialog
        // opens on a window that is not in front.
        if (active) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(objTitleView.getText())
                    .setMessage(strMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Utility Method for showing Customer dialog
     *
     * @param messaage Message to show the progress
     */
    @UiThread
    public void showCustomDialog(final String messaage) {
        // One dialog is reused. When none exists, a new one is built with this message and with
        // the style chosen by bProgressBarHorizontal at that moment; later changes to the flag
        // take effect only once the dialog is rebuilt.
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setMessage(messaage);
            mDialog.setCancelable(false);
            if (bProgressBarHorizontal) {
                mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mDialog.setMax(100);
                mDialog.setProgress(0);
            }
            try {
                // show throws BadTokenException when the activity's window token is no longer
                // valid; it is ignored, which leaves mDialog set but not showing, so the next call
                // rebuilds it.
                mDialog.show();
            } catch (WindowManager.BadTokenException ignored) {

            }
        } else if (!mDialog.isShowing()) {
            // A dialog that was dismissed elsewhere or never shown is dropped, and the method
            // calls itself to build a new one; the recursion ends after one step because mDialog
            // is now null.
            mDialog = null;
            showCustomDialog(messaage);
        } else {
            // When the dialog is already on screen, only the text changes; style and cancelability
            // stay as created.
            mDialog.setMessage(messaage);
        }
    }

    /**
     * Utility Method for Dissmissing Dialog shown previous
     */
    @UiThread
    public void stopDialog() {
        if (mDialog != null)
            try {
                mDialog.dismiss();
                // The reference is cleared only after a successful dismiss; if dismiss throws
                // IllegalArgumentException it stays, and showCustomDialog later replaces it
                // because it is not showing.
                mDialog = null;
            } catch (IllegalArgumentException e) {

            }
    }

    /**
     * Utility update the progress for Horizontal Dialog
     */
    @UiThread
    protected void updateCustomDialog(final String strMessage, final int progress) {
        // Guarantees mDialog is non-null before setProgress is called. The 0 to 100 range was set
        // only if the dialog was created in horizontal style.
        showCustomDialog(strMessage);
        mDialog.setProgress(progress);
    }

    /**
     * Callback To thread created from this activity Sucess
     * Note Override this method if you need
     */
    @UiThread
    public void refresh(final Message objMessage) {
    }

    /**
     * Callback To thread created from this activity Failure
     */
    @UiThread
    public void refreshFailed(@NonNull final Message objMessage) {
    }


    @UiThread
    protected boolean checkAndShowInternetManditory() {
        if (CCommon.isNetworkAvailable(this))
            return true;
        final Snackbar snackbar = getSnackbar(getString(R.string.msg_no_network_conncetion_title), getString(R.string.btn_label_retry), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Retry passes null, so a subclass that overrides refresh must handle a null
                // Message here.
                refresh(null);
            }
        });
        snackbar.setActionTextColor(Color.RED);
        // The snackbar's own text view is found by the library id snackbar_text so the message can
        // be recolored.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
        return false;

    }

    @UiThread
    private Snackbar getSnackbar(@NonNull String message, @Nullable final String actionmessage, @Nullable final View.OnClickListener listener) {
        // Every snackbar attaches to the base layout's CoordinatorLayout, so these helpers work
        // only after onCreate.
        return Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT).setAction(actionmessage, listener);

    }

    public void showSnackBar(String message) {
        showSnackBar(message, null, null);
    }

    protected void showSnackBarLong(String message) {
        Snackbar snackbar = getSnackbar(message, null, null);
        snackbar.setDuration(Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Utility Method for showing ShowSnackbar
     */

    protected void showSnackBar(String message, @Nullable String actionmessage, @Nullable View.OnClickListener listener) {
        Snackbar snackbar = getSnackbar(message, actionmessage, listener);
        snackbar.show();
    }

    /**
     * Utility Method for showing Date Picker
     */
    @SuppressWarnings("deprecation")
    protected void showDatePicker(Date currentDate, @Nullable Long maxDateInMillis, @Nullable Long minDateInMillis) {
        // Date.getYear counts from 1900, hence the +1900, and getMonth is zero-based like the
        // dialog's month argument, so currentDate opens as the initial selection.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Starts from the current time and overwrites every field down to the millisecond,
                // so onDateSelect receives midnight of the chosen day in the default time zone.
                Calendar calender = Calendar.getInstance();
                calender.set(Calendar.YEAR, year);
                calender.set(Calendar.MONTH, monthOfYear);
                calender.set(Calendar.DATE, dayOfMonth);
                calender.set(Calendar.MILLISECOND, 0);
                calender.set(Calendar.SECOND, 0);
                calender.set(Calendar.HOUR_OF_DAY, 0);
                calender.set(Calendar.MINUTE, 0);
                onDateSelect(calender.getTime());

            }
        }, (currentDate.getYear() + 1900), currentDate.getMonth(), currentDate.getDate()
        );
        // Limits apply only on API 11 and up and only when a max date is given; a min date passed
        // without a max is not applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && maxDateInMillis != null) {
            datePickerDialog.getDatePicker().setMaxDate(maxDateInMillis);
            if (minDateInMillis != null)
                datePickerDialog.getDatePicker().setMinDate(minDateInMillis);
        }
        datePickerDialog.show();

    }

    /**
     * Overide this Method to know the date selected in datepicker
     */
    protected void onDateSelect(Date selectedDate) {
        Log.i("BaseActivity", "Selected  Date " + selectedDate.toString());
    }

    /**
     * Utility Method for Analytices added as start of Base Activity
     */
    protected void createEventActivityStart() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Activity Start");
        bundle.putInt(FirebaseAnalytics.Param.VALUE, 1);
        // The event name is the current toolbar title with spaces turned into underscores, so it
        // depends on setTitle, including its truncation.
        analytics.logEvent(objTitleView.getText().toString().replace(' ', '_'), bundle);

    }

    /**
     * Utility Method for Event Creation
     */
    protected void createEvent(String strCategory, String strAction, String strLabel, int iEventCount) {
        // Reports through CCommon, with the toolbar title as the screen name.
        CCommon.TrackEventOnGoogleForScreen(getToolbarTitle().toString(), strCategory, strAction, strLabel, iEventCount);
    }

    /**
     * Utility Method for checking the Internet
     */
    protected boolean checkInternetManditory() {
        if (CCommon.isNetworkAvailable(this))
            return true;
        return false;
    }

    /**
     * Utility Method for tracking the load time of a method
     */
    protected void createEventLoadTime(String strMethod, int load_time) {
        JallaTroApplication.getAnalyticsInstance().TrackLoadTime(strMethod, load_time);
    }


}
