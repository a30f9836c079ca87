package com.jallatro.testcentermobileapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.Toast;

import com.binaryfork.spanny.Spanny;
import com.crashlytics.android.Crashlytics;
import com.examfunda.apex.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.paulm.jsignal.SignalException;
import com.renvovia.JallaTroApp.Analytics;
import com.brinotix.engine.CLessonManager;
import com.brinotix.engine.CPurchaseManager;
import com.brinotix.engine.DownloadLessonExam;
import com.brinotix.engine.data.db.CDBMasterData;
import com.brinotix.panels.CTestPlayerAngular;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.sync.CDBModTimeHelper;
import com.jallatro.sync.CDataSync;
import com.jallatro.sync.CModuleLessonExamParser;
import com.jallatro.sync.DownloadURLtoFile;
import com.jallatro.testcentermobileapp.BL.CExamAttemptSyncBL;
import com.jallatro.testcentermobileapp.BL.CTCJSONParser;
import com.jallatro.testcentermobileapp.BL.CTestCenterBL;
import com.jallatro.testcentermobileapp.DataAccess.CTCViewDataHolder;
import com.jallatro.testcentermobileapp.DataAccess.CTestCenterDB;
import com.jallatro.testcentermobileapp.DataAccess.TestCenterListAdaptor;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.utils.CCommunicationUtils;
import com.utils.CDateUtils;
import com.utils.CStringUtils;
import com.utils.CTimeSync;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestCenterListing extends Activity implements OnClickListener {

    private Spanned Title;
    private View oButtonParentPanel;
    private TextView ErrorListView;
    private ExpandableListView oExamListView;
    private Button btnMyPurchase;
    private Button btnCompleted;
    private Button btnAll;
    private Button buyButton;
    private SearchView btnSearch;
    private TestCenterListAdaptor oAdaptor;
    private CTCViewDataHolder oPreExam;
    private JSONObject oData;
    private ProgressDialog dialog;
    private int iYearID;
    private int CourseGrpID;
    private boolean bPartner;

    private String strLoadFilePath;
    private String strCustomLoadFilePath;
    private DownloadLessonExam _oExamDownloader;

    private static final int INITIAL_DATA_LOAD = 1;
    private static final int SYNC_DATA_LOAD = 2;
    private final int TESTCENTER_REQUEST_CODE = 43;
    private String TAG = TestCenterListing.class.getName();

    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        AndroidThreeTen.init(this);
        setContentView(R.layout.activity_test_center_listing);
        try {
            oData = new JSONObject(getIntent().getStringExtra("ListingType"));
        } catch (JSONException e1) {
            Toast.makeText(this, "System Error Please report to this admin",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Title = Html.fromHtml(oData.optString("TabName"));
        iYearID = oData.optInt("iYearID", 0) + 2007;
        CourseGrpID = oData.optInt("ID", 0);
        strLoadFilePath = iYearID + "/6/mastertestcentredata_" + CourseGrpID
                + ".json";
        bPartner = getResources().getBoolean(R.bool.bPartner);
        if (bPartner) {
            strCustomLoadFilePath = iYearID + "/6/mastertestcentredata_"
                    + CourseGrpID + "_customschedule.json";

        }
        if (Build.VERSION.SDK_INT >= 11) {
            btnSearch = (SearchView) findViewById(R.id.btnSearch);
        }
        ErrorListView = (TextView) findViewById(R.id.ErrorListView);
        oExamListView = (ExpandableListView) findViewById(R.id.oExamListView);
        oAdaptor = new TestCenterListAdaptor(oExamListView);
        oExamListView.setAdapter(oAdaptor);

        btnMyPurchase = (Button) findViewById(R.id.btnMyPurchase);
        btnCompleted = (Button) findViewById(R.id.btnCompleted);
        btnAll = (Button) findViewById(R.id.btnAll);
        oButtonParentPanel = findViewById(R.id.oButtonParentPanel);
        btnMyPurchase.setOnClickListener(this);
        btnCompleted.setOnClickListener(this);
        btnAll.setOnClickListener(this);
        TextView txtLabel = (TextView) findViewById(R.id.txtLabel);
        txtLabel.setText(Title);
        buyButton = (Button) findViewById(R.id.btnBuy);
        buyButton.setText(String.format("Buy %s", Title));

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        ImageButton btnHome = (ImageButton) findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 16) {
                    setResult(getResources().getInteger(R.integer.ActivityResponseCode_HOME),
                            getParentActivityIntent());
                } else {
                    setResult(getResources().getInteger(R.integer.ActivityResponseCode_HOME));
                }
                finish();
            }
        });

        if (Build.VERSION.SDK_INT >= 11) {
            btnSearch.setOnCloseListener(new OnCloseListener() {

                @Override
                public boolean onClose() {
                    oAdaptor.getFilter().filter("");
                    return false;
                }
            });
            btnSearch.setOnQueryTextListener(new OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String strSearchText) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(TestCenterListing.this);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, strSearchText);
                    bundle.putString(Analytics.Param.on_date, CDateUtils.StringfyISO_8601_DATE_Format(CDateUtils.getToday()));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
                    oAdaptor.getFilter().filter(strSearchText);
                    oAdaptor.expandAll();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String strSearchText) {
                    oAdaptor.getFilter().filter(strSearchText);
                    oAdaptor.expandAll();
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(TestCenterListing.this);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, strSearchText);
                    bundle.putString(Analytics.Param.on_date, CDateUtils.StringfyISO_8601_DATE_Format(CDateUtils.getToday()));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
                    return false;
                }
            });
        }

        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CPurchaseManager.PurchaseTCCourseGroup(CourseGrpID, TestCenterListing.this);
            }
        });
        buyButton.setVisibility(View.GONE);
        oAdaptor.setDownloadButtonEvent(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object oHolder = v.getTag(R.string.key_tag_parent);
                if (oHolder instanceof View) {
                    oPreExam = (CTCViewDataHolder) ((View) oHolder).getTag();
                    DownloadExam(oPreExam.getVariantGUID());
                }
            }
        });
        OnClickListener tmpOnClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object oHolder = v.getTag(R.string.key_tag_parent);
                if (oHolder instanceof View) {
                    oPreExam = (CTCViewDataHolder) ((View) oHolder).getTag();
                    playExam(((Button) v).getText().toString()
                            .toLowerCase()
                            .contains("report"));
                }
            }

        };
        oAdaptor.setM_objPlayExam(tmpOnClick);
        oAdaptor.setM_objReport(tmpOnClick);
        oAdaptor.setM_ObjSyncScore(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object oHolder = v.getTag(R.string.key_tag_parent);
                if (oHolder instanceof View) {
                    oPreExam = (CTCViewDataHolder) ((View) oHolder).getTag();
                    StartAttemptSync(oPreExam.getVariantGUID(), oPreExam.getExamSchedGUID(),
                            oPreExam.getID(), oPreExam.intStatus(), CourseGrpID, iYearID);
                }
            }
        });

        new TestCenterListingLoader().execute(INITIAL_DATA_LOAD);

        CCommon.TrackEventOnGoogle(getString(R.string.Category_Test_Center),
                getString(R.string.Label_TC_Exam_List), Title.toString(),
                CourseGrpID);
        if (CourseGrpID == 196) {
            btnAll.setVisibility(View.GONE);
        }
    }

    private void playExam(boolean isReport) {
        Intent i = new Intent(getApplicationContext(), CTestPlayerAngular.class);
        CNamePairDB.setStringToSharedPref(this, "strDirective", isReport ? "LaunchReportPlayer" : "LaunchExamPlayer");
        Log.d("PlayExam", "Launching exam with guid " + oPreExam.getVariantGUID());
        CNamePairDB.setStringToSharedPref(this, "strVariantGUID", oPreExam.getVariantGUID());
        CNamePairDB.setStringToSharedPref(this, "iExamID", oPreExam.getID() + "");
        CNamePairDB.setStringToSharedPref(this, "strTotalQuestions", oPreExam.getTotalExamQuestions() + "");
        CNamePairDB.setStringToSharedPref(this, "strTimeLimit", oPreExam.getDuration() + "");
        CNamePairDB.setStringToSharedPref(this, "strTotalPoints", oPreExam.oData.optString("iTotalPoints"));
        CNamePairDB.setStringToSharedPref(this, "iCourseGrpID", CourseGrpID + "");
        CNamePairDB.setStringToSharedPref(this, "strExamName", oPreExam.getExamName());
        i.putExtra("strDirective", "LaunchExamPlayer");
        Log.d(TAG, "Launching exam with guid " + oPreExam.getVariantGUID());
        i.putExtra("strVariantGUID", oPreExam.getVariantGUID());
        i.putExtra("strGUID", oPreExam.getVariantGUID());
        i.putExtra("strTotalQuestions", oPreExam.getTotalExamQuestions() + "");
        i.putExtra("strTimeLimit", oPreExam.getDuration() + "");
        i.putExtra("strTotalPoints", oPreExam.oData.optString("iTotalPoints"));
        i.putExtra("iCourseGrpID", CourseGrpID + "");
        i.putExtra("strExamName", oPreExam.getExamName());
        i.putExtra("bIsTC", true);
        if (!isReport) {
            startActivityForResult(i, TESTCENTER_REQUEST_CODE);
        }
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, oPreExam.getVariantGUID());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, oPreExam.getExamName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, isReport ? "TestCenter REPORT" : "TestCenter FLT");
        bundle.putBoolean(Analytics.Param.isFree, oPreExam.isFree());
        mFirebaseAnalytics.logEvent(Analytics.Event.view_test, bundle);
        if (isReport) {
            String strType = oPreExam.oData.optString("ExamTypeName", "");
            boolean bSync = false;
            boolean bGATESYNC = false;
            boolean iSGateBTMode = false;
            int iExamTypeID = oPreExam.oData.optInt("iExamTypeID", 0);
            String[] arrFLTType = new String[]{"Full Length Mock",
                    "BankTest", "CMAT", "MAT", "MH-CET"};
            for (String str : arrFLTType) {
                if (strType.contains(str)) {
                    bSync = true;
                    break;
                }
            }
            if (iExamTypeID <= 120 && iExamTypeID >= 97) {
                bGATESYNC = true;
                bSync = true;
            }
            if (iExamTypeID == 120 || iExamTypeID == 104 || iExamTypeID == 112) {
                bGATESYNC = false;
                bSync = true;
                iSGateBTMode = true;
            }
            Intent i1 = new Intent(getApplicationContext(), NewReportUI.class);
            i1.putExtra("iCourseGrpID", CourseGrpID);
            i1.putExtra("iYearID", iYearID);
            i1.putExtra("strVarGUID", oPreExam.getVariantGUID());
            i1.putExtra("strExamName", oPreExam.getExamName());
            i1.putExtra("bSync", bSync);
            i1.putExtra("bIsTC", true);
            i1.putExtra("bGATESYNC", bGATESYNC);
            i1.putExtra("iSGateBTMode", iSGateBTMode);
            startActivityForResult(i1, TESTCENTER_REQUEST_CODE);
        }
    }

    private void DownloadExam(
            String strVarientGUID) {
        File oLesson = CLessonManager.GetExam(strVarientGUID);
        String oCancelSignal = "ExamDownloadCancelled";
        String oFailureSignal = "ExamDownloadFailed";
        String oProgressSignal = "ExamDownloadProgress";
        if (oLesson.exists()) {
            oCancelSignal = oFailureSignal = "ExamDownloaded";
        }
        _oExamDownloader = new DownloadLessonExam(false);
        _oExamDownloader.SetContext(this);
        try {
            _oExamDownloader.oSuccessSignal.add(this, "ExamDownloaded");
            _oExamDownloader.oCancelSignal.add(this, oCancelSignal);
            _oExamDownloader.oFailureSignal.add(this, oFailureSignal);
            _oExamDownloader.oProgressSignal.add(this, oProgressSignal);
            _oExamDownloader.execute(strVarientGUID, getString(R.string.TYPE_EXAM));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ExamDownload", "Exception in Downloading exam " + strVarientGUID);
        }
    }

    public void ExamDownloadCancelled(DownloadURLtoFile oDownloader,
                                      Integer iErrorCode) {
        CCommon.ShowOKAlert(R.string.Alert_title_Error, R.string.error_exam_download, null, this);
    }

    public void ExamDownloadFailed(DownloadURLtoFile oDownloader,
                                   Integer iErrorCode) {
        CCommon.ShowOKAlert(R.string.Alert_title_Error, R.string.error_exam_download, null, this);
    }

    public void ExamDownloadProgress(DownloadURLtoFile oDownloader,
                                     Integer iProgress) {
    }

    public void ExamDownloaded(DownloadURLtoFile oDownloader, File oFile) {
        oPreExam.setExamDownloaded();
        oAdaptor.notifyDataSetChanged();
    }

    /** A cancelled or failed re-download keeps the exam already on the device. */
    public void ExamDownloaded(DownloadURLtoFile oDownloader, Integer iErrorCode) {
        ExamDownloaded(oDownloader, (File) null);
    }

    private void StartAttemptSync(String strExamVarGUID, String strExamSchedGUID,
                                  int intExamID, int intExamStatusID, int intCourseGrpID, int intCourseGrpYear) {
        if (!CUser.IsUserLoggedIn()) {
            CCommon.ShowOKAlert(R.string.alert_title_sync_exam,
                    R.string.error_login_Sync, null, this);
            return;
        } else {
            initProgressDialog(getText(R.string.msg_attempt_sync_init)
                    .toString());

            CExamAttemptSyncBL oExamAttemptSyncBL = new CExamAttemptSyncBL(this);
            try {
                oExamAttemptSyncBL.oSuccessSignal.add(this,
                        "AttemptSyncSuccess");
                oExamAttemptSyncBL.oFailureSignal.add(this,
                        "AttemptSyncFailed");
                oExamAttemptSyncBL.oCancelSignal.add(this, "AttemptSyncCancel");
                String strExamID = "" + intExamID;
                String strExamStatusID = "" + intExamStatusID;
                String strCourseGrpID = "" + intCourseGrpID;
                String strCourseGrpYear = "" + intCourseGrpYear;
                String Pid = null;
                if (bPartner) {
                    Pid = "" + getResources().getInteger(R.integer.TEST_PARTNER_ID);
                }
                oExamAttemptSyncBL.execute(new String[]{strExamVarGUID,
                        strExamSchedGUID, strExamID, strExamStatusID,
                        strCourseGrpID, strCourseGrpYear, Pid, });
            } catch (SignalException e) {
                e.printStackTrace();
            }
        }
    }

    public void AttemptSyncFailed(CExamAttemptSyncBL oObj, CError oError) {
        Log.d("Sync", "attempt sync fail called" + oError.iReturnValue);
        stopDialog();
        if (oError.iReturnValue == CError.Error.ExamIncompleteOnServer.value()) {
            CCommon.ShowOKAlert(R.string.alert_title_sync_exam,
                    R.string.error_exam_attempt_sync_conflict, null, this);
        } else if (oError.iReturnValue == CError.Error.NoExamAttemptForSync.value()) {
            CCommon.ShowOKAlert(R.string.alert_title_sync_exam,
                    R.string.no_exam_attempt_sync, null, this);
        } else if (oError.iReturnValue != CError.Error.NoNetwork.value()) {
            CCommon.ShowOKAlert(R.string.alert_title_sync_exam,
                    R.string.error_exam_attempt_sync, null, this);
        }
    }

    public void AttemptSyncCancel(CExamAttemptSyncBL oObj, CError oError) {
        Log.d("Sync", "attempt sync cancel called");
        stopDialog();
        Toast oToast = Toast.makeText(this, R.string.msg_exam_downsync_cancel,
                Toast.LENGTH_SHORT);
        oToast.show();
    }

    public void AttemptSyncSuccess(CExamAttemptSyncBL oObj, CError oError) {
        Log.d("Sync", "attempt sync success called");

        stopDialog();
        HashMap<String, JSONObject> objExamJSONMapData = oAdaptor.getJsonListingData();
        if (objExamJSONMapData == null) {
            objExamJSONMapData = new HashMap<String, JSONObject>();
        }
        int iResponseCode = oError.iReturnValue;
        if (iResponseCode == 0) {
            try {
                JSONObject oSyncResultData = new JSONObject(oError.oReturnData
                        .toString());
                int iSyncStatus = oSyncResultData.optInt("iSyncStatus");
                JSONObject oSyncExamListingData = oSyncResultData
                        .optJSONObject("ExamListingData");
                if (oSyncExamListingData != null) {
                    oSyncExamListingData.put("iSyncStatus", iSyncStatus);
                    oSyncExamListingData.put("intStatus", Consts.ExamStatus.Completed.value());
                    objExamJSONMapData.put(oSyncExamListingData.optString("strVariantGUID"), oSyncExamListingData);
                } else {
                    if (objExamJSONMapData.get(oSyncResultData.optString("strVariantGUID")) != null) {
                        objExamJSONMapData.get(
                                oSyncResultData.optString("strVariantGUID")).accumulate(
                                "iSyncStatus", iSyncStatus);
                    }
                }
                JSONArray objDBResult = new JSONArray();
                for (JSONObject objSycnExamJSONData : objExamJSONMapData.values()) {
                    objDBResult.put(objSycnExamJSONData);
                }

                CError oWebError = CTestCenterDB.setWebViewLocalStorageMapFor("gbl_ListingData_MasterTestCentreData_" + CourseGrpID, objDBResult.toString(), this);
                if (oWebError.iReturnValue != CError.Error.Success.value()) {
                    Toast.makeText(this, oWebError.oReturnData.toString(), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new TestCenterListingLoader().execute(SYNC_DATA_LOAD);
    }

    public void onClick(View v) {
        try {
            updateButton(btnMyPurchase, v);
            updateButton(btnCompleted, v);
            updateButton(btnAll, v);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int filterID = 0;
        switch (v.getId()) {
            case R.id.btnMyPurchase:
                filterID = 1;
                break;
            case R.id.btnCompleted:
                filterID = 2;
                break;
            case R.id.btnAll:
                filterID = 0;
                break;
            default:
                break;
        }
        Filter filter = oAdaptor.getFilter();
        oAdaptor.EnableFilter(filterID);
        filter.filter(btnSearch.getQuery());
    }

    private void updateButton(Button btnfnc, View v) {
        if (btnfnc == v) {
            btnfnc.setBackgroundResource(R.drawable.generic_button_pressed);
            btnfnc.setTextColor(getResources().getColor(R.color.generic_btn_bg_color));
            if (btnfnc.getParent().getParent() instanceof HorizontalScrollView) {
                ((HorizontalScrollView) btnfnc.getParent().getParent()).smoothScrollTo(
                        btnfnc.getLeft(), 0);
            }
        } else {
            btnfnc.setBackgroundResource(R.drawable.generic_button_green);
            btnfnc.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void stopDialog() {
        dialog.dismiss();
    }

    private void initProgressDialog(String message) {
        dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void updateLocalWebViewMap(String strExamGUID, ArrayList<String> arrExamVarGuid) {
        String sql = "select "
                + " * "
                + " from "
                + getString(R.string.TABLE_EXAM_ATTEMPTS);
        if (strExamGUID != null) {
            sql = "select "
                    + " * "
                    + " from "
                    + getString(R.string.TABLE_EXAM_ATTEMPTS)
                    + " where "
                    + getString(R.string.COLUMN_EXAM_VARIANT_GUID)
                    + " = "
                    + DatabaseUtils.sqlEscapeString(strExamGUID.toUpperCase());
        } else if (arrExamVarGuid != null) {
            StringBuilder strSqlQuery = new StringBuilder("select "
                    + " * "
                    + " from "
                    + getString(R.string.TABLE_EXAM_ATTEMPTS)
                    + " where "
                    + getString(R.string.COLUMN_EXAM_VARIANT_GUID) + " in (");
            for (int iCounter = 0; iCounter < arrExamVarGuid.size(); iCounter++) {
                strSqlQuery.append(DatabaseUtils.sqlEscapeString(arrExamVarGuid.get(iCounter)));
                if (iCounter != arrExamVarGuid.size() - 1) {
                    strSqlQuery.append(",");
                }
            }
            strSqlQuery.append(");");
            sql = strSqlQuery.toString();
        }
        try {
            JSONArray array = new JSONArray();
            CDBMasterData m_oMasterDataTable = new CDBMasterData(
                    getBaseContext());
            SQLiteDatabase m_oMasterDatabase = m_oMasterDataTable
                    .getReadableDatabase();

            Cursor cursor = null;
            try {
            cursor = m_oMasterDatabase.rawQuery(sql, null);
            if (cursor != null) {
                Log.i("WVMap", " Selected Value Count = " + cursor.getCount());
                while (cursor.moveToNext()) {
                    String exam = URLDecoder.decode(
                            new String(cursor.getBlob(8))).replaceAll(
                            "\u0000", "").trim();
                    Log.i("WVMap", exam);
                    JSONObject jsonObject = new JSONObject(exam);
                    JSONObject tmpjData = new JSONObject();
                    tmpjData.put("strVariantGUID", jsonObject.optString(
                            "strVariantGUID", "").toUpperCase());
                    tmpjData.put("intStatus", cursor.getInt(9));
                    tmpjData.put("dtLaunchDate", cursor.getString(10));
                    tmpjData.put("dtCompletedDate", cursor.getString(11));
                    tmpjData.put("dtLastModified", cursor.getString(12));
                    tmpjData.put("strLastAttemptID", cursor.getString(14));
                    tmpjData.put("strTimeRemaining", "");
                    tmpjData.put("strTotalQuestions", cursor.getInt(16));
                    tmpjData.put("strScore", cursor.getInt(17) + "/"
                            + jsonObject.optString("intTotalMarks"));
                    tmpjData.put("strTotalQuestions", jsonObject
                            .optString("intTotalQuest"));
                    tmpjData.put("strAttemptedQuestions",
                            cursor.getInt(cursor.getColumnIndex("attemptedCount")));
                    array.put(tmpjData);
                }
            }
            oAdaptor.appendListingData(array.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                m_oMasterDatabase.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.gc();
        if (requestCode == TESTCENTER_REQUEST_CODE) {
            if (oPreExam != null) {
                updateLocalWebViewMap(oPreExam.getVariantGUID(), null);
                oPreExam.updateStaus(oAdaptor.getExamListingData(oPreExam.getVariantGUID()));
                oAdaptor.notifyDataSetChanged();
            }

        }
    }

    class TestCenterListingLoader extends
            AsyncTask<Integer, Void, LinkedHashMap<String, ArrayList<JSONObject>>> {
        private int strStats = 0;
        private boolean btnBuyStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            initProgressDialog("Loading Exam List...");
            oButtonParentPanel.setVisibility(View.GONE);
        }

        @Override
        protected LinkedHashMap<String, ArrayList<JSONObject>> doInBackground(Integer... params) {
            strStats = params[0];
            btnBuyStatus = true;
            Log.i(TestCenterListing.class.getName(), "Getting All Exams");

            CError oError;
            File oMasterFile = new File(
                    CDataSync.getStrLocalTestCenterDirectory() + strLoadFilePath);
            CDBModTimeHelper modTimeHelper = new CDBModTimeHelper();
            Date oLastUpdateDate = modTimeHelper.getLastUpdateDate(oMasterFile
                    .toString());
            ArrayList<String> arrExamVarGuid = new ArrayList<String>();
            if (oLastUpdateDate == null) {
                Log.i(TestCenterListing.class.getName(), "Inserting Files .... ");
                String strDBToken = CDataSync.GetDBToken("TestCenterListing.doInBackground");
                CDataSync.OpenRDB(strDBToken);
                CModuleLessonExamParser.SetDB(CDataSync.getMasterDatabase());
                try {
                    String strFileData = com.jallatro.common.CCommon
                            .DecryptAndReadFile(oMasterFile, "4");
                    CTCJSONParser.ParseMasterTC(CourseGrpID,
                            new JSONObject(strFileData), getBaseContext());
                    modTimeHelper.insertOrUpadate(oMasterFile.toString(),
                            getString(R.string.CATEGORY_TESTECENTER_MASTER_MODULE));
                } catch (Exception e) {
                    Crashlytics.log(String.format("TCMasterModule -> %s File IO Error", strLoadFilePath));
                }
                CModuleLessonExamParser.SetDB(null);
                CDataSync.CloseRDB(strDBToken);
            }
            if (bPartner) {
                try {
                    oError = CTestCenterBL
                            .GetTCExamList_optimized(strCustomLoadFilePath);
                } catch (Exception e) {
                    oError = new CError();
                    oError.iReturnValue = CError.Error.Fail.value();
                }
                if (oError.iReturnValue != CError.Error.Success.value()) {
                    oError = CTestCenterBL.GetTCExamList_optimized(strLoadFilePath);
                }
            } else {
                oError = CTestCenterBL.GetTCExamList_optimized(strLoadFilePath);
            }
            LinkedHashMap<String, ArrayList<JSONObject>> oListMap
                    = new LinkedHashMap<String, ArrayList<JSONObject>>();
            LinkedHashMap<Integer, String> oGroupMap = new LinkedHashMap<Integer, String>();
            if (oError.iReturnValue == CError.Error.Success.value()
                    && oError.oReturnData != null) {
                boolean defaultGroup = true;
                JSONObject oGroupExamData = ((JSONObject) oError.oReturnData).optJSONObject("GroupExamData");
                if (oGroupExamData == null) {
                    oGroupExamData = new JSONObject();
                }
                JSONArray oGroupExams = oGroupExamData.optJSONArray("GroupExams");
                if (oGroupExams != null) {
                    defaultGroup = false;
                    for (int iCounter = 0; iCounter < oGroupExams.length(); iCounter++) {
                        try {
                            JSONObject oExamGroupobj = oGroupExams.getJSONObject(iCounter);
                            String name = Uri.decode(oExamGroupobj.optString("Name"));
                            JSONArray oExamIDList = oExamGroupobj.getJSONArray("Exams");
                            for (int jCounter = 0; jCounter < oExamIDList.length(); jCounter++) {
                                oGroupMap.put(oExamIDList.getInt(jCounter), name);
                            }
                            if (!oListMap.containsValue(name)) {
                                oListMap.put(name, new ArrayList<JSONObject>());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    oListMap.put(Title.toString(), new ArrayList<JSONObject>());
                }
                JSONArray oExamList = ((JSONObject) oError.oReturnData)
                        .optJSONArray("exams");
                if (oExamList == null) {
                    return oListMap;
                }
                Date oToday = CTimeSync.GetTime();
                for (int i = 0; i < oExamList.length(); i++) {
                    JSONObject oExam = (JSONObject) oExamList.opt(i);
                    int intID = oExam.optInt("intID");
                    boolean bProctorMode = Boolean.parseBoolean(oExam.optString("bProctorMode", "false").toLowerCase());
                    String strExamName = oExam.optString("strExamName");
                    Log.w(TestCenterListing.class.getName(), " Exam "
                            + intID + " Name " + strExamName + " bProctorMode " +
                            bProctorMode + " bShowBuy " + oExam.optString("bShowBuy"));
                    if (oExam.optString("bPATExam", "false").equalsIgnoreCase("true")) {
                        Log.w(TestCenterListing.class.getName(), "IPat Exam "
                                + intID + " Name " + strExamName);
                        continue;
                    }
                    String strDateAvailableStart = Uri.decode(oExam.optString("dtVisibilityStart"));
                    String strDateAvailableEnd = Uri.decode(oExam.optString("dtVisibilityEnd"));
                    if (bProctorMode) {
                        strDateAvailableStart = Uri.decode(oExam.optString("dtProctorEndDate"));
                    }
                    Date oStartDate = null;
                    if (!CStringUtils.IsBlank(strDateAvailableStart)) {
                        oStartDate = CStringUtils.ParseTFDateFormat(strDateAvailableStart);
                    }
                    Date oEndDate = null;
                    if (!CStringUtils.IsBlank(strDateAvailableEnd)) {
                        oEndDate = CStringUtils.ParseTFDateFormat(strDateAvailableEnd);
                    }

                    if (oStartDate != null && oStartDate.after(oToday)) {
                        Log.w(TestCenterListing.class.getName(),
                                "Hidden Exam Visibility " + intID
                                        + " Name " + strExamName
                                        + " Date " + oStartDate.toLocaleString());
                        continue;
                    } else if (oEndDate != null && oEndDate.before(oToday)) {
                        Log.w(TestCenterListing.class.getName(),
                                "Hidden Exam Visibility End " + intID
                                        + " Name " + strExamName + " Date "
                                        + oEndDate.toLocaleString());
                        continue;
                    }

                    // In course group 196 only free or purchased exams are listed
                    if (CourseGrpID == 196) {
                        boolean bShowBuy = oExam.optBoolean("bFree", false)
                                || oExam.optBoolean("bPurchased", false);
                        if (!bShowBuy) {
                            btnBuyStatus = false;
                            continue;
                        }
                    }
                    if (btnBuyStatus && oExam.optString("bPurchased", "false").equalsIgnoreCase("false")) {
                        btnBuyStatus = false;
                    }
                    String strExamGroup = Title.toString();
                    if (!defaultGroup) {
                        strExamGroup = oGroupMap.get(intID);
                    }
                    if (strExamGroup != null) {
                        if (oListMap.get(strExamGroup) == null) {
                            oListMap.put(strExamGroup, new ArrayList<JSONObject>());
                        }
                        oListMap.get(strExamGroup).add(oExam);
                        arrExamVarGuid.add(oExam.optString("strVariantGUID", ""
                                ).toUpperCase());
                    }
                }
            }
            Set<String> strGROUPKeySet = oListMap.keySet();
            ArrayList<String> arrGROUPKeySet = new ArrayList<String>();
            for (String strKey : strGROUPKeySet) {
                arrGROUPKeySet.add(strKey);
            }
            for (String strKey : arrGROUPKeySet) {
                ArrayList<JSONObject> oList = oListMap.get(strKey);
                if (oList == null || oList.size() == 0) {
                    oListMap.remove(strKey);
                }
            }
            arrGROUPKeySet.clear();
            updateLocalWebViewMap(null, arrExamVarGuid);
            System.gc();
            return oListMap;
        }

        @Override
        protected void onPostExecute(
                LinkedHashMap<String, ArrayList<JSONObject>> oList) {
            super.onPostExecute(oList);
            if (oList.size() == 0) {
                ErrorListView.setVisibility(View.VISIBLE);
                if (CourseGrpID == 196) {
                    Spanny spanny;
                    if (CUser.IsUserLoggedIn()) {
                    	spanny = new Spanny("You currently do not have " +
                                "access to this courseware. To get access ")
								.append("Click here", new URLSpan(TestCenterListing.this.getString(R.string.pricing_gate)))
								.append(". If you have already purchased this course then contact ")
								.append("support@mail.example", new ClickableSpan() {
									@Override
									public void onClick(View view) {
										CCommunicationUtils.SendEmail("", "support@mail.example", "", TestCenterListing.this);
									}
								});
                    } else {
                        spanny = new Spanny("You currently do not have " +
                                "access to this courseware. To get access ")
                                .append("Click here",   new URLSpan(TestCenterListing.this.getString(R.string.pricing_gate)))
                                .append(". If you have already purchased this course then you need to login to access it.");
                    }
                    ErrorListView.setText(spanny);
                    ErrorListView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                oButtonParentPanel.setVisibility(View.GONE);
            } else {
                ErrorListView.setVisibility(View.GONE);
                ErrorListView.setVisibility(View.GONE);
                oButtonParentPanel.setVisibility(View.VISIBLE);
                oAdaptor.addAll(oList);
                oAdaptor.notifyDataSetChanged();
                if (strStats == INITIAL_DATA_LOAD) {
                    oAdaptor.expandFirst();
                    btnMyPurchase.performClick();
                } else if (strStats == SYNC_DATA_LOAD) {
                    Filter filter = oAdaptor.getFilter();
                    if (Build.VERSION.SDK_INT > 11) {
                        filter.filter(btnSearch.getQuery());
                    } else {
                        filter.filter("");
                    }
                }
            }
            stopDialog();
            if (!btnBuyStatus && !bPartner) {
                buyButton.setVisibility(View.VISIBLE);
            } else {
                buyButton.setVisibility(View.GONE);
            }
        }
    }
}
