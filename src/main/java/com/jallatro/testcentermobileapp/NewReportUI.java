/*
 * Shows one exam report in swipeable tabs and fetches percentile data for it on request. onCreate
 * reads the exam ids from intent extras, shows a loading dialog and starts loader 0, a
 * NewReportLoader. onLoadFinished keeps the resulting CReportBLV2 and builds the pager's fragments
 * from it once. OverViewFragment later calls getPercentile, which runs CSyncPercentileBL. Its
 * success handler recomputes the report on a worker thread, then refreshes that fragment on the UI
 * thread. Every percentile call needs the report to be loaded first, because it reads the schedule
 * GUID from it.
 */
package com.jallatro.testcentermobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.examfunda.apex.R;
import com.paulm.jsignal.SignalException;
import com.jallatro.common.CError;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.jallatro.testcentermobileapp.BL.CReportBLV2;
import com.jallatro.testcentermobileapp.BL.CSyncPercentileBL;
import com.jallatro.testcentermobileapp.DataAccess.NewReportLoader;
import com.jallatro.testcentermobileapp.fragment.OverViewFragment;
import com.jallatro.testcentermobileapp.fragment.SectionReportFragment;
import com.jallatro.testcentermobileapp.fragment.StatGraphFragment;

import java.util.ArrayList;

public class NewReportUI extends BaseActivity implements LoaderManager.LoaderCallbacks<CReportBLV2>, OverViewFragment.OverViewFragmentInteraction {

    //region Variables
    CReportBLV2 cReportBL;
    /**
     * Required extra: when it is absent the activity closes at once. It is also sent as the exam
     * id to the percentile sync.
     */
    private String strVarGUID;
    private int iYearID;
    private int iCourseGrpID;
    private boolean bSync;

    /**
     * Passed to the loader and, as the text "true" or "false", to the percentile sync. Together
     * with bGateBTMode it turns off the success snackbar.
     */
    private boolean bGATESYNC ;
    /**
     * Read from the extra named "iSGateBTMode" and handed to OverViewFragment through
     * fncOverViewMessage.
     */
    private boolean bGateBTMode;

    /**
     * ButterKnife.bind in onCreate fills these two fields through NewReportUI$$ViewBinder, which
     * assigns them directly, so they must stay visible to that class.
     */
    @Bind(R.id.viewpager)
    ViewPager viewPager;
    @Bind(R.id.titlestrip)
    TabLayout tabs;
    /**
     * The fragment that last asked for percentiles; it is told to redraw its score after a
     * successful sync.
     */
    private OverViewFragment _overViewFragment;

    //endregion

    //region ActivityBase Callbacks

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content view is set, so this call stays
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The tabs' fragments are not restored from a saved state: they hold the report, which
        // the loader delivers again.
        super.onCreate(null);
        setContentView(R.layout.activity_new_report);
        setTitle("Report");
        ButterKnife.bind(this);
        objAD_Panel_Base.setVisibility(View.GONE);


        // The dialog is closed either by the early exit below or by onLoadFinished.
        super.showCustomDialog("Loading Report...");
        Intent intent = getIntent();
        strVarGUID = intent.getStringExtra("strVarGUID");
        // Without an exam GUID there is nothing to load, so the dialog is closed before the
        // activity finishes.
        if (strVarGUID == null) {
            stopDialog();
            finish();
            return;
        }
        // Missing numeric extras default to 0 and missing flags to false; the loader receives them
        // unchanged.
        iCourseGrpID = intent.getIntExtra("iCourseGrpID", 0);
        iYearID = intent.getIntExtra("iYearID", 0);
        bSync = intent.getBooleanExtra("bSync", false);
        bGATESYNC = intent.getBooleanExtra("bGATESYNC",false);
        bGateBTMode = intent.getBooleanExtra("iSGateBTMode",false);
        String strExamName = intent.getStringExtra("strExamName");
        Bundle args = new Bundle();
        args.putString("strVarGUID", strVarGUID);
        args.putInt("iYearID", iYearID);
        args.putInt("iCourseGrpID", iCourseGrpID);
        args.putBoolean("bGATESYNC",bGATESYNC);
        args.putBoolean("bSync", bSync);
        args.putString("strExamName", strExamName);
        // forceLoad asks the loader to start work now. If loader 0 already exists, initLoader
        // reuses it and its original args.
        getSupportLoaderManager().initLoader(0, args, this).forceLoad();
    }
    //endregion


    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(NewReportUI.class.getName(), "Restart Called");
        // Runs only when JallatroApp.oContext is null. If loader 0 already exists, initLoader
        // reuses it and ignores these args, which also leave out strExamName.
        if (JallatroApp.oContext == null) {
            JallatroApp.oContext = this;
            CDataSync.staticInitFunction(this);
            Bundle args = new Bundle();
            args.putString("strVarGUID", strVarGUID);
            args.putInt("iYearID", iYearID);
            args.putBoolean("bGATESYNC",bGATESYNC);
            args.putInt("iCourseGrpID", iCourseGrpID);
            args.putBoolean("bSync", bSync);
            getSupportLoaderManager().initLoader(0, args, this);
        }
    }

    /**
     * Every loader id gets a NewReportLoader built from the given args bundle.
     */
    @Override
    public Loader<CReportBLV2> onCreateLoader(int id, Bundle args) {
        return new NewReportLoader(this, args);
    }

    /**
     * Runs on the UI thread with the loaded report and stores it for getPercentile and the
     * percentile handlers.
     */
    @Override
    public void onLoadFinished(Loader<CReportBLV2> loader, CReportBLV2 data) {
        cReportBL = data;
        // The adapter is built only on the first delivery. Later deliveries replace cReportBL, but
        // the tabs keep the fragments made from the first report.
        if (!(viewPager.getAdapter() instanceof MyPagerAdapter)) {
            ArrayList<Fragment> arrFragment = new ArrayList<>();
            ArrayList<String> arrTitle = generateTitleList(arrFragment);
            MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
            adapter.arrFragmentList = arrFragment;
            adapter.setTitleArray(arrTitle);
            viewPager.setAdapter(adapter);
            // Called after setAdapter so that each tab takes its title from the adapter's
            // getPageTitle.
            tabs.setupWithViewPager(viewPager);
        }
        stopDialog();
        btnSync.setVisibility(View.GONE);
    }

    /**
     * Fills arrFragmentsOut in step with the returned titles, so index i of one list matches index
     * i of the other. For example, one section gives [Overview, Statistics], and three sections
     * give [Overview, Section Report, Statistics].
     */
    private ArrayList<String> generateTitleList(ArrayList<Fragment> arrFragmentsOut) {
        ArrayList<String> arrTitle = new ArrayList<>();
        arrTitle.add("Overview");
        arrFragmentsOut.add(OverViewFragment.newInstance(cReportBL));
        if (cReportBL.getReportData().arrSections.size() > 1) {
            arrFragmentsOut.add(SectionReportFragment.newInstance(cReportBL));
            arrTitle.add("Section Report");
        }
        arrFragmentsOut.add(StatGraphFragment.newInstance(cReportBL));
        arrTitle.add("Statistics");
        return arrTitle;
    }

    @Override
    public void onLoaderReset(Loader<CReportBLV2> loader) {

    }

    /**
     * Entry point for OverViewFragment. It needs cReportBL to be set already, since it reads
     * strScheduleGUID from it.
     */
    public void getPercentile(OverViewFragment fragment) {
        _overViewFragment = fragment;
        String Pid = "";
        // The partner id stays empty unless the bPartner resource is true; in that case it is the
        // TEST_PARTNER_ID integer written as decimal text.
        if (getResources().getBoolean(R.bool.bPartner)) {
            Pid = "" + getResources().getInteger(R.integer.TEST_PARTNER_ID);
        }
        GetPercentile(strVarGUID, cReportBL.getReportData().strScheduleGUID, Pid);
    }

    private void GetPercentile(String strExamVarGUID, String strExamSchedGUID, @Nullable String Pid) {
        // When this check returns false, no dialog is shown and no sync starts.
        if (super.checkAndShowInternetManditory()) {
            showCustomDialog(getText(R.string.msg_exam_percentile_init).toString());
            CSyncPercentileBL oSyncPercentileBL = new CSyncPercentileBL(this);
            try {
                // Handlers are found by their method names, so PercentileSuccess and
                // PercentileFailed must keep these exact names. If registration throws, execute is
                // never reached.
                oSyncPercentileBL.oSuccessSignal.add(this, "PercentileSuccess");
                oSyncPercentileBL.oFailureSignal.add(this, "PercentileFailed");
                // The arguments are positional: exam GUID, schedule GUID, partner id, then the
                // GATE flag as text.
                oSyncPercentileBL.execute(new String[]{strExamVarGUID, strExamSchedGUID, Pid,""+bGATESYNC});
            } catch (SignalException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * fncUpdatePercentileData and initOverviewTab run on a new thread. Dialog, snackbar and
     * fragment updates are posted back to the UI thread, because views may only be touched there.
     */
    public void PercentileSuccess(CSyncPercentileBL oObj, CError oError) {
        Log.i("Percentile", oError.oReturnData.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                cReportBL.fncUpdatePercentileData();
                cReportBL.initOverviewTab();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopDialog();
                        // In either GATE mode the success is only logged, with no snackbar.
                        if (bGATESYNC || bGateBTMode) {
                            Log.i("GATE","No Message ");
                        } else {
                            showSnackBar(getString(R.string.msg_exam_percentile_update_success));
                        }
                        if(_overViewFragment!= null)
                          _overViewFragment.updateScore();
                    }
                });
            }
        }).start();
    }

    /**
     * Work is posted to the UI thread before the dialog is closed. A NoNetwork failure is only
     * logged; every other failure shows a long snackbar.
     */
    public void PercentileFailed(CSyncPercentileBL oObj, final CError oError) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopDialog();
                if (oError.iReturnValue == CError.Error.NoNetwork.value())
                    Log.i("Percentile", oError.oReturnData.toString());
                else
                    showSnackBarLong(getString(R.string.error_exam_percentile_sync));
            }
        });
    }

    /**
     * Answers a query from OverViewFragment by writing into the same Message. When what equals
     * iSGateBTMode, obj is set to bGateBTMode; all other messages are left unchanged.
     */
    @Override
    public void fncOverViewMessage(Message msg) {

        if (msg.what == iSGateBTMode) {
            msg.obj = bGateBTMode;
        }
    }


    /**
     * The page count comes from the title list, so the title list and fragment list must have the
     * same length.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<String> arrTitle;
        private ArrayList<Fragment> arrFragmentList;

        /**
         * Both lists start empty, which means zero pages until onLoadFinished replaces them.
         */
        MyPagerAdapter(FragmentManager fm) {
            super(fm);
            this.arrTitle = new ArrayList<>();
            this.arrFragmentList = new ArrayList<>();
        }

        public void setTitleArray(ArrayList<String> arrTitle) {
            this.arrTitle = arrTitle;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return arrTitle.get(position);
        }

        @Override
        public Fragment getItem(int pos) {
            // Returns the ready-made instance. FragmentPagerAdapter calls this only when the
            // FragmentManager has no fragment for that position yet.
            return arrFragmentList.get(pos);
        }

        @Override
        public int getCount() {
            return this.arrTitle.size();
        }
    }
}
