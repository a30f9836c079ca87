/*
 * Coordinates downloading course content from a remote server and loading it into the shared
 * SQLite master database, as one background task per sync. StartSync checks free space, network
 * and login, SyncAfterLoginCheck builds the task, AnalyzeSyncParameters reads the last stored sync
 * status to decide whether and how fully to sync, and ContinueSync starts doInBackground, which
 * runs the download, parse and purchase steps in order and ends in SyncFinish and
 * CloseSyncProcess. Static fields hold paths, the success, progress and fail signals and the
 * database handle, which OpenRDB and CloseRDB share among callers by counting reader tokens.
 * staticInitFunction and init must run before any sync.
 */
package com.jallatro.sync;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.examfunda.apex.R;
import com.orm.SugarContext;
import com.paulm.jsignal.Signal;
import com.brinotix.components.CSyncProgress;
import com.brinotix.engine.CLessonManager;
import com.brinotix.engine.CPurchaseManager;
import com.brinotix.engine.CSyncCoursesThread;
import com.brinotix.engine.data.db.CDBMasterData;
import com.brinotix.panels.CLoginPanel;
import com.brinotix.brinotix;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.dailytestprep.Controller.WordListBL;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.rankbooster.DataAccess.tblRankBoosterTabsEntity;
import com.jallatro.testcentermobileapp.BL.CExamAttemptSyncBL;
import com.jallatro.testcentermobileapp.BL.CSyncPercentileBL;
import com.jallatro.testcentermobileapp.BL.CTCJSONParser;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.utils.CDateUtils;
import com.utils.CProfile;
import com.utils.CStringUtils;
import com.utils.CThreadUtils;
import com.utils.CTripleDESEncryption;
import com.utils.CURLReader;
import com.utils.file.CFileUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each sync gets a new instance, held in oInstance from SyncAfterLoginCheck until CloseSyncProcess
 * sets it back to null; nearly all other state is static and shared with the public helpers. The
 * AsyncTask type parameters carry nothing: the component mask and the sync context are stored on
 * the instance before execute, and progress goes through publishProgress with no values.
 */
public class CDataSync extends AsyncTask<Void, Void, Void> {

    /**
     * StartSync refuses to begin when free space is at or below this many megabytes: 20 free
     * aborts, 21 proceeds.
     */
    private static final int SYNC_FREE_SPACE_NEEDED_IN_MEG = 20;
    private static final int SYNC_PROCESS_WEIGHT_TESTCENTER = 5;
    /**
     * Brinotix module progress is scaled to 0..SYNC_PROCESS_WEIGHT_BRINOTIX.
     */
    private static final int SYNC_PROCESS_WEIGHT_BRINOTIX = 50;
    /**
     * Partner id as text, read from the TEST_PARTNER_ID integer resource when bPartner is set and
     * empty otherwise; it selects the partner's remote folder and is added to the fraud status
     * payload.
     */
    private static String strPid;
    /**
     * Partner mode, from the bPartner boolean resource. When set, Brinotix and Test Centre zips
     * come from the partner folder, the word list step is off, every Brinotix tab is kept
     * regardless of mobile availability, a custom schedule file may replace a Test Centre master
     * file, and Google purchases are not queried.
     */
    private static boolean bPartner;
    /**
     * Bit flags for the parts of a sync. Callers pass an OR of value() results to StartSync and
     * doInBackground tests each bit with &. For example SYNC_SB_TC is 0b1 | 0b10 = 3, and
     * SYNC_TC_AND_PURCHASE is 0b10 | 0b100 | 0b1000 = 14.
     */
    public enum EnumSyncComponents {

        /**
         * 0xFF sets all eight single-bit flags defined below, so every component test in
         * doInBackground passes.
         */
        SYNC_ALL(0xFF),
        SYNC_BRINOTIX(0b1),
        SYNC_TESTECENTER(0b10),
        SYNC_PURCHASE_GOOGLE(0b100),
        SYNC_PURCHASE_TF(0b1000),
        SYNC_DAILYPREP_QOD(0b10000),
        SYNC_DAILYPREP_TOD(0b100000),
        SYNC_DAILYPREP_POW(0b1000000),
        SYNC_RANKBOOSTER(0b10000000),
        /**
         * The combined masks read value() of constants declared above them, which enum
         * initialisation has already built when these arguments are evaluated; a combination has
         * to stay below the constants it uses.
         */
        SYNC_SB_TC_RB(SYNC_BRINOTIX.value() | SYNC_TESTECENTER.value() | SYNC_RANKBOOSTER.value()),
        SYNC_SB_TC(SYNC_BRINOTIX.value() | SYNC_TESTECENTER.value()),
        SYNC_PURCHASE(SYNC_PURCHASE_GOOGLE.value() | SYNC_PURCHASE_TF.value()),
        SYNC_TC_AND_PURCHASE(SYNC_TESTECENTER.value() | SYNC_PURCHASE.value()),
        SYNC_SB_AND_PURCHASE(SYNC_BRINOTIX.value() | SYNC_PURCHASE.value()),
        SYNC_DAILYPREP_ALL(SYNC_DAILYPREP_QOD.value() | SYNC_DAILYPREP_TOD.value() | SYNC_DAILYPREP_POW.value());

        private int value;

        private EnumSyncComponents(int iValue) {
            this.value = iValue;
        }

        public int value() {
            return value;
        }
    }

    /**
     * Bucket URL and server base URL read from resources in staticInitFunction; the remote paths
     * are built by appending to one of them, so changing either only takes effect after
     * staticInitFunction or the matching getter runs again.
     */
    private static String strS3BucketPath;
    private static String strServerBasePath;

    /**
     * Registers the new task with CThreadUtils.ThreadBegin; the matching ThreadComplete calls are
     * in onCancelled, onPostExecute and CloseSyncProcess.
     */
    public CDataSync() {
        CThreadUtils.ThreadBegin(this);
    }

    //------------------------------------------------------------------------------------------------
    // start initialise data
    //------------------------------------------------------------------------------------------------


    public static void staticInitFunction(Context oContext){
        // Fills the static path, partner and context fields from resources and the app's files
        // directory, so it has to run before init, StartSync or any path-based helper. A null
        // context leaves every field as it was.
        if(oContext!=null){
            strServerBasePath = oContext.getString(R.string.strRemoteServerAddress);
            strS3BucketPath = oContext.getString(R.string.strS3BucketURL);
            bPartner = oContext.getResources().getBoolean(R.bool.bPartner);
            if(bPartner){
                // The integer is turned into text by concatenation, for example 42 becomes "42",
                // and then appears as a folder name in the partner remote paths.
                strPid = oContext.getResources().getInteger(R.integer.TEST_PARTNER_ID)+"";
            } else {
                strPid = "";
            }
            // The files directory is given a trailing separator so the folder names below can be
            // appended directly, giving <filesDir>/SyncData/ and so on.
            String strFileDir = oContext.getFilesDir().getAbsolutePath() + File.separator;
            strSyncDataDirectory = strFileDir + "SyncData/";
            strSyncTempDirectory = strFileDir + "temp/";
            strDebugDirectory = strFileDir + "debug/";
            if(bPartner){
                // Partners read common data and the Brinotix/Test Centre zips from the same
                // organisation folder; DownloadProductXML then prefixes commondata/ for the
                // product file inside it.
                strRemoteCommonDataPath = strS3BucketPath +"/content/mobileapp/courseware/organisationexams/"+strPid+"/";
                strRemoteSBTCDirectory = strS3BucketPath +"/content/mobileapp/courseware/organisationexams/"+strPid+"/";
            } else {
                strRemoteCommonDataPath = strS3BucketPath +"/content/mobileapp/courseware/commondata/";
                strRemoteSBTCDirectory = strS3BucketPath +"/content/mobileapp/courseware/";
            }
            // The Brinotix and Test Centre remote folders are the same for partners and
            // non-partners, both under the bucket URL.
            strRemoteBrinotixDirectory = strS3BucketPath +"/content/mobileapp/courseware/brinotix/";
            strRemoteTestCenterDirectory = strS3BucketPath +"/content/mobileapp/courseware/testcentre/";
            // Lessons, exams and daily prep archives here come from the server base path, while
            // getStrRemoteLessonsPath and getStrRemoteExamsPath rebuild the first two from the
            // bucket path, so the stored value depends on which of them ran last.
            strRemoteLessonsPath = strServerBasePath +"content/mobileapp/lessons/";
            strRemoteExamsPath = strServerBasePath +"content/mobileapp/exams/";
            strRemoteDailyPrepUpdateZipPath = strServerBasePath + "content/mobileapp/";
            // Daily prep archives are stored under jallatro/content/ and unzipped into subfolders
            // there by DownloadDailyPrep.
            strLocalDailyPrepUpdateZipPath = strFileDir + "jallatro/content/";
            strLocalLessonDirectory = strFileDir + "brinotix/Jallatro/Content/lessons/";
            // These four local paths are built from strSyncDataDirectory assigned a few lines
            // above, so they must stay after that assignment.
            strLocalModulesTopicsConceptDir = strSyncDataDirectory+"MTC/";
            strLocalBrinotixDirectory = strSyncDataDirectory+"brinotix/";
            strLocalTestCenterDirectory = strSyncDataDirectory+"testcentre/";
            strLocalExamsDirectory = strSyncDataDirectory+"content/exams/";
            // initialize arrays(just in case)
            _arrReaders = new ArrayList<String>();
            // OpenRDB creates the master database helper with this context, so it has to be set
            // before the first OpenRDB.
            _oApplicationContext = oContext;
        }
    }

    //------------------------------------------------------------------------------------------------
    // end initialise data
    //------------------------------------------------------------------------------------------------


    private static String strSyncDataDirectory;
    public static String getStrServerBasePath() {
        // Re-reads the server address resource on every call through JallatroApp.oContext and
        // overwrites the field, replacing whatever staticInitFunction stored.
        strServerBasePath = JallatroApp.oContext.getString(R.string.strRemoteServerAddress);
        return strServerBasePath;
    }
    public static String getStrSyncDataDirectory() {
        // Each getter here recomputes its path and writes it back into the static field before
        // returning it. Methods of this class read the fields directly, so calling a getter also
        // changes what those methods use; this one builds from Consts.getStrAppsFileDirectoryPath
        // rather than from the context's files directory used by staticInitFunction.
        strSyncDataDirectory = Consts.getStrAppsFileDirectoryPath() + "SyncData/";
        return strSyncDataDirectory;
    }

    private static String strSyncTempDirectory;
    public static String getStrSyncTempDirectory() {
        strSyncTempDirectory = Consts.getStrAppsFileDirectoryPath() + "temp/";
        return strSyncTempDirectory;
    }

    private static String strDebugDirectory;
    public static String getStrDebugDirectory() {
        strDebugDirectory = Consts.getStrAppsFileDirectoryPath() + "debug/";
        return strDebugDirectory;
    }

    private static String strRemoteCommonDataPath;
    public static String getStrRemoteCommonDataPath() {
        // Unlike staticInitFunction, which builds this path from the bucket URL in lower case,
        // this getter builds it from the server base path with capitalised folders;
        // DownloadCourseGroups swaps the server base for the bucket URL for its own request.
        strRemoteCommonDataPath = strServerBasePath + "/Content/mobileapp/Courseware/CommonData/";
        return strRemoteCommonDataPath;
    }

    private static String strRemoteSBTCDirectory;
    public static String getStrRemoteSBTCDirectory() {
        // Same partner switch as staticInitFunction, but built from the server base path with
        // capitalised folder names instead of the bucket URL.
        if(bPartner){
            strRemoteSBTCDirectory = strServerBasePath + "Content/mobileapp/Courseware/OrganisationExams/"+strPid+"/";
        }else {
            strRemoteSBTCDirectory = strServerBasePath + "Content/mobileapp/Courseware/";
        }
        return strRemoteSBTCDirectory;
    }

    private static String strRemoteBrinotixDirectory;
    public static String strRemoteBrinotixDirectory() {
        // Overwrites the bucket-based Brinotix path from staticInitFunction with one on the server
        // base path.
        strRemoteBrinotixDirectory = strServerBasePath + "Content/mobileapp/Courseware/BrinoTix/";
        return strRemoteBrinotixDirectory;
    }

    private static String strRemoteTestCenterDirectory;
    public static String getStrRemoteTestCenterDirectory() {
        strRemoteTestCenterDirectory = strServerBasePath + "Content/mobileapp/Courseware/TestCentre/";
        return strRemoteTestCenterDirectory;
    }

    private static String strRemoteLessonsPath ;
    public static String getStrRemoteLessonsPath() {
        // Built from the bucket URL, whereas staticInitFunction builds this path from the server
        // base path.
        strRemoteLessonsPath =  strS3BucketPath+"/content/mobileapp/lessons/";
        return strRemoteLessonsPath;
    }

    private static String strRemoteExamsPath;
    public static String getStrRemoteExamsPath() {
        strRemoteExamsPath =  strS3BucketPath+"/content/mobileapp/exams/";
        return strRemoteExamsPath;
    }

    private static String strRemoteDailyPrepUpdateZipPath;
    public static String getStrRemoteDailyPrepUpdateZipPath() {
        strRemoteDailyPrepUpdateZipPath = strServerBasePath + "content/mobileapp/";
        return strRemoteDailyPrepUpdateZipPath;
    }

    /**
     * The three daily prep archive names are fixed; each getter reassigns the same literal, so the
     * field value never changes.
     */
    private static String strQODUpdateZipFileName = "QODUpdate.zip";
    public static String getStrQODUpdateZipFileName() {
        strQODUpdateZipFileName = "QODUpdate.zip";
        return strQODUpdateZipFileName;
    }

    private static String strTODUpdateZipFileName = "TODUpdate.zip";
    public static String getStrTODUpdateZipFileName() {
        strTODUpdateZipFileName = "TODUpdate.zip";
        return strTODUpdateZipFileName;
    }

    private static String strPOWUpdateZipFileName = "POWUpdate.zip";
    public static String getStrPOWUpdateZipFileName() {
        strPOWUpdateZipFileName = "POWUpdate.zip";
        return strPOWUpdateZipFileName;
    }

    private static String strLocalDailyPrepUpdateZipPath;
    public static String strLocalDailyPrepUpdateZipPath() {
        strLocalDailyPrepUpdateZipPath = Consts.getStrAppsFileDirectoryPath() + "jallatro/content/";
        return strLocalDailyPrepUpdateZipPath;
    }

    private static String[] arrDailyPrepZipExtractDir = {"qod", "tod", "puzzle"};
    /**
     * Returns the array stored in the field after replacing it with a fresh copy, so a caller that
     * edits the returned array changes the shared field only until the next call.
     */
    public static String[] getArrDailyPrepZipExtractDir() {
        String[] substituteArrDailyPrepZipExtractDir = {"qod", "tod", "puzzle"};
        arrDailyPrepZipExtractDir = substituteArrDailyPrepZipExtractDir;
        return arrDailyPrepZipExtractDir;
    }

    /**
     * Class section used in the timestamp file path by FetchMasterFilesTimestampFile. The module
     * and Test Centre folder paths write "6" as a literal instead of reading this field, so
     * changing the value here alone moves only the timestamp lookup.
     */
    private static String strClassSectionID = "6";
    public static String getStrClassSectionID() {
        strClassSectionID = "6";
        return strClassSectionID;
    }

    /**
     * When the class loads, strSyncDataDirectory is still null, so these initial values start with
     * the text null; staticInitFunction or the getter has to replace them before they are used.
     */
    private static String strLocalBrinotixDirectory = strSyncDataDirectory+"BrinoTix/";
    public static String getStrLocalBrinotixDirectory() {
        strLocalBrinotixDirectory = strSyncDataDirectory+"brinotix/";
        return strLocalBrinotixDirectory;
    }

    private static String strLocalTestCenterDirectory = strSyncDataDirectory+"TestCentre/";
    public static String getStrLocalTestCenterDirectory() {
        strLocalTestCenterDirectory = strSyncDataDirectory+"testcentre/";
        return strLocalTestCenterDirectory;
    }

    /**
     * Neither this path nor the previous-years path below is set by staticInitFunction; only their
     * getters give them a lower-case value built from the current sync data folder.
     */
    private static String strLocalRankBoosterDirectory = strSyncDataDirectory+"RankBooster/";
    public static String getStrLocalRankBoosterDirectory() {
        strLocalRankBoosterDirectory = strSyncDataDirectory+"rankbooster/";
        return strLocalRankBoosterDirectory;
    }

    private static String strLocalPreviousYearDirectory = strLocalRankBoosterDirectory+"PreviousYearsOfficialEntranceTests/";
    public static String getStrLocalPreviousYearDirectory() {
        // Reads strLocalRankBoosterDirectory as it stands, so calling
        // getStrLocalRankBoosterDirectory first is what gives the lower-case rankbooster/ parent.
        strLocalPreviousYearDirectory = strLocalRankBoosterDirectory+"previousyearsofficialentrancetests/";
        return strLocalPreviousYearDirectory;
    }

    private static String strLocalModulesTopicsConceptDir;
    public static String getStrLocalModulesTopicsConceptDir() {
        // staticInitFunction sets this to MTC/ while the getter sets mtc/; FetchAndParseMTC calls
        // the getter, so the lower-case folder is the one it unzips into.
        strLocalModulesTopicsConceptDir = strSyncDataDirectory+"mtc/";
        return strLocalModulesTopicsConceptDir;
    }

    private static String strLocalLessonDirectory;
    public static String getStrLocalLessonDirectory() {
        // LessonExistsOnLocal reads the field directly, so it uses whichever of this value and the
        // staticInitFunction value was stored last.
        strLocalLessonDirectory = Consts.getStrAppsFileDirectoryPath() + "brinotix/Jallatro/Content/lessons/";
        return strLocalLessonDirectory;
    }

    private static String strLocalExamsDirectory = strSyncDataDirectory+"content/exams/";
    public static String getStrLocalExamsDirectory() {
        strLocalExamsDirectory = strSyncDataDirectory+"content/exams/";
        return strLocalExamsDirectory;
    }

    // SIGNALS
    private static Signal oSyncSuccessSignal;
    /**
     * Signals are created by init and lose all listeners in CleanSyncSignals after each sync ends
     * or fails to start, so listeners have to be added again before every StartSync. A setter
     * swaps in a different Signal object, which is then the one dispatched.
     */
    public static Signal getSyncSuccessSignal() {
        return oSyncSuccessSignal;
    }
    public static void setSyncSuccessSignal(Signal oSignal) {
        CDataSync.oSyncSuccessSignal = oSignal;
    }
    /**
     * Progress is dispatched with an Integer percentage and the current message string, matching
     * the types given when init creates this signal.
     */
    private static Signal oSyncProgressSignal;
    public static Signal getSyncProgressSignal() {
        return oSyncProgressSignal;
    }
    public static void setSyncProgressSignal(Signal oSignal) {
        CDataSync.oSyncProgressSignal = oSignal;
    }
    private static Signal oSyncFailSignal;
    public static Signal getSyncFailSignal() {
        return oSyncFailSignal;
    }
    public static void setSyncFailSignal(Signal oSignal) {
        CDataSync.oSyncFailSignal = oSignal;
    }
    /**
     * The running sync task, or null when none is running. SyncFinish logs and does nothing while
     * it is null, and ContinueSync uses it to close a sync that is not needed.
     */
    private static CDataSync oInstance;
    public static CDataSync getInstance() {
        return oInstance;
    }
    public static void setInstance(CDataSync oSync) {
        CDataSync.oInstance = oSync;
    }

    /**
     * Log tag for sync messages; timing output from CProfile goes under tag_profile instead.
     */
    private static String tag = "DataSync";
    private static String tag_profile = "sync_profile";

    public static String getTag() {
        tag = "DataSync";
        return tag;
    }
    // MASTER TABLE
    private static CDBMasterData m_oMasterDataTable ;
    /**
     * Helper that owns the master database file; OpenRDB creates it together with the handle and
     * CloseRDB closes and drops both.
     */
    public static CDBMasterData getMasterDataTable() {
        return m_oMasterDataTable;
    }
    public static void setMasterDataTable(CDBMasterData oMasterData) {
        CDataSync.m_oMasterDataTable = oMasterData;
    }
    // MASTER DATABASE
    private static SQLiteDatabase m_oMasterDatabase;
    /**
     * Assigned by OpenRDB and cleared by CloseRDB; the setters change the shared handle without
     * touching the reader list, so a later CloseRDB still closes whatever handle is stored.
     */
    public static SQLiteDatabase getMasterDatabase() {
        return m_oMasterDatabase;
    }
    public static void setMasterDatabase(SQLiteDatabase oDatabase) {
        CDataSync.m_oMasterDatabase = oDatabase;
    }
    // SYNC HELPER
    private static CDBModTimeHelper m_oModTimeTableHandler ;
    // DB UPGRADE HELPER
    private static int DATABASE_UPGRADE = 1;
    public static int getDATABASE_UPGRADE() {
        return DATABASE_UPGRADE;
    }
    public static void setDATABASE_UPGRADE(int DATABSE_UPGRADE) {
        CDataSync.DATABASE_UPGRADE = DATABSE_UPGRADE;
    }

    private static Context _oApplicationContext;
    /**
     * Stored by staticInitFunction and init; OpenRDB, initData and AnalyzeSyncParameters use it.
     */
    public static Context getApplicationContext() {
        return _oApplicationContext;
    }
    public static void setApplicationContext(Context oContext) {
        CDataSync._oApplicationContext = oContext;
    }

    /**
     * True from SyncAfterLoginCheck until CloseSyncProcess. StartSync throws while it is true, so
     * a second sync cannot start until the first has closed.
     */
    private static Boolean _bSyncInProgress = false;
    public static Boolean getbSyncInProgress() {
        return _bSyncInProgress;
    }
    public static void setbSyncInProgress(Boolean bSyncInProgress) {
        CDataSync._bSyncInProgress = bSyncInProgress;
    }

    /**
     * Filled by ParseTCTabs with keys shaped year_mastertestcentredata_id and consumed and cleared
     * by FetchModifiedTCRBMasterFiles.
     */
    private ArrayList<String> _arrTCMasterToFetch = new ArrayList<String>();
    /**
     * Names to parse for PrepareCourseGroup, each a four-digit year followed by the lower-case
     * master module file name. FetchModifiedBrinotixMasterModuleFiles empties it and then sets it
     * to null.
     */
    private static ArrayList<String>_arrMasterModulesToFetch;
    public static ArrayList<String> getArrMasterModulesToFetch() {
        return _arrMasterModulesToFetch;
    }
    public static void setArrMasterModulesToFetch(ArrayList<String> arrMasterModules) {
        CDataSync._arrMasterModulesToFetch = arrMasterModules;
    }

    /**
     * Progress texts from R.array.sync_messages, loaded once by init; _iSyncMessageStep indexes
     * into it, so the array order has to follow the ProceedSync order in doInBackground.
     */
    private static String[] _arrSyncMessages;
    /**
     * Both counters start at -1 so the first ProceedSync moves them to 0. _iSyncStep drives the
     * percentage, while _iSyncMessageStep also jumps ahead for skipped components.
     */
    private static Integer _iSyncStep = -1;
    private static Integer _iSyncMessageStep = -1;

    /**
     * Reason string given to StartSync; AnalyzeSyncParameters may rewrite it to the first-sync or
     * new-content reason, and ContinueSync, SyncFinish and CloseSyncProcess branch on it.
     */
    private static String m_strSyncPurpose;
    public static String getStrSyncPurpose() {
        return m_strSyncPurpose;
    }
    public static void setStrSyncPurpose(String strSyncPurpose) {
        CDataSync.m_strSyncPurpose = strSyncPurpose;
    }

    /**
     * Set by outside code through either setter; doInBackground resets it to QUERY_INVENTORY_UNSET
     * and polls until it changes or the wait runs out.
     */
    private static int _iQueryInventoryStatus;
    public static int getQueryInventoryStatus() {
        return _iQueryInventoryStatus;
    }
    public static void setQueryInventoryStatus(int iStatus) {
        _iQueryInventoryStatus = iStatus;
    }

    /**
     * Created in SyncAfterLoginCheck on the thread that starts the sync, so CloseSyncProcess can
     * post the finish toast to that thread even when it runs on the background thread.
     */
    private static Handler m_oHandler;
    /**
     * Name of the JSON key that marks a tab as available on mobile; doInBackground replaces this
     * default with the strSyncDomainAvailable string resource before any tab is parsed.
     */
    private static String strSyncDomainAvailable = "bIsAvailableForMobile";
    /**
     * Sum of step weights computed in doInBackground for the requested components; the percentage
     * in DispatchProgress divides by it.
     */
    private int _iTotalSyncSteps ;

    private static float _iTCSyncProgress ;
    private static float _iSBSyncProgress ;
    /**
     * Progress dialog created in onPreExecute, updated in DispatchProgress and dismissed in
     * onPostExecute.
     */
    private AlertDialog m_oProgress;
    private Context _oSyncContext;
    /**
     * Bitmask of EnumSyncComponents values for this run, set by SyncAfterLoginCheck before
     * execute.
     */
    private int _iSyncComponents;
    // DATASYNC DATES
    private GregorianCalendar m_oToday;
    /**
     * Current calendar year from initData; the timestamp readers look at the folders for the year
     * before, this year and the year after.
     */
    private  Integer _nYear;
    /**
     * Login screen intent started by StartSync; it carries the sync reason and component mask as
     * the SyncReason and SyncComponents extras.
     */
    private static Intent _oDelayedLoginIntent;

    /**
     * Server modification time per master file name, filled from the mastertimestamp files and
     * read by ParseSBTabs and ParseTCTabs to decide what to refetch.
     */
    private HashMap<String, String> _oMasterFilesServerTimestampMap ;

    // STATIC DBMANAGER ARRAY
    private static ArrayList<String> _arrReaders;

    /**
     * Set by AnalyzeSyncParameters; ContinueSync reads m_bSyncNecessary only for routine syncs,
     * and IsLatest treats m_bFullSync as a request to refetch everything.
     */
    private Boolean m_bSyncNecessary;
    private Boolean m_bFullSync ;



    //------------------------------------------------------------------------------------------------
    // start DB methods
    //------------------------------------------------------------------------------------------------


    private static String _strSyncDBToken ;
    /**
     * Token this class uses for its own long-lived database hold: init fetches it for the name
     * self, initData opens with it and CloseSyncProcess releases it.
     */
    public static String getStrSyncDBToken() {
        return _strSyncDBToken;
    }
    public static void setStrSyncDBToken(String strSyncDBToken) {
        CDataSync._strSyncDBToken = strSyncDBToken;
    }

    /**
     * Bits added by SetForceFullSyncFlag; any nonzero value makes AnalyzeSyncParameters force a
     * full sync, and CloseSyncProcess resets it to 0 only after a successful sync.
     */
    private static int _iFullUpgradeFlag = 0;

    public static int getFullUpgradeFlag() {
        return _iFullUpgradeFlag;
    }

    public static void setFullUpgradeFlag(int iFullUpgradeFlag) {
        CDataSync._iFullUpgradeFlag = iFullUpgradeFlag;
    }

    /**
     * Counter that numbers new tokens in GetDBToken, so each caller name gets a distinct token.
     */
    private static int _iTokenCount = 0;
    public static int getTokenCount() {
        return _iTokenCount;
    }
    public static void setTokenCount(int iTokenCount) {
        CDataSync._iTokenCount = iTokenCount;
    }

    public static int getSyncStep() {
        return _iSyncStep;
    }

    public static void setSyncStep(int iSyncStep) {
        _iSyncStep = iSyncStep;
    }

    public static int getSyncMessageStep() {
        return _iSyncMessageStep;
    }

    public static void setSyncMessageStep(int iSyncMessageStep) {
        _iSyncMessageStep = iSyncMessageStep;
    }

    private static HashMap<String, String> m_oDBTokenMap;
    public static HashMap<String, String> getDBTokenMap() {

        // Creates the map on first use, so this getter never returns null.
        if (m_oDBTokenMap == null) {
            m_oDBTokenMap = new HashMap<String, String>();
        }

        return m_oDBTokenMap;
    }

    public static void setDBTokenMap(HashMap<String, String> oDBTokenMap) {
        CDataSync.m_oDBTokenMap = oDBTokenMap;
    }

    /**
     * Same effect as setQueryInventoryStatus; either one can end the purchase wait loop in
     * doInBackground.
     */
    public static void SetQueryInventoryStatus(int iStatus) {
        _iQueryInventoryStatus = iStatus;
    }

    //------------------------------------------------------------------------------------------------
    // end DB methods
    //------------------------------------------------------------------------------------------------


    //------------------------------------------------------------------------------------------------
    // start SYNC methods
    //------------------------------------------------------------------------------------------------

    // check if anther sync is running
    public static Boolean IsSyncRunning() {
        Log.d(tag, "IsSyncRunning:>> Sync running is " + _bSyncInProgress);
        return _bSyncInProgress;
    }

    // sets the full up grade flag
    public static void SetForceFullSyncFlag(int iFlag) {
        // ORs the new bits into the flag instead of replacing it, so repeated calls accumulate: 1
        // then 2 leaves 3, and only a successful sync clears it.
        _iFullUpgradeFlag = _iFullUpgradeFlag | iFlag;
    }

    // initialise the sync
    public static void init(Context oContext) {
        // Runs its body only while the message array is null, so a second call keeps the existing
        // signals and their listeners; it repopulates after the static fields have been cleared.
        if(_arrSyncMessages == null) { // static initialisation
            Log.w(tag, "Static data is cleared...repopulating");
            if (getDBTokenMap() == null) {
                m_oDBTokenMap = new HashMap<String, String>();
                Log.d(tag, "first post setting sync progress to false");
                _bSyncInProgress = false;
            } else {
                Log.i(tag, "skipping duplicate datasync post");
            }
            // The messages need a context, and this array doubles as the marker for whether the
            // static data is present.
            _arrSyncMessages = oContext.getResources().getStringArray(R.array.sync_messages);
            _iSyncStep = -1;
            _iSyncMessageStep = -1;
            _iTCSyncProgress = 0;
            _iSBSyncProgress = 0;
            if (_arrReaders == null) {
                _arrReaders = new ArrayList<String>();
            }
            _oApplicationContext = oContext;
            // Fetches the long-lived token under the name self; GetDBToken returns the same token
            // on later calls with that name.
            _strSyncDBToken = GetDBToken("self");
            // Fresh signals replace any earlier ones here, so listeners added before init are
            // lost.
            oSyncSuccessSignal = new Signal();
            oSyncProgressSignal = new Signal(Integer.class, String.class);
            oSyncFailSignal = new Signal();
        } else {
            Log.w(tag, "Static data is existing");
        }
    }

    // fresh entry point for the sync
    public static void StartSync(String strSyncReason, int iSyncComponents, @NonNull final Context oSyncContext) throws Exception {
        // Free space is checked first, then the running flag and the network. A low-space failure
        // sends the fail signal and clears listeners only for routine syncs, while the alert is
        // shown for every reason.
        if (CFileUtils.GetFreeSpaceInMeg(oSyncContext) <= SYNC_FREE_SPACE_NEEDED_IN_MEG) {
            Log.w(tag ,"Aborting the sync cause of low free space");
            if(strSyncReason.equals(JallatroApp.oContext.getString(R.string.SYNC_REASON_ROUTINE))) {
                try {
                    oSyncFailSignal.dispatch();
                } catch (Exception e) {
                    Log.e(tag, "Exception dispatching the fail signal");
                }
                CleanSyncSignals();
            }
            CCommon.ShowOKAlert(R.string.Alert_title_Information, R.string.msg_not_enough_space, null, oSyncContext);
        } else {
            if (oSyncContext == null) {
                throw new Exception("Context can not be null");
            }

            // A second sync while one runs is refused with an exception rather than queued;
            // callers can test IsSyncRunning first.
            if (_bSyncInProgress) {
                throw new Exception("sync is in progress.");
            }

            // Without a network, routine syncs fail quietly through the signal, and any other
            // reason gets a dialog offering retry or later.
            if (!CCommon.isNetworkAvailable(oSyncContext)) {
                if(strSyncReason.equals(JallatroApp.oContext.getString(R.string.SYNC_REASON_ROUTINE))) {
                    try {
                        oSyncFailSignal.dispatch();
                    } catch (Exception e) {
                        Log.e(tag, "Exception dispatching the fail signal");
                    }
                    CleanSyncSignals();
                } else {
                    new AlertDialog.Builder(oSyncContext).setTitle(oSyncContext.getResources().getString(R.string.msg_no_network_conncetion_title)).setMessage(oSyncContext.getResources().getString(R.string.msg_no_network_connection_User_Sync)).setPositiveButton(R.string.btn_label_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry runs the whole StartSync again, so free space, the running
                                // flag and the network are rechecked; an exception from that call
                                // is only logged.
                                StartSync(strSyncReason, iSyncComponents, oSyncContext);
                            } catch (Exception e) {
                                Log.e(tag, "There was an error while starting sync after net is connected");
                            }
                        }
                    }).setNegativeButton(R.string.btn_label_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Choosing later reports failure to listeners and then drops them,
                                // like the routine path.
                                oSyncFailSignal.dispatch();
                            } catch (Exception e) {
                                Log.e(tag, "Exception dispatching the fail signal");
                            }
                            CleanSyncSignals();
                        }
                    }).show();
                }
            } else {
                // Tests the TF purchase bit of the mask: 8 or SYNC_TC_AND_PURCHASE (14) gives
                // true, SYNC_SB_TC (3) gives false.
                Boolean bSyncPurchaseTF = (iSyncComponents & EnumSyncComponents.SYNC_PURCHASE_TF.value()) > 0 ? true : false;
                Log.i(tag, "Sync started!! Reason: " + strSyncReason + " SyncComponents:" + iSyncComponents + " User logged in :" + CUser.IsUserLoggedIn());
                Log.i(tag, "Login requested in Sync:" + bSyncPurchaseTF);
                // Only a user-requested sync that includes the TF purchase bit detours through
                // login when nobody is logged in; every other case syncs straight away.
                if (strSyncReason.equals(JallatroApp.oContext.getString(R.string.SYNC_REASON_USER_REQUEST)) && bSyncPurchaseTF && !CUser.IsUserLoggedIn()) {
                    Log.i(tag, "Showing login screen");
                    // If the sync was started from the login screen itself, opening it again would
                    // repeat the loop, so the sync is dropped with only a log entry and no signal.
                    if (oSyncContext.getClass() == CLoginPanel.class) {
                        Log.e(tag, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! sync-login loop detected !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    } else {
                        // The login screen is given the original reason and mask as extras; this
                        // path does not call SyncAfterLoginCheck.
                        _oDelayedLoginIntent = new Intent(oSyncContext, CLoginPanel.class);
                        _oDelayedLoginIntent.putExtra("SyncReason", strSyncReason);
                        _oDelayedLoginIntent.putExtra("SyncComponents", iSyncComponents);
                        oSyncContext.startActivity(_oDelayedLoginIntent);
                    }
                } else { // sync without login/skip login
                    SyncAfterLoginCheck(strSyncReason, iSyncComponents, oSyncContext);
                }
            }
        }
    }

    /**
     * For callers that give up before a sync gets going: fires the fail signal and drops all
     * listeners, the same cleanup a failed start does in StartSync.
     */
    public static void SyncFailedBeforeBegin() {
        Log.w(tag , "Sync failed before it began");
        try {
            oSyncFailSignal.dispatch();
        } catch(Exception e) {
            Log.e(tag , "error dispatching the sync failed signal");
        }
        CleanSyncSignals();
    }

    private static void CleanSyncSignals() {
        // Removes every listener from all three signals, so each registration lasts for one sync
        // attempt.
        oSyncFailSignal.removeAll();
        oSyncSuccessSignal.removeAll();
        oSyncProgressSignal.removeAll();
    }

    // analyze the login and initiate the sync once login is over
    private static void SyncAfterLoginCheck(String strSyncReason, int iSyncComponents, final Context oSyncContext) {
        // Marks a sync as running, records its reason, builds the toast handler and a fresh task,
        // then lets AnalyzeSyncParameters decide whether to execute it. CloseSyncProcess is what
        // later clears the running flag.
        Log.d(tag, "sync reason: " + strSyncReason + " syncComponents:" + iSyncComponents);
        _bSyncInProgress = true;
        m_strSyncPurpose = strSyncReason;

        m_oHandler = new Handler() {
            public void handleMessage(Message msg) {
                // The handler only reacts to the key_tag_sync_toast code; arg1 carries the finish
                // code, 0 meaning success and anything else failure.
                if (msg.what == R.string.key_tag_sync_toast) {
                    String strText;
                    if (msg.arg1 == 0) {
                        strText = oSyncContext.getResources().getString(R.string.toast_sync_finish_success);
                    } else {
                        strText = oSyncContext.getResources().getString(R.string.toast_sync_finish_fail);
                    }
                    Toast toast = Toast.makeText(oSyncContext, strText, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        };
        oInstance = new CDataSync();
        // initData creates the sync folders and opens the master database under the sync token, a
        // hold that CloseSyncProcess releases.
        oInstance.initData();
        // The mask and context are set after initData and before AnalyzeSyncParameters, which may
        // start execute; doInBackground reads both.
        oInstance._iSyncComponents = iSyncComponents;
        oInstance._oSyncContext = oSyncContext;
        oInstance.AnalyzeSyncParameters();
    }

    /**
     * Parses the master module files already stored under the local Brinotix folder for each
     * queued name and loads their lessons and exams into the database through
     * CModuleLessonExamParser. Each module is committed in its own transaction; a module whose
     * file fails to parse is skipped and keeps its fetch status false. The master database must
     * already be open.
     */
    private static int FetchModifiedBrinotixMasterModuleFiles() {

        // The parser is given the database for the duration of the loop and has it taken away at
        // the end.
        CModuleLessonExamParser.SetDB(m_oMasterDatabase);
        int iResponseStatus = 0;
        // Total count kept so progress can be scaled while the list shrinks.
        int iLength = _arrMasterModulesToFetch.size();
        while (_arrMasterModulesToFetch.size() > 0) {
            Log.i(tag, "sb progress len " + iLength + " >> " + _arrMasterModulesToFetch.size());
            // Computed before the next name is removed; with four queued names the passes report
            // 0, 12.5, 25 and 37.5 out of 50. An empty list never enters the loop, so there is no
            // division by zero.
            _iSBSyncProgress = ((float) (iLength - _arrMasterModulesToFetch.size()) / (float) iLength) * SYNC_PROCESS_WEIGHT_BRINOTIX;
            Log.i(tag, "sb progress " + _iSBSyncProgress);
            // remove(0) takes names in the order PrepareCourseGroup queued them and shrinks the
            // list, which is what ends the loop.
            String strModule = _arrMasterModulesToFetch.remove(0);
            String strCurrent = strModule;
            Log.i(tag, "-----Processing " + strModule + " " + _arrMasterModulesToFetch.size() + " remaining" + "-----");
            // Names look like yyyymastermoduledata_12_345: the first four characters give the year
            // and the rest is the file name, so after splitting on underscores index 1 is the
            // course group 12 and index 2 is the module 345. A shorter or differently shaped name
            // throws here, outside the try below.
            int iYear = Integer.parseInt(strModule.substring(0, 4)); // year is given in the first 4 chars
            strModule = strModule.substring(4);
            String[] arrModuleNameParts = strModule.split("_");
            String strModuleID = arrModuleNameParts[2];
            String strCourseGroup = arrModuleNameParts[1];
            Log.d(tag, "CG and MI " + arrModuleNameParts[1] + " >> " + arrModuleNameParts[2]);
            CModuleLessonExamParser.SetCurrentModule(arrModuleNameParts[1], arrModuleNameParts[2]);
            String strProfiler = "DataSync";
            File oModuleFile = null;
            Log.d(tag, "Fetching module " + strModule + " from year " + iYear);
            // Year folders sit under the local Brinotix folder with the class section literal "6";
            // the folder is created when missing.
            File oFolder = new File(strLocalBrinotixDirectory + iYear + "/" + "6" + "/");
            if (!oFolder.exists()) {
                oFolder.mkdirs();
            }
            if (iResponseStatus == 0) {
                oModuleFile = new File(strLocalBrinotixDirectory + iYear + "/" + "6" + "/"
                        + strModule.toLowerCase() + ".json");
                // The lower-case .json name built above is read next; whether it exists is only
                // logged.
                Log.d(tag, "File downloaded for module " + strModule + " exists " + oModuleFile.exists());
                CProfile.StartProfile(strProfiler);
                String strFile = CCommon.DecryptAndReadFile(oModuleFile, "4");
                JSONObject oModuleJSON;
                Log.i(tag_profile, "Time for decryption " + CProfile.GetTime(strProfiler));
                try {
                    oModuleJSON = new JSONObject(strFile);
                    Log.d(tag, "Parsing module for lessons and exams " + strModule);
                    CProfile.Reset(strProfiler);
                    // let us try out a transaction
                    try {
                        // All rows for one module go in a single transaction: success marks it and
                        // ends it to commit, while an exception ends it unmarked, which rolls the
                        // module back before rethrowing to the skip handler below.
                        m_oMasterDatabase.beginTransaction();
                        CModuleLessonExamParser.ParseModules(oModuleJSON);
                        m_oMasterDatabase.setTransactionSuccessful();
                        m_oMasterDatabase.endTransaction();
                    } catch(Exception e){
                        Log.e(tag ,"Exception while adding rows to database");
                        m_oMasterDatabase.endTransaction();
                        throw e;
                    }
                    Log.d(tag, "Rows added");
                    Log.i(tag_profile, "Time for Module Parsing " + CProfile.GetTime(strProfiler));
                    Log.d(tag_profile, "_______________________________________________________________________________");
                    Log.d(tag, "Done parsing");
                    // A parsed module gets a timestamp under the Brinotix master module category
                    // and its mapping row set to fetched, so PrepareCourseGroup will not queue it
                    // again.
                    AddTimeStamp(strModule, CDateUtils.GenerateTimeStamp(), JallatroApp.oContext.getString(R.string.CATEGORY_BRINOTIX_MASTER_MODULE));
                    UpdateModuleFetchStatus(strCourseGroup, strModuleID, true);
                } catch (Exception e) {
                    // Skips to the next name; the fetch status stays false, so the module is
                    // queued again on the next PrepareCourseGroup.
                    Log.e(tag, "Exception in creating the json " + strCurrent );
                    continue;
                }
            } else if(iResponseStatus == CError.Error.NoNetwork.value()) {
                Log.e(tag,"NO network !!! interrupting the process at count >>"+strCurrent);
                return iResponseStatus;
            } else {
                Log.e(tag, "Could not download file  >>" + strCurrent );
                continue;
            }
        }
        // Clearing the list afterwards means a later call needs PrepareCourseGroup to build a new
        // one.
        _arrMasterModulesToFetch = null;
        CModuleLessonExamParser.SetDB(null);
        return iResponseStatus;
    }

    public static Boolean IsDataReady() {
        // Data counts as ready when the last status is stored and is not INCOMPLETE, and a last
        // sync time is also stored. A FAIL status with a stored time still returns true, while a
        // missing status row returns false.
        String strLastSyncStatus = CDataSync.GetValueForAppObjectKey(JallatroApp.oContext.getString(R.string.LAST_SYNC_STATUS_KEY_NAME));
        String strLastSyncTime = CDataSync.GetValueForAppObjectKey(JallatroApp.oContext.getString(R.string.LAST_SYNC_TIME_KEY_NAME));
        Log.i(tag, "Last sync status is " + strLastSyncStatus + " last time is " + strLastSyncTime);
        if (strLastSyncStatus == null || strLastSyncStatus.equals(JallatroApp.oContext.getString(R.string.SYNC_STATUS_INCOMPLETE))) {
            return false;
        } else {
            return !CStringUtils.IsBlank(strLastSyncTime);
        }
    }

    public static Boolean IsBrinotixDataReady() {
        // The flag is written as SYNC_STATUS_SUCCESS by doInBackground once ParseSBTabs succeeds.
        String strIsBrinotixSynced = CDataSync.GetValueForAppObjectKey(JallatroApp.oContext.getString(R.string.IS_BRINOTIX_SYNCED));
        // Both the Brinotix flag and the overall sync state must be good.
        if (strIsBrinotixSynced == null || !strIsBrinotixSynced.equals(JallatroApp.oContext.getString(R.string.SYNC_STATUS_SUCCESS))) {
            return false;
        } else
            return IsDataReady();
    }

    public static Boolean IsTestCentreDataReady() {
        // The Test Centre flag is written by doInBackground after the Test Centre master files are
        // loaded; IsDataReady must also pass.
        String strIsTestCentreSynced = CDataSync.GetValueForAppObjectKey(JallatroApp.oContext.getString(R.string.IS_TESTCENTRE_SYNCED));
        if (strIsTestCentreSynced == null || !strIsTestCentreSynced.equals(JallatroApp.oContext.getString(R.string.SYNC_STATUS_SUCCESS))) {
            return false;
        } else
            return IsDataReady();
    }

    private static int UpdateModuleFetchStatus(String strCourseGroup, String strModuleID, Boolean bFetchStatus) {
        // Sets the fetch status of one course group and module mapping, stored as the text true or
        // false. Returns 0 only when exactly one row changed and 1 for none or several, which are
        // also logged.
        int iResult = 1;
        ContentValues oCourseModuleStatusValues = new ContentValues();
        oCourseModuleStatusValues.put(JallatroApp.oContext.getString(R.string.COLUMN_FETCH_STATUS),bFetchStatus.toString());
        int iRowsAffected = m_oMasterDatabase.update(JallatroApp.oContext.getString(R.string.TABLE_COURSE_MODULE_MAPPING), oCourseModuleStatusValues, JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) +"=? and "+ JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID) +"=?", new String[]{strCourseGroup, strModuleID});
        Log.d(tag, "Updating status for cg:"+strCourseGroup +" module:"+strModuleID);
        if(iRowsAffected == 0){
            Log.e(tag, "NO ROWS UPDATED WHEN tried updating module fetch status "+strCourseGroup +">>"+strModuleID);
        } else if(iRowsAffected == 1){
            Log.d(tag, "ROWS UPDATED WHEN with "+strCourseGroup +">>"+strModuleID);
            iResult = 0;
        } else {
            Log.e(tag,"MANY ROWS UPDATED WHEN tried updating module fetch status "+strCourseGroup +">>"+strModuleID);
        }
        return iResult;
    }

    public static int PrepareCourseGroup(String strCourseGroup) {
        // Queues every module of the course group whose fetch status is still false, parses them
        // at once, and always returns 0. The master database must be open, and the queue replaces
        // any earlier one.
        _arrMasterModulesToFetch = new ArrayList<String>();
        Log.d(tag, "Preapring course group " + strCourseGroup);
        // Only unfetched rows are selected; the course group is bound as a parameter.
        Cursor oMasterModulesToLoad = m_oMasterDatabase.rawQuery("select " + JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + "," + JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID) + "," + JallatroApp.oContext.getString(R.string.COLUMN_YEAR) + " from " + JallatroApp.oContext.getString(R.string.TABLE_COURSE_MODULE_MAPPING) + " where " + JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + "=? and " + JallatroApp.oContext.getString(R.string.COLUMN_FETCH_STATUS) + " = 'false'", new String[]{strCourseGroup});
        Log.d(tag, "size is " + oMasterModulesToLoad.getCount());
        if (oMasterModulesToLoad.moveToFirst()) {
            do {
                int iModuleID = oMasterModulesToLoad.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID));
                // The module id is read as an int, so the name becomes
                // mastermoduledata_<group>_<id>, for example mastermoduledata_12_345 for group 12
                // and module 345.
                String strMasterModuleFile = "mastermoduledata_" + strCourseGroup + "_" + oMasterModulesToLoad.getInt(iModuleID);
                Log.d(tag, "MOdule to load >> " + strMasterModuleFile);
                // The file name is lowercased before the year is prepended, matching the lowercase
                // .json names FetchModifiedBrinotixMasterModuleFiles opens.
                strMasterModuleFile = strMasterModuleFile.toLowerCase();
                // The mapping row's year is prepended without a separator, which is the
                // four-character prefix FetchModifiedBrinotixMasterModuleFiles splits off.
                _arrMasterModulesToFetch.add(oMasterModulesToLoad.getInt(oMasterModulesToLoad.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_YEAR))) + strMasterModuleFile);
            } while (oMasterModulesToLoad.moveToNext());
        }
        oMasterModulesToLoad.close();
        FetchModifiedBrinotixMasterModuleFiles();
        return 0;
    }

    public static Boolean LessonExistsOnLocal(String strLesson) {
        // Looks for <lesson>.zip in the local lessons folder; nothing is opened or checked beyond
        // existence.
        File oLesson = new File(strLocalLessonDirectory + strLesson + ".zip");
        return oLesson.exists();
    }

    public static Boolean ExamExistsOnLocal(String strExam) {
        // Same existence check for <exam>.zip in the local exams folder.
        File oLesson = new File(strLocalExamsDirectory + strExam + ".zip");
        return oLesson.exists();
    }

    //------------------------------------------------------------------------------------------------
    // end SYNC methods
    //------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------
    // start module timestamp methods 
    //------------------------------------------------------------------------------------------------

    public static void AddTimeStamp(String strID, String strTimeStamp, String strCategory) {
        // Creates the helper on demand because CloseRDB sets it to null when the last reader
        // leaves.
        if ( m_oModTimeTableHandler == null ){
            m_oModTimeTableHandler = new CDBModTimeHelper();
        }
        // The helper records the id under its category; only a returned id of 0 is logged as an
        // error.
        long id = m_oModTimeTableHandler.insertOrUpadate(strID,strCategory);
        if (id == 0) {
            Log.i(tag, "Error while adding timestamp for file " + strID + " -> " + id);
        }
    }

    //---------------------------------------------------------------------------------------------
    // end timestamp methods
    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // start App object methods
    //---------------------------------------------------------------------------------------------

    public static void AddAppObject(String strKey, String strValue) {
        // Stores a key/value pair in the app objects table as an upsert: update the row with this
        // name, and insert only when no row was updated.
        ContentValues oValue = new ContentValues();
        oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_OBJNAME), strKey);
        oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_OBJVALUE), strValue);
        Log.d(tag, "adding app object for " + strKey+ " appobject value: "+ strValue);
        try{
            // update returns the number of rows changed, so 0 means the key is new; the variable
            // is reused for insert's row id.
            long iInsertID = m_oMasterDatabase.update(JallatroApp.oContext.getString(R.string.TABLE_APP_OBJECTS),oValue,JallatroApp.oContext.getString(R.string.COLUMN_OBJNAME)+"=?",new String[]{strKey});
            Log.d(tag , "Update response "+iInsertID);
            if(iInsertID == 0){
                iInsertID = m_oMasterDatabase.insert(JallatroApp.oContext.getString(R.string.TABLE_APP_OBJECTS), null, oValue);
                Log.d(tag , "insert response "+iInsertID);
            }
        }catch (Exception e){
            // Any database error is logged at debug level and swallowed, so callers cannot tell
            // the value was not stored.
            Log.d(tag , "exception adding appdata values: "+ strKey + " >> "+ strValue);
        }

    }

    //---------------------------------------------------------------------------------------------
    // end App object methods
    //---------------------------------------------------------------------------------------------

    public static synchronized void OpenRDB(String strToken) {
        // Registers a reader token and opens the shared master database when it is closed and no
        // reader is registered. Tokens without the marker that GetDBToken appends are rejected
        // with a log only. The open handle is also handed to the purchase, user data, lesson,
        // course sync, exam attempt and percentile classes.
        if(!strToken.contains("?$%%")){
            Log.e(tag , "Invalid token. DB Open request rejected");
        } else {
            if (m_oMasterDatabase == null || !m_oMasterDatabase.isOpen()) {
                if (_arrReaders.size() == 0){
                    m_oMasterDataTable = new CDBMasterData(_oApplicationContext);
                    m_oMasterDatabase = m_oMasterDataTable.getReadableDatabase();
                    m_oModTimeTableHandler = new CDBModTimeHelper();
                    CPurchaseManager.SetDB(m_oMasterDatabase);
                    CUserData.SetDB(m_oMasterDatabase);
                    CLessonManager.SetDB(m_oMasterDatabase);
                    CSyncCoursesThread.SetDB(m_oMasterDatabase);
                    CExamAttemptSyncBL.SetDB(m_oMasterDatabase);
                    CSyncPercentileBL.SetDB(m_oMasterDatabase);
                    Log.i(tag, "Database opened by " + strToken + "!!!");
                }
            }
            // A token is stored once, so repeated opens with the same token need only one CloseRDB
            // to release it.
            if(!_arrReaders.contains(strToken)) {
                _arrReaders.add(strToken);
            }
        }
    }

    /**
     * Releases a reader token and, when it was the last one, closes the database and helper and
     * clears the handle in every class OpenRDB gave it to. Null, unmarked or unknown tokens change
     * nothing, and any exception is logged.
     */
    public static synchronized void CloseRDB(String strToken) {
        try {
            if (strToken == null) {
                Log.e(tag, "NULL TOKEN SENT!!!!");
            } else {
                if (!(strToken.contains("?$%%"))) {
                    Log.e(tag, "Invalid token. DB Close request rejected");
                } else {
                    if (_arrReaders.contains(strToken)) {
                        _arrReaders.remove(strToken);
                        // Closing only at zero readers keeps the handle valid for every other
                        // holder; with tokens A and B registered, closing A leaves the database
                        // open.
                        if (_arrReaders.size() == 0) {
                            Log.i(tag, "Database closed by " + strToken + "!!!");
                            m_oMasterDatabase.close();
                            m_oMasterDataTable.close();
                            m_oMasterDatabase = null;
                            m_oMasterDataTable = null;
                            m_oModTimeTableHandler = null;
                            CUserData.SetDB(null);
                            CPurchaseManager.SetDB(null);
                            CLessonManager.SetDB(null);
                            CExamAttemptSyncBL.SetDB(null);
                            CSyncPercentileBL.SetDB(null);
                            CSyncCoursesThread.SetDB(null);
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.e("CDataSync",""+e);
        }
    }

    /**
     * Runs raw SQL under its own token and releases it before returning the cursor. When no other
     * reader holds the database, that release closes it, so callers that read the cursor hold
     * their own token around the call, as GetValueForCourseGroupExpiry does.
     */
    public static Cursor QueryMasterDB(String strQuery){
        String strToken = GetDBToken("Cdatasync.QueryMasterDB");
        OpenRDB(strToken);
        Cursor oResponse = m_oMasterDatabase.rawQuery(strQuery, null);
        CloseRDB(strToken);
        return oResponse;
    }

    /**
     * Returns the stored value for a key from the app objects table, or null when no row exists;
     * only the first row is read and the key is bound as a parameter.
     */
    public static String GetValueForAppObjectKey(String strKey) {
        String strToken = CDataSync.GetDBToken("CDataSync.GetValueForAppObjectKey");
        CDataSync.OpenRDB(strToken);
        String strValue=null;
        Log.d(tag, "executing >> " + strKey);
        String strQuery = "select " + JallatroApp.oContext.getString(R.string.COLUMN_OBJVALUE) + " from " + JallatroApp.oContext.getString(R.string.TABLE_APP_OBJECTS) + " where " + JallatroApp.oContext.getString(R.string.COLUMN_OBJNAME) + " = ?";
        Cursor oCursor = m_oMasterDatabase.rawQuery(strQuery, new String[]{strKey});
        if (oCursor.getCount() == 0) {
            oCursor.close();
            CDataSync.CloseRDB(strToken);
        } else {
            oCursor.moveToFirst();
            strValue = oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_OBJVALUE)));
            oCursor.close();
            CDataSync.CloseRDB(strToken);
        }
        return strValue;
    }
    /**
     * Returns the availability end value of the course group, or null when the group is not
     * stored. The id is an int, so concatenating it into the query adds only digits.
     */
    public static String GetValueForCourseGroupExpiry(int CGID) {
        String strToken = CDataSync.GetDBToken("CDataSync.GetValueForCourseGroupExpiry");
        // Holding this token keeps the reader count above zero, so QueryMasterDB's own release
        // does not close the database before the cursor below is read.
        CDataSync.OpenRDB(strToken);
        String strValue=null;
        Log.d(tag, "executing >> " + CGID);
        String strQuery = "select " + JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_END) + " from " + JallatroApp.oContext.getString(R.string.TABLE_COURSE_GROUPS) + " where " + JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + " = '" + CGID + "'";
        Cursor oCursor = CDataSync.QueryMasterDB(strQuery);
        if (oCursor.getCount() == 0) {
            oCursor.close();
            CDataSync.CloseRDB(strToken);
        } else {
            oCursor.moveToFirst();
            strValue = oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_END)));
            oCursor.close();
            CDataSync.CloseRDB(strToken);
        }
        return strValue;
    }

    public static String GetDBToken(String strWhoAreYou) {
        // Returns the token stored for the caller name, making one on first use. The first name
        // ever asked gets 0 [name] followed by the fixed marker that OpenRDB and CloseRDB require,
        // and the counter then moves to 1.
        String strToken = CDataSync.getDBTokenMap().get(strWhoAreYou);
        if (strToken == null) {
            strToken = CDataSync.getTokenCount() + " [" + strWhoAreYou + "]?$%%";
            CDataSync.setTokenCount(CDataSync.getTokenCount() + 1);
            CDataSync.getDBTokenMap().put(strWhoAreYou, strToken);
        }
        return strToken;
    }

    public static Boolean IsDBOpen() {
        // True only while a handle exists and reports itself open.
        return getMasterDatabase() != null && getMasterDatabase().isOpen();
    }

    public static String ConvertTFYear(String strTFYear) {
        // Adds 2007 to the integer value of the feed's year id and returns the sum as text. A
        // non-numeric string throws NumberFormatException, which the tab parsers catch as a parse
        // failure.
        int iYear = Integer.parseInt(strTFYear) + 2007;
        String strYear = iYear + "";
        Log.d(tag, "tfconverted year " + strYear);
        return strYear;
    }

    /**
     * Runs on the UI thread for each publishProgress call from the background steps, which is why
     * dialog updates go through here.
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        DispatchProgress();
    }

    private void ProceedSync() {
        // Advances both counters before publishing, so DispatchProgress shows the step now
        // starting.
        _iSyncStep++;
        _iSyncMessageStep++;
        publishProgress();
    }

    private void DispatchProgress() {
        // The percentage is the step index over the total weight, rounded: step 12 of 13 gives
        // round(92.3) = 92. The total is at least 1 because the user check always counts. An index
        // past the end of the message array throws, and the catch only logs it, leaving the dialog
        // unchanged.
        try {
            float length = _iSyncStep;
            float percent = (length / _iTotalSyncSteps) * 100;
            Log.d(tag, "Length is  >> " + length + " >> " + _iTotalSyncSteps + " >> " + percent);
            Integer iProgress = Math.round(percent);
            Log.d(tag, "progress " + iProgress + " step is " + _iSyncStep + " message step " + _iSyncMessageStep);
            m_oProgress.setMessage(_arrSyncMessages[_iSyncMessageStep]);
            CSyncProgress.SetProgress(m_oProgress, iProgress);
            oSyncProgressSignal.dispatch(iProgress, _arrSyncMessages[_iSyncMessageStep]);
        }catch (Exception e){
            Log.e(tag , "Error dispatching sync progress signal "+e);
        }
    }

    private void initData() {
        // Prepares one run: today's year, an empty timestamp map, the sync data and temp folders,
        // purchase manager init, and a hold on the master database under the sync token.
        m_oToday = new GregorianCalendar();
        _nYear = m_oToday.get(Calendar.YEAR);
        _oMasterFilesServerTimestampMap = new HashMap<String, String>() ;
        Log.d(tag, "Year is " + _nYear);
        Log.d(tag, "initdata");

        // Uses the path fields directly, so staticInitFunction must have set them; mkdirs creates
        // any missing parents.
        File oSyncDataDirectory = new File(strSyncDataDirectory);
        if (!oSyncDataDirectory.exists()) {
            oSyncDataDirectory.mkdirs();
        }
        File oTempDataDirectory = new File(strSyncTempDirectory);
        if (!oTempDataDirectory.exists()) {
            oTempDataDirectory.mkdirs();
        }

        Log.d(tag, "GOing to post purchasemanager");
        CPurchaseManager.init(_oApplicationContext);
        // This hold is released in CloseSyncProcess, including syncs that AnalyzeSyncParameters
        // closes without running.
        CDataSync.OpenRDB(_strSyncDBToken);
    }

    /**
     * Runs the sync steps on the worker thread. It turns the mask into component flags and sums
     * their step weights, then runs the shared download and parse steps, Brinotix, Test Centre,
     * Rank Booster, purchases, word list and user checks, finishing through SyncFinish with the
     * first failing status or 0. The database is held under a separate token for the whole run.
     */
    @Override
    protected Void doInBackground(Void... params) {
        Log.d(tag, "This is post For the Sync ");
        System.gc();
        String strToken = GetDBToken("Cdatasync.doInBackground");

        OpenRDB(strToken);
        // Each component flag is one bit of the mask: with SYNC_SB_TC (3), Brinotix and Test
        // Centre are true while Rank Booster and both purchase flags are false.
        Boolean bSyncSB = ((_iSyncComponents & EnumSyncComponents.SYNC_BRINOTIX.value()) > 0) ? true : false;
        Boolean bSyncTC = ((_iSyncComponents & EnumSyncComponents.SYNC_TESTECENTER.value()) > 0) ? true : false;
        Boolean bSyncRB = ((_iSyncComponents & EnumSyncComponents.SYNC_RANKBOOSTER.value()) > 0) ? true : false;
        Boolean bSyncPurchaseGoogle = ((_iSyncComponents & EnumSyncComponents.SYNC_PURCHASE_GOOGLE.value()) > 0) ? true : false;
        Boolean bSyncPurchaseTF = ((_iSyncComponents & EnumSyncComponents.SYNC_PURCHASE_TF.value()) > 0) ? true : false;
        Boolean bSyncPurchase = bSyncPurchaseGoogle | bSyncPurchaseTF;
        Boolean bSyncWordList = _oSyncContext.getResources().getBoolean(R.bool.bWordListSync);
        Boolean bSyncFraudUser = true;
        // Daily prep flags are fixed at false here, so their step weights and steps are never
        // counted.
        Boolean bSyncDailyPrepPOW = false;
        Boolean bSyncDailyPrepTOD = false;
        Boolean bSyncDailyPrepQOD = false;

        // Partner builds never run the word list step, whatever the resource says.
        if(bPartner){
            bSyncWordList = false;
        }

        Log.i(tag, "Sync params ******** bSyncSB : -- > " + bSyncSB + " ******* bSyncTC : -- > " + bSyncTC + " ******** bSyncPurchase : -- > " + bSyncPurchase);
        Log.i(tag, "Sync params ******** bSyncDailyPrepQOD : -- > " + bSyncDailyPrepQOD + " ******* bSyncDailyPrepTOD : -- > " + bSyncDailyPrepTOD + " ******** bSyncDailyPrepPOW : -- > " + bSyncDailyPrepPOW);
        Log.i(tag, "Is emulator flag "+_oSyncContext.getResources().getBoolean(R.bool.IS_EMULATOR));
        int iResponseStatus = 0;

        // Step weights: Brinotix 2, Test Centre 3, shared Brinotix/Test Centre work 6,
        // then 1 each for purchase, each daily prep item, the fraud check and the word list. For
        // SYNC_SB_TC with purchases off and the word list on: 2 + 3 + 6 + 1 + 1 = 13. Since
        // _iSyncStep starts at -1, the fourth ProceedSync shows round(3 / 13 * 100) = 23%.
        _iTotalSyncSteps = 0;
        if(bSyncSB) {
            _iTotalSyncSteps += 2;
        }
        if(bSyncTC) {
            _iTotalSyncSteps += 3;
        }
        if(bSyncSB || bSyncTC) {
            _iTotalSyncSteps += 6;
        }
        if(bSyncPurchase) {
            _iTotalSyncSteps += 1;
        }
        if(bSyncDailyPrepQOD) {
            _iTotalSyncSteps += 1;
        }
        if(bSyncDailyPrepTOD) {
            _iTotalSyncSteps += 1;
        }
        if(bSyncDailyPrepPOW) {
            _iTotalSyncSteps += 1;
        }
        if (bSyncFraudUser) {
            _iTotalSyncSteps += 1;
        }
        if (bSyncWordList) {
            _iTotalSyncSteps += 1;
        }

        // The tab parsers read this key name, so it has to be set before any of them runs.
        strSyncDomainAvailable = _oSyncContext.getString(R.string.strSyncDomainAvailable);
        try {
            // any failing step skips the rest and finishes the sync with its status
            syncSteps:
            {
                // Brinotix, Test Centre and Rank Booster all read the course group file and
                // product file fetched first in this branch. That is why any of the three runs the
                // shared steps.
                if(bSyncSB || bSyncTC || bSyncRB) {
                    ProceedSync();

                    // Downloads the course group file; a nonzero status leaves the labelled block
                    // and reaches SyncFinish with that status.
                    iResponseStatus = DownloadCourseGroups();
                    if (iResponseStatus != 0) {
                        break syncSteps;
                    }
                    ProceedSync();
                    iResponseStatus = DownloadProductXML();
                    if (iResponseStatus != 0) {
                        break syncSteps;
                    }
                    ProceedSync();
                    if(bSyncSB) {
                        CCommon.TrackEventOnGoogle(_oSyncContext.getString(R.string.Category_Sync_Content),
                                _oSyncContext.getString(R.string.Action_Tap),
                                _oSyncContext.getString(R.string.Label_SB_Content_Sync),
                                _oSyncContext.getResources().getInteger(R.integer.EventValue));

                        // Replaces the local Brinotix folder with the freshly downloaded zip
                        // contents before the timestamp files inside it are read.
                        iResponseStatus = Beta_DownloadAndExtractSBFiles();
                        if (iResponseStatus != 0) {
                            break syncSteps;
                        }
                    }
                    ProceedSync();
                    if(bSyncTC) {
                        CCommon.TrackEventOnGoogle(_oSyncContext.getString(R.string.Category_Sync_Content),
                                _oSyncContext.getString(R.string.Action_Tap),
                                _oSyncContext.getString(R.string.Label_TC_Content_Sync),
                                _oSyncContext.getResources().getInteger(R.integer.EventValue));

                        // Same for Test Centre; the extracted folder holds the Test Centre
                        // mastertimestamp files and master files used further down.
                        iResponseStatus = Beta_DownloadAndExtractTCFiles();
                        if (iResponseStatus != 0) {
                            break syncSteps;
                        }
                    }

                    // The course group file was saved under this name by DownloadCourseGroups; the
                    // debug resource switches both to the _test name.
                    String strCourseGrpFilePath = strSyncDataDirectory + "CourseGroupModulesYearwise.json";
                    if (_oSyncContext.getResources().getBoolean(R.bool.DEBUG_SYNC)) {
                        strCourseGrpFilePath = strSyncDataDirectory + "CourseGroupModulesYearwise_test.json";
                    }
                    File oCourseGroupFile = new File(strCourseGrpFilePath);
                    String strFile = CCommon.DecryptAndReadFile(oCourseGroupFile, "2");

                    // A file that decrypts to invalid JSON throws here and is caught by the outer
                    // handler as SyncFinish(1).
                    JSONObject oCourseGroup = new JSONObject(strFile);
                    ProceedSync();

                    // Timestamps and the two course tables are emptied before reparsing, outside
                    // any transaction; a parse failure after this leaves them partly filled until
                    // the next sync.
                    m_oModTimeTableHandler.deleteAll();
                    m_oMasterDatabase.execSQL("DELETE FROM " + _oSyncContext.getString(R.string.TABLE_COURSE_GROUPS));
                    m_oMasterDatabase.execSQL("DELETE FROM " + _oSyncContext.getString(R.string.TABLE_COURSE_MODULE_MAPPING));

                    // Refills the course groups and module mapping; every mapping row starts with
                    // fetch status false.
                    iResponseStatus =  ParseCourseGroups(oCourseGroup);
                    if( iResponseStatus != 0){
                        break syncSteps;
                    }

                    ProceedSync();
                    // The product tables are cleared here, outside the transaction
                    // FetchAndParseProductXML uses, so a failure there rolls back only its inserts
                    // and leaves the tables empty.
                    m_oMasterDatabase.execSQL("DELETE FROM " + _oSyncContext.getString(R.string.TABLE_BRINOTIX_PRODUCTS_FOR_PURCHASE));
                    m_oMasterDatabase.execSQL("DELETE FROM " + _oSyncContext.getString(R.string.TABLE_TESTCENTER_PRODUCTS_FOR_PURCHASE));
                    iResponseStatus = FetchAndParseProductXML();
                    if (iResponseStatus != 0) {
                        break syncSteps;
                    }

                    // A topics archive failure is logged and iResponseStatus is then overwritten
                    // by whichever component step runs next, so it does not stop the sync.
                    iResponseStatus = FetchAndParseMTC();
                    if (iResponseStatus != 0) {
                        Log.i(tag, "Error !!! MTC Cannot Be Extracted ...");
                    }

                    if(bSyncSB) {
                        // Brinotix tabs and module concept mappings are emptied before the
                        // timestamps are read and the tabs reparsed.
                        m_oMasterDatabase.execSQL("DELETE FROM " + _oSyncContext.getString(R.string.TABLE_BRINOTIX_TABS));
                        m_oMasterDatabase.execSQL("DELETE FROM " + _oSyncContext.getString(R.string.TABLE_MODULE_CONCEPTS_MAPPING));
                        ProceedSync();
                        // Loads server modification times for last, this and next year from the
                        // extracted Brinotix folder into the shared map.
                        iResponseStatus = FetchBrinoTixMasterModulesTimestamps();
                        if (iResponseStatus != 0) {
                            break syncSteps;
                        }
                        ProceedSync();
                        // Reinserts the Brinotix tabs and marks stale modules for later parsing
                        // through PrepareCourseGroup.
                        iResponseStatus = ParseSBTabs(oCourseGroup);
                        if( iResponseStatus != 0){
                            break syncSteps;
                        }
                        // Written only when both Brinotix steps succeed; IsBrinotixDataReady reads
                        // it.
                        AddAppObject(_oSyncContext.getString(R.string.IS_BRINOTIX_SYNCED), _oSyncContext.getString(R.string.SYNC_STATUS_SUCCESS));
                    } else {
                        // Two matches the two ProceedSync calls in the Brinotix branch. Adding
                        // or removing a step there means changing this skip too, or every later
                        // message shows the wrong text.
                        _iSyncMessageStep += 2; //skipping 2 sync message steps for brinotix
                    }

                    if(bSyncTC) {
                        ProceedSync();
                        // Adds Test Centre times to the same map, which still holds the Brinotix
                        // entries.
                        iResponseStatus = FetchTCMastersTimestamps();
                        if (iResponseStatus != 0) {
                            break syncSteps;
                        }
                        ProceedSync();
                        // Stores the mobile Test Centre tabs as an app object and queues the
                        // master files that need loading.
                        iResponseStatus = ParseTCTabs(oCourseGroup);
                        if( iResponseStatus != 0){
                            break syncSteps;
                        }
                        ProceedSync();
                        // Loads every queued Test Centre master file; the folder passed in is used
                        // to create year folders, while the file path itself is built from the
                        // Test Centre field.
                        iResponseStatus = FetchModifiedTCRBMasterFiles(strLocalTestCenterDirectory);
                        if (iResponseStatus != 0) {
                            break syncSteps;
                        }
                        AddAppObject(_oSyncContext.getString(R.string.IS_TESTCENTRE_SYNCED), _oSyncContext.getString(R.string.SYNC_STATUS_SUCCESS));
                    } else {
                        _iSyncMessageStep += 3; // skipping 3 sync message step for test centre
                    }

                    if(bSyncRB) {
                        // Rank Booster tabs live in a Sugar ORM table, emptied in full before
                        // reparsing.
                        tblRankBoosterTabsEntity.deleteAll(tblRankBoosterTabsEntity.class);
                        ProceedSync();
                        // ParseRBTabs returns -1 on failure, which the nonzero test also catches.
                        iResponseStatus = ParseRBTabs(oCourseGroup);
                        if( iResponseStatus != 0) {
                            break syncSteps;
                        }
                        // This extra step only advances progress before the success flag is
                        // written.
                        ProceedSync();
                        AddAppObject(_oSyncContext.getString(R.string.IS_RANKBOOSTER_SYNCED), _oSyncContext.getString(R.string.SYNC_STATUS_SUCCESS));
                    }
                } else {
                    Log.i(tag, "Skipping SB TC SYNC...NOT REQUESTED " + _iSyncComponents);
                    // Eleven is the six shared ProceedSync calls of this block plus the two
                    // Brinotix and three Test Centre calls. Skipping them all keeps
                    // _iSyncMessageStep aligned with R.array.sync_messages when the whole block is
                    // skipped. The two Rank Booster calls are not part of this count.
                    _iSyncMessageStep +=11;
                }

                if(bSyncPurchase) {
                    Log.i(tag, "Retrieving tf purchases");
                    // Resets the shared status to the unset value so the loop below waits for a
                    // fresh report after SyncPurchases.
                    _iQueryInventoryStatus = _oSyncContext.getResources().getInteger(R.integer.QUERY_INVENTORY_UNSET);
                    ProceedSync();
                    Log.i(tag, "User found " + CUser.getUserGUID()+" >> "+CUser.getUserID());
                    // Starts the TF purchase sync; the Google inventory result arrives separately
                    // through the query inventory setters.
                    CPurchaseManager.SyncPurchases();
                    if(!bPartner) {
                        Log.i(tag, "Retrieving Google purchases");
                        int iLocalBreakCounter = 20;
                        // Polls every 100 ms. The counter is tested before it is decremented, so
                        // the loop sleeps with the values 20 down to -1, 22 times or about 2.2
                        // seconds, before giving up and setting the status to 0.
                        while (_iQueryInventoryStatus == _oSyncContext.getResources().getInteger(R.integer.QUERY_INVENTORY_UNSET)) {
                            try {
                                Thread.sleep(100);
                                if (iLocalBreakCounter-- < 0) {
                                    _iQueryInventoryStatus = 0;
                                    break;
                                }
                            } catch (Exception e) {
                                Log.d(tag, "An exception occured.. " + e);
                            }
                            Log.d(tag, "Waiting for purchased products to be syncd");
                        }
                        // Only the failed value stops the sync; a timeout leaves 0, which passes
                        // this test unless QUERY_INVENTORY_FAILED is also 0.
                        if (_iQueryInventoryStatus != _oSyncContext.getResources().getInteger(R.integer.QUERY_INVENTORY_FAILED)) {
                            Log.d(tag, "purchased products syncd successfully");
                            iResponseStatus = CError.Error.Success.value();
                        } else {
                            iResponseStatus = _iQueryInventoryStatus;
                            break syncSteps;
                        }
                        Log.d(tag, "Syncing local unsynced purchases");
                        // Sends locally recorded Google purchases on to the server after the
                        // inventory query.
                        CSyncCoursesThread.UpdateGooglePurchasesToJallatro();
                    }
                } else {
                    _iSyncMessageStep += 1; //skipping 1 sync message step for purchsase
                    Log.i(tag, "Skipping purchase sync...Purchase not syncing" + _iSyncComponents);
                }

                if (bSyncWordList) {
                    ProceedSync();
                    // SugarContext.init prepares the Sugar ORM before the word list work below
                    // runs.
                    SugarContext.init(_oSyncContext);
                    WordListBL wordListBL = new WordListBL(null);
                    Message message = new Message();
                    message.arg1 = WordListBL.CHECK_DOWNLOAD_WORD;
                    // Runs the word list download check on this thread with a CHECK_DOWNLOAD_WORD
                    // message; the result does not change iResponseStatus.
                    message = wordListBL.doInBackgroundWordListOnly(_oSyncContext, message);
                    if (message.arg2 == 0) {
                    }
                }
                // User checks run only for a logged-in user; otherwise the else branch skips their
                // message.
                if(bSyncFraudUser && CUser.IsUserLoggedIn()) {
                    Log.i(tag, "<--------------------- Get User Info From Server ------- >   ");
                    RequestBody objBody = new FormBody.Builder()
                            .add("strUserGUID", CUser.getUserGUID())
                            .add("iFunctionID", "" + Consts.HandlerFunctions.GetUserInfo.value())
                            .build();
                    // The first request fetches user info; an arg2 of 0 from ReadFromUrlMessage is
                    // treated as a successful read.
                    Message resultMessage = CURLReader.ReadFromUrlMessage(_oSyncContext.getString(R.string.strDefaultHandler), objBody);
                    if (resultMessage.arg2 == 0) {
                        Log.i(tag, "User Info Result " + resultMessage.obj);
                        JSONObject objJSONResult = new JSONObject(resultMessage.obj.toString());
                        // An iReturnValue of 0 means oResponseData holds a URL-encoded JSON array
                        // whose first object carries bGateForumUser, stored in shared preferences
                        // as bIsGateUser (false when absent).
                        if (objJSONResult.optString("iReturnValue").equalsIgnoreCase("0")) {
                            try {
                                JSONArray data = new JSONArray(Uri.decode(objJSONResult.optString("oResponseData")));
                                objJSONResult = data.getJSONObject(0);
                                Log.i(tag, "User Info Result "+objJSONResult.toString());
                                CNamePairDB.setBoolToSharedPref(_oSyncContext, "bIsGateUser", objJSONResult.optBoolean("bGateForumUser", false));
                            } catch(Exception e){
                                Log.e(tag, "Error reading user info response " + e);
                            }
                        }

                    }
                    Log.i(tag, "<--------------------- Updating Frauad Status ------- >   ");
                    // The fraud status payload is an XML document with each value in CDATA; the
                    // partner id is added only in partner mode. It is then turned into a Base64
                    // string by CTripleDESEncryption and posted as strData with the fraud status
                    // function id.
                    String strData = "<data>";
                    strData += ("<userid><![CDATA[" + CUser.getUserName() + "]]></userid>");
                    strData += ("<userguid><![CDATA[" +CUser.getUserGUID()+"]]></userguid>");
                    strData += ("<accountid><![CDATA[" +CUser.getDeviceID()+"]]></accountid>");
                    strData += ("<appid><![CDATA[" +_oSyncContext.getResources().getInteger(R.integer.app_id)+"]]></appid>");
                    if (bPartner) {
                        strData += ("<pid><![CDATA[" + strPid + "]]></pid>");
                    }
                    strData += ("<platform><![CDATA[" +Consts.PurchaseCategory.Android.value()+"]]></platform>");
                    strData += ("</data>");

                    CTripleDESEncryption oEncryption = new CTripleDESEncryption();
                    strData = oEncryption.EncryptToBase64String(strData);

                    objBody = new FormBody.Builder()
                            .add("strData", strData)
                            .add("iFunctionID", "" + Consts.HandlerFunctions.GetFraudStaus.value())
                            .build();
                    // The raw response goes to JallatroApp.processFrauadStatus; its exceptions are
                    // printed and do not fail the sync.
                    Object oResponse = CURLReader.ReadFromUrlOk(_oSyncContext.getString(R.string.strDefaultHandler), objBody);
                    try {
                        JallatroApp.processFrauadStatus(oResponse);
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    Log.i(tag, "<--------------------- Updating Frauad Status Done------- >   ");
                } else {
                    // Keeps the message index aligned when the user checks are skipped.
                    _iSyncMessageStep++;
                }
            }
            // Reached after the last step or any break out of syncSteps, with iResponseStatus
            // holding 0 or the failing status.
            SyncFinish(iResponseStatus);
        } catch (Exception e) {
            Log.e(tag, "Unhandled exception in sync process " + e);
            e.printStackTrace();
            // Any uncaught exception in the steps ends the run with code 1.
            SyncFinish(1);
        }
        // Releases this method's own token; the sync token from initData is released by
        // CloseSyncProcess inside SyncFinish.
        CloseRDB(strToken);
        Log.d(tag, "This is end For the Sync ");
        Log.d(tag, "-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-");
        return null;
    }

    private int DownloadProductXML() {
        // Downloads the product file into the sync data folder and returns the download status,
        // which the callers treat as success only when it is 0.
        String strEpxFile = "epx.json";
        String ResultEpxFile = strEpxFile;
        if(bPartner) {
            strEpxFile = "commondata/epx.json";
        }
        // In debug mode the _test2 file is used for both the remote and local names, including for
        // partners.
        if (JallatroApp.oContext.getResources().getBoolean(R.bool.DEBUG_SYNC)) {
            strEpxFile = "epx_test2.json";
            ResultEpxFile = strEpxFile;
        }

        // The local name is fixed before the partner override, so a partner's commondata/epx.json is
        // stored as epx.json, the name FetchAndParseProductXML reads.
        return DownloadURLtoFile.DownloadURLToFile(strRemoteCommonDataPath + strEpxFile, strSyncDataDirectory + ResultEpxFile, null);
    }

    private int Beta_DownloadAndExtractTCFiles() {
        // Downloads the Test Centre zip, replaces the local testcentre folder with its contents
        // and deletes the zip. The result is the download status alone: an extraction that leaves
        // no folder is logged but still returns 0.
        File oTCDirectory = new File(strLocalTestCenterDirectory);

        // For partners strRemoteSBTCDirectory points at the organisation folder, so the zip comes
        // from there.
        int iResponce = DownloadURLtoFile.DownloadURLToFile(strRemoteSBTCDirectory + "testcentre" + ".zip", strSyncDataDirectory + "TestCentre.zip", null);
        if (iResponce == 0) {
            Log.i(tag, "TC zip downloaded");
            // The old folder is removed before unzipping so files dropped on the server do not linger.
            if (oTCDirectory.exists()) {
                CFileUtils.DeleteDirectoriesRecursively(oTCDirectory);
            }

            File oTCZip = new File(strSyncDataDirectory + "TestCentre.zip");
            // The zip is unzipped into the sync data folder, so it must contain the testcentre
            // folder at its top level for the existence check below to pass.
            CFileUtils.StartUnzip(oTCZip.getAbsolutePath(), strSyncDataDirectory);
            if (oTCDirectory.exists()) {
                Log.i(tag, "zip file downloaded and extracted successfully");
            }else {
                Log.e(tag, "error in TC zip file ");
            }
            // The zip is deleted whether or not extraction produced the folder.
            oTCZip.delete();

        } else {
            Log.e(tag, "error in TC zip file ");
        }
        return iResponce;
    }

    /**
     * On cancellation the thread is reported complete and the sync finished with -1, a nonzero
     * code, so the fail signal fires; the stored status becomes INCOMPLETE unless -1 is the
     * NoNetwork code.
     */
    @Override
    protected void onCancelled() {
        Log.d(tag, "Sync cancelled");
        CThreadUtils.ThreadComplete(this);
        SyncFinish(-1);
    }

    private int Beta_DownloadAndExtractSBFiles() {
        // Same pattern as Test Centre, except the old folder is deleted before the download, so a
        // failed download leaves no local Brinotix folder.
        File oSBDirectory = new File(strLocalBrinotixDirectory);
        if (oSBDirectory.exists()) {
            CFileUtils.DeleteDirectoriesRecursively(oSBDirectory);
        }

        // The extra slash resolves to the same file as the Brinotix.zip path below.
        int iResponce = DownloadURLtoFile.DownloadURLToFile(strRemoteSBTCDirectory + "brinotix"+".zip", strSyncDataDirectory + "/Brinotix.zip", null);
        if (iResponce == 0) {
            Log.i(tag, "sb zip downloaded");
            File oSBZip = new File(strSyncDataDirectory + "Brinotix.zip");
            CFileUtils.StartUnzip(oSBZip.getAbsolutePath(), strSyncDataDirectory);
            if (oSBDirectory.exists()) {
                Log.i(tag, "zip file downloaded and extracted successfully");
            }else {
                Log.e(tag, "error in SB zip file ");
            }
            oSBZip.delete();

        } else {
            Log.e(tag, "error in SB zip file ");
        }
        return iResponce;
    }

    private void ContinueSync(){
        // Decides whether to execute the task. Routine syncs follow m_bSyncNecessary; user,
        // after-login, first-sync and new-content reasons always run; any other reason is treated
        // as not needed and closed with code 0, firing the success signal without syncing.
        Boolean bSync = false;
        if (m_strSyncPurpose.equals(JallatroApp.oContext.getString(R.string.SYNC_REASON_ROUTINE))) {
            Log.i(tag, "Routine sync...sync neccessary flag is " + m_bSyncNecessary);
            bSync = m_bSyncNecessary;
        } else if (m_strSyncPurpose.equals(JallatroApp.oContext.getString(R.string.SYNC_REASON_USER_REQUEST))) {
            Log.i(tag, "User sync request ");
            bSync = true;
        } else if (m_strSyncPurpose.equals(JallatroApp.oContext.getString(R.string.SYNC_REASON_AFTER_LOGIN))) {
            Log.i(tag, "Sync reason after login");
            bSync = true;
        }
        else if(m_strSyncPurpose.equals(JallatroApp.oContext.getString(R.string.SYNC_REASON_FIRST_SYNC))) {
            Log.i(tag, "SYnc reason FIRst SYNC... <3 <3 PEHLA NASHA PEHLA KHUMAR <3 <3 ");
            bSync = true;
        }else if(m_strSyncPurpose.equals(JallatroApp.oContext.getString(R.string.SYNC_REASON_NEW_CONTENT))) {
            Log.i(tag, "Sync reason Naya content...dhichiki dhichik dhichiki dhichik");
            bSync = true;
        }
        if(bSync) {
            // execute starts the AsyncTask, so onPreExecute runs first on the calling thread and
            // doInBackground after it.
            execute();
        } else {
            Log.d(tag , "Not to be synced...concluding");
            // Closing through the instance resets the running flag, releases the sync token and
            // clears the listeners.
            oInstance.CloseSyncProcess(0);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Counters are reset per run so the first ProceedSync shows message 0 at 0%.
        _iSyncStep = -1;
        _iSyncMessageStep = -1;

        // The dialog comes from CSyncProgress for the sync context; an exception from the first
        // show is ignored and show is called again after the title and progress are set.
        m_oProgress = CSyncProgress.GetSyncDialog(_oSyncContext);
        try {
            m_oProgress.show();
        }catch(Exception e){

        }
        m_oProgress.setTitle(R.string.title_sync);
        m_oProgress.setMessage("");
        CSyncProgress.SetProgress(m_oProgress, 0);
        m_oProgress.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        // Marks the thread complete, dismisses the dialog and asks brinotix to reparse the course
        // groups; errors from the last two are logged.
        CThreadUtils.ThreadComplete(this);
        super.onPostExecute(result);

        try {
            m_oProgress.dismiss();
            brinotix.ParseCourseGroups();
        } catch (Exception e) {
            Log.d(getTag(), "" + e);
        }
    }

    private void UserSyncAbort(){
        // Used when the user declines the prompt after an incomplete sync; closing with -1 fires
        // the fail signal and leaves the stored status as it was.
        Log.i(tag , "User doesn't want to sync purpose was "+m_strSyncPurpose);
        CloseSyncProcess(-1);
    }

    private void AnalyzeSyncParameters() {
        // Reads the stored sync status and times and sets m_bFullSync and m_bSyncNecessary before
        // ContinueSync, sometimes after a dialog. Routine syncs ask the user after an incomplete
        // sync, insist after a failed one and announce new content; other reasons go straight on.
        if (!CCommon.isNetworkAvailable(_oApplicationContext)) {
            Log.w(tag, "Sync abort...net not available >> " + m_strSyncPurpose);
            // Without network the status is set to FAIL and the sync finished with the NoNetwork
            // code, so the task is never executed.
            AddAppObject(JallatroApp.oContext.getString(R.string.LAST_SYNC_STATUS_KEY_NAME), JallatroApp.oContext.getString(R.string.SYNC_STATUS_FAIL));
            try {
                SyncFinish(CError.Error.NoNetwork.value());
            } catch (Exception e) {
                Log.e(tag, "Error dispatching the signal");
            }
        } else {
            Log.d(tag, "analyzing sync params");
            try{
            String strLastSyncStatus = GetValueForAppObjectKey(JallatroApp.oContext.getString(R.string.LAST_SYNC_STATUS_KEY_NAME));
            String strLastSyncTime = GetValueForAppObjectKey(JallatroApp.oContext.getString(R.string.LAST_SYNC_TIME_KEY_NAME));
            String strLastSBSync = GetValueForAppObjectKey(JallatroApp.oContext.getString(R.string.KEY_SB_LAST_UPDATE_ONLINE));
            String strLastTCSync = GetValueForAppObjectKey(JallatroApp.oContext.getString(R.string.KEY_TC_LAST_UPDATE_ONLINE));

            Log.d(tag, "Last sync status " + strLastSyncStatus);
            Log.d(tag, "Last SB Update " + strLastSBSync);
            Log.d(tag, "Last TC Update " + strLastTCSync);
            // Stored timestamps are turned into dates for the new-content comparison further down.
            Date oLastSyncTime = CDateUtils.ConvertTimestampToDate(strLastSyncTime);
            Date oSBUpdate = CDateUtils.ConvertTimestampToDate(strLastSBSync);
            Date oTCUpdate = CDateUtils.ConvertTimestampToDate(strLastTCSync);

                // A blank status means no sync has stored an outcome yet, so the reason becomes
                // first sync and everything is refetched.
                if (CStringUtils.IsBlank(strLastSyncStatus)) {
                    Log.i(tag, "We never synced. Syncing for the first time");
                    if(!m_strSyncPurpose.equals(JallatroApp.oContext.getString(R.string.SYNC_REASON_FIRST_SYNC))) {
                        Log.i(tag, "Changing sync reason from " + m_strSyncPurpose + " to " + JallatroApp.oContext.getString(R.string.SYNC_REASON_FIRST_SYNC));
                        m_strSyncPurpose = JallatroApp.oContext.getString(R.string.SYNC_REASON_FIRST_SYNC);
                    }
                    m_bFullSync = true;
                    m_bSyncNecessary = true;
                    ContinueSync();
                } else if (_iFullUpgradeFlag > 0) {
                m_bFullSync = true;
                m_bSyncNecessary = true;
                ContinueSync();
            } else {
                Log.d(tag, "we've synced before");
                Log.d(tag, "Last sync status " + strLastSyncStatus);
                // Yes continues with the flags already set; no aborts through UserSyncAbort.
                DialogInterface.OnClickListener oYesClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContinueSync();
                    }
                };

                DialogInterface.OnClickListener oNoClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        UserSyncAbort();
                    }
                };
                // An INCOMPLETE status forces a full sync; routine syncs ask first, other reasons
                // proceed.
                if (strLastSyncStatus.equals(JallatroApp.oContext.getString(R.string.SYNC_STATUS_INCOMPLETE))) {
                    m_bFullSync = true;
                    m_bSyncNecessary = true;

                    if (m_strSyncPurpose.equals(JallatroApp.oContext.getString(R.string.SYNC_REASON_ROUTINE))) {
                        CCommon.ShowYesNoAlert(R.string.Alert_title_Information, R.string.msg_sync_last_sync_failed_sync_now, oYesClick, oNoClick, _oSyncContext);
                    } else {
                        ContinueSync();
                    }
                    Log.i(tag, "!!!! Last sync was INCOMPLETE. Force syncing this time !!!!");
                } else if (strLastSyncStatus.equals(JallatroApp.oContext.getString(R.string.SYNC_STATUS_FAIL))) {
                    m_bSyncNecessary = true;
                    m_bFullSync = false;

                    if (m_strSyncPurpose.equals(JallatroApp.oContext.getString(R.string.SYNC_REASON_ROUTINE))) {
                        Log.d(tag, "showing the netconnection alert");
                        CCommon.ShowOKAlert(R.string.Alert_title_Information, R.string.msg_last_syncfail_must_sync_now, oYesClick, _oSyncContext);
                    } else {
                        ContinueSync();
                    }
                    Log.i(tag, "Last sync was not successful. Syncing recommended!!");
                } else if( oLastSyncTime != null && oSBUpdate != null && oTCUpdate != null && (oSBUpdate.after(oLastSyncTime) || oTCUpdate.after(oLastSyncTime)) ) {
                    Log.i(tag, "New content available online");
                    m_bSyncNecessary = false;
                    m_bFullSync = false;

                    if (m_strSyncPurpose.equals(JallatroApp.oContext.getString(R.string.SYNC_REASON_ROUTINE))) {
                        CCommon.ShowOKAlert(R.string.Alert_title_Information, R.string.msg_sync_new_content_available, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Changing the reason to new content is what lets ContinueSync run
                                // it, since m_bSyncNecessary is false here.
                                m_strSyncPurpose = JallatroApp.oContext.getString(R.string.SYNC_REASON_NEW_CONTENT);
                                ContinueSync();
                            }
                        }, _oSyncContext);
                    } else {
                        m_bSyncNecessary = false;
                        m_bFullSync = false;
                        ContinueSync();
                    }
                } else { // we can sync now
                    // Nothing pending: routine syncs stop in ContinueSync, while other reasons
                    // still run an incremental sync.
                    m_bSyncNecessary = false;
                    m_bFullSync = false;
                    ContinueSync();
                }
            }
            }catch (Exception e){
                Log.e(tag ,"Exception found "+e);
            }
        }
    }

    private int DownloadCourseGroups() {
        // Downloads the course group file into the sync data folder and records a CourseGroup
        // timestamp when the download returns 0.
        Log.d(tag, "downloading course groups");
        // When the path came from getStrRemoteCommonDataPath, the server base is swapped for the
        // bucket URL; the whole URL is then lower-cased, so the remote name is
        // coursegroupmodulesyearwise.json.
        String strSourcePath = strRemoteCommonDataPath.replace(strServerBasePath , strS3BucketPath) + "coursegroupmodulesyearwise.json";
        strSourcePath = strSourcePath.toLowerCase();
        String strDestPath = strSyncDataDirectory + "CourseGroupModulesYearwise.json";

        // The debug file is fetched from the unmodified path without lower-casing.
        if (JallatroApp.oContext.getResources().getBoolean(R.bool.DEBUG_SYNC)) {
            strSourcePath = strRemoteCommonDataPath + "CourseGroupModulesYearwise_test.json";
            strDestPath = strSyncDataDirectory + "CourseGroupModulesYearwise_test.json";
        }

        int iResponseStatus = DownloadURLtoFile.DownloadURLToFile(strSourcePath, strDestPath, null);
        if (iResponseStatus == 0) {
            CDataSync.AddTimeStamp("CourseGroup", CDateUtils.GenerateTimeStamp(), JallatroApp.oContext.getString(R.string.CATEGORY_COURSE_GROUP));
            iResponseStatus = 0;
        } else {
            Log.d(tag, "Course download failed");
        }
        return iResponseStatus;
    }

    private int FetchAndParseMTC() {
        // Downloads the topics archive, unzips it into the local mtc folder and deletes the zip;
        // the result is the unzip status, or the download status when the download fails.
        String strMTCZipFile = "mtc.zip";

        String strLocalMTCZipFile = strMTCZipFile;
        int iRetValue = DownloadURLtoFile.DownloadURLToFile(strRemoteCommonDataPath + strMTCZipFile, strSyncDataDirectory + strLocalMTCZipFile, null);
        if (iRetValue == 0) {
            Log.i(tag, "MTC Downloaded Extracting ....");
            File oLocalMTCDir = new File(CDataSync.getStrLocalModulesTopicsConceptDir());
            if (!oLocalMTCDir.exists()) {
                oLocalMTCDir.mkdirs();
            }
            iRetValue = CFileUtils.StartUnzip(strSyncDataDirectory + strLocalMTCZipFile, oLocalMTCDir.getPath());
            // delete the downloaded zip file
            File oMTCZipFile = new File(strSyncDataDirectory + strLocalMTCZipFile);
            // The zip is removed whatever the unzip result.
            oMTCZipFile.delete();
        }
        return iRetValue;
    }

    private int FetchAndParseProductXML() {
        // Loads product rows from the product file: one Brinotix row per module and one Test
        // Centre row per exam, each repeating the product's id, free flag, name and purchase flag,
        // so a product with three modules gives three rows. Both tables are filled in one
        // transaction, so any exception rolls back both and returns 1.
        String strEpxFile = "epx.json";
        if (JallatroApp.oContext.getResources().getBoolean(R.bool.DEBUG_SYNC)) {
            strEpxFile = "epx_test2.json";
        }
        File oProductsFile = new File(strSyncDataDirectory + strEpxFile);
        // Reads the file saved by DownloadProductXML under the same local name.
        String strFile = CCommon.DecryptAndReadFile(oProductsFile, "4");
        int iResult;
        try {
            m_oMasterDatabase.beginTransaction();
            JSONObject oProductsJSON = new JSONObject(strFile);
            JSONObject oProductManifest = oProductsJSON.getJSONObject("ProductManifest");
            JSONArray oBrinotix = oProductManifest.getJSONArray("BrinoTix");
            JSONArray oTestcenter = oProductManifest.getJSONArray("TestCentre");

            // syncing Skill builder product data
            JSONArray oProducts = oBrinotix.getJSONObject(0).optJSONArray("products");
            // Only the first products entry and its product array are read, for Brinotix here and
            // again for Test Centre below.
            JSONArray arrProduct = oProducts.getJSONObject(0).optJSONArray("product");
            Log.e(tag, "arrproduct length "+arrProduct.length());
            // GOING TO ADD PRODCUT WITH COURSE GROUP CORRESPONDING TO ITS MODULES

            for (int iIndex = 0; iIndex < arrProduct.length(); iIndex++) {
                JSONObject oProduct = arrProduct.getJSONObject(iIndex);

                // retriving sb modules
                JSONArray arrModule = oProduct.optJSONArray("modules").getJSONObject(0).optJSONArray("module");
                if(arrModule!=null) {
                    Log.d(tag,"found arrmodule "+arrModule);
                    for (int j = 0; j < arrModule.length(); j++) {
                        JSONObject oModule = arrModule.getJSONObject(j);

                        ContentValues oValues = new ContentValues();
                        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID), oProduct.optString("strProductID"));
                        // The free flag is title-cased before storing.
                        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_FREE), CStringUtils.ToTitleCase(oProduct.optString("blnIsFree")));
                        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_NAME), Uri.decode(oProduct.optString("strDisplayName")));
                        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_CAN_BE_PURCHASED), oProduct.optString("bDisplayForPurchase"));
                        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_GUID), oModule.optString("guid"));
                        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID), oModule.optString("id"));
                        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID), oModule.optString("coursegroupid"));

                        Log.d(tag, "query");

                        // inserting in db
                        m_oMasterDatabase.insert(JallatroApp.oContext.getString(R.string.TABLE_BRINOTIX_PRODUCTS_FOR_PURCHASE), null, oValues);
                    }
                } else {
                    Log.d(tag,"not found omodule for  product is "+oProduct);
                }
            }

            // syncing Testcenter product data
            oProducts = oTestcenter.getJSONObject(0).optJSONArray("products");
            arrProduct = oProducts.getJSONObject(0).optJSONArray("product");
            Log.d("ProdCount", "ProdCount : ----> " + arrProduct.length());
            for (int iIndex = 0; iIndex < arrProduct.length(); iIndex++) {
                JSONObject oProduct = arrProduct.getJSONObject(iIndex);
                Log.d("ProdCount", "ProductID : ---- > " + oProduct.optString("strProductID"));
                // Same layout for Test Centre, with exams instead of modules and the exam variant
                // guid as the key column.
                JSONArray arrExam = oProduct.optJSONArray("exams").getJSONObject(0).optJSONArray("exam");
                if (arrExam != null) {
                    Log.d("ProdCount", "ExamCount : ----> " + arrExam.length());
                    for (int j = 0; j < arrExam.length(); j++) {
                        JSONObject oExam = arrExam.getJSONObject(j);

                        ContentValues oValues = new ContentValues();
                        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID), oProduct.optString("strProductID"));
                        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_FREE), CStringUtils.ToTitleCase(oProduct.optString("blnIsFree")));
                        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_NAME), Uri.decode(oProduct.optString("strDisplayName")));
                        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_CAN_BE_PURCHASED), oProduct.optString("bDisplayForPurchase"));
                        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID), oExam.optString("guid"));
                        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID), oExam.optString("coursegroupid"));
                        m_oMasterDatabase.insert(JallatroApp.oContext.getString(R.string.TABLE_TESTCENTER_PRODUCTS_FOR_PURCHASE), null, oValues);
                    }
                } else {
                    Log.d("ProdCount", "product exam not found!");
                }
            }

            // Commits both product tables together.
            m_oMasterDatabase.setTransactionSuccessful();
            m_oMasterDatabase.endTransaction();
            iResult = 0;
        } catch (Exception e) {
            // Ending without the success mark rolls back every insert made since beginTransaction.
            m_oMasterDatabase.endTransaction();
            Log.e(tag, "Exception while parsing products xml " + e);
            iResult = 1;
        }
        return iResult;
    }

    //------------------------------------------------------------------------------------------------
    // start brinotix methods
    //------------------------------------------------------------------------------------------------

    private int FetchBrinoTixMasterModulesTimestamps() {
        // fetching mastermodule timestamp for prev-current-next years
        if(FetchMasterFilesTimestampFile(_nYear+1, strRemoteBrinotixDirectory,strLocalBrinotixDirectory)== CError.Error.NoNetwork.value()||
                FetchMasterFilesTimestampFile(_nYear, strRemoteBrinotixDirectory,strLocalBrinotixDirectory)== CError.Error.NoNetwork.value()||
                FetchMasterFilesTimestampFile(_nYear-1, strRemoteBrinotixDirectory,strLocalBrinotixDirectory)== CError.Error.NoNetwork.value()){
            // Only a result equal to the NoNetwork code counts; the || stops at the first such
            // year, and other results, including the 1 returned for a missing file, are ignored
            // unless they equal that code.
            return CError.Error.NoNetwork.value();
        } else {
            return 0;
        }
    }

    private int FetchMasterFilesTimestampFile(Integer iYear, String strRemoteDirectory, String strLocalRootDirectory) {
        // Reads one year's mastertimestamp file from the local folder and copies each listed
        // file's name and dtLastModified into the shared timestamp map. Returns 0 on success and 1
        // when the file is missing or its JSON cannot be read.
        int iResponseStatus = 0;
        // The path is <root><year>/<strClassSectionID>/mastertimestamp.json (unzip lower-cases names).
        File oMasterModulTime = new File(strLocalRootDirectory + iYear + "/" + strClassSectionID + "/mastertimestamp.json");
        if (iResponseStatus == 0) {
            String strFileData = null;
            if (!oMasterModulTime.exists()) {
                Log.e(tag, oMasterModulTime.getPath() + " file not found");
            } else {
                Log.i(tag, oMasterModulTime.getPath() + " file found");
                strFileData = CCommon.DecryptAndReadFile(oMasterModulTime, "1") ;
            }
            if(strFileData == null) {
                Log.w(tag, "Master module file is empty for year " + iYear);
                iResponseStatus = 1;
            } else {
                try {

                    JSONObject oMasterTimeJSON = new JSONObject(strFileData);
                    // Each ModifiedFiles entry holds a File array of which only the first object
                    // is read; a name seen again overwrites the earlier time.
                    JSONArray arrModifiedFiles = oMasterTimeJSON.getJSONArray("ModifiedFiles");
                    for (int i = 0; i < arrModifiedFiles.length(); i++) {

                        JSONObject oFiles = arrModifiedFiles.getJSONObject(i);
                        Log.d(tag, "Files is " + oFiles);
                        JSONObject oFile = oFiles.getJSONArray("File").getJSONObject(0);
                        Log.d(tag, "File is " + oFile);
                        _oMasterFilesServerTimestampMap.put(oFile.optString("Name"), oFile.optString("dtLastModified"));
                    }
                    iResponseStatus = 0;
                } catch(Exception e){
                    Log.e(tag, "Exception in parsing modules mod time  json for year "+iYear+" >> "+e);
                    Log.e(tag, "data is "+strFileData);
                    iResponseStatus = 1;
                }
            }
        } else if(iResponseStatus== CError.Error.NoNetwork.value()){
            SyncFinish(iResponseStatus);
        } else {
            Log.w(tag, "modules timestamp file for year " + iYear + " not found");
            iResponseStatus = 1;
        }
        return iResponseStatus;
    }

    //------------------------------------------------------------------------------------------------
    // end brinotix methods
    //------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------
    // start TestCentre methods
    //------------------------------------------------------------------------------------------------

    private int FetchTCMastersTimestamps(){
        // Test Centre reads years in the opposite order to Brinotix. In the shared map the
        // last year read wins for a repeated name: year+1 here, year-1 for Brinotix.
        if(FetchMasterFilesTimestampFile(_nYear-1, strRemoteTestCenterDirectory, strLocalTestCenterDirectory)== CError.Error.NoNetwork.value()||
                FetchMasterFilesTimestampFile(_nYear, strRemoteTestCenterDirectory,strLocalTestCenterDirectory)== CError.Error.NoNetwork.value()||
                FetchMasterFilesTimestampFile(_nYear+1, strRemoteTestCenterDirectory,strLocalTestCenterDirectory)== CError.Error.NoNetwork.value()){
            // Same NoNetwork rule as the Brinotix timestamps.
            return CError.Error.NoNetwork.value();
        } else {
            return 0;
        }
    }

    private int FetchModifiedTCRBMasterFiles(String strRootMasterFiles) {
        // Loads each queued Test Centre master file from local storage into the database through
        // CTCJSONParser and records its timestamp, then empties the queue. Errors for one file are
        // logged and the loop moves on; the method returns 0.
        JSONObject oMasterTestCentreJSON = null;
        CModuleLessonExamParser.SetDB(m_oMasterDatabase);
        int iResponseStatus = 0;
        for (int i = 0; i < _arrTCMasterToFetch.size(); i++) {

            // Publishes once per file without advancing the step counters, so the dialog repeats
            // the current percentage and message.
            publishProgress();
            String strMasterTC = _arrTCMasterToFetch.get(i);
            // Keys are year_mastertestcentredata_id, so the split gives the year, the prefix and
            // the id; for a key ending in mastertestcentredata_55 the file name rebuilt below is
            // mastertestcentredata_55.
            String[] arrTCMasterFileNameParts = strMasterTC.split("_");
            int iYear = Integer.parseInt(arrTCMasterFileNameParts[0]);
            // key is in the format year_mastertestcentredata_id
            String strMasterTCFileName = arrTCMasterFileNameParts[1] + "_" + arrTCMasterFileNameParts[2];

            Log.d(tag, "Fetching master file " + strMasterTC + " from year " + iYear);
            // Folder creation uses the passed root while the file path below uses
            // strLocalTestCenterDirectory; doInBackground passes that same folder, so both point
            // to one place.
            File oFolder = new File(strRootMasterFiles + iYear + "/" + "6" + "/");
            if (!oFolder.exists()) {
                oFolder.mkdirs();
            }

            String strModuleToLoad = strLocalTestCenterDirectory+iYear+"/"+ "6"+"/"+strMasterTCFileName+".json";
            // A partner may ship a _CustomSchedule.json beside the master file; it is used when it
            // exists and is longer than one byte.
            if(bPartner) {
                String strModuleCustomSchedule = strModuleToLoad.replace(".json", "_CustomSchedule.json");
                File objModuleCustomSchedule = new File(strModuleCustomSchedule);
                if(objModuleCustomSchedule.exists() && objModuleCustomSchedule.length() > 1) {
                    strModuleToLoad = strModuleCustomSchedule;
                }
            }
            File oMasterFile = new File(strModuleToLoad);
            Log.d(tag, "File downloaded for module " + strMasterTCFileName + " exists " + oMasterFile.exists());
            try {
                String strFile = CCommon.DecryptAndReadFile(oMasterFile, "4");
                try {
                    oMasterTestCentreJSON = new JSONObject(strFile);
                    Integer mtcId = 0;
                    try {
                        mtcId = Integer.parseInt(arrTCMasterFileNameParts[2]);
                        // The numeric id from the key is passed with the JSON; a non-numeric id is
                        // caught and logged.
                        CTCJSONParser.ParseMasterTC(mtcId,oMasterTestCentreJSON,_oApplicationContext);
                    } catch (Exception e) {
                        Log.e(tag, "Exception in creating the json " + oMasterTestCentreJSON);
                    }
                } catch (Exception e) {
                    Log.e(tag, "Exception in creating the json " + oMasterTestCentreJSON);
                }
                // Recorded after the parse attempts, whose catches only log, so reaching this line
                // needs only the read above to succeed.
                AddTimeStamp(strMasterTCFileName, CDateUtils.GenerateTimeStamp(), JallatroApp.oContext.getString(R.string.CATEGORY_TESTECENTER_MASTER_MODULE));
            }catch (Exception e){
                Log.d(tag,""+e);
            }
        }
        CModuleLessonExamParser.SetDB(null);
        // The queue is emptied so a later call starts from a new ParseTCTabs list.
        _arrTCMasterToFetch.clear();
        return iResponseStatus;
    }

    //------------------------------------------------------------------------------------------------
    // end TestCentre methods
    //------------------------------------------------------------------------------------------------
    private int ParseSBTabs(JSONObject oCourseGroup) {
        // Reinserts the Brinotix tabs from PageTabs[0].SBTabs[0].CourseGrp and, for each kept tab,
        // checks every module mapped to that course group and year against the server timestamps.
        // A module not known as latest has its exam and lesson mappings deleted and its fetch
        // status set to false, so PrepareCourseGroup parses it later. The tab work runs in one
        // transaction.
        try {
            JSONObject oCourseGroupModuleYearwise = oCourseGroup.getJSONObject("CourseGroupModulesYearwise");
            JSONArray oPageTabsArray = oCourseGroupModuleYearwise.getJSONArray("PageTabs");
            JSONObject oPageTabs = oPageTabsArray.getJSONObject(0);
            String[] strTabNames = {"SBTabs"};
            for (String oStrTabName : strTabNames) {
                JSONArray oSBTabsArray = oPageTabs.optJSONArray(oStrTabName);

                if(oSBTabsArray != null) {
                    try {
                        JSONObject oSBTabs = oSBTabsArray.getJSONObject(0);
                        // retrieve all course group tabs for the course group(year)
                        JSONArray oCourseGroupModuleArray = oSBTabs.getJSONArray("CourseGrp");
                        // The transaction covers all tabs and the mapping deletes, so a failure
                        // part way undoes them together.
                        m_oMasterDatabase.beginTransaction();
                        for (int i1 = 0; i1 < oCourseGroupModuleArray.length(); i1++) {

                            JSONObject jsonObject = oCourseGroupModuleArray.getJSONObject(i1);
                            String strMobileAvailability = jsonObject.optString(strSyncDomainAvailable, null);
                            // Partners keep every tab; otherwise the availability value must read
                            // true ignoring case, and a missing key, which optString turns into
                            // null here, drops the tab.
                            if (bPartner || (strMobileAvailability != null && "true".equals(strMobileAvailability.toLowerCase()))) {
                                // insert in database. Fill values
                                ContentValues oValues = new ContentValues();
                                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID), jsonObject.getString("ID"));
                                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_NAME), Uri.decode(jsonObject.getString("TabName")));
                                // TopMsg is optional: getString throws for a missing key, which is
                                // logged and leaves the description unset.
                                try {
                                    oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_DESCRIPTION), Uri.decode(jsonObject.getString("TopMsg")));
                                } catch (Exception e) {
                                    Log.e(tag, "Exception in parsing the coursegroupyearwise NODE TopMsg NOT FOUND");
                                }
                                try {
                                    // The year is converted with ConvertTFYear so it matches the
                                    // year stored by ParseCourseGroups in the mapping table.
                                    oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_YEAR), ConvertTFYear(jsonObject.getString("iYearID")));
                                    Log.d(tag, "Adding sb tab " + oValues.getAsString(JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID)) + " >> " + oValues.getAsString(JallatroApp.oContext.getString(R.string.COLUMN_NAME)));
                                    // Both values are bound as parameters; the query picks the
                                    // modules of this course group for the converted year.
                                    Cursor oMasterModulesToLoad = m_oMasterDatabase.rawQuery("select " + JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + "," + JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID) + "," + JallatroApp.oContext.getString(R.string.COLUMN_YEAR) + " from " + JallatroApp.oContext.getString(R.string.TABLE_COURSE_MODULE_MAPPING) + " where " + JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + "=? and " + JallatroApp.oContext.getString(R.string.COLUMN_YEAR) + "=?", new String[]{jsonObject.getString("ID"), ConvertTFYear(jsonObject.getString("iYearID"))});
                                    Log.d(tag, "size is " + oMasterModulesToLoad.getCount());
                                    try {
                                    if (oMasterModulesToLoad.moveToFirst()) {
                                        do {
                                            Integer iCourseGroup = oMasterModulesToLoad.getInt(oMasterModulesToLoad.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID)));
                                            Integer iModuleID = oMasterModulesToLoad.getInt(oMasterModulesToLoad.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID)));
                                            // Built in the same mastermoduledata_<group>_<module>
                                            // shape as the names in the server timestamp map.
                                            String strMasterModuleFile = "mastermoduledata_" + iCourseGroup + "_" + iModuleID;

                                            Log.d(tag, "MOdule to load >> " + strMasterModuleFile);
                                            // A module is skipped only when the server listed it
                                            // and IsLatest says the local copy is newer; an
                                            // unlisted module is always refetched.
                                            if ( _oMasterFilesServerTimestampMap.get(strMasterModuleFile)!= null && IsLatest(strMasterModuleFile,_oMasterFilesServerTimestampMap.get(strMasterModuleFile))) {
                                                Log.i(tag, strMasterModuleFile + " is latest... NOT fetching");
                                            } else {
                                                Log.i(tag, strMasterModuleFile + " is not latest... fetching");
                                                // The ids come from integer columns, so
                                                // concatenating them into the DELETE statements adds
                                                // only numbers.
                                                m_oMasterDatabase.execSQL("DELETE FROM " + JallatroApp.oContext.getString(R.string.TABLE_EXAM_COURSEGROUP_MAPPING) + " where " + JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + "=" + iCourseGroup + " and " + JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID) + "=" + iModuleID);
                                                m_oMasterDatabase.execSQL("DELETE FROM " + JallatroApp.oContext.getString(R.string.TABLE_BRINOTIX_LESSON_MODULE_MAPPING) + " where " + JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + "=" + iCourseGroup + " and " + JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID) + "=" + iModuleID);
                                                Log.i(tag, "marking module " + strMasterModuleFile + " to be fetched later");
                                                UpdateModuleFetchStatus(iCourseGroup + "", iModuleID + "", false);
                                            }
                                        } while (oMasterModulesToLoad.moveToNext());
                                    }
                                    } finally {
                                        oMasterModulesToLoad.close();
                                    }

                                    // The tab row is inserted after its modules are checked.
                                    m_oMasterDatabase.insert(JallatroApp.oContext.getString(R.string.TABLE_BRINOTIX_TABS), null, oValues);
                                } catch (Exception e) {
                                    throw e;
                                }
                            }
                        }
                        m_oMasterDatabase.setTransactionSuccessful();
                        m_oMasterDatabase.endTransaction();
                    } catch (Exception e) {
                        Log.e(tag, "Exception in parsing SB tabs in coursegroupyearwise file");
                        // Ends an open transaction unmarked, rolling back this parse, and returns
                        // 1; if no transaction was open the error is only logged and the method
                        // goes on to return 0.
                        if (m_oMasterDatabase.inTransaction()) {
                            m_oMasterDatabase.endTransaction();
                            return 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Missing top-level course group or PageTabs data lands here and returns 1.
            m_oMasterDatabase.endTransaction();
            Log.e(tag, "Exception in parsing the coursegroupyearwise file");
            return 1;
        }
        return 0;
    }

    private int ParseTCTabs(JSONObject oCourseGroup) {
        // Builds a JSON document of the mobile-visible Test Centre tabs, each tagged with
        // bShowPercentile, stores it under the TCTabs app object, and queues each tab's master
        // file unless its local copy is known to be newer than the server's.
        try {
            // A new queue each run; FetchModifiedTCRBMasterFiles reads it later.
            _arrTCMasterToFetch = new ArrayList<String>();
            JSONObject oCourseGroupModuleYearwise = oCourseGroup.getJSONObject("CourseGroupModulesYearwise");
            JSONArray oPageTabsArray = oCourseGroupModuleYearwise.getJSONArray("PageTabs");
            JSONObject oPageTabs = oPageTabsArray.getJSONObject(0);
            String [] strPageTabs = null;
           try {
                strPageTabs = new String[]{"TCTabs"};
            }catch(Exception e){
                Log.e(tag , "TestSeriesTabs or Test Center Array NOT FOUND");
            }
            String bShowPercentile = "false";
            // The document is built as text: tabs are appended to {"CourseGrp":[ with commas
            // between them and closed with ]}. Two tabs give {"CourseGrp":[{..},{..}]}, none gives
            // an empty array.
            String strTCTabsJSON = "{\"CourseGrp\":[";
            int iNumberOfMobileTabs = 0;
            for (int iTabs = 0; iTabs < strPageTabs.length; iTabs++ ) {
                // getJSONArray throws when TCTabs is absent, which ends the method with 1.
                JSONArray oTCTabsArray = oPageTabs.getJSONArray(strPageTabs[iTabs]);
                // Percentile display is on for TCTabs and off only for a tab list named
                // TestSeriesTabs.
                bShowPercentile = "true";
                if("TestSeriesTabs".equalsIgnoreCase(strPageTabs[iTabs])){
                    bShowPercentile = "false";
                }
                    if (oTCTabsArray != null) {
                        try {
                            JSONObject oTCTabs = oTCTabsArray.getJSONObject(0);

                            JSONArray oCourseGrpArray = oTCTabs.getJSONArray("CourseGrp");

                            for (int i1 = 0; i1 < oCourseGrpArray.length(); i1++) {
                                JSONObject jsonObject = oCourseGrpArray.getJSONObject(i1);
                                Boolean bShowTabOnMobile = false;
                                // Only an availability value that parses as true ignoring case
                                // shows the tab; a missing or empty value counts as hidden.
                                if (jsonObject.optString(strSyncDomainAvailable).length() != 0) {
                                    bShowTabOnMobile = Boolean.parseBoolean(jsonObject.getString(strSyncDomainAvailable).toLowerCase());
                                }
                                if (bShowTabOnMobile) {
                                    iNumberOfMobileTabs++;
                                    // accumulate adds the key, or turns it into an array when the
                                    // tab already has one.
                                    jsonObject.accumulate("bShowPercentile", bShowPercentile);
                                    // The counter rather than the loop index decides the comma,
                                    // because hidden tabs are not appended.
                                    if (iNumberOfMobileTabs > 1) {
                                        strTCTabsJSON = strTCTabsJSON + "," + jsonObject;
                                    } else {
                                        strTCTabsJSON = strTCTabsJSON + jsonObject.toString();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(tag, "Exception in parsing TC tabs in coursegroupyearwise file");
                        }
                    }
            }
            strTCTabsJSON = strTCTabsJSON + "]}";
            ContentValues oValues = new ContentValues();
            oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_OBJNAME), "TCTabs");
            oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_OBJVALUE), strTCTabsJSON);
            // insert or update the TC tabs app object
            Log.d(tag , "inserting data to app object");
            // Insert is tried first; a result of -1 means it did not insert, for example when the
            // row already exists, and the value is then written with an update whose column is
            // named as the literal ObjName rather than through the column resource.
            if(m_oMasterDatabase.insert( JallatroApp.oContext.getString(R.string.TABLE_APP_OBJECTS), null, oValues )== -1) {
                Log.d(tag , "updating data to app object");
                m_oMasterDatabase.update(JallatroApp.oContext.getString(R.string.TABLE_APP_OBJECTS), oValues, "ObjName=?", new String[]{"TCTabs"});
            }
            // queue the TC master files that are not latest

            JSONObject oCourseGrp = new JSONObject(strTCTabsJSON);
            // The stored text is parsed back so queuing uses exactly the tabs that were saved.
            JSONArray oCourseGrpArray = oCourseGrp.getJSONArray("CourseGrp");
            for (int i1 = 0; i1 < oCourseGrpArray.length(); i1++) {
                JSONObject jsonObject = oCourseGrpArray.getJSONObject(i1);
                // The queue key carries the converted year in front of the file name: a tab with
                // ID 55 is queued as <year>_mastertestcentredata_55.
                String strTCMasterFileKeyName = ConvertTFYear(jsonObject.getString("iYearID")) + "_" + "mastertestcentredata" + "_" + jsonObject.getString("ID");
                String strTCMasterFileName = "mastertestcentredata" + "_" + jsonObject.getString("ID");

                // Same rule as Brinotix: a file is skipped only when the server listed it and
                // IsLatest holds.
                if ( _oMasterFilesServerTimestampMap.get(strTCMasterFileName)!= null &&  IsLatest(strTCMasterFileName,_oMasterFilesServerTimestampMap.get(strTCMasterFileName))) {
                    Log.i(tag, strTCMasterFileName + " is latest NOT fetching");
                } else {
                    Log.i("FetchList" , strTCMasterFileName + " is latest fetching");
                    _arrTCMasterToFetch.add(strTCMasterFileKeyName);
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Exception in parsing the coursegroupyearwise file");
            return 1;
        }
        return 0;
    }
    // end TC Tabs

    private int ParseRBTabs(JSONObject oCourseGroup) {
        // Saves each Rank Booster tab from PageTabs[0].RBPastExamTabs[0].CourseGrp as a Sugar ORM
        // entity. Optional getters give defaults for missing fields; missing outer objects throw
        // and return -1, while errors inside a tab list are printed and the method still returns
        // 0.
        try {
                JSONObject oCourseGroupModuleYearwise = oCourseGroup.optJSONObject("CourseGroupModulesYearwise");
                JSONArray oPageTabsArray = oCourseGroupModuleYearwise.optJSONArray("PageTabs");
                JSONObject oPageTabs = oPageTabsArray.optJSONObject(0);
                String[] strTabNames = { "RBPastExamTabs"};
                for (String oStrTabName : strTabNames) {
                    JSONArray oRBTabsArray = oPageTabs.optJSONArray(oStrTabName);
                    if(oRBTabsArray != null) {
                        try {
                            JSONObject oRBTabs = oRBTabsArray.optJSONObject(0);
                            // retrieve all course group tabs for the course group(year)
                            JSONArray oCourseGroupModuleArray = oRBTabs.optJSONArray("CourseGrp");
                            for (int i1 = 0; i1 < oCourseGroupModuleArray.length(); i1++) {

                                JSONObject jsonObject = oCourseGroupModuleArray.getJSONObject(i1);
                                String strMobileAvailability = jsonObject.optString("bIsAvailableForMobile");
                                // Rank Booster uses the opposite default to Brinotix. A tab is
                                // kept unless its availability value is "false", and a missing key
                                // yields "" and is kept.
                                if (strMobileAvailability == null || !"false".equals(strMobileAvailability.toLowerCase())) {
                                    // insert in database. Fill values
                                    tblRankBoosterTabsEntity oValues = new tblRankBoosterTabsEntity();
                                    oValues.iCourseGroupID = jsonObject.optInt("ID");
                                    oValues.strTabName = Uri.decode(jsonObject.optString("TabName", "NoName"));
                                    oValues.strDescription = Uri.decode(jsonObject.optString("TopMsg", ""));
                                    // A missing iYearID defaults to "0", which ConvertTFYear turns
                                    // into 2007.
                                    oValues.iYear = Integer.parseInt(ConvertTFYear(jsonObject.optString("iYearID", "0")));
                                    // save writes each entity on its own, outside the master
                                    // database transactions.
                                    oValues.save();
                                    _arrTCMasterToFetch.add(oValues.toString());

                                    Log.d(tag, "Adding RB tab " + oValues.iCourseGroupID + " >> " + oValues.strTabName);
                                }

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }
    // end RB Tabs

    public static Boolean IsRankBoosterDataReady() {
        // Reads the Rank Booster flag written at the end of the Rank Booster step, then applies
        // IsDataReady.
        String strIsTestCentreSynced = CDataSync.GetValueForAppObjectKey(JallatroApp.oContext.getString(R.string.IS_RANKBOOSTER_SYNCED));
        if (strIsTestCentreSynced == null || !strIsTestCentreSynced.equals(JallatroApp.oContext.getString(R.string.SYNC_STATUS_SUCCESS))) {
            return false;
        } else
            return IsDataReady();
    }

    private Boolean IsLatest(String strFile, String strServerTimestamp) {

        // Tells whether the local copy of a file is newer than the server's. A full sync always
        // answers false, forcing a refetch; otherwise the answer is true only when a local update
        // time exists and is strictly after the parsed server time, so equal times mean refetch.
        Boolean bLatest = false;
        if(m_bFullSync) {
            Log.i(tag, "Islatest overridden by fullsync");
        } else {
            CDBModTimeHelper timeHelper = new CDBModTimeHelper();
            // Local times come from the timestamp table written by AddTimeStamp, through a new
            // helper for each call.
            Date oTimestamp = timeHelper.getLastUpdateDate(strFile);

            // Server times are parsed with a numeric zone suffix and the US locale; a string that
            // does not match throws ParseException, which is printed and leaves the answer false.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            Date oServerDate;
            try {
                oServerDate = sdf.parse(strServerTimestamp);
                Log.d(tag, "File " + strFile + " Local date " + oTimestamp + " server date " + oServerDate);
                if(oTimestamp!=null) {
                    bLatest = oTimestamp.after(oServerDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return bLatest;
    }

    private void SyncFinish(Integer nErrorCode) {
        // Records the outcome and closes the sync. Code 0 stores SUCCESS and the time; the
        // NoNetwork code stores FAIL, keeping an earlier INCOMPLETE, with an alert for non-routine
        // syncs; any other code is tracked as a failure event and stores INCOMPLETE.
        Log.d(tag, "Finishing sync started cause " + m_strSyncPurpose);
        if(oInstance == null){
            Log.e(tag, "No sync to finish");
        } else {
            // Read before any write so an earlier INCOMPLETE can be kept in the no-network case.
            String strLastSyncStatus = CDataSync.GetValueForAppObjectKey(JallatroApp.oContext.getString(R.string.LAST_SYNC_STATUS_KEY_NAME));

            if(nErrorCode==0){
                AddAppObject(JallatroApp.oContext.getString(R.string.LAST_SYNC_STATUS_KEY_NAME), JallatroApp.oContext.getString(R.string.SYNC_STATUS_SUCCESS));
                AddAppObject(JallatroApp.oContext.getString(R.string.LAST_SYNC_TIME_KEY_NAME), CDateUtils.GenerateTimeStamp());
            } else if(nErrorCode == CError.Error.NoNetwork.value()) {
                if(!m_strSyncPurpose.equals(JallatroApp.oContext.getString(R.string.SYNC_REASON_ROUTINE))) {
                    CCommon.ShowOKAlert(R.string.msg_no_network_conncetion_title, R.string.msg_no_network_connection_User_Sync, null, _oSyncContext);
                }
                // Keeping INCOMPLETE matters because AnalyzeSyncParameters forces a full sync
                // after it, while FAIL gives only an incremental one.
                if(!JallatroApp.oContext.getString(R.string.SYNC_STATUS_INCOMPLETE).equals(strLastSyncStatus)) {
                    AddAppObject(JallatroApp.oContext.getString(R.string.LAST_SYNC_STATUS_KEY_NAME), JallatroApp.oContext.getString(R.string.SYNC_STATUS_FAIL));
                } else {
                    Log.w(tag, "Last sync was incomplete...not overriding the flag");
                }
            } else {
                CCommon.TrackEventOnGoogle(JallatroApp.oContext.getString(R.string.Category_Sync_Content),
                        JallatroApp.oContext.getString(R.string.Action_Tap),
                        JallatroApp.oContext.getString(R.string.Label_Content_Sync_Fail),
                        JallatroApp.oContext.getResources().getInteger(R.integer.EventValue));

                AddAppObject(JallatroApp.oContext.getString(R.string.LAST_SYNC_STATUS_KEY_NAME), JallatroApp.oContext.getString(R.string.SYNC_STATUS_INCOMPLETE));
            }
            // Closing happens for every code once the status is stored.
            CloseSyncProcess(nErrorCode);
            Log.i(tag, "----Sync Finish----");
        }
    }

    private void CloseSyncProcess(Integer nErrorCode) {
        // Fires the success or fail signal, posts the finish toast for non-routine syncs, and then
        // resets the shared state: the timestamp map, the thread record, the sync database hold,
        // the running flag, all listeners, the instance and the handler. Signals must be
        // dispatched before CleanSyncSignals, or the listeners would already be gone.
        try {
            if(nErrorCode==0){
                oSyncSuccessSignal.dispatch();
                // The forced full-sync bits are dropped only after success, so a failed run keeps
                // requesting a full sync.
                _iFullUpgradeFlag = 0;
            } else {
                oSyncFailSignal.dispatch();
            }
            // Routine syncs finish without a toast; the handler turns the code into the success or
            // failure text.
            if (m_oHandler != null && !m_strSyncPurpose.equals(JallatroApp.oContext.getString(R.string.SYNC_REASON_ROUTINE))) {
                Message oMsg = m_oHandler.obtainMessage(R.string.key_tag_sync_toast, nErrorCode, 0);
                m_oHandler.sendMessage(oMsg);
            }
        } catch(Exception e){
            Log.e(tag ,"Error dispatching sync signal "+e);
        }
        // This map is filled by timestamp parsing and shared by Brinotix and Test Centre, so
        // it is emptied before the next run.
        _oMasterFilesServerTimestampMap.clear();
        CThreadUtils.ThreadComplete(this);
        // Releases the hold initData took under the sync token; the database closes only if no
        // other token remains.
        CDataSync.CloseRDB(_strSyncDBToken);
        Log.d(tag, "Closing down the sync process ");
        // Clearing the flag lets StartSync accept the next sync.
        _bSyncInProgress = false;
        CleanSyncSignals();
        oInstance = null;
        m_oHandler = null;
    }

    private int ParseCourseGroups (JSONObject oData) {
        // Inserts one course group row per entry in
        // CourseGroupModulesYearwise.CourseGroups[0].CourseGroup and one mapping row per module
        // with fetch status false. Rows are inserted one by one without a transaction, so an
        // exception returns 1 with the earlier rows kept.
        try {
            JSONObject oCourseGroupModulesYearwise = oData.getJSONObject("CourseGroupModulesYearwise");
            JSONArray arrCourseGroups = oCourseGroupModulesYearwise.getJSONArray("CourseGroups");
            JSONObject oCourseGroups = arrCourseGroups.getJSONObject(0);
            JSONArray arrCourseGroup = oCourseGroups.getJSONArray("CourseGroup");

            // iterate over course group and add
            for( int i1 = 0 ; i1 < arrCourseGroup.length() ; i1++){
                JSONObject oCourseGroup = arrCourseGroup.getJSONObject(i1);
                String strCourseID = oCourseGroup.optString("ID");
                JSONArray oModulesArray = oCourseGroup.optJSONArray("Modules");
                // Course groups whose Modules array has no object first are logged and skipped.
                JSONObject oModules =oModulesArray.optJSONObject(0);
                if(oModules==null){
                    Log.w(tag,"possible coursegrp module missed in "+strCourseID);
                    continue;
                }
                JSONArray oModuleArray = oModules.getJSONArray("Module");

                // making an entry for coursegroup in course group table
                ContentValues oValue = new ContentValues();
                oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID), strCourseID);
                oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_START), Uri.decode(oCourseGroup.optString("dtAvailabilityStart")));
                oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_END), Uri.decode(oCourseGroup.optString("dtAvailabilityEnd")));
                oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_MAIN_COURSE_ID), oCourseGroup.optString("iMainCourseID"));
                oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_YEAR),oCourseGroup.optString("Year"));
                // The group's Year is copied as given into both the group row and each mapping
                // row; ParseSBTabs looks modules up by this value.
                m_oMasterDatabase.insert(JallatroApp.oContext.getString(R.string.TABLE_COURSE_GROUPS), null, oValue);

                // making an entry for modules for the course group
                for (int j =0 ; j < oModuleArray.length() ; j++) {
                    JSONObject oModule = oModuleArray.getJSONObject(j);
                    Log.d(tag,"Adding "+oModule);
                    // get module id and courses for the module
                    String strModuleID = oModule.optString("ID");
                    String strCourses = oModule.optString("CourseIDs");
                    strCourses = Uri.decode(strCourses);
                    String[] arrCourseIDs = strCourses.split(",");

                    // storing module to course group mapping
                    ContentValues oValue1 = new ContentValues();
                    oValue1.put(JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID), strCourseID);
                    oValue1.put(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID), strModuleID);
                    oValue1.put(JallatroApp.oContext.getString(R.string.COLUMN_YEAR),oCourseGroup.optString("Year"));
                    // Starting every module as unfetched means PrepareCourseGroup will parse it
                    // unless a later step marks it fetched.
                    oValue1.put(JallatroApp.oContext.getString(R.string.COLUMN_FETCH_STATUS), "false");
                    m_oMasterDatabase.insert(JallatroApp.oContext.getString(R.string.TABLE_COURSE_MODULE_MAPPING), null, oValue1);
                    Log.d(tag, "Adding " + oModule.optString("ID") + " belongs to " + strCourseID + " of year " + oCourseGroup.optString("Year"));
                }
            }
        } catch(Exception e){
            Log.d(tag, "Error in parsing course groups "+e.getMessage());
            return 1;
        }
        return 0;
    }

    //------------------------------------------------------------------------------------------------
    // start daily prep methods 
    //------------------------------------------------------------------------------------------------

    private int DownloadDailyPrep(String strFileName, String strExtractFileDir){
        // Downloads one daily prep archive into the local daily prep folder, unzips it into the
        // named subfolder, and deletes the archive. Returns Success, the download status when it
        // is nonzero, or Fail when an exception occurs.
        int iReturnValue = CError.Error.Success.value();

        String strRemoteFilePath = strRemoteDailyPrepUpdateZipPath + strFileName;
        String strClientFilePath = strLocalDailyPrepUpdateZipPath + strFileName;
        File oExtractDirectory = new File(strLocalDailyPrepUpdateZipPath + strExtractFileDir);
        Log.d(tag, "unzipping the file to " + strLocalDailyPrepUpdateZipPath);

        // The extraction folder is created before downloading.
        if (!oExtractDirectory.exists()) {
            oExtractDirectory.mkdirs();
        }

        try {
            int iResponse = DownloadURLtoFile.DownloadURLToFile(strRemoteFilePath, strClientFilePath, null);
            if (iResponse == 0) {
                File oDownloadedZip = new File(strClientFilePath);
                CFileUtils.StartUnzip(oDownloadedZip.getPath(), oExtractDirectory.getPath());
                oDownloadedZip.delete();
            } else {
                iReturnValue = iResponse;
            }
        } catch (Exception e) {
            Log.e(tag, "ERror in retrieving file " + e.getMessage());
            iReturnValue = CError.Error.Fail.value();
        }
        return iReturnValue;
    }

    //------------------------------------------------------------------------------------------------
    // end daily prep methods
    //------------------------------------------------------------------------------------------------

}
