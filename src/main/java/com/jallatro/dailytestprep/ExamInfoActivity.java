/*
 * Shows exam information in a single fragment frame. Depending on the bIsCalendar extra, it first
 * requests either the exam calendar or the grouped exam list through ExamInfoBL, and refresh
 * routes each answer by its arg1 request code. Group lists are parsed into mapGroupExamList and
 * calendars into arrExamCalendarList, and the list fragments read these back through getItemList
 * and onFragmentInteraction. Picking an exam requests its data, keeps it in strResult and pushes a
 * web view fragment onto the back stack. A local HttpServer runs on its own thread from creation
 * to destruction and asks sendMessage for files.
 */
package com.jallatro.dailytestprep;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.examfunda.apex.R;
import com.brinotix.BL.WebJSLink;
import com.brinotix.engine.HttpServer;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Controller.ExamInfoBL;
import com.jallatro.dailytestprep.Fragment.ExamCalendarList;
import com.jallatro.dailytestprep.Fragment.ExamInfoGroupExamFragment;
import com.jallatro.dailytestprep.Fragment.ExamInfoWebViewFragment;
import com.jallatro.dailytestprep.Modal.CExamCalendarModal;
import com.jallatro.dailytestprep.Modal.ExamInfoListModal;
import com.jallatro.dailytestprep.Modal.STRINGS;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamInfoActivity extends BaseActivity implements WebJSLink.CActivityCallback, ExamInfoGroupExamFragment.OnListFragmentInteractionListener,
        ExamInfoWebViewFragment.OnWebViewFragmentInteractionListener, ExamCalendarList.CExamFragmentInterAction {
    private static final String TAG = "EXAMINFO";
    private ExamInfoBL objExamInfoBL;
    private Integer lastRequestMethod = ExamInfoBL.METHOD_LIST_EXAM_GROUP;
    private HttpServer httpServer;
    private String strExamInfoJSON;
    private HashMap<String, List<ExamInfoListModal>> mapGroupExamList;
    private ExamInfoWebViewFragment webViewFragment;
    private String strExamName;
    /**
     * Left package-visible because ExamInfoActivity$$ViewBinder assigns it directly.
     */
    @Bind(R.id.objFragmentFrame)
    FrameLayout content;
    private boolean isCreate, bIsCalendar;
    /**
     * Exam data from the last METHOD_GET_EXAM_DATA answer, which fncFileFinder hands to the
     * server.
     */
    private Object strResult;
    private ExamCalendarList examCalendarFragment;
    private ArrayList<CExamCalendarModal> arrExamCalendarList;
    private ExamInfoGroupExamFragment examGroupListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_info);
        setTitle(getIntent().getStringExtra("strTitle"));
        ButterKnife.bind(this);
        objExamInfoBL = new ExamInfoBL(this);
        bIsCalendar = getIntent().getBooleanExtra("bIsCalendar", false);

        // The sync button stays hidden until refreshFailed shows it.
        btnSync.setVisibility(View.GONE);
        objAD_Panel_Base.setVisibility(View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops one fragment while the back stack has entries and closes the activity
                // otherwise. The first list fragment is added without the back stack, so it is
                // never popped here.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();

                } else finish();
            }
        });
        // The server gets this activity as its player and the app assets, and it is started on a
        // worker thread below.
        httpServer = new HttpServer();
        httpServer.setplayer(this);
        httpServer.setManager(getAssets());
        if (bIsCalendar)
            lastRequestMethod = ExamInfoBL.METHOD_GET_EXAM_CALENDAR;
        else
            lastRequestMethod = ExamInfoBL.METHOD_LIST_EXAM_GROUP;

        // The first request is sent before the server thread starts, and the two run
        // independently.
        objExamInfoBL.execute(lastRequestMethod);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    httpServer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A start failure is shown as a snackbar, posted through runOnUiThread because
                    // this runs on the worker thread.
                    final String strError = "Exam details cannot be shown: " + e.getMessage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSnackBar(strError);
                        }
                    });
                }
            }
        }).start();
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each retry makes a new ExamInfoBL that carries the last picked exam name, which
                // is still null if no exam was picked yet.
                objExamInfoBL = new ExamInfoBL(ExamInfoActivity.this);
                objExamInfoBL.setExamName(strExamName);
                objExamInfoBL.execute(lastRequestMethod);

            }
        });
        super.createEventActivityStart();
    }

    @Override
    public void refresh(Message objMessage) {
        // Failures (arg2 -1) are ignored. arg2 is the load time, 0 for an answer within the same
        // millisecond, and arg1 names the request that produced obj.
        if (objMessage != null && objMessage.arg2 >= 0) {
            super.createEventLoadTime(String.format(STRINGS.strActionDownloadSomething, getToolbarTitle()), objMessage.arg2);
            btnSync.setVisibility(View.GONE);
            if (objMessage.arg1 == ExamInfoBL.METHOD_LIST_EXAM_GROUP) {
                strExamInfoJSON = objMessage.obj.toString();
                loadExamList();
            } else if (objMessage.arg1 == ExamInfoBL.METHOD_GET_EXAM_CALENDAR) {
                strExamInfoJSON = objMessage.obj.toString();
                loadExamCalendar();
            } else if (objMessage.arg1 == ExamInfoBL.METHOD_GET_EXAM_DATA) {
                // strResult is stored before the web view fragment is added, because fncFileFinder
                // returns it for Info.xml lookups. The fragment goes onto the back stack, so going
                // back returns to the list.
                strResult = objMessage.obj;
                webViewFragment = ExamInfoWebViewFragment.newInstance();
                getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.objFragmentFrame, webViewFragment, "WEBVIEW").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

            }
        }
    }

    private void loadExamCalendar() {
        Log.i(TAG, "Result " + strExamInfoJSON);
        boolean bSucessful = false;
        try {
            // The list is reset before parsing, so a failed parse can leave it partly filled while
            // no fragment is added.
            arrExamCalendarList = new ArrayList<>();
            JSONObject objReturnValue = new JSONObject(strExamInfoJSON);
            // A missing iReturnValue reads as -1 and, like any non-zero value, shows nothing.
            // oResponseData is itself URL-encoded JSON whose Table1 array holds one calendar entry
            // per element.
            int iReturnValue = objReturnValue.optInt("iReturnValue", -1);
            if (iReturnValue == 0) {
                String oResponseData = objReturnValue.optString("oResponseData", "");
                if (oResponseData != null && oResponseData.length() > 0) {
                    oResponseData = URLDecoder.decode(oResponseData);
                    JSONObject oJSONObject = new JSONObject(oResponseData);
                    JSONArray objArray = oJSONObject.optJSONArray("Table1");
                    for (int iCounter = 0; iCounter < objArray.length(); iCounter++) {
                        Log.i(TAG, "Target = " + objArray.getJSONObject(iCounter));
                        arrExamCalendarList.add(new CExamCalendarModal(objArray.getJSONObject(iCounter)));
                    }
                    bSucessful = true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (bSucessful) {
            examCalendarFragment = ExamCalendarList.newInstance();
            // Added without the back stack under the tag GROUP, the same tag that the group list
            // uses.
            getSupportFragmentManager().beginTransaction().add(R.id.objFragmentFrame, examCalendarFragment, "GROUP").commit();
        }

    }

    private void loadExamList() {
        if (strExamInfoJSON != null) {

            try {
                // Expects an array of groups, each with strExamGroupName and an arrExams array.
                // Missing exam fields fall back to error, 999 and error.xml.
                JSONArray arrExamInfoJSON = new JSONArray(strExamInfoJSON);
                mapGroupExamList = new LinkedHashMap<>();
                for (int iCounter = 0; iCounter < arrExamInfoJSON.length(); iCounter++) {
                    JSONObject jsonObject = arrExamInfoJSON.getJSONObject(iCounter);
                    ArrayList<ExamInfoListModal> examGroupList = new ArrayList<>();
                    JSONArray arrExams = jsonObject.optJSONArray("arrExams");
                    for (int jCounter = 0; jCounter < arrExams.length(); jCounter++) {
                        JSONObject objExam = arrExams.getJSONObject(jCounter);
                        ExamInfoListModal o = new ExamInfoListModal(objExam.optString("strExamName", "error"),
                                objExam.optInt("iOrderID", 999),
                                objExam.optString("strFileName", "error.xml"));
                        examGroupList.add(o);
                    }
                    // LinkedHashMap keeps the groups in JSON order. A repeated group name replaces
                    // the earlier list but keeps its first position.
                    mapGroupExamList.put(jsonObject.optString("strExamGroupName", "GROUP"),
                            examGroupList);
                }


                examGroupListFragment = ExamInfoGroupExamFragment.newInstance();
                // commitAllowingStateLoss() still adds the list when the answer arrives after the
                // activity state is saved.
                getSupportFragmentManager().beginTransaction().add(R.id.objFragmentFrame, examGroupListFragment, "GROUP").commitAllowingStateLoss();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalStateException ignored) {

            }
        }
    }

    @Override
    public void refreshFailed(@NonNull Message objMessage) {
        // Shows obj as text and reveals the sync button so that lastRequestMethod can be sent
        // again.
        super.showSnackBar(objMessage.obj.toString());
        btnSync.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The server is stopped on a new thread, so onDestroy returns without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                httpServer.stop();
            }
        }).start();
    }

    @Override
    public void sendMessage(Message message) {
        switch (message.what) {
            // file lookup requested by the embedded server
            case 404:
                fncFileFinder(message);
                break;
            // progress dialog update, must run on the UI thread
            case 1003:
                // Calls directly when already on the main thread and otherwise posts the update
                // there.
                if (Thread.currentThread() == Looper.getMainLooper().getThread())
                    super.updateCustomDialog(message.obj.toString(), message.arg1);
                else
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateCustomDialog(message.obj.toString(), message.arg1);
                        }
                    });
                break;
        }
    }

    /**
     * Answers by changing the same Message: for a name ending in Info.xml, obj becomes strResult
     * and arg1 becomes 0. Any other name leaves the message unchanged.
     */
    private void fncFileFinder(Message message) {
        if (message.obj.toString().endsWith("Info.xml")) {
            message.obj = strResult;
            message.arg1 = 0;
        }
    }

    @Override
    public void onListFragmentInteraction(ExamInfoListModal item) {
        // The picked exam's file name becomes strExamName, and lastRequestMethod is switched so
        // that a retry asks for this exam again.
        strExamName = item.getExamFileName();
        objExamInfoBL = new ExamInfoBL(this);
        objExamInfoBL.setExamName(strExamName);
        objExamInfoBL.execute(ExamInfoBL.METHOD_GET_EXAM_DATA);
        lastRequestMethod = ExamInfoBL.METHOD_GET_EXAM_DATA;
    }

    @Override
    public HashMap<String, List<ExamInfoListModal>> getItemList() {
        // Null until a group list answer has been parsed.
        return mapGroupExamList;
    }

    @Override
    public void onBackPressed() {
        // With more than one back stack entry, one entry is popped. Otherwise the default back
        // handling runs.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
            getSupportFragmentManager().popBackStack();
        else
            super.onBackPressed();

    }

    @Override
    public void onWebFragmentInteraction(Message message) {
        // what 1 carries a string resource id in arg1 and a value in arg2 for the progress dialog.
        if (message.what == 1)
            updateCustomDialog(getString(message.arg1), message.arg2);
    }

    @Override
    public void onFragmentInteraction(Message message) {
        // what 1 is a request: the calendar list is written into message.obj for the caller to
        // read after this returns. what 2 picks an exam by the name in obj, the same way
        // onListFragmentInteraction does.
        if (message.what == 1) {
            message.obj = arrExamCalendarList;
        } else if (message.what == 2) {
            strExamName = message.obj.toString();
            objExamInfoBL = new ExamInfoBL(this);
            objExamInfoBL.setExamName(strExamName);
            objExamInfoBL.execute(ExamInfoBL.METHOD_GET_EXAM_DATA);
            lastRequestMethod = ExamInfoBL.METHOD_GET_EXAM_DATA;
        }

    }
}
