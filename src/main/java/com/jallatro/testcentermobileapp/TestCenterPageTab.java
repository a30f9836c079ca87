/*
 * Activity that lists the test centre page tabs. onCreate wires the list, the back and sync
 * buttons and optional auto-start JSON from the "strAutoData" extra, then runs PageTabDataLoader.
 * The loader fetches tabs from CTestCenterBL in the background, decodes their names and keeps only
 * those whose sync-domain flag is "true". On the UI thread it fills the adapter and may auto-click
 * one tab. The sync button opens CWhatToSync, whose result starts a sync whose success and fail
 * signals call back by method name, and a successful sync reloads the list; objAutoData is shared
 * by onCreate, the background step and onPostExecute.
 */
package com.jallatro.testcentermobileapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.examfunda.apex.R;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.jallatro.testcentermobileapp.BL.CTestCenterBL;
import com.jallatro.testcentermobileapp.DataAccess.PageTabListViewAdaptor;
import com.utils.CProfile;
import com.utils.CStringUtils;
import com.utils.CTimeSync;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import panels.CWhatToSync;

public class TestCenterPageTab extends Activity implements AdapterView.OnItemClickListener {

    private ListView oPageTabListView;
    private PageTabListViewAdaptor oAdapter;
    private String strSyncDomainAvailable;
    private JSONObject objAutoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        CProfile.init();
        setContentView(R.layout.activity_test_center_page_tab);

        // With no app context the screen is not built at all; doOnRestart closes it and relaunches
        // JallatroApp.
        if (JallatroApp.oContext == null) {
            doOnRestart();
        } else {

            oPageTabListView = (ListView) findViewById(R.id.oPageTabListView);
            oPageTabListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            oAdapter = new PageTabListViewAdaptor(this, R.layout.page_tab_layout);

            // The resource holds the name of the JSON key checked on each tab in doInBackground,
            // not a value.
            strSyncDomainAvailable = getString(R.string.strSyncDomainAvailable);

            oPageTabListView.setAdapter(oAdapter);

            Button btnBack = (Button) findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TestCenterPageTab.this.setResult(RESULT_CANCELED);
                    TestCenterPageTab.this.finish();
                }
            });
            Button btnSync = (Button) findViewById(R.id.btnSync);
            btnSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(TestCenterPageTab.this, CWhatToSync.class);
                        // The request code comes from resources, and onActivityResult compares
                        // against the same integer to recognise this result.
                        startActivityForResult(i,
                                TestCenterPageTab.this.getResources().getInteger(R.integer.ActivityResponseCode_REQUEST_CODE_WHAT_TO_SYNC));
                    } catch (Exception e) {
                        Log.e("Sync", "Error syncing data in TC");
                    }
                }
            });
            oPageTabListView.setOnItemClickListener(this);

            try {
                // A missing or malformed extra falls back to an empty object, so later opt calls
                // just see their defaults.
                objAutoData = new JSONObject(getIntent().getStringExtra("strAutoData"));
            } catch (Exception e) {
                objAutoData = new JSONObject();
            }

            // The last argument is the number of auto-start keys, so 0 means the screen was opened
            // without auto data.
            CCommon.TrackEventOnGoogle(getString(R.string.Category_Test_Center), getString(R.string.Action_Course_List), getString(R.string.Label_TC_AutoStart), objAutoData.length());
            new PageTabDataLoader().execute("LoadData");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        doOnRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the check runs again on first launch; with a context
        // set it does nothing.
        doOnRestart();
    }

    /**
     * Shared by onCreate, onRestart and onResume, and does nothing while JallatroApp.oContext is
     * set. Otherwise it re-inits, closes this screen and restarts JallatroApp with "bRestart"
     * true and "iCallingApp" set to TC.
     */
    private void doOnRestart() {
        if (JallatroApp.oContext == null) {
            Log.d(Class.class.getName(), "Memory cleared !! ");
            JallatroApp.init(this);
            finish();
            // The restart flags are written before JallatroApp is launched with CLEAR_TOP.
            CNamePairDB.setBoolToSharedPref(this, "bRestart", true);
            CNamePairDB.setIntToSharedPref(this, "iCallingApp", Consts.ActivityNames.TC.value());
            Intent i = new Intent(getApplicationContext(), JallatroApp.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row view must carry its tab JSONObject as its tag, which is also what the
        // auto-click passes in.
        JSONObject oData = (JSONObject) view.getTag();
        // With no "dtAvailabilityEnd" the check is skipped; an unparseable date gives null and
        // also opens normally, while an end date earlier than CTimeSync.GetTime() shows a toast
        // and stays here.
        String dtAvailabilityEnd = oData.optString("dtAvailabilityEnd", null);
        if (dtAvailabilityEnd != null) {
            Date oEndDate = CStringUtils.ParseTFDateFormat(dtAvailabilityEnd);
            if (oEndDate != null && oEndDate.getTime() < CTimeSync.GetTime().getTime()) {
                Toast.makeText(this, "Content will be put up on this page shortly.", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Intent intent = new Intent(this, TestCenterListing.class);
        // The whole tab JSON goes to the listing screen as a string under "ListingType".
        intent.putExtra("ListingType", oData.toString());
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        System.gc();
        // Results from other screens, such as TestCenterListing started with code 1, only matter
        // here when their result code equals the HOME code, which closes this screen too.
        if (requestCode == getResources().getInteger(R.integer.ActivityResponseCode_REQUEST_CODE_WHAT_TO_SYNC)) {
            try {
                // RESULT_OK starts a sync; any other result from CWhatToSync just reloads the
                // tabs.
                if (resultCode == RESULT_OK) {
                    Boolean bSyncPurchases = data.getBooleanExtra("SyncPurchases", false);
                    Log.d("Sync", "Sync purchases flag is " + bSyncPurchases);
                    // Signals bind by method name, so these strings must match the public
                    // callbacks below.
                    CDataSync.getSyncSuccessSignal().add(this, "OnAllTCAndPurchaseSyncSuccess");
                    CDataSync.getSyncFailSignal().add(this, "OnAllTCAndPurchaseSyncFail");
                    // The "SyncPurchases" extra picks a test centre plus purchase sync over a test
                    // centre only sync.
                    if (bSyncPurchases) {
                        CDataSync.StartSync(JallatroApp.oContext.getString(R.string.SYNC_REASON_USER_REQUEST), CDataSync.EnumSyncComponents.SYNC_TC_AND_PURCHASE.value(), this);
                    } else {
                        CDataSync.StartSync(JallatroApp.oContext.getString(R.string.SYNC_REASON_USER_REQUEST), CDataSync.EnumSyncComponents.SYNC_TESTECENTER.value(), this);
                    }
                } else {
                    new PageTabDataLoader().execute("LoadData");
                }
            } catch (Exception e) {
                Log.e("Sync", "Exception starting the sync " + e.getMessage());
            }
        } else if (resultCode == getResources().getInteger(R.integer.ActivityResponseCode_HOME)) {
            finish();
        }
    }

    public void OnAllTCAndPurchaseSyncSuccess() {
        // Posted to the UI thread because the loader is started from here and its callbacks touch
        // views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new PageTabDataLoader().execute("LoadData");
            }
        });
    }

    public void OnAllTCAndPurchaseSyncFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TestCenterPageTab.this, "Sync Failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A fresh instance is created for every load, since an AsyncTask runs only once.
     */
    class PageTabDataLoader extends AsyncTask<String, Void, ArrayList<JSONObject>> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog = new ProgressDialog(TestCenterPageTab.this);
                dialog.setMessage("Loading Test Centre...");
                dialog.setCancelable(false);
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                // activity window is no longer valid; the dialog is simply not shown
            }
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... params) {
            CProfile.StartProfile("PageTabDataLoader_Background");
            Log.i(PageTabDataLoader.class.getName(), "Getting All Page Tabs");
            // If PopulateTCPageTabData throws, oError stays this freshly made CError.
            CError oError = new CError();
            try {
                CTestCenterBL oTestCenterBL = new CTestCenterBL();
                oError = oTestCenterBL.PopulateTCPageTabData();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.d("PageTabDataLoader", CProfile.GetTime("PageTabDataLoader_Background") + " Time");
            CProfile.StartProfile("PageTabDataLoader_Background");
            // ShowTabID is read and removed here, so a later reload does not auto-open the tab
            // again; the default 0 is used when absent.
            int ShowTabName = objAutoData.optInt("ShowTabID", 0);
            objAutoData.remove("ShowTabID"); // consumed so the tab is only auto-opened once

            ArrayList<JSONObject> oList = new ArrayList<JSONObject>();
            // On Fail an empty list is returned, which makes onPostExecute show the first-sync
            // message.
            if (oError.iReturnValue == CError.Error.Fail.value()) {
                Crashlytics.log("Error in PageTabDataLoader Error while loading page Tabs");
            } else {
                // A result without a "CourseGrp" array yields an empty list.
                JSONArray CourseGrp = ((JSONObject) oError.oReturnData).optJSONArray("CourseGrp");
                if (CourseGrp != null) {
                    Log.i(PageTabDataLoader.class.getName(), "Page Tabs Clear");
                    for (int i = 0; i < CourseGrp.length(); i++) {
                        try {
                            JSONObject CourseGrpJSONObject = CourseGrp.getJSONObject(i);
                            try {
                                // The name is URL-decoded, defaults to "Error-Missing-Title", and
                                // has tags matched by the pattern removed, e.g. "A<br>B" and "A<br
                                // //>B" both become "AB".
                                CourseGrpJSONObject.put("TabName", URLDecoder.decode(CourseGrpJSONObject.optString("TabName", "Error-Missing-Title")).replaceAll("<br(( )*//)*>", ""));
                                CourseGrpJSONObject.put("TopMsg", URLDecoder.decode(CourseGrpJSONObject.optString("TopMsg", "")));
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }

                            // A tab without the sync-domain key throws here, is caught below and
                            // left out; only a case-insensitive "true" keeps it.
                            if (CourseGrpJSONObject.getString(strSyncDomainAvailable).equalsIgnoreCase("true")) {
                                oList.add(CourseGrpJSONObject);
                            }
                            // The position in the shown (filtered) list is the one clicked.
                            if (ShowTabName == CourseGrpJSONObject.optInt("ID") && oList.contains(CourseGrpJSONObject)) {
                                objAutoData.put("AutoClick", oList.size() - 1);
                                objAutoData.put("TabName", CourseGrpJSONObject.optString("TabName"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("PageTabDataLoader", CProfile.GetTime("PageTabDataLoader_Background") + " Time");
            }
            return oList;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> oList) {
            super.onPostExecute(oList);
            CProfile.StartProfile("PageTabDataLoader_Background");

            // An empty list leaves any rows already in the adapter as they were.
            if(oList.size() == 0) {
                Toast.makeText(TestCenterPageTab.this, TestCenterPageTab.this.getResources().getString(R.string.msg_first_sync_confirmation), Toast.LENGTH_SHORT).show();
            } else {
                oAdapter.clear();

                // ArrayAdapter.addAll exists from API 11; older devices add items one at a time.
                if (android.os.Build.VERSION.SDK_INT > 11) {
                    oAdapter.addAll(oList);
                } else {
                    for (JSONObject o : oList) {
                        oAdapter.add(o);
                    }
                }

                // -1 means no tab to open; performItemClick reaches onItemClick with the row's
                // view, so the end-date check still applies.
                int AutoClick = objAutoData.optInt("AutoClick", -1);
                if (AutoClick != -1) {
                    try {
                        oPageTabListView.performItemClick(oAdapter.getView(AutoClick, null, null), AutoClick, oAdapter.getItemId(AutoClick));
                        Toast.makeText(TestCenterPageTab.this, "Starting " + objAutoData.optString("TabName"), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Removed after the attempt so a later reload does not click again.
                    objAutoData.remove("AutoClick");
                }
            }
            // The list scrolls to the top on every load, including one that returned no tabs.
            oPageTabListView.smoothScrollToPosition(0);

            Log.d("PageTabDataLoader", CProfile.GetTime("PageTabDataLoader_Background") + " Time");
            dialog.dismiss();
        }
    }
}
