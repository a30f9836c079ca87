/*
 * Shows the word list saved for one day and lets the user step between days, from two years back
 * up to today, with arrows, swipes or a date picker. Every move goes through loadForDate, which
 * checks the range, logs the view, updates the date label and fills the expandable list from the
 * local DailyWordModal table. It starts a download only when that day has no row. The shown Date
 * is kept as the date label's tag and is read back by the arrow, sync and resume handlers.
 * blnDownloading stays set from the start of a download until refresh or refreshFailed runs, which
 * keeps onResume from reloading in the meantime.
 */
package com.jallatro.dailytestprep;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.renvovia.JallaTroApp.Analytics;
import com.squareup.picasso.Picasso;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.common.UI.OnSwipeListener;
import com.jallatro.dailytestprep.Controller.WordListBL;
import com.jallatro.dailytestprep.Modal.DailyWordModal;
import com.jallatro.dailytestprep.Modal.STRINGS;
import com.jallatro.dailytestprep.Modal.WordModal;
import com.jallatro.dailytestprep.View.WordListExpandableAdaptor;
import com.utils.CDateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DailyWordList extends BaseActivity implements View.OnClickListener {
    /**
     * Earliest selectable date, fixed once when the class loads: two calendar years before
     * CDateUtils.getToday() at that moment.
     */
    private static Date minDate;

    static {
        Calendar ca = Calendar.getInstance();
        ca.setTime(CDateUtils.getToday());
        ca.add(Calendar.YEAR, -2);


        minDate = ca.getTime();
    }

    private WordListExpandableAdaptor objAdapter;

    private boolean blnDownloading;

    /**
     * dateView's tag holds the Date currently shown, and its text is only the formatted label.
     */
    private TextView dateView, arrowLeft, arrowRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_word_list);
        setTitle(getIntent().getStringExtra("strTitle"));

        arrowLeft = (TextView) findViewById(R.id.arrowLeft);
        arrowRight = (TextView) findViewById(R.id.arrowRight);
        dateView = (TextView) findViewById(R.id.dateView);
        ExpandableListView oList = (ExpandableListView) findViewById(R.id.oList);
        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);
        btnSync.setOnClickListener(this);
        dateView.setOnClickListener(this);
        // Swiping left steps forward one day and swiping right steps back, by calling onClick with
        // the arrow views. This runs even while an arrow is hidden, but loadForDate ignores a date
        // outside the range, so swiping left on today changes nothing.
        oList.setOnTouchListener(new OnSwipeListener(this) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                DailyWordList.this.onClick(arrowRight);

            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                DailyWordList.this.onClick(arrowLeft);
            }
        });
        // Stays hidden until updateLRView decides, because the starting date is usually today, the
        // last allowed day.
        arrowRight.setVisibility(View.INVISIBLE);

        Date previousDate = null;
        // getExtras() returns null when the intent carries no extras, and the catch turns that
        // case into the today fallback below.
        try {
            previousDate = (Date) getIntent().getExtras().getSerializable("previousDate");
        } catch (NullPointerException e) {

        }
        if (previousDate == null) {
            previousDate = CDateUtils.getToday();
        }

        // The tag is set before loadForDate, so it holds a Date even when that date is rejected as
        // out of range and updateDateView never runs.
        dateView.setTag(previousDate);
        objAdapter = new WordListExpandableAdaptor(this);
        oList.setAdapter(objAdapter);
        loadForDate(previousDate, true);

        super.createEventActivityStart();
    }

    /**
     * true shows the platform sync icon and marks the button as a retry. false shows the flashcard
     * icon and makes a click start the bookmark flow. onClick reads the tag back as a Boolean.
     */
    private void btnSyncMakeRefreshButton(boolean b) {

        Picasso.with(this).load(b ? android.R.drawable.stat_notify_sync : R.drawable.flashcard_icon).fit().into(btnSync);
        btnSync.setTag(b);

    }

    @Override
    public void refresh(Message objMessage) {
        // arg2 0 with an Integer obj is recorded as the download's load time. The reload passes
        // false, so a day that still has no row ends in refreshFailed and not in another download.
        blnDownloading = false;
        if (objMessage != null && objMessage.arg2 == 0)
            super.createEventLoadTime(String.format(STRINGS.strActionDownloadSomething, STRINGS.strGenDWL), (Integer) objMessage.obj);
        loadForDate((Date) dateView.getTag(), false);
    }


    @Override
    public void refreshFailed(@NonNull Message objMessage) {
        // loadForDate also calls this directly with an empty Message, so objMessage is not read
        // here.
        blnDownloading = false;
        super.showSnackBar(getString(R.string.error_dwl_download));
        btnSyncMakeRefreshButton(true);
    }

    @Override
    public void onClick(View v) {
        // Arrow steps are one calendar day.
        int intOffset = 1;
        if (v == arrowLeft) {

            loadForDate(getDateFromDateView(-intOffset), true);

        } else if (v == arrowRight) {

            loadForDate(getDateFromDateView(intOffset), true);

        } else if (v == dateView) {
            // The picker allows today as the latest date and minDate as the earliest, both in
            // milliseconds. A picked date comes back through onDateSelect.
            super.showDatePicker((Date) dateView.getTag(), CDateUtils.getToday().getTime(), minDate.getTime());
        } else if (v == btnSync) {
            // Tag true means the last load failed, so the click retries the shown date with
            // downloading allowed.
            if ((Boolean) btnSync.getTag()) {
                loadForDate((Date) dateView.getTag(), true);
            } else {
                WordListBL bl = new WordListBL(this);
                bl.startBookMarks(objAdapter);
            }

        }

    }


    /**
     * Returns false only when the date lies strictly before minDate or after today, compared in
     * milliseconds. A date equal to a bound hides that arrow but is still loaded. For example,
     * today returns true with the right arrow hidden, while today plus one day returns false and
     * nothing is shown.
     */
    private boolean updateLRView(Date date) {

        if (minDate.getTime() >= date.getTime()) {
            arrowLeft.setVisibility(View.INVISIBLE);
            if (minDate.getTime() > date.getTime()) {
                Log.i("TOD", "Before Min Day");

                return false;
            }

        } else arrowLeft.setVisibility(View.VISIBLE);
        Date today = CDateUtils.getToday();
        if (today.getTime() <= date.getTime()) {
            arrowRight.setVisibility(View.INVISIBLE);
            if (today.getTime() < date.getTime()) {
                Log.i("TOD", "After Max Day");

                return false;
            }
        } else arrowRight.setVisibility(View.VISIBLE);


        return true;
    }

    private void updateDateView(Date date) {
        dateView.setText(CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(date));
        dateView.setTag(date);
        // Written back to the intent so that a later read of the previousDate extra, as in
        // onCreate, gets the day last shown.
        getIntent().putExtra("previousDate", date);
    }

    /**
     * Adds i days to the shown Date, and Calendar carries the change over months and years, so 1
     * March with i of -1 gives the last day of February. With i of 0 the tag itself is returned.
     */
    private Date getDateFromDateView(int i) {
        Date date;
        date = (Date) dateView.getTag();
        if (i != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, i);
            date = calendar.getTime();
        }

        return date;
    }

    @Override
    protected void onDateSelect(Date date) {
        super.onDateSelect(date);
        loadForDate(date, true);
    }

    private void loadForDate(Date date, boolean loadFromNet) {
        if (updateLRView(date)) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            // of_date is the day viewed and on_date the day it was viewed, both as ISO 8601 dates.
            bundle.putString(Analytics.Param.of_date, CDateUtils.StringfyISO_8601_DATE_Format(date));
            bundle.putString(Analytics.Param.on_date, CDateUtils.StringfyISO_8601_DATE_Format(CDateUtils.getToday()));
            mFirebaseAnalytics.logEvent(Analytics.Event.view_dwl, bundle);
            updateDateView(date);
            // nvc_date is matched exactly against the Date's millisecond value, so the stored
            // value and the shown Date must carry the same time of day.
            List<DailyWordModal> objWordListModal = Select.from(DailyWordModal.class).
                    where(Condition.prop("nvc_date").eq(date.getTime())).
                    limit("1").list();
            {

                // No row and no download allowed: the user sees a snackbar and the sync button
                // becomes a retry.
                if (objWordListModal.size() == 0 && !loadFromNet) {
                    refreshFailed(new Message());
                } else if (objWordListModal.size() == 0) {
                    // The previous day's words are cleared first, so the list stays empty while
                    // downloading or when checkAndShowInternetManditory returns false.
                    objAdapter.clear();
                    objAdapter.notifyDataSetChanged();
                    if (super.checkAndShowInternetManditory()) {
                        blnDownloading = true;
                        WordListBL bl = new WordListBL(this);
                        Message message = new Message();
                        // arg1 selects the download action, and obj carries the day in server
                        // format.
                        message.arg1 = WordListBL.DOWNLOAD_DAILY_WORD_LIST;
                        message.obj = CDateUtils.StringfyTOD_SERVER_FORMAT(date);
                        bl.execute(message);
                    }
                } else {
                    // The row's nvcWordIDs select the words, and the adapter is rebuilt in the
                    // order getWordIN returns them.
                    List<WordModal> objModalList =
                            WordModal.getWordIN(objWordListModal.get(0).nvcWordIDs);
                    objAdapter.clear();
                    for (WordModal wordModal : objModalList) objAdapter.add(wordModal);
                    objAdapter.notifyDataSetChanged();
                    btnSyncMakeRefreshButton(false);
                }
            }
        }
    }

    /**
     * Reloads from the table on return unless a download is still running. Any exception is
     * ignored, such as a tag that is not a Date.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // onResume also runs right after onCreate, so the first date is read from the table a
            // second time. When onCreate started a download, blnDownloading skips that read.
            if (!blnDownloading) loadForDate((Date) dateView.getTag(), false);
        } catch (Exception ignored) {

        }
    }
}
