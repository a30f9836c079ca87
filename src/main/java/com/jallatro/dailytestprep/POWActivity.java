/*
 * Shows one dated item in a WebView page, either a weekly puzzle or a daily question, as chosen by
 * the isPuzzle extra. Arrows, swipes from the page, the date picker and the sync button all lead
 * to loadForDate. It checks the date's bounds and updates the date label, then either reads the
 * cached text file for that date or starts a POWDownloaderBL to fetch it. When the download ends,
 * refresh reloads the same date without downloading again. The parsed item is kept in oPODJson and
 * read, with the current date tag, by the methods the page's script can call through the jslink
 * interface.
 */
package com.jallatro.dailytestprep;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvovia.JallaTroApp.Analytics;
import com.brinotix.panels.CImagePanel;
import com.jallatro.common.CCommon;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Controller.POWDownloaderBL;
import com.jallatro.dailytestprep.Modal.STRINGS;
import com.utils.CDateUtils;
import com.utils.file.CFileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POWActivity extends BaseActivity implements View.OnClickListener {
    private WebView objWebView;
    /**
     * File for the shown date, set by each loadForDate call that passes the bounds check and read
     * by getImageParent.
     */
    private File objCurrentTxtFile;
    /**
     * Item for the current date, with its text fields URL-decoded, served to the page by
     * getPODJSON.
     */
    private JSONObject oPODJson;
    private String strLocalHTMLPath;
    /**
     * Three slots: the app files directory, then the lower-cased date name twice, once for the
     * folder and once for the file name.
     */
    private String strLocalFilePathFormat;
    /**
     * Earliest date that can be loaded: 30 days before today for questions, four years before the
     * near Friday for puzzles.
     */
    private Date minDate;
    /**
     * Step in days for the arrows: 1 for questions, 7 for puzzles, so puzzle navigation moves week
     * by week from the date it starts on.
     */
    private int intOffset;
    private String strDiscussSolutionASPXURL;
    private TextView arrowLeft;
    private TextView arrowRight;
    private TextView dateView;
    private boolean isPuzzle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pow);
        this.setTitle(getIntent().getStringExtra("strTitle"));

        // Defaults to puzzle mode when the extra is absent; each mode-dependent value below is set
        // for questions first and then overwritten for puzzles.
        isPuzzle = getIntent().getBooleanExtra("isPuzzle", true);

        intOffset = 1;
        strLocalFilePathFormat = "%s/jallatro/content/qod/%s/%s.txt"; //basedir,date name,date name.txt
        strLocalHTMLPath = "file:///android_asset/TestPlayerAngular/qod_view.html";
        strDiscussSolutionASPXURL = "http://m.quizsite.example/mobile/qod.aspx";

        Calendar objCalendar = Calendar.getInstance();
        objCalendar.setTime(CDateUtils.getToday());
        objCalendar.add(Calendar.DAY_OF_YEAR, -1 * 30);
        minDate = objCalendar.getTime();

        if (isPuzzle) {
            intOffset = 7;
            strLocalHTMLPath = "file:///android_asset/TestPlayerAngular/puzzle_view.html";
            strLocalFilePathFormat = "%s/jallatro/content/puzzle/%s/%s.txt"; //basedir,date name,date name.txt
            strDiscussSolutionASPXURL = "http://m.quizsite.example/mobile/pow.aspx";

            objCalendar = Calendar.getInstance();
            objCalendar.setTime(CDateUtils.getNearFriday());
            objCalendar.add(Calendar.YEAR, -1 * 4);
            minDate = objCalendar.getTime();
        }

        objWebView = (WebView) findViewById(R.id.objWebView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Page debugging is turned on only for debuggable builds; the call exists from API 19
            // on, hence the version check.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        objWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes the methods annotated with JavascriptInterface to the page's script under the
        // name jslink.
        objWebView.addJavascriptInterface(this, "jslink");

        arrowLeft = (TextView) findViewById(R.id.arrowLeft);
        arrowRight = (TextView) findViewById(R.id.arrowRight);
        dateView = (TextView) findViewById(R.id.dateView);

        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);
        btnSync.setOnClickListener(this);
        // Only questions get the date picker; puzzles move only in weekly steps.
        if (!isPuzzle)
            dateView.setOnClickListener(this);

        // Hidden at first; updateLRView sets both arrows for the actual start date.
        arrowRight.setVisibility(View.INVISIBLE);

        Date objTODDate = null;
        // getExtras returns null when the intent has no extras, and the empty catch then leaves
        // the date null so the default below is used.
        try {
            objTODDate = (Date) getIntent().getExtras().getSerializable("previousDate");
        } catch (NullPointerException e) {
        }
        if (objTODDate == null) {
            if (isPuzzle)
                objTODDate = CDateUtils.getNearFriday();
            else
                objTODDate = CDateUtils.getToday();
        }
        dateView.setTag(objTODDate);
        loadForDate(objTODDate, true, false);
        super.createEventActivityStart();
    }

    @Override
    public void refresh(android.os.Message objMessage) {
        // Load time is logged only when a message is given and its arg1 is 0; arg2 carries the
        // time.
        if ((objMessage != null) && (objMessage.arg1 == 0)){
            String strActionDownload= String.format(STRINGS.strActionDownloadSomething, getToolbarTitle());
            super.createEventLoadTime(strActionDownload, objMessage.arg2);
        }
        // Both flags are false, so if the download left no file the failure view is shown instead
        // of starting another download.
        loadForDate((Date) dateView.getTag(), false, false);
    }

    @Override
    public void refreshFailed(@NonNull android.os.Message objMsg) {
        if (isPuzzle)
            super.showSnackBar(getString(R.string.error_pow_download));
        else
            super.showSnackBar(getString(R.string.error_qod_download));
        // Replaces the page with the bundled no-internet view and shows the sync button, whose
        // click forces a new download.
        objWebView.loadUrl("file:///android_asset/TestPlayerAngular/no_internet_view.html");
        btnSync.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Arrows move by intOffset days. Any other view with this listener, which here is the sync
        // button, forces a download for the shown date.
        if (v == arrowLeft) {
            loadForDate(getDateFromDateView(-1 * intOffset), true, false);
        } else if (v == arrowRight) {
            loadForDate(getDateFromDateView(1 * intOffset), true, false);
        } else if (v == dateView) {
            super.showDatePicker((Date) dateView.getTag(), CDateUtils.getToday().getTime(), minDate.getTime());
        } else {
            loadForDate((Date) dateView.getTag(), false, true);
        }
    }

    /**
     * loadFromNet lets a missing file be downloaded when the network check passes; bForceNet
     * downloads even when the file exists. With both false, a missing file only shows the failure
     * view.
     */
    private void loadForDate(Date objTODDate, boolean loadFromNet, boolean bForceNet) {
        // Returns before any state changes when the date is out of bounds, so the label and tag
        // keep the previous date.
        if (!updateLRView(objTODDate))
            return;
        updateDateView(objTODDate);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(Analytics.Param.of_date, CDateUtils.StringfyISO_8601_DATE_Format(objTODDate));
        params.putString(Analytics.Param.on_date, CDateUtils.StringfyISO_8601_DATE_Format(CDateUtils.getToday()));
        mFirebaseAnalytics.logEvent((isPuzzle ? Analytics.Event.view_poq : Analytics.Event.view_qod), params);

        String currentFileName = CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(objTODDate).toLowerCase();
        // For date name d and files directory F, a question file is
        // F/jallatro/content/qod/d/d.txt.
        objCurrentTxtFile = new File(String.format(strLocalFilePathFormat, getBaseContext().getFilesDir(), currentFileName, currentFileName));
        if (!objCurrentTxtFile.exists() && !loadFromNet && !bForceNet) {
            refreshFailed(new Message());
            btnSync.setVisibility(View.VISIBLE);
            return;
        }
        if (bForceNet) {
            POWDownloaderBL objPOWDownloaderBL = new POWDownloaderBL(this, isPuzzle);
            // Arguments: the server-format date, the lower-cased file name, and the parent folder
            // of objCurrentTxtFile.
            objPOWDownloaderBL.execute(new String[]{CDateUtils.StringfyTOD_SERVER_FORMAT(objTODDate), currentFileName, objCurrentTxtFile.getParentFile().toString()});
            return;
        }
        if (!objCurrentTxtFile.exists()) {
            // Downloads only when checkAndShowInternetManditory returns true; otherwise the
            // failure view and sync button are shown.
            if (super.checkAndShowInternetManditory()) {
                POWDownloaderBL objPOWDownloaderBL = new POWDownloaderBL(this, isPuzzle);
                objPOWDownloaderBL.execute(new String[]{CDateUtils.StringfyTOD_SERVER_FORMAT(objTODDate), currentFileName, objCurrentTxtFile.getParentFile().toString()});
            } else {
                refreshFailed(new Message());
                btnSync.setVisibility(View.VISIBLE);
            }
        } else {
            StringBuffer objTODText = new StringBuffer(1024);
            CFileUtils.ReadFileFromDisk(objCurrentTxtFile, objTODText);
            try {
                // Bad JSON or encoding is reported here. Text that does not parse leaves oPODJson
                // null, so the outer catch shows the failure view, as for anything else thrown.
                try {
                    // Cleared first so a parse that throws cannot leave the previous date's item
                    // for the page.
                    oPODJson = null;
                    oPODJson = new JSONObject(objTODText.toString());
                    if (isPuzzle) {
                        // Each text field is replaced in place by its URL-decoded form;
                        // bShowAnswer is decoded as a string too.
                        oPODJson.put("strPODText", URLDecoder.decode(oPODJson.getString("strPODText"), "UTF-8"));
                        oPODJson.put("bShowAnswer", URLDecoder.decode(oPODJson.getString("bShowAnswer"), "UTF-8"));
                        oPODJson.put("strPODSolution", URLDecoder.decode(oPODJson.getString("strPODSolution"), "UTF-8"));
                    } else {
                        oPODJson.put("strQuestionText", URLDecoder.decode(oPODJson.getString("strQuestionText"), "UTF-8"));
                        oPODJson.put("strSolutionText", URLDecoder.decode(oPODJson.getString("strSolutionText"), "UTF-8"));
                        // Option texts are decoded inside the same JSONObject, so getPODJSON
                        // returns the decoded options.
                        JSONArray arrOptions = oPODJson.getJSONArray("arrOptions");
                        for (int i = 0; i < arrOptions.length(); i++) {
                            JSONObject objOption = arrOptions.getJSONObject(i);
                            objOption.put("strOptionText", URLDecoder.decode(objOption.getString("strOptionText"), "UTF-8"));
                        }
                    }
                } catch (JSONException e) {
                    CCommon.TrackExceptionOnGoogle(e, false);
                } catch (UnsupportedEncodingException e) {
                    CCommon.TrackExceptionOnGoogle(e, false);
                }
                // optInt accepts the decoded string, so "0" reads as 0; a missing key reads as 1,
                // which never triggers a new download.
                int useMemory = oPODJson.optInt("bShowAnswer", 1);
                long diff = CDateUtils.getToday().getTime() - objTODDate.getTime();
                // Whole days, truncated: a date 10 days back gives 864,000,000 ms / 86,400,000 =
                // 10.
                int diffDays = (int) (diff / (24 * 60 * 60 * 1000));
                // Only on navigation, not after a download, so a file still marked 0 after refresh
                // is shown rather than fetched again.
                if (isPuzzle && loadFromNet && (useMemory == 0 && diffDays >= 7)) {
                    // Cached puzzle lacks the answer, so download it again
                    POWDownloaderBL objPOWDownloaderBL = new POWDownloaderBL(this, isPuzzle);
                    objPOWDownloaderBL.execute(new String[]{CDateUtils.StringfyTOD_SERVER_FORMAT(objTODDate), currentFileName, objCurrentTxtFile.getParentFile().toString()});
                    return;
                } else {
                    // Loaded only after oPODJson is set, so getPODJSON returns this date's item
                    // from then on.
                    objWebView.loadUrl(strLocalHTMLPath);
                }
            } catch (Exception e) {
                refreshFailed(new Message()); //File may be corrupt
                e.printStackTrace();
            }
        }
    }

    private boolean updateLRView(Date objTGDate) {
        // A date equal to minDate hides the left arrow but still loads; an earlier one is refused.
        // The right side mirrors this with today, or the near Friday for puzzles, as the upper
        // bound.
        if (minDate.getTime() >= objTGDate.getTime()) {
            arrowLeft.setVisibility(View.INVISIBLE);
            if (minDate.getTime() > objTGDate.getTime()) {
                Log.i("TOD", "Before Min Day");
                return false; //Don't do anything
            }
        } else
            arrowLeft.setVisibility(View.VISIBLE);

        Date maxDay = CDateUtils.getToday();
        if (isPuzzle) maxDay = CDateUtils.getNearFriday();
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
        // Saved into this activity's intent under the key onCreate reads, so a restart from the
        // same intent opens on this date.
        getIntent().putExtra("previousDate", objTODDate);
    }

    private Date getDateFromDateView(int noOfDaysToAddOrNegative) {
        Date objCurrent = (Date) (dateView.getTag());
        // Zero returns the tag itself, which the script-facing checks use to read the shown date;
        // Calendar.add rolls across month and year ends.
        if (noOfDaysToAddOrNegative != 0) {
            Calendar objCal = Calendar.getInstance();
            objCal.setTime(objCurrent);
            objCal.add(Calendar.DAY_OF_MONTH, noOfDaysToAddOrNegative);
            objCurrent = objCal.getTime();
        }
        return objCurrent;
    }

    @Override
    protected void onDateSelect(Date selectedDate) {
        super.onDateSelect(selectedDate);
        // Picking a date behaves like arrow navigation: download allowed, not forced.
        loadForDate(selectedDate, true, false);
    }

    @JavascriptInterface
    public boolean bShowAnswer() {
        boolean bShowAnswer = true;
        if (isPuzzle) {
            // Puzzle answers are offered only for dates at least 7 whole days back; questions hide
            // the answer only for today's date, compared by exact milliseconds.
            int diffDays = (int) ((CDateUtils.getToday().getTime() - getDateFromDateView(0).getTime()) / (24 * 60 * 60 * 1000));
            if (diffDays < 7)
                bShowAnswer = false;
        } else {
            if (getDateFromDateView(0).getTime() == CDateUtils.getToday().getTime())
                bShowAnswer = false;
        }
        return bShowAnswer;
    }

    @JavascriptInterface
    public boolean bEmailSolution() {
        boolean bEmailSolution = false;
        if (isPuzzle) {
            int diffDays = (int) ((CDateUtils.getToday().getTime() - getDateFromDateView(0).getTime()) / (24 * 60 * 60 * 1000));
            // Offered only for puzzles 0 to 5 days old; always false for questions.
            if (diffDays >= 0 && diffDays <= 5)
                bEmailSolution = true;
        }
        return bEmailSolution;
    }

    @JavascriptInterface()
    public boolean bDiscussAnswer() {
        boolean bDiscussAnswer = true;
        if (isPuzzle) {
            int diffDays = (int) ((CDateUtils.getToday().getTime() - getDateFromDateView(0).getTime()) / (24 * 60 * 60 * 1000));
            // Puzzles allow discussion only on exactly day 6 (518,400,000 / 86,400,000 = 6),
            // questions only on today's date.
            if (diffDays != 6)
                bDiscussAnswer = false;
        } else {
            if (getDateFromDateView(0).getTime() != CDateUtils.getToday().getTime())
                bDiscussAnswer = false;
        }
        return bDiscussAnswer;
    }

    @JavascriptInterface
    public void emailSolution() {
        String strMessage = "Puzzle Solution for date " + dateView.getText();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // EXTRA_EMAIL takes an array of recipients, here one address from a string resource.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.puzzle_email_id)});
        intent.putExtra(Intent.EXTRA_SUBJECT, strMessage);
        startActivity(Intent.createChooser(intent, "Send email..."));
        Log.d("POW", "Show Activity Send Email");
    }

    @JavascriptInterface
    public void discussSolution() {
        // The link depends on the mode set in onCreate.
        CCommon.OpenURL(strDiscussSolutionASPXURL, this);
    }

    @JavascriptInterface
    public String getPODJSON() {
        return oPODJson.toString();
    }

    @JavascriptInterface
    public String getImageParent() {
        // Puzzle images sit beside the text file; question images sit in a subfolder named by the
        // item's strQuestionGUID, with a trailing slash.
        return (isPuzzle ? objCurrentTxtFile.getParent() : objCurrentTxtFile.getParent() + "/" + oPODJson.optString("strQuestionGUID") + "/");
    }

    @JavascriptInterface
    public String GetNativeImagePath(String strPath) {
        Log.d("POW", "Getting image path " + strPath);
        Intent myIntent = new Intent(POWActivity.this, CImagePanel.class);
        myIntent.putExtra("strPath", strPath);
        POWActivity.this.startActivity(myIntent);
        // Opens the image panel for the given path and returns a fixed reply to the script.
        return "Successful";
    }

    @JavascriptInterface
    public void swipeLeft() {
        // Interface methods run on a WebView background thread, so view work is posted to the UI
        // thread; a left swipe goes forward like the right arrow, and updateLRView refuses dates
        // past the upper bound.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onClick(arrowRight);
            }
        });
    }

    @JavascriptInterface
    public void swipeRight() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onClick(arrowLeft);
            }
        });
    }

    @JavascriptInterface
    public void tryAgain() {
        runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 // Retry from the page: download allowed for the shown date but not forced.
                 loadForDate((Date) dateView.getTag(), true, false);
             }
         });
    }
}
