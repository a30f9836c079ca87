/*
 * Shows one day's text item as HTML in a TextView, with arrows, swipes on the text, a date picker
 * and a sync button to change or refetch the date. Every path ends in loadForDate. It checks the
 * date against minDate and today, logs a view event, updates the date label and looks up a stored
 * TODModal row for that date. With no row it starts a TODDownloaderBL when allowed and the network
 * check passes. When the download ends, refresh looks the date up again without downloading.
 */
package com.jallatro.dailytestprep;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.renvovia.JallaTroApp.Analytics;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.common.UI.OnSwipeListener;
import com.jallatro.dailytestprep.Controller.TODDownloaderBL;
import com.jallatro.dailytestprep.Modal.STRINGS;
import com.jallatro.dailytestprep.Modal.TODModal;
import com.utils.CDateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TODActivity extends BaseActivity implements View.OnClickListener {
    private TextView strTODText;
    private TextView arrowLeft;
    private TextView arrowRight;
    private TextView dateView;
    /**
     * Static, so it is computed once when the class loads, four years before that day, and stays
     * fixed while the process lives.
     */
    private static Date minDate;

    static {
        Calendar objCalendar = Calendar.getInstance();
        objCalendar.setTime(CDateUtils.getToday());
        objCalendar.add(Calendar.YEAR, -1 * 4);
        minDate = objCalendar.getTime();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tod);
        this.setTitle(getIntent().getStringExtra("strTitle"));

        strTODText = (TextView) findViewById(R.id.strTODText);
        arrowLeft = (TextView) findViewById(R.id.arrowLeft);
        arrowRight = (TextView) findViewById(R.id.arrowRight);
        dateView = (TextView) findViewById(R.id.dateView);

        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);
        dateView.setOnClickListener(this);
        btnSync.setOnClickListener(this);

        // Swipes map to the arrows: left goes forward a day, right goes back, with the same bounds
        // checks.
        strTODText.setOnTouchListener(new OnSwipeListener(this) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                TODActivity.this.onClick(arrowRight);
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                TODActivity.this.onClick(arrowLeft);
            }
        });

        // Hidden until updateLRView sets both arrows for the start date.
        arrowRight.setVisibility(View.INVISIBLE);

        Date objTODDate = null;
        try {
            // getExtras returns null when there are no extras; the catch leaves the date null so
            // today is used.
            objTODDate = (Date) getIntent().getExtras().getSerializable("previousDate");
        }
        catch (NullPointerException e) {
        }
        if (objTODDate == null)
            objTODDate = CDateUtils.getToday();
        dateView.setTag(objTODDate);
        loadForDate(objTODDate, true);

        super.createEventActivityStart();
    }

    @Override
    public void refresh(android.os.Message objMessage) {
        if ((objMessage != null) && (objMessage.arg1 == 0)){
            String strActionDownload= String.format(STRINGS.strActionDownloadSomething, STRINGS.strGenTOD);
            super.createEventLoadTime(strActionDownload, objMessage.arg2);
        }
        // loadFromNet is false here, so a download that stored nothing shows the error text rather
        // than starting again.
        loadForDate((Date) dateView.getTag(), false);
    }

    @Override
    public void refreshFailed(@NonNull android.os.Message objMsg) {
        super.showSnackBar(getString(R.string.error_tod_download));
        strTODText.setText(getString(R.string.error_tod_download));
    }

    @Override
    public void onClick(View v) {
        if (v == arrowLeft) {
            loadForDate(getDateFromDateView(-1), true);
        } else if (v == arrowRight) {
            loadForDate(getDateFromDateView(1), true);
        } else if (v == dateView) {
            super.showDatePicker((Date) dateView.getTag(), CDateUtils.getToday().getTime(), minDate.getTime());
        } else {
            // The sync button retries the shown date with download allowed; a date already stored
            // is simply shown again.
            loadForDate((Date) dateView.getTag(), true);
        }
    }

    private Date getDateFromDateView(int noOfDaysToAddOrNegative){
        Date objCurrent  = (Date) (dateView.getTag());
        Calendar objCal = Calendar.getInstance();
        objCal.setTime(objCurrent);
        // Always adds, by one day either way for the arrows; Calendar.add rolls over month and
        // year ends.
        objCal.add(Calendar.DAY_OF_MONTH, noOfDaysToAddOrNegative);
        objCurrent = objCal.getTime();
        return objCurrent;
    }

    @Override
    protected void onDateSelect(Date selectedDate) {
        super.onDateSelect(selectedDate);
        loadForDate(selectedDate, true);
    }

    private void loadForDate(Date objTODDate, boolean loadFromNet) {
        if (!updateLRView(objTODDate))
            return;

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(Analytics.Param.of_date, CDateUtils.StringfyISO_8601_DATE_Format(objTODDate));
        params.putString(Analytics.Param.on_date, CDateUtils.StringfyISO_8601_DATE_Format(CDateUtils.getToday()));
        mFirebaseAnalytics.logEvent(Analytics.Event.view_tod, params);


        updateDateView(objTODDate);

        // Rows are matched on the exact millisecond value of the date, the same value the
        // downloader gets as its second argument, so a date with another time of day finds
        // nothing.
        List<TODModal> todModalList = Select.from(TODModal.class).where(Condition.prop("STR_VISIBILITY_START_DATE").eq(Long.valueOf(objTODDate.getTime()))).list();
        // Not found and not allowed to download: error text plus the sync button.
        if (todModalList.size() == 0 && !loadFromNet){
            refreshFailed(new Message());
            btnSync.setVisibility(View.VISIBLE);
        } else if (todModalList.size() == 0){
            //Not stored locally yet, so download it
            if (super.checkAndShowInternetManditory()) {
                TODDownloaderBL objTODDownloaderBL = new TODDownloaderBL(this);
                objTODDownloaderBL.execute(new String[]{CDateUtils.StringfyTOD_SERVER_FORMAT(objTODDate), "" + objTODDate.getTime(), CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(objTODDate)});
            } else {
                btnSync.setVisibility(View.VISIBLE);
                strTODText.setText(getString(R.string.error_tod_download));
            }
        } else {
            btnSync.setVisibility(View.INVISIBLE);
            // Only the first matching row is shown, rendered as HTML.
            strTODText.setText(Html.fromHtml(todModalList.get(0).strTODText));
        }
    }

    private boolean updateLRView(Date objTGDate) {
        // A date equal to minDate or today loads with that arrow hidden; a date beyond either
        // bound returns false and loadForDate does nothing.
        if (minDate.getTime() >= objTGDate.getTime()) {
            arrowLeft.setVisibility(View.INVISIBLE);
            if (minDate.getTime() > objTGDate.getTime()) {
                Log.i("TOD", "Before Min Day");
                return false; //Don't do anything
            }
        } else
            arrowLeft.setVisibility(View.VISIBLE);

        Date maxDay = CDateUtils.getToday();
        if (maxDay.getTime() <= objTGDate.getTime()) {
            arrowRight.setVisibility(View.INVISIBLE);
            if (maxDay.getTime() < objTGDate.getTime()) {
                Log.i("TOD", "After Max Day");
                return false; //Don't do anything
            }
        } else
            arrowRight.setVisibility(View.VISIBLE);
        return true;
    }

    private void updateDateView(Date objTODDate) {
        dateView.setText(CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(objTODDate));
        dateView.setTag(objTODDate);
        // Saved under the key onCreate reads back, so the same intent reopens on this date.
        getIntent().putExtra("previousDate", objTODDate);
    }
}
