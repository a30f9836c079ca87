/*
 * Shows one reading-comprehension passage per calendar day, lets the user move between days from
 * 60 days ago up to today, and times how long they take to read it. loadForDate is the central
 * path: updateLRView checks the date against that window, any running timer is stopped, the
 * passage for that day is looked up in local storage, and if none is found a download starts whose
 * result comes back through refresh or refreshFailed. Both of those call loadForDate again without
 * going to the network. The start/stop button runs an upward-counting ExamTimer that writes
 * elapsed seconds into the current passage. When a session over 30 seconds finishes, the time is
 * written to the Firebase "rc_user" node and read back so onDataChange can show an average. The
 * tag on dateView holds the date on screen and is shared by navigation, refresh and the date
 * picker.
 */
package com.jallatro.dailytestprep;

import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.orm.util.NamingHelper;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.renvovia.JallaTroApp.Analytics;
import com.brinotix.components.ExamTimer;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.common.UI.OnSwipeListener;
import com.jallatro.dailytestprep.Controller.RCDownloadBL;
import com.jallatro.dailytestprep.Modal.RCModal;
import com.jallatro.dailytestprep.Modal.STRINGS;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.utils.CDateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DailyRCPassage
        extends BaseActivity
        implements View.OnClickListener, ValueEventListener {
    /**
     * The passage on screen, set only in loadForDate when a local row exists; the timer writes
     * elapsed seconds into its iReadTime, and stopTimer and onDetachedFromWindow persist it.
     */
    private RCModal currentModal;
    /**
     * Non-null only while a reading session exists; onPause and onResume pause and resume it, and
     * stopTimer clears it.
     */
    private ExamTimer bTimer;
    private String TAG = "RCPassage";
    private Button btnStartStop;
    private TextView strTime, strRCText, strRCTitle;
    private FirebaseDatabase firebaseDatabase;
    private Query recentNotification;
    private TextView dateView, arrowLeft, arrowRight;
    /***** Do not chart date Before this date ********/
    private static Date minDate;
    /**
     * Snapshot of the read time taken when the timer finishes; it is used both for the 30-second
     * threshold and as the value written to Firebase.
     */
    private Integer iTmpiReadTime;
    /**
     * Kept in fields so the asynchronous completion callback reads the same passage node that was
     * written.
     */
    private String strGUID;
    private DatabaseReference dbRef;
    private View buttonPanel;

    //This method is called when this activity is created
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_rcpassage);

        setTitle(getIntent().getStringExtra("strTitle"));

        buttonPanel = findViewById(R.id.buttonPanel);
        strRCTitle = ((TextView) findViewById(R.id.strRCTitle));
        strRCText = ((TextView) findViewById(R.id.strRCText));
        btnStartStop = ((Button) findViewById(R.id.btnStartStop));
        btnStartStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startStop();
            }
        });

        strTime = ((TextView) findViewById(R.id.strTime));
        arrowLeft = ((TextView) findViewById(R.id.arrowLeft));
        arrowRight = ((TextView) findViewById(R.id.arrowRight));
        dateView = ((TextView) findViewById(R.id.dateView));

        // The two arrows, the date label and the base class's sync button all share onClick; the
        // sync button falls through to its last branch, which reloads the shown date with network
        // download allowed.
        arrowLeft.setOnClickListener(DailyRCPassage.this);
        arrowRight.setOnClickListener(DailyRCPassage.this);
        dateView.setOnClickListener(DailyRCPassage.this);
        btnSync.setOnClickListener(DailyRCPassage.this);

        ((LinearLayout) strRCTitle.getParent()).setOnTouchListener(new OnSwipeListener(DailyRCPassage.this) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                // Swiping left moves forward one day by reusing the right-arrow branch, so the
                // same date-window checks apply.
                DailyRCPassage.this.onClick(arrowRight);
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                // Swiping right moves back one day through the left-arrow branch.
                DailyRCPassage.this.onClick(arrowLeft);
            }
        });
        // updateLRView shows or hides both arrows again on every load, so this only sets the state
        // before the first load.
        arrowRight.setVisibility(View.INVISIBLE);

        Date previousDate = null;
        try {
            // updateDateView stores the last shown date in the intent, so a recreated activity
            // returns to that day; when there are no extras at all the exception is swallowed and
            // today is used.
            previousDate = ((Date) getIntent().getExtras().getSerializable("previousDate"));
        } catch (NullPointerException nps) {
        }

        if (previousDate == null)
            previousDate = CDateUtils.getToday();

        // The tag is set before loading because loadForDate only updates it when the date is
        // accepted, and the arrow handlers need a date in the tag either way.
        dateView.setTag(previousDate);
        loadForDate(previousDate, true);
        super.createEventActivityStart();

        //get reference to the database service
        firebaseDatabase = FirebaseDatabase.getInstance();
    }

    /**
     * The button's tag acts as the running flag: null means no session, so a press starts one;
     * otherwise the press stops the current one.
     */
    private void startStop() {
        if (btnStartStop.getTag() == null) {
            // Each session counts up from zero and overwrites any earlier iReadTime for this
            // passage. The tick value is cut to whole seconds, e.g. 95500 gives 95. The button is
            // only visible once a passage is loaded, so currentModal is set by then.
            bTimer = new ExamTimer(0, ExamTimer.TimerMode.UP) {
                @Override
                public void onTick(long millisUntilFinished) {
                    DailyRCPassage.this.currentModal.iReadTime = (int) millisUntilFinished / 1000;
                    setTime(DailyRCPassage.this.currentModal.iReadTime, true);
                }

                @Override
                public void onFinish() {
                    DailyRCPassage.this.iTmpiReadTime = DailyRCPassage.this.currentModal.iReadTime;

                    // Only sessions longer than 30 seconds are submitted to the shared reading
                    // times.
                    if (DailyRCPassage.this.iTmpiReadTime > 30) {
                        DailyRCPassage.this.strGUID = DailyRCPassage.this.currentModal.strGUID;
                        DailyRCPassage.this.dbRef = DailyRCPassage.this.firebaseDatabase.getReference().child("rc_user");

                        // The key is chosen in order of preference: a random UUID, replaced by the
                        // device's ANDROID_ID when one is available, replaced by the user GUID
                        // when logged in. A stable key means a repeat reading overwrites the same
                        // entry instead of adding one.
                        String key = UUID.randomUUID().toString();

                        try {
                            String tmpkey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            if (tmpkey != null) {
                                key = tmpkey;
                            }
                        } catch (Exception ss) {
                        }

                        if (CUser.IsUserLoggedIn()) {
                            key = CUser.getUserGUID();
                        }

                        Log.i(DailyRCPassage.this.TAG, "Updating RC User iTime" + String.valueOf(iTmpiReadTime));
                        // Writes the seconds at rc_user/<passage GUID>/<key>. On completion,
                        // whether or not the write succeeded, the whole passage node is read once
                        // and delivered to onDataChange.
                        DailyRCPassage.this.dbRef.child(DailyRCPassage.this.strGUID).child(key).setValue(DailyRCPassage.this.iTmpiReadTime).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Log.i(DailyRCPassage.this.TAG, "Task isSuccessful " + task.isSuccessful());

                                DatabaseReference dbRefTmp = DailyRCPassage.this.dbRef.child(strGUID);
                                dbRefTmp.addListenerForSingleValueEvent(DailyRCPassage.this);

                                DailyRCPassage.this.recentNotification = dbRefTmp.limitToLast(1000).orderByValue();
                            }
                        });
                    }
                }
            }.start();

            // The tag and label are set right away so the display is correct before the first tick
            // arrives.
            btnStartStop.setTag("Timer Started");
            strTime.setText(" 00:00:00");
            btnStartStop.setText(getResources().getString(R.string.stop_reading));
        } else {
            stopTimer();
        }
    }

    /**
     * Clears the running flag first, then pauses and stops the timer, shows the final time with
     * words per minute, and saves the passage. loadForDate calls this before switching days, so
     * the time is saved to the old passage.
     */
    private void stopTimer() {
        btnStartStop.setTag(null);

        if (bTimer != null) {
            bTimer.pause();
            bTimer.stop();
        }

        bTimer = null;


        if (currentModal != null) {
            setTime(currentModal.iReadTime, false);
            currentModal.save();
        }
    }

    protected void onPause() {
        super.onPause();
        if (bTimer != null)
            bTimer.pause();
    }

    protected void onResume() {
        super.onResume();

        if (bTimer != null)
            bTimer.resume();
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (currentModal != null)
            currentModal.save();
    }

    /**
     * Download-success callback. When arg1 is 0, a load-time event is logged with arg2 as the
     * duration. The reload passes false, so a day still missing locally ends in refreshFailed
     * instead of starting another download.
     */
    public void refresh(Message objMessage) {
        if (objMessage != null)
            if (objMessage.arg1 == 0)
                super.createEventLoadTime(String.format(STRINGS.strActionDownloadSomething, STRINGS.strGenTOD), objMessage.arg2);
        loadForDate((Date) dateView.getTag(), false);
    }

    public void refreshFailed(@NonNull Message objMessage) {
        super.showSnackBar(getString(R.string.error_rc_download));
        showError();
    }

    @Override
    public void onClick(View v) {
        if (v == arrowLeft)
            loadForDate(getDateFromDateView(-1), true);
        else if (v == arrowRight)
            loadForDate(getDateFromDateView(1), true);
        else if (v == dateView)
            super.showDatePicker((Date) dateView.getTag(), CDateUtils.getToday().getTime(), minDate.getTime());
        else
            loadForDate((Date) dateView.getTag(), true);
    }

    /**
     * Shifts the shown date by whole days through Calendar, which rolls months and years, e.g. 1
     * March minus 1 gives the last day of February.
     */
    private Date getDateFromDateView(int addDays) {
        Date date = (Date) dateView.getTag();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, addDays);
        return calendar.getTime();
    }

    /******** When selecting date form Date Picker ************/
    protected void onDateSelect(Date date) {
        // The picker itself is limited to dates between minDate and today.
        super.onDateSelect(date);
        loadForDate(date, true);
    }

    /**
     * loadFromNet decides what an empty local lookup does: with false it shows the error state,
     * and with true it downloads when the internet check passes. A date outside the window does
     * nothing and leaves the screen unchanged.
     */
    private void loadForDate(Date date, boolean loadFromNet) {
        if (updateLRView(date)) {
            stopTimer();

            Bundle bundle = new Bundle();
            bundle.putString(Analytics.Param.of_date, CDateUtils.StringfyISO_8601_DATE_Format(date));
            bundle.putString(Analytics.Param.on_date, CDateUtils.StringfyISO_8601_DATE_Format(CDateUtils.getToday()));
            analytics.logEvent(Analytics.Event.view_rc, bundle);
            updateDateView(date);
            // Matches rows whose dtLDate equals the date's epoch milliseconds exactly, so the
            // stored value must carry the same time of day as the date passed in. The same
            // millisecond value is the download's second argument.
            List<RCModal> rcModalList = Select.from(RCModal.class).where(Condition.prop(NamingHelper.toSQLNameDefault("dtLDate")).eq(date.getTime())).list();

            if (rcModalList.size() == 0 && !loadFromNet) {
                refreshFailed(new Message());
                btnSync.setVisibility( View.VISIBLE );
            } else if (rcModalList.size() == 0) {
                if (super.checkAndShowInternetManditory()) {
                    RCDownloadBL bl = new RCDownloadBL(this);

                    bl.execute(new String[]{CDateUtils.StringfyTOD_SERVER_FORMAT(date), date.getTime() + "", CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(date)});
                } else
                    showError();
            } else {
                btnSync.setVisibility( View.INVISIBLE );
                // If several rows share the date, the first one returned is shown.
                currentModal = rcModalList.get(0);
                setTime(currentModal.iReadTime, false);

                strRCTitle.setVisibility(View.VISIBLE);
                buttonPanel.setVisibility( View.VISIBLE );

                strRCTitle.setText(Html.fromHtml(currentModal.strRCTitle));
                strRCText.setText(Html.fromHtml(currentModal.strRCText));
            }
        }
    }

    private void showError() {
        btnSync.setVisibility( View.VISIBLE );
        strRCTitle.setText("");
        buttonPanel.setVisibility( View.GONE );
        strRCTitle.setVisibility(View.GONE);

        strRCText.setText(getString(R.string.error_rc_download));
    }

    /**
     * Zero resets the display, which also keeps the later division from dividing by zero. While
     * reading, only the elapsed time is shown. When stopped, words per minute are added: 300
     * space-separated words in 120 seconds gives 300/120*60 = 150.
     */
    private void setTime(Integer iReadTime, boolean isReading) {
        if (iReadTime == 0) {
            strTime.setText("00:00:00");
            btnStartStop.setText(getResources().getString(R.string.start_reading));
        } else {
            String timetaken = "";
            String wordcount = "";
            if (!isReading) {
                int charactercount = currentModal.strRCText.split(" ").length;
                wordcount = "\nWords/Min : " + (int) (charactercount / (iReadTime * 1.0) * 60);
                timetaken = "Time Taken : ";
            }
            strTime.setText(String.format("%s %s %s", timetaken, CDateUtils.fncGetLeadingTimeFormat(iReadTime * 1000L), wordcount));
            btnStartStop.setText(getResources().getString(isReading ? R.string.stop_reading : R.string.start_reading));
        }
    }

    /**
     * Returns false, hiding the matching arrow, when the date is before minDate or after today. A
     * date exactly at either bound is accepted but also hides that arrow. For example, with today
     * as the date the right arrow is hidden and true is returned.
     */
    private boolean updateLRView(Date date) {
        if (minDate.getTime() >= date.getTime()) {
            arrowLeft.setVisibility(View.INVISIBLE);
            if (minDate.getTime() > date.getTime()) {
                Log.i("RC", "Before Min Day");
                return false;
            }
        } else
            arrowLeft.setVisibility(View.VISIBLE);

        Date today = CDateUtils.getToday();
        if (today.getTime() <= date.getTime()) {

            arrowRight.setVisibility(View.INVISIBLE);
            if (today.getTime() < date.getTime()) {
                Log.i("RC", "After Max Day");
                return false;
            }
        } else
            arrowRight.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Besides the label and tag, the date is written into the intent so onCreate can restore it.
     */
    private void updateDateView(Date date) {
        dateView.setText(CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(date));
        dateView.setTag(date);
        getIntent().putExtra("previousDate", date);
    }

    static {
        // minDate is computed once, when the class loads, as 60 days before today; it stays the
        // same for the life of the process.
        Calendar ca = Calendar.getInstance();
        ca.setTime(CDateUtils.getToday());
        ca.add(Calendar.DAY_OF_YEAR, -60);
        minDate = ca.getTime();
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Log.d(TAG, "onDataChange:" + dataSnapshot.getKey());

        try {
            long iCount = dataSnapshot.getChildrenCount();

            Log.i(TAG, "Children Count " + iCount);
            if (iCount > 3) {
                int iTotalTime = 0;
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    Log.i(TAG, "Key " + dataSnapshot1.getKey() + " -> Value " + dataSnapshot1.getValue().toString());
                    iTotalTime += Integer.parseInt(dataSnapshot1.getValue().toString());
                }
                showCustomAlert("Average reading time for this passage is " + CDateUtils.fncGetTimeFormat((int) (iTotalTime / iCount)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
