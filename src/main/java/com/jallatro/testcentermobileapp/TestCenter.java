/*
 * Hosts the Test Centre web UI in a Cordova web view and connects it to native work: data sync,
 * exam download, purchases, attempt sync and percentile fetch. onCreate picks a launch mode from a
 * stored "strDirective", fills TCAppLaunchData, loads app_default.htm and records itself, a
 * progress dialog, a splash view and the web view in static fields that the other methods read.
 * Requests arrive as Messages on the static handler, keyed by string resource IDs, and each branch
 * starts a background task. Each task's signals call named public methods here, which dismiss the
 * shared dialog and report back by loading "javascript:fnc...Response(...)" URLs into the web
 * view. The statics are filled only by onCreate's non-recovery branch, so the handler and the
 * callbacks need that branch to have run first.
 */
package com.jallatro.testcentermobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.examfunda.apex.R;
import com.paulm.jsignal.SignalException;
import com.brinotix.components.CSyncProgress;
import com.brinotix.engine.CPurchaseManager;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.jallatro.sync.DownloadURLtoFile;
import com.jallatro.testcentermobileapp.BL.CExamAttemptSyncBL;
import com.jallatro.testcentermobileapp.BL.CSyncPercentileBL;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.jallatro.testcentermobileapp.Entity.TCAppLaunchData;
import com.jallatro.testfundaapp.BL.CProcessDownload;

import java.io.File;
import java.util.HashMap;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

import panels.CWhatToSync;

/*
    This is main activity for TestCenter . It extends the Cordova activity and loads app_default.htm in cordova webview .
    Cordova is responsible for rendering the webview and html file within a activity .
 */
public class TestCenter extends CordovaActivity {

    /**
     * Created in onCreate and null before it; getHandler returns it, so InitiateExamDownload and
     * the sync callbacks need onCreate to have run.
     */
    private static Handler m_oHandler;
    private static String TAG = "TestCenter";
    /**
     * Set to this activity in onCreate; getProgress uses it to build a dialog, and attempt sync
     * registers it as the signal target.
     */
    private static  Activity m_oContext;
    /**
     * One dialog is shared by every operation; each operation either reuses it or replaces it, and
     * every callback dismisses whichever instance is stored when it runs.
     */
    private static AlertDialog m_oProgress;
    /**
     * onCreate assigns the running activity here, so getInsatance returns that activity from then
     * on.
     */
    private static TestCenter m_oTestCenter;
    private static CordovaWebView m_oWebView;
    private static ImageView m_oSplashScreen;
    /**
     * Built with its listeners in InitiateExamDownload, started in DownloadFile, and cancelled
     * from the download dialog's button.
     */
    private CProcessDownload _oFileDownloader;
    /**
     * Set to an Intent carrying the exam GUID when a download succeeds; cleared to null on
     * download cancel or failure and in most sync callbacks.
     */
    private Intent _oiTestCenter;

    // Getter for the TAG
    public static String getTAG(){
        // The field is reassigned on every call, so the returned tag is always "TestCenter" even
        // if the static was changed elsewhere.
        TAG = "TestCenter";
        return TAG;
    }

    // Getter for the handler
    public Handler getHandler(){
        return m_oHandler;
    }
    //Singleton instance of TestCenter
    public static TestCenter getInsatance() {
        if (m_oTestCenter == null) {
            m_oTestCenter = new TestCenter();
        }
        return m_oTestCenter;
    }

    //Getter Setter for Progress Dialog Box
    public static AlertDialog getProgress() {
        // Builds a dialog lazily with getAppContext() as its context, so setAppContext must have
        // been called first.
        if (m_oProgress == null) {
            m_oProgress = new ProgressDialog(getAppContext());
        }
        return m_oProgress;
    }

    public static  void setProgress(AlertDialog obj) {
        m_oProgress = obj;
    }

    //Getter Setter for the Splash Screen
    public static ImageView getSplashScreen_2(){
        return m_oSplashScreen;
    }
    public static  void setSplashScreen(ImageView obj){
        m_oSplashScreen = obj;
    }

    public static Activity getAppContext() {
        return m_oContext;
    }

    public static void setAppContext(Activity obj) {
        m_oContext = obj;
    }

    public static CordovaWebView getWebView() {
        return m_oWebView;
    }

    public static void setWebView(CordovaWebView obj) {
        m_oWebView = obj;
        if (Build.VERSION.SDK_INT >= 19) {
        }
    }

    // Declaring the Callbacks for the Activities over here

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Routes by request codes read from integer resources: purchase, restore purchase, and the
        // CWhatToSync picker. Each outcome reaches the page as 0 for success and 1 for failure.
        super.onActivityResult(requestCode, resultCode, data);

        // Reading resources through JallatroApp.oContext requires that field to be non-null when a
        // result arrives.
        if(requestCode == JallatroApp.oContext.getResources().getInteger(R.integer.REQ_CODE_PURCHASE)) {
            if(resultCode == RESULT_OK) {
                Log.d(getTAG(), "Purchase on google  server is completed!");
                getWebView().loadUrl("javascript:fncRequestGooglePurchaseResponse(0);");
            }

            else {
                Log.d(getTAG(), "Purchase on google  server is failed!");
                getWebView().loadUrl("javascript:fncRequestGooglePurchaseResponse(1);");
            }
        }

        else if(requestCode == JallatroApp.oContext.getResources().getInteger(R.integer.REQ_CODE_QUERY_PURCHASED)) {
            if(resultCode == RESULT_OK) {
                Log.d(getTAG(), "Restore Purchase on google server is completed!");
                getWebView().loadUrl("javascript:fncRequestPurchaseRestoreResponse(0);");
            }
            else {
                Log.d(getTAG(), "Restore purchase on google  server is failed!");
                getWebView().loadUrl("javascript:fncRequestPurchaseRestoreResponse(1);");
            }
        }

        else if (requestCode == JallatroApp.oContext.getResources().getInteger(R.integer.ActivityResponseCode_REQUEST_CODE_WHAT_TO_SYNC)) {
            try {
                if (resultCode == RESULT_OK) {
                    // The "SyncPurchases" extra set by the picker chooses between syncing the test
                    // centre with purchases or the test centre alone.
                    Boolean bSyncPurchases = data.getBooleanExtra("SyncPurchases", false);
                    Log.d(getTAG(), "Sync purchases flag is " + bSyncPurchases);
                    // The listeners are bound by method name, so CDataSync later calls
                    // OnAllTCAndPurchaseSyncSuccess or OnAllTCAndPurchaseSyncFail on this object.
                    // Those methods post to the handler, which calls
                    // fncSyncAllTCAndPurchaseResponse. The listeners are added again each time
                    // this result arrives.
                    CDataSync.getSyncSuccessSignal().add(this, "OnAllTCAndPurchaseSyncSuccess");
                    CDataSync.getSyncFailSignal().add(this, "OnAllTCAndPurchaseSyncFail");
                    if (bSyncPurchases) {
                        CDataSync.StartSync(JallatroApp.oContext.getString(R.string.SYNC_REASON_USER_REQUEST),CDataSync.EnumSyncComponents.SYNC_TC_AND_PURCHASE.value(),TestCenter.getInsatance());
                    } else {
                        CDataSync.StartSync(JallatroApp.oContext.getString(R.string.SYNC_REASON_USER_REQUEST), CDataSync.EnumSyncComponents.SYNC_TESTECENTER.value(),TestCenter.getInsatance());
                    }
                } else {
                    // The picker returned without RESULT_OK, for example when the user backed out,
                    // so the page is told the sync failed.
                    getWebView().loadUrl("javascript:fncSyncAllTCAndPurchaseResponse(1);");
                }

            } catch (Exception e) {
                // Only logged; the page gets no response call when starting the sync throws.
                Log.e(getTAG(), "Exception starting the sync " + e.getMessage());
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks the JVM to collect garbage each time the activity starts; the VM may ignore the
        // request.
        System.gc();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // If the application state was cleared, this instance finishes and JallatroApp is
        // relaunched with "bRestart" set. The handler, static fields and web view are not set up
        // on this path.
        if(JallatroApp.oContext == null){
            Log.d(Class.class.getName(), "Memory cleared !! ");
            JallatroApp.init(this);

            this.finish();

            // finish() only schedules this activity's destruction, so the code after it still
            // runs; "bRestart" tells the relaunched app that it is recovering.
            CNamePairDB.setBoolToSharedPref(this, "bRestart", true);

            Intent i = new Intent(getApplicationContext(), JallatroApp.class);

            // If JallatroApp is already in the task, CLEAR_TOP removes the activities above it
            // instead of stacking a new copy on top.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(i);
        }

        else {
            // A Handler built with no arguments binds to the Looper of the thread running
            // onCreate, the UI thread, so every branch below can touch views and dialogs. String
            // resource IDs serve as message codes only because they are unique ints.
            m_oHandler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == R.string.key_tag_sync_tc){
                        try {
                            // Opens the sync-options screen for a result; the user's choice comes
                            // back through onActivityResult.
                            Intent i = new Intent(getInsatance(), CWhatToSync.class);
                            startActivityForResult(i, JallatroApp.oContext.getResources().getInteger(R.integer.ActivityResponseCode_REQUEST_CODE_WHAT_TO_SYNC));
                        } catch (Exception e) {
                            Log.e(getTAG(), "Error syncing data in TC");
                        }

                    }
                    else if(msg.what == R.string.key_tag_sync_tc_response){
                        // arg1 is 0 when OnAllTCAndPurchaseSyncSuccess posted the message and 1
                        // when OnAllTCAndPurchaseSyncFail posted it.
                        if(msg.arg1 == 0)
                            getWebView().loadUrl("javascript:fncSyncAllTCAndPurchaseResponse(0);");
                        else
                            getWebView().loadUrl("javascript:fncSyncAllTCAndPurchaseResponse(1);");

                    }
                    else if(msg.what == R.string.key_tag_download_tc_exam){
                        try {
                            // msg.obj must hold the exam variant GUID; a null obj throws here, and
                            // the catch below only logs it.
                            String strExamVarGUID = msg.obj.toString();
                            DownloadExam(strExamVarGUID);
                        }
                        catch(Exception e){
                            Log.e(getTAG(), "Error syncing data in TC");
                        }
                    }
                    else if(msg.what == R.string.key_tag_purchase_tc_coursegroup){
                        try {
                            // The course group ID travels in arg1, not in obj.
                            int iCourseGroupID = msg.arg1;
                            CPurchaseManager.PurchaseTCCourseGroup(iCourseGroupID);
                        }
                        catch(Exception e){
                            Log.e(getTAG(), "Error syncing data in TC");
                        }
                    }
                    else if(msg.what == R.string.key_tag_purchase_tc_Exam){
                        try {
                            // Concatenating with "" turns a null obj into the text "null" instead
                            // of throwing.
                            String strExamVarGUID = ""+msg.obj;
                            CPurchaseManager.PurchaseCoursesForTCExam(strExamVarGUID);
                        }
                        catch(Exception e){
                            Log.e(getTAG(), "Error syncing data in TC");
                        }
                    }
                    else if(msg.what == R.string.key_tag_sync_attempt_data){
                        try{
                            // obj is six fields joined by '_'. For example, "V1_S1_12_3_7_5" gives
                            // GUIDs V1 and S1, exam 12, status 3, group 7 and year 5. Fewer parts,
                            // or a non-number in an integer slot, throws and is only logged. A
                            // GUID that itself contains '_' shifts every later field.
                            String[] strData = msg.obj.toString().split("_");
                            String strExamVarGUID = strData[0];
                            String strExamSchedGUID = strData[1];
                            int intExamID = Integer.parseInt(strData[2]);
                            int intExamStatusID = Integer.parseInt(strData[3]);
                            int intCourseGrpID = Integer.parseInt(strData[4]);
                            int intCourseGrpYear = Integer.parseInt(strData[5]);
                            StartAttemptSync(strExamVarGUID,strExamSchedGUID,intExamID,intExamStatusID,intCourseGrpID,intCourseGrpYear);

                        } catch (Exception e) {
                            Log.e(getTAG(), "Error syncing data in TC");
                        }
                    }
                    else if(msg.what == R.string.key_tag_get_percentile_data){
                        try{
                            // Only the first two '_' parts are used; any further parts are
                            // ignored.
                            String[] strData = msg.obj.toString().split("_");
                            String strExamVarGUID = strData[0];
                            String strExamSchedGUID = strData[1];
                            String Pid = "";
                            // The partner ID is sent only when the bPartner flag is set; otherwise
                            // Pid stays an empty string.
                            if(getResources().getBoolean(R.bool.bPartner)){
                                Pid = ""+getResources().getInteger(R.integer.TEST_PARTNER_ID);
                            }
                            Log.d(getTAG(), strExamVarGUID+"_"+strExamSchedGUID);
                            GetPercentile(strExamVarGUID,strExamSchedGUID,Pid);

                        } catch (Exception e) {
                            Log.e(getTAG(), "Error syncing data in TC");
                        }
                    }
                }
            };

            setAppContext(this);
            m_oTestCenter = this;
            setProgress(new ProgressDialog(this));
            // The dialog cannot be dismissed with the back key or by touching outside it.
            m_oProgress.setCancelable(false);
            setSplashScreen(new ImageView(getApplicationContext()));
            this.getIntent();
            // Another activity stores a directive here. It is cleared right away so that the next
            // plain launch falls through to Test Centre mode.
            String strDirective = CNamePairDB.getStringFromSharedPref(this, "strDirective");
            if(strDirective.length() != 0) {
                CNamePairDB.setStringToSharedPref(this, "strDirective", "");
                if ("LaunchExamPlayer".equals(strDirective)) {
                    // Records which screen launched the player so that the app knows where to
                    // return.
                    CNamePairDB.setIntToSharedPref(this, "iCallingApp", Consts.ActivityNames.SBExamLEssonList.value());
                    String strCourseGrpID = CNamePairDB.getStringFromSharedPref(this, "iCourseGrpID");
                    Log.d("SB", "strCourseGrpID : " + strCourseGrpID);
                    String strExamID = CNamePairDB.getStringFromSharedPref(this, "iExamID");
                    Log.d("SB", "strExamID : " + strExamID);
                    String strExamName = CNamePairDB.getStringFromSharedPref(this, "strExamName");
                    Log.d("SB", "strExamName : " + strExamName);
                    String strExamVarGUID = CNamePairDB.getStringFromSharedPref(this, "strVariantGUID");
                    Log.d("SB", "strVariantGUID : " + strExamVarGUID);
                    String strTotalQuestions = CNamePairDB.getStringFromSharedPref(this, "strTotalQuestions");
                    Log.d("SB", "strTotalQuestions : " + strTotalQuestions);
                    String strTimeLimit = CNamePairDB.getStringFromSharedPref(this, "strTimeLimit");
                    Log.d("SB", "strTimeLimit : " + strTimeLimit);
                    // Unlike the other values, bIsTCMode comes from the launching intent rather
                    // than shared preferences. It is stored as the text "true" or "false".
                    boolean bIsTCMode = this.getIntent().getBooleanExtra("bIsTCMode", false);
                    getProgress().setMessage("Loading Test Player...");
                    // The mode and a fresh map are set before loadUrl. Every map value is a
                    // String, so numeric IDs are turned into text with "" + value.
                    TCAppLaunchData.setAppLaunchMode(Consts.AppMode.SBExamPlayer.value());
                    TCAppLaunchData.setArrAppData(new HashMap<String, String>());
                    TCAppLaunchData.getArrAppData().put("iCourseGrpID", strCourseGrpID);
                    TCAppLaunchData.getArrAppData().put("iExamID", strExamID);
                    TCAppLaunchData.getArrAppData().put("strExamName", strExamName);
                    TCAppLaunchData.getArrAppData().put("strExamVarGUID", strExamVarGUID);
                    TCAppLaunchData.getArrAppData().put("strTotalQuestions", strTotalQuestions);
                    TCAppLaunchData.getArrAppData().put("strTimeLimit", strTimeLimit);
                    TCAppLaunchData.getArrAppData().put("UserGUID", CUser.getUserGUID());
                    TCAppLaunchData.getArrAppData().put("UserID", "" + CUser.getUserID());
                    TCAppLaunchData.getArrAppData().put("DeviceID", "" + CUser.getDeviceID());
                    TCAppLaunchData.getArrAppData().put("bIsTCMode", "" + bIsTCMode);
                    // This branch continues to the shared progress dialog, the splash screen and
                    // setWebView below.
                    super.loadUrl("file:///android_asset/www/app_default.htm");

                } else if ("LaunchReportPlayer".equals(strDirective)) {
                    CNamePairDB.setIntToSharedPref(this, "iCallingApp", Consts.ActivityNames.SBExamLEssonList.value());
                    String strCourseGrpID = CNamePairDB.getStringFromSharedPref(this, "iCourseGrpID");
                    Log.d("SB", "strCourseGrpID : " + strCourseGrpID);
                    String strExamID = CNamePairDB.getStringFromSharedPref(this, "iExamID");
                    Log.d("SB", "strExamID : " + strExamID);
                    String strExamName = CNamePairDB.getStringFromSharedPref(this, "strExamName");
                    Log.d("SB", "strExamName : " + strExamName);
                    String strExamVarGUID = CNamePairDB.getStringFromSharedPref(this, "strVariantGUID");
                    boolean bIsTCMode = this.getIntent().getBooleanExtra("bIsTCMode", false);
                    // The message is set, but this path returns before the dialog is shown.
                    getProgress().setMessage("Loading Report Player...");
                    TCAppLaunchData.setAppLaunchMode(Consts.AppMode.SBReportPlayer.value());
                    TCAppLaunchData.setArrAppData(new HashMap<String, String>());
                    TCAppLaunchData.getArrAppData().put("iCourseGrpID", strCourseGrpID);
                    TCAppLaunchData.getArrAppData().put("iExamID", strExamID);
                    TCAppLaunchData.getArrAppData().put("strExamName", strExamName);
                    TCAppLaunchData.getArrAppData().put("strExamVarGUID", strExamVarGUID);
                    TCAppLaunchData.getArrAppData().put("UserGUID", CUser.getUserGUID());
                    TCAppLaunchData.getArrAppData().put("UserID", "" + CUser.getUserID());
                    TCAppLaunchData.getArrAppData().put("DeviceID", "" + CUser.getDeviceID());
                    TCAppLaunchData.getArrAppData().put("bIsTCMode", "" + bIsTCMode);
                    super.loadUrl("file:///android_asset/www/app_default.htm");
                    setWebView(this.appView);
                    // Returning here skips the progress dialog and the splash overlay below. The
                    // static web view is set just before returning.
                    return;

                } else {
                    // Any other non-empty directive loads the page with an AppMode query parameter
                    // and leaves TCAppLaunchData unchanged.
                    super.loadUrl("file:///android_asset/www/app_default.htm?AppMode=" + Consts.AppMode.SB.value());
                    setWebView(this.appView);
                    return;
                }
            }
            else{


                // The default path when no directive was stored: Test Centre mode, carrying only
                // the user's identifiers.
                CNamePairDB.setIntToSharedPref(this, "iCallingApp", Consts.ActivityNames.TC.value());
                getProgress().setMessage("Loading Test Centre...");
                TCAppLaunchData.setAppLaunchMode(Consts.AppMode.TC.value());
                TCAppLaunchData.setArrAppData(new HashMap<String, String>());
                TCAppLaunchData.getArrAppData().put("UserGUID", CUser.getUserGUID());
                TCAppLaunchData.getArrAppData().put("UserID", "" + CUser.getUserID());
                TCAppLaunchData.getArrAppData().put("DeviceID", "" + CUser.getDeviceID());
                super.loadUrl("file:///android_asset/www/app_default.htm");
            }
            getProgress().show();
            // The splash image is chosen by orientation. If the orientation is neither landscape
            // nor portrait, the view is still added, but with no image.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                getSplashScreen_2().destroyDrawingCache();
                getSplashScreen_2().setScaleType(ImageView.ScaleType.FIT_XY);
                getSplashScreen_2().setBackgroundColor(Color.WHITE);
                getSplashScreen_2().setImageResource(R.drawable.tc_launch_l);

            }
            else if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                getSplashScreen_2().setScaleType(ImageView.ScaleType.FIT_XY);
                getSplashScreen_2().setImageResource(R.drawable.tc_launch_p);
            }
            ViewGroup.LayoutParams oParams = new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // addContentView layers the full-screen ImageView over the Cordova view, and
            // bringToFront keeps it above the web view.
            super.addContentView(getSplashScreen_2(), oParams);
            getSplashScreen_2().bringToFront();
            // This sets the static web view used by all callbacks for this path, and it runs
            // after loadUrl.
            setWebView(this.appView);
        }
    }

    public static void End() {
        // Finishes whatever instance getInsatance holds; after onCreate that is the running
        // activity.
        getInsatance().finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {

        Log.d(Class.class.getName(), " TC on pause is called !!");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // The same recovery as in onCreate, but it also records TC as the calling app.
        // super.onRestart still runs after the relaunch intent is sent.
        if(JallatroApp.oContext == null) {
            Log.d(Class.class.getName(), "Memory cleared !! ");
            JallatroApp.init(this);
            End();
            Intent i = new Intent(getApplicationContext(), JallatroApp.class);
            CNamePairDB.setBoolToSharedPref(this, "bRestart", true);
            CNamePairDB.setIntToSharedPref(this,"iCallingApp", Consts.ActivityNames.TC.value());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        Log.d(Class.class.getName(), " TC on restart is called !!");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Repeats the recovery check on every resume and stores iCallingApp as 2.
        if(JallatroApp.oContext == null) {
            Log.d(Class.class.getName(), "Memory cleared !! ");
            JallatroApp.init(this);
            End();
            Intent i = new Intent(getApplicationContext(), JallatroApp.class);
            CNamePairDB.setBoolToSharedPref(this, "bRestart", true);
            CNamePairDB.setIntToSharedPref(this,"iCallingApp", 2);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        Log.d(Class.class.getName(), " DTP on resume is called !!");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void InitiateExamDownload(String strExamVarGUID){

        // Each call creates a new downloader and binds four callbacks by method name, so their
        // parameter lists must match what the signals pass.
        _oFileDownloader = new CProcessDownload();
        try {
            _oFileDownloader.oSuccessSignal.add(this, "FileDownloaded");
            _oFileDownloader.oCancelSignal.add(this, "FileDownloadCancelled");
            _oFileDownloader.oFailureSignal.add(this, "FileDownloadFailed");
            _oFileDownloader.oProgressSignal.add(this, "FileDownloadProgress");
        } catch (Exception e) {
            Log.e(TestCenter.getTAG(), "Exception in Downloading File ");
        }
        // The download is started through the handler, so DownloadExam and the dialog it builds
        // run on the UI thread.
        Message oMSG = getHandler().obtainMessage(R.string.key_tag_download_tc_exam);
        oMSG.obj = strExamVarGUID;
        getHandler().sendMessage(oMSG);
    }

    public CError DownloadExam(String strVarientGUID){

        CError oError = new CError();
        oError.iReturnValue = CError.Error.Success.value();
        // For GUID "AB12", the destination becomes the local exams directory plus "ab12/" and the
        // file name "ab12.zip". The method returns Success straight away; the real outcome arrives
        // later through the downloader's signals.
        String strSourceDir = CDataSync.getStrRemoteExamsPath() + "6/";
        String strDestDir = CDataSync.getStrLocalExamsDirectory() + strVarientGUID.toLowerCase() + File.separator;
        String strFileName = strVarientGUID.toLowerCase() + ".zip";
        // Passed as text because the downloader's execute takes only String arguments.
        String bCompressed = "true";

        DownloadFile(strSourceDir, strDestDir, strFileName, bCompressed);
        return oError;
    }

    private void DownloadFile(String strSourceDir, String strDestDir, String strFileName, String bCompressed) {
        // The dialog's button clears _oiTestCenter and asks the running download to cancel, with
        // interruption allowed.
        setProgress(CSyncProgress.GetProgressDialog(this, R.string.msg_download_exam, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                _oiTestCenter = null;
                _oFileDownloader.cancel(true);
            }
        }));

        getProgress().setMessage("Downloading Test...");
        getProgress().setCancelable(false);
        getProgress().show();

        String strDownloadType = "" + CProcessDownload.DownloadType.ExamsDownload.value();
        // The argument order is download type, source, destination, file name, compressed flag.
        _oFileDownloader.execute(strDownloadType, strSourceDir, strDestDir, strFileName, bCompressed);
    }

    public void FileDownloadCancelled(DownloadURLtoFile oDownloader, Integer iErrorCode) {
        // A cancelled download reports code 1 to the page and shows a short toast.
        getProgress().dismiss();
        _oiTestCenter = null;
        getWebView().loadUrl("javascript:fncBackgroundExamDownloadResponse(1);");
        Toast oToast = Toast.makeText(getAppContext(), "Download cancelled!", Toast.LENGTH_SHORT);
        oToast.show();
    }

    /**
     * A failed download is reported only through a native alert; the page gets no
     * fncBackgroundExamDownloadResponse call here.
     */
    public void FileDownloadFailed(DownloadURLtoFile oDownloader, Integer iErrorCode) {
        getProgress().dismiss();
        CCommon.ShowOKAlert(R.string.Alert_title_Error, R.string.error_exam_download, null, this);
        _oiTestCenter = null;
    }

    public void FileDownloadProgress(DownloadURLtoFile oDownloader, Integer iProgress) {
        // Passes each progress value the downloader reports on to the shared dialog.
        CSyncProgress.SetProgress(getProgress(), iProgress);
    }

    public void FileDownloaded(DownloadURLtoFile oDownloader, File oFile) {
        getProgress().dismiss();
        if (oFile != null) {
            // Recovers the GUID from the file name: "AB12.zip" becomes "ab12", matching the
            // lowercase naming in DownloadExam. replace removes every ".zip" in the name.
            String strFileName = oFile.getName().toLowerCase().replace(".zip", "");
            _oiTestCenter = new Intent();
            _oiTestCenter.putExtra("strExamVarGUID", strFileName);
            // The GUID is passed to the page as a single-quoted JS string after the success code
            // 0.
            getWebView().loadUrl("javascript:fncBackgroundExamDownloadResponse(0,'"+ strFileName +"');");
        } else
            getWebView().loadUrl("javascript:fncBackgroundExamDownloadResponse('Error occured while downloading exam!');");
    }

    public CError OnAllTCAndPurchaseSyncSuccess(){
        // Called by CDataSync's success signal. Posting through the handler moves the page update
        // onto the UI thread. arg1 0 means success, and arg2 is not read by the handler.
        Message oMSG = getInsatance().getHandler().obtainMessage(R.string.key_tag_sync_tc_response, 0, -1);
        getInsatance().getHandler().sendMessage(oMSG);
        return null;
    }

    public CError OnAllTCAndPurchaseSyncFail(){
        // Same as the success path, but arg1 1 makes the handler report failure to the page.
        Message oMSG = getInsatance().getHandler().obtainMessage(R.string.key_tag_sync_tc_response, 1, -1);
        getInsatance().getHandler().sendMessage(oMSG);
        return null;
    }

    public void StartAttemptSync(String strExamVarGUID, String strExamSchedGUID,int intExamID,int intExamStatusID,int intCourseGrpID,int intCourseGrpYear ) {

        // Each attempt sync gets a new dialog that cannot be cancelled, replacing the shared one.
        setProgress(new ProgressDialog(this));
        getProgress().setMessage(getText(R.string.msg_attempt_sync_init));
        getProgress().setCancelable(false);
        getProgress().show();
        CExamAttemptSyncBL oExamAttemptSyncBL  =  new CExamAttemptSyncBL(getAppContext());
        try {
            // The signal target is the activity stored by setAppContext, so the Attempt* callbacks
            // run on that instance.
            oExamAttemptSyncBL.oSuccessSignal.add(getAppContext(), "AttemptSyncSuccess");
            oExamAttemptSyncBL.oFailureSignal.add(getAppContext(), "AttemptSyncFailed");
            oExamAttemptSyncBL.oCancelSignal.add(getAppContext(), "AttemptSyncCancel");
            String strExamID = "" + intExamID;
            String strExamStatusID = "" + intExamStatusID;
            String strCourseGrpID = "" + intCourseGrpID;
            String strCourseGrpYear = "" + intCourseGrpYear;
            String Pid = "";
            if(getResources().getBoolean(R.bool.bPartner)){
                Pid = ""+getResources().getInteger(R.integer.TEST_PARTNER_ID);
            }

            // Seven String arguments; numeric IDs are turned into text above, and Pid is empty
            // when the app is not a partner build.
            oExamAttemptSyncBL.execute(strExamVarGUID, strExamSchedGUID, strExamID, strExamStatusID, strCourseGrpID, strCourseGrpYear,Pid);

        } catch (SignalException e) {
            e.printStackTrace();
        }
    }

    public void AttemptSyncFailed(CExamAttemptSyncBL oObj, CError oError) {
        Log.d(getTAG(), "attempt sync fail called"+oError.iReturnValue);
        getProgress().dismiss();

        // Three outcomes follow. ExamIncompleteOnServer shows an alert and makes no page call.
        // NoExamAttemptForSync and any other error show an alert whose OK button reports
        // fncAttemptSyncResponse(1,null).
        if (oError.iReturnValue == CError.Error.ExamIncompleteOnServer.value()) {
            CCommon.ShowOKAlert(R.string.alert_title_sync_exam, R.string.error_exam_attempt_sync_conflict, null, this);
        }
        else if (oError.iReturnValue == CError.Error.NoExamAttemptForSync.value()) {
            CCommon.ShowOKAlert(R.string.alert_title_sync_exam, R.string.no_exam_attempt_sync, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getWebView().loadUrl("javascript:fncAttemptSyncResponse(1,null)");
                }
            }, this);

        } else {
            CCommon.ShowOKAlert(R.string.alert_title_sync_exam, R.string.error_exam_attempt_sync, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getWebView().loadUrl("javascript:fncAttemptSyncResponse(1,null)");
                }
            }, this);

        }
        _oiTestCenter = null;
    }

    public void AttemptSyncCancel(CExamAttemptSyncBL oObj, CError oError) {
        Log.d(getTAG(), "attempt sync cancel called");
        getProgress().dismiss();
        Toast oToast = Toast.makeText(getAppContext(), R.string.msg_exam_downsync_cancel, 3000);
        oToast.show();
        _oiTestCenter = null;

        // oReturnData is pasted into the script as raw text, so it must read as a JS value; a null
        // object becomes the literal null.
        getWebView().loadUrl("javascript:fncAttemptSyncResponse(" + oError.iReturnValue + "," + oError.oReturnData+");");
    }

    public void AttemptSyncSuccess(CExamAttemptSyncBL oObj, CError oError) {
        Log.d(getTAG(), "attempt sync success called");
        getProgress().dismiss();
        // Passes the result code and data to the page in the same raw form as the cancel path.
        getWebView().loadUrl("javascript:fncAttemptSyncResponse(" + oError.iReturnValue + "," + oError.oReturnData+");");

    }

    /**
     * The handler passes an empty string as Pid when the app is not a partner build.
     */
    public void GetPercentile(String strExamVarGUID, String strExamSchedGUID,@Nullable String Pid){
        setProgress(new ProgressDialog(this));
        getProgress().setMessage(getText(R.string.msg_exam_percentile_init));
        getProgress().setCancelable(false);
        getProgress().show();

       // Only success and failure signals are bound here; this task has no cancel callback.
       CSyncPercentileBL oSyncPercentileBL = new CSyncPercentileBL(this);
        try {
            oSyncPercentileBL.oSuccessSignal.add(this,"PercentileSuccess");
            oSyncPercentileBL.oFailureSignal.add(this,"PercentileFailed");
            oSyncPercentileBL.execute(strExamVarGUID,strExamSchedGUID,Pid);
        } catch (SignalException e) {
            e.printStackTrace();
        }


    }

    public void PercentileFailed(CSyncPercentileBL oObj, CError oError){
        getProgress().dismiss();

        // NoNetwork goes straight to the page with its own code. Other errors show an alert whose
        // OK button reports fncPercentileResponse(1,null).
        if(oError.iReturnValue == CError.Error.NoNetwork.value()){
            getWebView().loadUrl("javascript:fncPercentileResponse(" + oError.iReturnValue + "," + oError.oReturnData+");");
        }
       else {
            CCommon.ShowOKAlert(R.string.alert_title_sync_percentile, R.string.error_exam_percentile_sync, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getWebView().loadUrl("javascript:fncPercentileResponse(1,null)");
                }
            }, this);

        }
        _oiTestCenter = null;

    }

    public void PercentileSuccess(CSyncPercentileBL oObj, CError oError){
        getProgress().dismiss();
        // The page receives the code and raw data, and a success toast follows.
        getWebView().loadUrl("javascript:fncPercentileResponse(" + oError.iReturnValue + "," + oError.oReturnData+");");
        Toast oToast = Toast.makeText(getAppContext(), R.string.msg_exam_percentile_update_success, 3000);
        oToast.show();
        _oiTestCenter = null;

    }
}
