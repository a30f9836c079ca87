/*
 * Launcher activity that shows a splash screen and holds back startup on runtime permissions, an
 * installed-package check, a stored block flag and a stored minimum-version rule, and then builds
 * the main menu. onCreate runs the checks and starts a polling thread. Once permissions are
 * granted, that thread messages m_oMainHandler, which runs ContinueOnCreate once. ContinueOnCreate
 * starts ProcessAppData and, for a logged-in user, a fraud-status request whose reply lands in
 * processFrauadStatus. OnProcessComplete then either reopens the screen named by stored
 * preferences or uncovers the menu, while static fields share the context, handler, intent and
 * splash view with other classes.
 */
package com.jallatro.integratedtfmobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.examfunda.apex.R;
import com.brinotix.engine.CLessonManager;
import com.brinotix.panels.CLoginPanel;
import com.brinotix.panels.CRegisterPanelActivity;
import com.brinotix.brinotix;
import com.jallatro.common.CCommon;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.dailytestprep.DailyTestPrep;
import com.jallatro.rankbooster.RankBoosterPageTab;
import com.jallatro.sync.CDataSync;
import com.jallatro.sync.CUserData;
import com.jallatro.sync.DownloadURLtoFile;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.jallatro.testcentermobileapp.TestCenterPageTab;
import com.jallatro.testfundaapp.BL.ProcessAppData;
import com.jallatro.util.AppRater;
import com.jallatro.util.Base64;
import com.jallatro.util.Base64DecoderException;
import com.utils.CCustomAlerts;
import com.utils.CProfile;
import com.utils.CScreenUtils;
import com.utils.CThreadUtils;
import com.utils.CTimeSync;
import com.utils.CTripleDESEncryption;
import com.utils.CURLReader;
import com.utils.CUpdateDetectThread;
import com.utils.file.CFileUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import panels.CWhatToSync;

/**
 * The activity is also reached statically through oContext. processFrauadStatus casts that field
 * back to this class, so oContext must hold an instance of it when a logout reply arrives.
 */
public class JallatroApp extends Activity {
    /**
     * Shared handler. The static initializer creates it at class load and swallows the
     * RuntimeException that Handler() throws on a thread without a Looper. getHandler then creates
     * one when the field is still null, and ContinueOnCreate replaces it with a handler bound to
     * the UI thread.
     */
    static private Handler m_Handler;
    /**
     * Blocking "Initializing..." dialog, shown in ContinueOnCreate and dismissed in
     * OnProcessComplete.
     */
    private AlertDialog m_oProgress;
    /**
     * One-shot bridge from the permission-polling thread to the UI thread. It sets itself to null
     * after handling message 0, so a later message cannot rerun ContinueOnCreate.
     */
    private Handler m_oMainHandler;
    /**
     * Static activity reference used across the app. onCreate always sets it, while init and
     * onResume set it only when it is still null.
     */
    public static Activity oContext;
    private Activity m_oContext;
    /**
     * Startup data job whose completion signal calls OnProcessComplete by name.
     */
    private ProcessAppData _oProcess;
    static {
        try {
            m_Handler = new Handler();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Shared intent handed to other screens. getAppIntent creates an empty one on first use,
     * onCreate stores the launch intent, and a forced DTP start in OnProcessComplete replaces it.
     */
    private static Intent oIntent;
    /**
     * External-storage availability flag; within this class it is only ever set to true.
     */
    private static boolean m_bSDCard = true;

    public static Intent getAppIntent() {
        if (oIntent == null) {
            oIntent = new Intent();
        }
        return oIntent;
    }

    public static void setAppIntent(Intent i) {
        oIntent = i;
    }

    public static Handler getHandler() {
        if (m_Handler == null) {
            m_Handler = new Handler();
        }
        return m_Handler;
    }

    public static void setHandler(Handler obj) {
        m_Handler = obj;
    }

    public static boolean getSDCardAvailable() {
        return m_bSDCard;
    }

    public static void setSDCardAvailable(boolean value) {
        m_bSDCard = value;
    }

    /**
     * Entry point for other screens. It exits with a dialog when a listed package is installed.
     * Then, only if no activity context is stored yet, it stores this context, which must be an
     * Activity because it is cast, and initializes sync. A call after onCreate just logs.
     */
    public static void init(Context context) {
        if (fnCheckHackApps(context)) {
            CCustomAlerts.Exit(context, R.string.string_exit_title, R.string.string_system_security_breach);
        }
        if (oContext == null) {
            android.util.Log.d("JallatroApp", "Setting up jallatro app context");
            oContext = (Activity) context;
            setSDCardAvailable(true);
            CDataSync.init(context);
        } else {
            android.util.Log.d("JallatroApp", "Setting up jallatro app context not required!!");
        }
    }

    /**
     * Full-screen image laid over the main layout during startup; OnProcessComplete or onStop
     * hides it.
     */
    private static ImageView m_oSplashScreen;

    public static ImageView getSplashScreen_2() {
        return m_oSplashScreen;
    }

    public static void setSplashScreen(ImageView obj) {
        m_oSplashScreen = obj;
    }


    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and the
     * empty catch turns that, or any other failure, into false.
     */
    private static boolean packageExists(Context mContext, String targetPackage) {
        PackageManager pm = null;

        pm = mContext.getPackageManager();

        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(targetPackage, 0);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Decrypts the string resource into a colon-separated package list, trims each entry and stops
     * at the first installed package. With three entries where the second is installed, the third
     * is never queried; if none is installed the result is false.
     */
    private static boolean fnCheckHackApps(Context context) {
        boolean _isPackageExists = false;
        CTripleDESEncryption oCTripleDESEncryption = new CTripleDESEncryption();
        String[] arrPackageName = oCTripleDESEncryption.DecryptToBase64String(context.getString(R.string.string_error_package)).split(":");
        for (String packageName : arrPackageName) {
            _isPackageExists = packageExists(context, packageName.trim());
            if (_isPackageExists) {
                break;
            }
        }
        return _isPackageExists;
    }

    /**
     * Completion callback for the fraud-status request, registered by its name string in
     * ContinueOnCreate, so its name and public signature must stay as they are. The reply is JSON
     * whose oResponseData field holds URL-encoded JSON with blockApp and logOut strings; a missing
     * field throws JSONException to the caller.
     */
    public static void processFrauadStatus(Object data) throws JSONException {
        JSONObject oJsonObjectWrapper =  new JSONObject(data.toString());
        JSONObject oJsonObject =  new JSONObject(URLDecoder.decode(oJsonObjectWrapper.getString("oResponseData")));
        final String blockAppFlag = oJsonObject.getString("blockApp");
        // The blockApp preference is one JSON object shared with onCreate's version rule, so only
        // the Fraud key is overwritten and any stored update_date is kept.
        JSONObject obj = new JSONObject(CNamePairDB.getStringFromSharedPref(oContext, "blockApp", new JSONObject().toString()));
        obj.put("Fraud", blockAppFlag);
        CNamePairDB.setStringToSharedPref(oContext, "blockApp", obj.toString());
        // The stored Fraud value is checked again in the next onCreate, so a "true" here also
        // exits later launches. runOnUiThread posts the exit dialog to the UI thread, whichever
        // thread delivers the reply.
        if (blockAppFlag.equalsIgnoreCase("true")) {
            oContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CCustomAlerts.Exit(oContext, R.string.string_exit_title, R.string.string_system_security_breach);
                }
            });
        }
        // Server-requested logout. checkSwitchUser is called with "true", then a dialog is shown.
        // Only when the user presses OK is the in-memory user reset to GUID "0" with an empty name
        // and the login button refreshed.
        if(oJsonObject.getString("logOut").equalsIgnoreCase("true")) {
            android.util.Log.d("LogOut","Alert User nikal gaya chalo saf karo....");
            JallatroAppBL oSUBLlogin = new JallatroAppBL();
            oSUBLlogin.checkSwitchUser(oContext,"true");
            oContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CCustomAlerts.DialogOneStr(oContext, R.string.string_logout_alert, R.string.string_logout_message, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            CUser.setUserGUID("0");
                            CUser.setUserName("");
                            ((JallatroApp)oContext).setLoginButton();
                        }
                    });
                }
            });
        }
    }

    /**
     * Set when the package check fails in onCreate; OnProcessComplete then leaves the splash
     * covering the menu.
     */
    private boolean _disableSecuriy = false;

    private String TAG = "JallatroApp";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private View _BrinotixButton;
    private View _FreeResourcesButton;
    private View _MBAButton;
    private View _InfoButton;
    private View _ShareButton;
    private View _TestCentreButton;
    private View _RankBoosterButton;
    private View _SyncButton;
    private Button _LoginButton;
    private ImageButton _ShareAccount;

    /**
     * Bit mask built by SetAdmin.
     */
    private int m_iAdminCounter;

    /**
     * Flags must arrive in non-decreasing order: a flag smaller than the current mask resets it to
     * 0, otherwise it is ORed in. Starting from 0, SetAdmin(1) gives 1, SetAdmin(2) gives 3, then
     * SetAdmin(1) resets to 0 because 1 < 3.
     */
    private void SetAdmin(int iFlag) {
        Log.d(TAG, "SEeting flag " + iFlag);
        if (iFlag < m_iAdminCounter) {
            Log.w(TAG, "WRONG!!!reverting!!!");
            m_iAdminCounter = 0;
        } else {
            m_iAdminCounter = m_iAdminCounter | iFlag;
            Log.w(TAG, "FLAG updated to " + m_iAdminCounter);
        }

    }

	Process p;
    private Button _AdminButton;

    /**
     * Volatile because the UI thread writes it and the startCreationFn thread polls it.
     */
    private volatile boolean _permissionGranted = false;


    /**
     * Below API 23 these permissions are granted at install, so the flag is set at once. Otherwise
     * only the permissions not yet granted are requested, under request code 1, which
     * onRequestPermissionsResult handles. When nothing is missing, the flag is set without a
     * request.
     */
    private void accountPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            _permissionGranted = true;
        } else {
            ArrayList<String> permission_array = new ArrayList<String>();
            String permission_list[] = {
                    "android.permission.GET_ACCOUNTS",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            };

            for (String per : permission_list) {

                if (ContextCompat.checkSelfPermission(this,
                        per)
                        != PackageManager.PERMISSION_GRANTED) {
                    permission_array.add(per);
                } else {
                    System.out.println("PERMISSION GRANTED For " + per);
                }
            }
            if (permission_array.size() > 0) {
                // Copies only the missing permissions into the request array; for example, the two
                // storage permissions alone when account access is already granted.
                permission_list = new String[permission_array.size()];
                for (int i = 0; i < permission_array.size(); i++) {
                    permission_list[i] = permission_array.get(i);
                }

                ActivityCompat.requestPermissions(this,
                        permission_list,
                        1);
            } else {
                _permissionGranted = true;
            }
        }
    }

    /**
     * Only the first entry of grantResults decides the outcome. A denial shows a toast and
     * finishes the activity, which also ends the polling thread through its isFinishing check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    _permissionGranted = true;
                } else {
                    Toast.makeText(JallatroApp.this, "Permission was denied ", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Order matters here. requestWindowFeature must come before setContentView, and the package,
     * block and version checks run before the continuation handler and polling thread are created.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        m_oContext = this;
        oContext =this;
        CDataSync.staticInitFunction(oContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.splash_layout);
        final TextView bottomMessage = (TextView)this.findViewById(R.id.bottomMessage);
        try {
            String bottomMessageText = new String(Base64.decode(this.getString(R.string.copy_rights_message)));
            bottomMessageText = bottomMessageText.replace("YEAR",""+Calendar.getInstance().get(Calendar.YEAR));
            bottomMessage.setText(Html.fromHtml(bottomMessageText));
        } catch (Base64DecoderException | NullPointerException e) {
            e.printStackTrace();
        }

        if (fnCheckHackApps(this)) {
            _disableSecuriy = true;
            CCustomAlerts.Exit(this, R.string.string_exit_title, R.string.string_system_security_breach);
        }
        accountPermission();
        //check if securiy breach
        try {
            // On first run the stored object is empty, so get("Fraud") throws and the catch lets
            // startup continue. Only a stored "true", in any letter case, triggers the exit
            // dialog.
            JSONObject obj = new JSONObject(CNamePairDB.getStringFromSharedPref(this, "blockApp", new JSONObject().toString()));
            if (obj.get("Fraud").toString().equalsIgnoreCase("true")) {
                CCustomAlerts.Exit(this, R.string.string_exit_title, R.string.string_system_security_breach);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Minimum-version rule stored under update_date as JSON with sTime, xDays, minVersion,
        // currentCount, repeatCount and customMessage. With no stored rule, or stored JSON that
        // fails to parse, CUpdateDetectThread is started instead.
        try {
            JSONObject b = new JSONObject(CNamePairDB.getStringFromSharedPref(this, "blockApp", new JSONObject().toString()));
            if (b != null)  {
                String update_date = b.optString("update_date", null);
                if (update_date != null) {
                    JSONObject jsonUpdateDate = new JSONObject(b.optString("update_date"));

                    // The grace deadline is sTime plus xDays days, compared against
                    // CTimeSync.GetTime().
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(jsonUpdateDate.getLong("sTime"));
                    cal.add(Calendar.DAY_OF_MONTH, jsonUpdateDate.getInt("xDays"));
                    Date date = CTimeSync.GetTime();

                    PackageManager manager = this.getPackageManager();
                    PackageInfo pInfo = manager.getPackageInfo(this.getPackageName(), 0);
                    int cVersion = pInfo.versionCode;
                    int minVersion = jsonUpdateDate.getInt("minVersion");
                    // Only an installed versionCode below minVersion triggers anything. Once the
                    // app is at or above minVersion, the rule is deleted from the preference.
                    if (cVersion < minVersion) {
                        // Past the deadline, the store details page for the app domain is opened
                        // and the exit dialog is shown.
                        if (date.after(cal.getTime())) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getString(R.string.app_domain_name)));
                            startActivity(i);
                            CCustomAlerts.Exit(this, R.string.string_update_title, R.string.string_update_now);

                        } else {
                            // Within the grace period, each launch increments currentCount and
                            // prompts only on multiples of repeatCount. With repeatCount 3 and a
                            // stored count of 2, the count becomes 3 and the dialog shows; the
                            // next two launches pass silently. The new count is saved so it
                            // carries across launches.
                            jsonUpdateDate.put("currentCount", jsonUpdateDate.getInt("currentCount") + 1);
                            if (jsonUpdateDate.getInt("currentCount") % jsonUpdateDate.getInt("repeatCount") == 0) {
                                CCustomAlerts.DialogTwoStr(this, R.string.string_update_title, jsonUpdateDate.getString("customMessage"), this.getString(R.string.string_update_positive), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + JallatroApp.this.getString(R.string.app_domain_name))));
                                    }
                                }, this.getString(R.string.string_update_negative1), null);

                            }

                            b.put("update_date", jsonUpdateDate.toString());
                            CNamePairDB.setStringToSharedPref(this, "blockApp", b.toString());
                        }
                    } else {
                        b.remove("update_date");
                        CNamePairDB.setStringToSharedPref(this, "blockApp", b.toString());
                    }
                } else {
                    new CUpdateDetectThread(this).init();
                }
            }
        } catch (JSONException e){
            new CUpdateDetectThread(this).init();
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setAppIntent(this.getIntent());
        // Message 0 from the polling thread continues startup on the UI thread.
        m_oMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    ContinueOnCreate();
                    m_oMainHandler = null;
                }
            }
        };

        super.onCreate(savedInstanceState);
        CThreadUtils.init();
        // The ad download runs on its own and startup never waits for it, while startCreationFn
        // decides when ContinueOnCreate runs.
        checkforAdFile();
        startCreationFn();
    }

    /**
     * Downloads the advertisement XML on a background thread into the sync temp directory as
     * ads.xml, creating the directory first. The file name is appended directly to the directory
     * string.
     */
    private void checkforAdFile(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File oFile=new File(CDataSync.getStrSyncTempDirectory());
                if(!oFile.exists())
                {
                    oFile.mkdirs();
                }
                DownloadURLtoFile.DownloadURLToFile(getString(R.string.strS3BucketURL) + "/content/mobileapp/adds/advertisement.xml", CDataSync.getStrSyncTempDirectory() + "ads.xml", null);
                android.util.Log.i(TAG, "Ad file downloaded...");
            }
        });
        thread.start();
    }

    /**
     * Polls _permissionGranted every 100 ms off the UI thread, giving up if the activity is
     * finishing, then sends message 0. The null check covers a handler that has already cleared
     * itself.
     */
    private void startCreationFn() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                android.util.Log.i(TAG, "Times up continue to create");
                while(!_permissionGranted){
                    if (JallatroApp.this.isFinishing()) {
                        return;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (m_oMainHandler != null) {
                    Message oMSG = m_oMainHandler.obtainMessage(0);
                    m_oMainHandler.sendMessage(oMSG);
                }

            }
        });
        thread.start();
    }

	/**
	 * Second half of startup, reached only after permissions are granted. It shows the progress
	 * dialog, starts the data job whose signal leads to OnProcessComplete, and swaps the splash
	 * layout for the main screen with a splash image on top. It then wires the menu buttons and
	 * schedules the rating prompt.
	 */
	private void ContinueOnCreate() {
        Boolean bTablet = getResources().getBoolean(R.bool.isTablet);


        Log.d(TAG, "Device is tablet : " + bTablet);
        if (bTablet == true) {
            CScreenUtils.SetDeviceType(CScreenUtils.TABLET_DEVICE);
        } else {
            Log.d(TAG, "Device is phone");
        }

        CCommon.init();

        Log.e(TAG, "Is Emulator : ---> " + oContext.getResources().getBoolean(R.bool.IS_EMULATOR));
        CProfile.init();

        // Recreated here so m_Handler is bound to the UI thread; the rating timer below posts
        // through it.
        m_Handler = new Handler();
        m_oProgress = new ProgressDialog(oContext);
        m_oProgress.setMessage("Initializing...");
        m_oProgress.setCancelable(false);
        m_oProgress.show();


        CDataSync.init(this);
        CLessonManager.InitIfNot(this);

        CUserData.GetUserDetails(this);
        // For a logged-in user, the fraud status is requested. User name, GUID, device ID, app ID,
        // an optional partner ID and the platform are each wrapped in CDATA inside an XML payload.
        // The payload is Triple-DES encrypted to Base64 and posted as form field strData along
        // with the function ID. Any exception while sending is swallowed, so startup continues.
        if (CUser.IsUserLoggedIn()){
            Log.i(Class.class.getName(), "<--------------------- Updating Frauad Status ------- >   " );

            String strData = "<data>";
            strData += "<userid><![CDATA[" + CUser.getUserName() + "]]></userid>";
            strData += "<userguid><![CDATA[" + CUser.getUserGUID() + "]]></userguid>";
            strData += "<accountid><![CDATA[" + CUser.getDeviceID() + "]]></accountid>";
            strData += "<appid><![CDATA[" + getResources().getInteger(R.integer.app_id) + "]]></appid>";
            // The partner ID element is added only when the bPartner flag is set.
            if(getResources().getBoolean(R.bool.bPartner)){
                strData += "<pid><![CDATA[" + getResources().getInteger(R.integer.TEST_PARTNER_ID) + "]]></pid>";
            }
            strData += "<platform><![CDATA[" + Consts.PurchaseCategory.Android.value() + "]]></platform>";
            strData += "</data>";

            String jSONData;
            CTripleDESEncryption oEncryption = new CTripleDESEncryption();
            jSONData = oEncryption.EncryptToBase64String(strData);

            RequestBody objRequestBody = new FormBody.Builder().add("strData", jSONData)
                    .add("iFunctionID", "" + Consts.HandlerFunctions.GetFraudStaus.value()).build();
            try {
                CURLReader nocurlReader = new CURLReader();
                nocurlReader.post(objRequestBody);
                nocurlReader._OnExecuteComplete.add(this , "processFrauadStatus");
                nocurlReader.execute(this.getString(R.string.strDefaultHandler));

            } catch (Exception e) {
            }
            Log.i(Class.class.getName(), "<--------------------- Updating Frauad Status Done------- >   " );
        }

        _oProcess = new ProcessAppData();
        _oProcess.init();
        try {
            _oProcess.oSignal.add(this, "OnProcessComplete");
        } catch (Exception e) {
            Log.e(TAG, "Exception in adding the signal");
        }
        Log.i(TAG, "Executing Init app process");
        CNamePairDB.getBoolFromSharedPref(this, "bRestart");
        _oProcess.execute();

        // A fresh splash image is chosen by orientation: the landscape or portrait launch
        // drawable, stretched with FIT_XY. In any other orientation no image is set.
        this.setSplashScreen(new ImageView(this.getApplicationContext()));

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            JallatroApp.getSplashScreen_2().destroyDrawingCache();
            JallatroApp.getSplashScreen_2().setScaleType(ImageView.ScaleType.FIT_XY);
            JallatroApp.getSplashScreen_2().setBackgroundColor(Color.WHITE);
            JallatroApp.getSplashScreen_2().setImageResource(R.drawable.tc_launch_l);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            JallatroApp.getSplashScreen_2().setScaleType(ImageView.ScaleType.FIT_XY);
            JallatroApp.getSplashScreen_2().setImageResource(R.drawable.tc_launch_p);
        }

        ViewGroup.LayoutParams oParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // setContentView replaces the splash layout. The splash image is then added full-screen on
        // top, so the menu stays covered until it is hidden.
        this.setContentView(R.layout.intapp_main_screen);
        this.addContentView(JallatroApp.getSplashScreen_2(), oParams);
        JallatroApp.getSplashScreen_2().bringToFront();


        _InfoButton = this.findViewById(R.id.btnInfo);
        _ShareButton = this.findViewById(R.id.btnShare);

        _InfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(oContext, CInfoScreen.class);
                startActivity(i);
            }
        });

        _ShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(oContext, CShareScreen.class);
                startActivity(i);


            }
        });

        _SyncButton = this.findViewById(R.id.btnSync);

        _MBAButton = this.findViewById(R.id.btnMBA);
        _MBAButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), DailyTestPrep.class);
                i.putExtra("iTabNameID", DailyTestPrep.DTP);
                startActivity(i);
            }
        });
        _FreeResourcesButton = this.findViewById(R.id.btnFreeResources);
        _FreeResourcesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), DailyTestPrep.class);
                i.putExtra("iTabNameID", DailyTestPrep.Free_Resources);
                startActivity(i);
            }
        });

        _BrinotixButton = this.findViewById(R.id.btnBrinotix);
        _BrinotixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each content button first checks whether its data has been synced. If not, the
                // user can sync now, which starts a user-requested sync with bSkipLogin true, or
                // later, which only closes the dialog.
                if (!CDataSync.IsBrinotixDataReady()) {
                    new AlertDialog.Builder(oContext)
                            .setTitle(oContext.getResources().getString(R.string.Alert_title_Information))
                            .setMessage(oContext.getResources().getString(R.string.msg_first_sync_confirmation))
                            .setPositiveButton(R.string.btn_label_sync_now, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    StartSyncing(false, true);
                                }
                            })
                            .setNegativeButton(R.string.btn_label_sync_later, null)
                            .show();
                } else {
                    try {
                        // With the DEBUG_DB flag set, the local Jallatro2.db is copied to TF/ on
                        // external storage before the screen opens. A failed copy is only logged
                        // and the screen still opens.
                        if (oContext.getResources().getBoolean(R.bool.DEBUG_DB)) {
                            File oFileToCopy = oContext.getDatabasePath("Jallatro2.db");
                            Log.d(TAG, Environment.getExternalStorageDirectory().getAbsolutePath());
                            File oFileTobeWritten = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TF/Jallatro2.db");
                            Log.d(TAG, "Copying " + oFileToCopy.getAbsolutePath() + " to >> " + oFileTobeWritten.getAbsolutePath());
                            CFileUtils.CopyFileToNewFile(oFileToCopy, oFileTobeWritten);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "cant create external file");
                    }
                    Intent i = new Intent(getApplicationContext(), brinotix.class);
                    startActivity(i);
                }
            }
        });

        _TestCentreButton = this.findViewById(R.id.btnTestCenter);
        _TestCentreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (!CDataSync.IsTestCentreDataReady()) {
                    new AlertDialog.Builder(oContext)
                            .setTitle(oContext.getResources().getString(R.string.Alert_title_Information))
                            .setMessage(oContext.getResources().getString(R.string.msg_first_sync_confirmation))
                            .setPositiveButton(R.string.btn_label_sync_now, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    StartSyncing(false, true);
                                }
                            })
                            .setNegativeButton(R.string.btn_label_sync_later, null)
                            .show();
                } else {
                    Intent i = new Intent(getApplicationContext(), TestCenterPageTab.class);
                    startActivity(i);
                }
            }
        });

        _RankBoosterButton = this.findViewById(R.id.btnRankBooster);
        _RankBoosterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CDataSync.IsRankBoosterDataReady()) {
                    new AlertDialog.Builder(oContext)
                            .setTitle(oContext.getResources().getString(R.string.Alert_title_Information))
                            .setMessage(oContext.getResources().getString(R.string.msg_first_sync_confirmation))
                            .setPositiveButton(R.string.btn_label_sync_now, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    StartSyncing(false, true);
                                }
                            })
                            .setNegativeButton(R.string.btn_label_sync_later, null)
                            .show();
                } else {
                    Intent i = new Intent(getApplicationContext(), RankBoosterPageTab.class);
                    startActivity(i);
                }
            }
        });

        _SyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sync choice screen returns its answer to onActivityResult, which starts the
                // sync.
                AskSyncPreference();
            }
        });
        _LoginButton = (Button) this.findViewById(R.id.btnLogin);
        _ShareAccount = (ImageButton) this.findViewById(R.id.btnLogin_done);

        // When first built, the share-account button replaces the login button only if the user is
        // logged in and DEBUG_LOGIN is off. setLoginButton, used afterwards, looks at login state
        // alone.
        Log.d(Class.class.getName(), "IS login : " + CUser.IsUserLoggedIn() + " and !Debug online" + !oContext.getResources().getBoolean(R.bool.DEBUG_LOGIN));
        if (CUser.IsUserLoggedIn() && !oContext.getResources().getBoolean(R.bool.DEBUG_LOGIN)) {
            View topSep = (View) oContext.findViewById(R.id.topSep1);
            topSep.setVisibility(View.GONE);
            _LoginButton.setVisibility(View.GONE);
            _ShareAccount.setVisibility(View.VISIBLE);
        } else {
            _LoginButton.setVisibility(View.VISIBLE);
            _ShareAccount.setVisibility(View.GONE);
        }

        _ShareAccount.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view){
                Intent i = new Intent(getApplicationContext(), AccoutSwitchPage.class);
                startActivity(i);
            }
        });

        _LoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), CLoginPanel.class);
                startActivity(i);
            }
        });

        ImageButton oHelpButton = (ImageButton) this.findViewById(R.id.btnHelp);
        oHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(m_oContext, CHelpWindow.class);
                startActivity(i);

            }
        });

        //Prompt Rating
        final Timer t = new Timer();

        // Fires once after 25000 ms (25 s) on the Timer's thread. It hands AppRater.app_launched
        // to the UI thread through m_Handler and then cancels the timer.
        t.schedule(new TimerTask() {
            public void run() {
                m_Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppRater.app_launched(oContext);
                    }
                });
                t.cancel();
            }
        }, 25000);
	}

    /**
     * Opens the sync choice screen with the WHAT_TO_SYNC request code that onActivityResult
     * matches.
     */
    private void AskSyncPreference() {
        Intent i = new Intent(oContext, CWhatToSync.class);
        startActivityForResult(i, oContext.getResources().getInteger(R.integer.ActivityResponseCode_REQUEST_CODE_WHAT_TO_SYNC));
    }

    /**
     * Does nothing until ContinueOnCreate has found the login button, so an early onResume or an
     * early logout reply changes nothing.
     */
    private void setLoginButton(){
        if (_LoginButton != null){
            if (CUser.IsUserLoggedIn()) {
                View topSep = (View) this.findViewById(R.id.topSep1);
                if (topSep != null) {
                    topSep.setVisibility(View.GONE);
                }
                _LoginButton.setVisibility(View.GONE);
                _ShareAccount.setVisibility(View.VISIBLE);
            } else {
                _LoginButton.setVisibility(View.VISIBLE);
                _ShareAccount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores oContext if it is null and refreshes the login button, for example after returning
     * from the login or account-switch screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (oContext == null) {
            android.util.Log.d("JallatroApp", "Setting up jallatro app");
            oContext = this;
            m_oContext = this;
        }

        setLoginButton();
    }

    /**
     * Leaving the screen hides the splash even when OnProcessComplete kept it shown, and lets the
     * user's orientation setting apply again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (oContext != null) {
            oContext.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           try {
                                               JallatroApp.getSplashScreen_2().setVisibility(View.GONE);
                                               JallatroApp.getSplashScreen_2().destroyDrawingCache();
                                           } catch (Exception e) {
                                               Log.e("JallatroApp", "Error occured while removing splash screen");
                                           }
                                       }
                                   }
            );
            oContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * When the orientation differs, the new configuration's orientation is overwritten with the
     * current one and super is skipped. Other configuration changes pass through to super.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "Configuration changed");
        Configuration oConfig = this.getResources().getConfiguration();

        if (newConfig.orientation != oConfig.orientation) {
            // Done to block orientation change
            newConfig.orientation = oConfig.orientation;
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * A successful return from the sync choice screen starts a user sync whose bSkipLogin is the
     * inverse of the SyncPurchases extra. Every result, whatever its request code, is also passed
     * to CPurchaseManager for billing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == oContext.getResources().getInteger(R.integer.ActivityResponseCode_REQUEST_CODE_WHAT_TO_SYNC)) && (resultCode == RESULT_OK)) {
            Boolean bSyncPurchases = data.getBooleanExtra("SyncPurchases", false);
            Log.d(TAG, "Sync purchases flag is " + bSyncPurchases);
            StartSyncing(false, (bSyncPurchases==true?false:true));
        }
        com.brinotix.engine.CPurchaseManager.HandleBillingResponse(requestCode, resultCode, data);

    }

    /**
     * Target of both the sync success and sync failure signals; it does nothing.
     */
    public void SyncComplete() {
    }

    /**
     * Signal target when ProcessAppData finishes. It removes all listeners from the signal and
     * dismisses the progress dialog. It then reads bRestart and iCallingApp from preferences to
     * decide whether another screen must be reopened.
     */
    public void OnProcessComplete() {
        _oProcess.oSignal.removeAll();

        m_oProgress.dismiss();
        Log.i(TAG, "Process complete...going to sync");


        boolean bRestart = CNamePairDB.getBoolFromSharedPref(this, "bRestart");
        int iCallingApp = CNamePairDB.getIntFromSharedPref(this, "iCallingApp");


        // Forced start. For DTP, the extras are removed from this activity's intent so they are
        // not acted on again.
        boolean bForceStart = this.getIntent().getBooleanExtra("bForceStart", false);
        // A forced start defaults iCallingApp to DTP. For DTP it clears bRestart, so the restart
        // branch below is skipped. It then stores a DailyTestPrep intent carrying startItem (0 if
        // absent) in the static oIntent and starts it.
        if (bForceStart){
            iCallingApp = this.getIntent().getIntExtra("iCallingApp", Consts.ActivityNames.DTP.value());
            if (iCallingApp==Consts.ActivityNames.DTP.value()){
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                bRestart = false;
                oIntent = new Intent(getApplicationContext(), DailyTestPrep.class);
                int startItem = this.getIntent().getIntExtra("startItem", 0);
                getIntent().removeExtra("startItem");
                getIntent().removeExtra("bForceStart");
                oIntent.putExtra("startItem", startItem);
                startActivity(oIntent);
            }
        }

        // Maps the stored caller code to a screen, and each matched branch clears bRestart so the
        // next launch shows the menu. All SB codes reopen the brinotix screen. The oIntent here is
        // a local variable that hides the static field.
        if (bRestart) {
            Log.d(Class.class.getName(), "calling restart");
            Intent oIntent = null;
            if (iCallingApp == Consts.ActivityNames.DTP.value()) {
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                oIntent = new Intent(getApplicationContext(), DailyTestPrep.class);

            } else if (iCallingApp == Consts.ActivityNames.TC.value()) {
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                oIntent = new Intent(getApplicationContext(), TestCenterPageTab.class);
            } else if (iCallingApp == Consts.ActivityNames.SBHome.value()) {
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                oIntent = new Intent(getApplicationContext(), brinotix.class);
            } else if (iCallingApp == Consts.ActivityNames.SBModuleList.value()) {
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                oIntent = new Intent(getApplicationContext(), brinotix.class);
            } else if (iCallingApp == Consts.ActivityNames.SBTopicList.value()) {
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                oIntent = new Intent(getApplicationContext(), brinotix.class);
            } else if (iCallingApp == Consts.ActivityNames.SBConceptList.value()) {
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                oIntent = new Intent(getApplicationContext(), brinotix.class);
            } else if (iCallingApp == Consts.ActivityNames.SBExamLEssonList.value()) {
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                oIntent = new Intent(getApplicationContext(), brinotix.class);
            } else if (iCallingApp == Consts.ActivityNames.SBLessonPlayer.value()) {
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                oIntent = new Intent(getApplicationContext(), brinotix.class);
            } else if (iCallingApp == Consts.ActivityNames.Login.value()) {
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                oIntent = new Intent(getApplicationContext(), CLoginPanel.class);
            } else if (iCallingApp == Consts.ActivityNames.Register.value()) {
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                oIntent = new Intent(getApplicationContext(), CRegisterPanelActivity.class);
            } else if (iCallingApp == Consts.ActivityNames.About.value()) {
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                oIntent = new Intent(getApplicationContext(), CInfoScreen.class);
            } else if (iCallingApp==Consts.ActivityNames.Help.value()){
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                oIntent = new Intent(getApplicationContext(), CHelpWindow.class);
            } else if (iCallingApp == Consts.ActivityNames.ShareApp.value()) {
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                oIntent = new Intent(getApplicationContext(), CShareScreen.class);
            } else if (iCallingApp == Consts.ActivityNames.RB.value()) {
                CNamePairDB.setBoolToSharedPref(this, "bRestart", false);
                oIntent = new Intent(getApplicationContext(), RankBoosterPageTab.class);
            }

            startActivity(oIntent);
        } else {
            // Without a restart, the splash is hidden on the UI thread to reveal the menu, unless
            // the package check in onCreate failed.
            Log.d(Class.class.getName(), "not calling restart");
            oContext.runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           try {
                                               if (!_disableSecuriy) {
                                                   JallatroApp.getSplashScreen_2().setVisibility(View.GONE);
                                                   JallatroApp.getSplashScreen_2().destroyDrawingCache();
                                               }
                                           } catch (Exception e) {
                                               Log.e("JallatroApp", "Error occured while removing splash screen");
                                           }
                                       }
                                   }
            );
        }
    }


    /**
     * bRoutine selects a routine full sync, though every call in this class passes false.
     * Otherwise, when no last sync status is stored, everything is synced as a first sync. If a
     * status exists, bSkipLogin true syncs only SB_TC_RB, DAILYPREP_ALL and PURCHASE_GOOGLE ORed
     * together, and false syncs everything. If a sync is already running, the request is skipped
     * without registering callbacks.
     */
    private void StartSyncing(Boolean bRoutine, Boolean bSkipLogin) {
        Log.d(TAG, "STart syncing Routine:" + bRoutine + " skiplogin:" + bSkipLogin);
        Log.d(TAG, "Starting the sync process " + bRoutine);

        if (CDataSync.IsSyncRunning()) {
            Log.e(TAG, "Skipping the sync...its already running");
        } else {
            CDataSync.staticInitFunction(this);
            try {
                // Success and failure both end in SyncComplete.
                CDataSync.getSyncSuccessSignal().add(this, "SyncComplete");
                CDataSync.getSyncFailSignal().add(this, "SyncComplete");
            } catch (Exception e) {
                Log.e(TAG, "Error adding signal to sync");
            }
            try {
                if (bRoutine) {
                    CDataSync.StartSync(oContext.getString(R.string.SYNC_REASON_ROUTINE), CDataSync.EnumSyncComponents.SYNC_ALL.value(), this);
                } else {
                    String strLastSyncStatus = CDataSync.GetValueForAppObjectKey(oContext.getString(R.string.LAST_SYNC_STATUS_KEY_NAME));
                    if (strLastSyncStatus == null) {
                        CDataSync.StartSync(oContext.getString(R.string.SYNC_REASON_FIRST_SYNC), CDataSync.EnumSyncComponents.SYNC_ALL.value(), this);
                    } else if (bSkipLogin) {
                        CDataSync.StartSync(oContext.getString(R.string.SYNC_REASON_USER_REQUEST),
                                CDataSync.EnumSyncComponents.SYNC_SB_TC_RB.value() | CDataSync.EnumSyncComponents.SYNC_DAILYPREP_ALL.value() | CDataSync.EnumSyncComponents.SYNC_PURCHASE_GOOGLE.value(),
                                this);
                    } else {
                        CDataSync.StartSync(oContext.getString(R.string.SYNC_REASON_USER_REQUEST), CDataSync.EnumSyncComponents.SYNC_ALL.value(), this);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e);
            }
        }	//end of else
    }	//end of function


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_jallatro_app, menu);
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        Log.d(Class.class.getName(), "on restart called");
        super.onRestart();
    }
}
