/*
 * Runs a login screen that signs a user in with a typed user name and password or, when remote
 * config turns social login on, with Google or Facebook, then starts a data sync and finishes with
 * a result for its caller. Each network call runs on a worker thread or a CSocialLoginBL task and
 * reports back by posting a Message to m_oMainHandler. On the main thread, handleMessage dismisses
 * the shared progress dialog and branches on what, arg1 and arg2. A reply with what 0 stores the
 * user in CUser and starts CDataSync, which is given this activity with the names
 * AfterLoginSyncComplete and AfterLoginSyncFail. A reply that marks the social account as
 * unregistered swaps in an inline form: the user name is checked on the server, then the phone
 * number locally, then the account is registered and the social login is sent again.
 */
package com.brinotix.panels;

import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.examfunda.apex.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvovia.JallaTroApp.Analytics;
import com.renvovia.JallaTroApp.JallaTroApplication;
import com.jallatro.BL.CSocialLoginBL;
import com.jallatro.common.CCommon;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.iconlibrary.FaIconTextView;
import com.jallatro.inappbillingv3.PurchaseProductActivity;
import com.jallatro.integratedtfmobileapp.CHelpAnswers;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.integratedtfmobileapp.JallatroAppBL;
import com.jallatro.sync.CDataSync;
import com.jallatro.sync.CUserData;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.utils.CStringUtils;
import com.utils.CTripleDESEncryption;
import com.utils.CURLReader;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CLoginPanel extends Activity {

    /**
     * Request codes that onActivityResult uses to tell the Google sign-in, account picker and
     * Facebook results apart. Any other code is treated as the purchase screen returning.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_SELECT_ACCOUNT = 9002;
    private static final int RC_FB_SIGN_IN = 64206;
    /**
     * Hold the last typed credentials. onCreate copies them into the text boxes, and
     * onLoginButtonClick refreshes them before the worker thread reads them.
     */
    private String m_strUserName = "";
    private String m_strPassword = "";
    private Context m_oContext;
    /**
     * Read from the launching intent in onCreate and passed to CDataSync.StartSync after a
     * successful login. The reason falls back to a string resource and the components fall back to
     * SYNC_ALL.
     */
    private String _strLoginOptionsSyncReason;
    private int _iLoginOptionsSyncComponents;
    /**
     * Non-null when the caller wants a purchase after login; AfterLoginSyncComplete then opens
     * PurchaseProductActivity instead of finishing.
     */
    private String _strPaymentRequired;
    /**
     * Non-null marks a user switch. The password and social requests then add a force flag, and a
     * successful login calls checkSwitchUser with this value.
     */
    private String _strSwitchUser;
    private String TAG = "Login";
    /**
     * Shared by every request path that shows a dialog. handleMessage dismisses it and sets it to
     * null on each message, so each new request must create a fresh dialog.
     */
    private ProgressDialog m_oProgress;

    private String TAG_MAIN = "HandlerMain";
    private EditText m_txtUserName;
    private EditText m_txtPassword;
    private Button m_btnLogin;
    private Thread Login;
    /**
     * Created in onCreate only when the app context exists. Worker threads post their results here
     * so that UI changes happen on the main thread.
     */
    private Handler m_oMainHandler;
    /**
     * Length in milliseconds of the cross-fade between the login view and the registration form,
     * taken from the platform's short animation time.
     */
    int mShortAnimationDuration;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Remote config switch read once in onCreate. When it is false, the Google button is hidden
     * and neither Google nor Facebook is set up, so mGoogleApiClient and callbackManager stay
     * null.
     */
    boolean bSocialLogin;

    //FaceBook
    private CallbackManager callbackManager;
    private LoginButton fbLoginButton;
    private AccessToken fb_token;
    /**
     * Profile of the current social sign-in, filled by fbLoginCompleted or handleSignInResult and
     * read by executeSocialLoginRequest and registerUser. Both social paths set strPass to an
     * empty string.
     */
    String strEmailId, strPass, strFName, strLName;
    private String personId;
    private String StrProviderID;
    private GoogleSignInAccount acct;
    private FirebaseAnalytics analytics;

    /**
     * These view fields are filled by ButterKnife.bind in onCreate and cleared by the binder's
     * unbind. The last five belong to the inline social registration form and its status icons.
     */
    @Bind(R.id.google_sign_in_button)
    SignInButton btnGoolePlusLogin;

    @Bind(R.id.SocialLoginRegisterDialog)
    LinearLayout SocialLoginRegisterDialog;

    @Bind(R.id.dialog)
    LinearLayout dialog;

    @Bind(R.id.editTextRegUsername)
    EditText editTextRegUsername;

    @Bind(R.id.editTextRegPhoneNum)
    EditText editTextRegPhoneNum;

    @Bind(R.id.LoaderContainerUsername)
    FaIconTextView LoaderContainerUsername;

    @Bind(R.id.LoaderContainerPhone)
    FaIconTextView LoaderContainerPhone;



    /**
     * Starts the registration chain. On success, handleMessage moves from the user name check to
     * the phone check and then to registerUser, and any failure stops the chain at that step.
     */
    @OnClick(R.id.btnRegisterSocial)
    public void SocialLoginRegister(View view) {
        validateUserName();
    }

    /**
     * Checks the user name on the device and, only if it passes, asks the server about it. Every
     * outcome reaches handleMessage as a VALIDATE_MESSAGE whose arg2 is the ValidateUserName
     * function id.
     */
    private void validateUserName() {

        strUsername = editTextRegUsername.getText().toString();
        // Prepared as a failure. The local checks put the reason in obj and send it, while the
        // server path builds its own message in sendRequestToServer.
        Message oErrortoMain = m_oMainHandler.obtainMessage(VALIDATE_MESSAGE, VALIDATION_INVALID, Consts.HandlerFunctions.ValidateUserName.value());

        //check if blank
        if (CStringUtils.IsBlank(strUsername)) {
            oErrortoMain.obj = this.getString(R.string.reg_username_blank_validation_msg);
            m_oMainHandler.sendMessage(oErrortoMain);
        } else {

            // The length and space checks use the trimmed text. For example, "  abc  " trims to 3
            // characters and fails the length rule, while "ab cd" trims to 5 but contains a space
            // and fails the next rule.
            if (strUsername.trim().length() < 4) {
                oErrortoMain.obj = this.getString(R.string.reg_username_not_long_enough_msg);
                m_oMainHandler.sendMessage(oErrortoMain);
            } else {
                if (strUsername.trim().contains(" ")) {
                    oErrortoMain.obj = this.getString(R.string.reg_username_spaces_validation_msg);
                    m_oMainHandler.sendMessage(oErrortoMain);
                } else {
                    String Pid = "";
                    // The partner id is sent only for partner builds; otherwise iPid goes as an
                    // empty string.
                    if (getResources().getBoolean(R.bool.bPartner))
                        Pid = "" + getResources().getInteger(R.integer.TEST_PARTNER_ID);
                    //Register user parameters
                    final RequestBody objBody = new FormBody.Builder()
                            .add("strUserName", strUsername)
                            .add("iPid", Pid)
                            .add("iFunctionId", "" + Consts.HandlerFunctions.ValidateUserName.value())
                            .build();
                    // Send request to server here
                    CheckUsername = new Thread() {
                        @Override
                        public void run() {
                            setName("RegisterValidateUsernameThread");
                            // The HTTP call runs off the main thread, and its outcome comes back
                            // only through the handler message posted by sendRequestToServer.
                            sendRequestToServer(objBody, Consts.HandlerFunctions.ValidateUserName.value());
                        }
                    };
                    CheckUsername.start();
                }
            }


        }
    }

    /**
     * Checks the phone number on the device only. A blank number, or one shorter than 10
     * characters after trimming, is invalid; for example, " 98765 " trims to 5 and fails.
     * Otherwise arg1 becomes VALIDATION_VALID, which makes handleMessage call registerUser.
     */
    private void validatePhone() {
        strPhoneNum = editTextRegPhoneNum.getText().toString();
        Message oErrortoMain = m_oMainHandler.obtainMessage(VALIDATE_MESSAGE, VALIDATION_INVALID, Consts.HandlerFunctions.ValidatePhone.value());
        if (CStringUtils.IsBlank(strPhoneNum)) {
            oErrortoMain.obj = this.getString(R.string.reg_phoneno_invalid);
            m_oMainHandler.sendMessage(oErrortoMain);
        } else {
            if (strPhoneNum.trim().length() < 10) {
                oErrortoMain.obj = this.getString(R.string.reg_phoneno_invalid);
                m_oMainHandler.sendMessage(oErrortoMain);
            } else {
                oErrortoMain.arg1 = VALIDATION_VALID;
                m_oMainHandler.sendMessage(oErrortoMain);
            }
        }

    }

    /**
     * Posts one result message for a validation request, with iRequestType in arg2 so
     * handleMessage knows which field it concerns. A non-zero iReturnValue, or an ErrorDescription
     * other than Success, sends VALIDATION_INVALID with the decoded server text. An iReturnValue
     * of 0 together with Success sends VALIDATION_VALID.
     */
    private void sendRequestToServer(RequestBody objBody, int iRequestType) {

        // arg1 starts at 0 and is set only on the JSON paths. The catch blocks change what to -1,
        // so the reply is no longer a VALIDATE_MESSAGE and the user name icon is left unchanged.
        Message oErrortoMain = m_oMainHandler.obtainMessage(VALIDATE_MESSAGE, 0, iRequestType);

        try {
            // The code treats an Integer result as a failed request and otherwise reads the
            // result's text as JSON. The Integer case is turned into an IOException so it shares
            // the connection-error branch.
            Object objResponse = CURLReader.ReadFromUrlOk(JallatroApp.oContext.getString(R.string.strDefaultHandler), objBody);
            if (objResponse instanceof Integer) {
                throw new IOException("Error Occured While Reading Http Request " + objResponse);
            }
            String stringBuilder = objResponse.toString();
            Log.d(TAG, "Register response " + stringBuilder);
            JSONObject oResponse = new JSONObject(stringBuilder);

            // iReturnValue is compared as text, so the reply passes only when that text is exactly
            // "0".
            String iReturnValue = oResponse.getString("iReturnValue");

            //Validate response
            if (!("0".equals(iReturnValue))) {

                //the returnvalue is not 0 so something went wrong at the server
                //get the error message and display it
                Log.d(TAG, "Error is " + Uri.decode(oResponse.getString("oResponseData")));

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "PASSWORD");
                params.putInt(FirebaseAnalytics.Param.VALUE, 1); // value to tally.
                analytics.logEvent("REGISTER_FAILED", params);
                oErrortoMain.obj = Uri.decode(oResponse.getString("oResponseData"));
                oErrortoMain.what = VALIDATE_MESSAGE;
                oErrortoMain.arg1 = VALIDATION_INVALID;
                m_oMainHandler.sendMessage(oErrortoMain);
            } else {
                // optString gives an empty string when ErrorDescription is absent. That fails the
                // Success test and sends VALIDATION_INVALID with an empty reason, which
                // handleMessage replaces with the username-taken text.
                if (oResponse.optString("ErrorDescription").compareTo("Success") == 0) {
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "PASSWORD");
                    params.putInt(FirebaseAnalytics.Param.VALUE, 1); // value to tally.
                    analytics.logEvent("REGISTER_SUCCESSFUL", params);
                    oErrortoMain.what = VALIDATE_MESSAGE;
                    oErrortoMain.obj = "Success";
                    oErrortoMain.arg1 = VALIDATION_VALID;
                    m_oMainHandler.sendMessage(oErrortoMain);
                } else {
                    oErrortoMain.obj = Uri.decode(oResponse.optString("ErrorDescription"));
                    oErrortoMain.arg1 = VALIDATION_INVALID;
                    m_oMainHandler.sendMessage(oErrortoMain);
                }
            }
        } catch (IOException ioe) {
            // Each catch block sets obj and sets what to -1 but leaves arg2 as the request type.
            oErrortoMain.obj = "There was an error connecting to the server.";
            oErrortoMain.what = -1;
            m_oMainHandler.sendMessage(oErrortoMain);
            Log.e(TAG, "Second Exception caz of HttpResponse :" + ioe);

        } catch (JSONException jsone) {

            oErrortoMain.obj = "Invalid Response from server.";
            oErrortoMain.what = -1;

            m_oMainHandler.sendMessage(oErrortoMain);
            Log.e(TAG, "Json exception " + jsone);
        } catch (NullPointerException ex) {
            oErrortoMain.obj = "Invalid Response from server.";
            oErrortoMain.what = -1;
            m_oMainHandler.sendMessage(oErrortoMain);
            Log.e(TAG, "Json exception " + ex);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);


        // A null app context (logged as memory cleared) does not build this screen. Instead it
        // re-initialises the app object, records in shared preferences that a restart came from
        // Login, and relaunches JallatroApp, leaving m_oMainHandler and the views unset.
        if (JallatroApp.oContext == null) {

            Log.d(Class.class.getName(), "Memory cleared !! ");
            JallatroApp.init(this);
            // finish only marks the activity to close, so the preference writes and the relaunch
            // below still run.
            this.finish();

            CNamePairDB.setBoolToSharedPref(this, "bRestart", true);
            CNamePairDB.setIntToSharedPref(this, "iCallingApp", Consts.ActivityNames.Login.value());
            Intent i = new Intent(getApplicationContext(), JallatroApp.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            int iDeviceID;
            // A device id of 0 is treated as no account chosen yet, so the account picker opens
            // first. Its result sets the id in onActivityResult.
            iDeviceID = CUser.getDeviceID();
            if (iDeviceID == 0) {
                pickUserAccount();
            }
            _strLoginOptionsSyncReason = getIntent().getStringExtra("SyncReason");
            if (_strLoginOptionsSyncReason == null) {
                _strLoginOptionsSyncReason = JallatroApp.oContext.getString(R.string.SYNC_REASON_AFTER_LOGIN);
            }
            _strPaymentRequired = getIntent().getStringExtra("payment");
            _strSwitchUser = getIntent().getStringExtra("switchuser");

            _iLoginOptionsSyncComponents = getIntent().getIntExtra("SyncComponents", CDataSync.EnumSyncComponents.SYNC_ALL.value());

            m_oContext = this;
            Log.d(TAG, "oncreate");

            // Forwards each message to the activity's own handleMessage. Because this handler is
            // created on the main thread, that code runs on the UI thread whichever thread sent
            // the message.
            m_oMainHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Log.d(TAG_MAIN, "message received in main thread");

                    CLoginPanel.this.handleMessage(msg);
                }
            };

            setContentView(R.layout.login_page_layout);

            // Must follow setContentView, because the bound views are looked up in the inflated
            // layout. The binder also attaches the login, register and Google button click
            // handlers here.
            ButterKnife.bind(this);

            mShortAnimationDuration = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            bSocialLogin = JallaTroApplication.getRemoteConfig().getSocialLoginStatus();

            if (!bSocialLogin) {
                btnGoolePlusLogin.setVisibility(View.GONE);
            }

            // The Facebook SDK and its button are set up only above API level 15 with social login
            // on. callbackManager is created here and later receives Facebook results from
            // onActivityResult.
            if (Build.VERSION.SDK_INT > 15 && bSocialLogin) {
                FacebookSdk.sdkInitialize(getApplicationContext());
                callbackManager = CallbackManager.Factory.create();
                ViewStub stub = (ViewStub) findViewById(R.id.facebook_button_stub);
                stub.setLayoutResource(R.layout.facebook_sso_button);
                stub.inflate();
            }

            m_txtUserName = (EditText) findViewById(R.id.txtUserName);
            m_txtPassword = (EditText) findViewById(R.id.txtPassword);
            m_btnLogin = (Button) findViewById(R.id.btnLogin);

            // Back closes the screen with RESULT_CANCELED for the caller.
            Button btnBack = (Button) findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CLoginPanel.this.setResult(RESULT_CANCELED);
                    finish();

                }
            });


            // Both strings are empty on a new activity, so the boxes start blank.
            m_txtUserName.setText(m_strUserName);
            m_txtPassword.setText(m_strPassword);

            // Opens the help screen on a single FAQ entry. The default_question integer indexes
            // both arrays, so the question and answer arrays must stay in the same order.
            TextView txtWarning = (TextView) findViewById(R.id.txtWarning);
            txtWarning.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String[] arrQue = m_oContext.getResources().getStringArray(R.array.faq_questions);
                    String[] arrAns = m_oContext.getResources().getStringArray(R.array.faq_ans);
                    Intent i = new Intent(m_oContext, CHelpAnswers.class);
                    i.putExtra("Question", arrQue[getResources().getInteger(R.integer.default_question)]);
                    i.putExtra("Answer", arrAns[getResources().getInteger(R.integer.default_question)]);
                    startActivity(i);

                }
            });

            // Both social clients are created only with social login on, and signIn and
            // onActivityResult rely on them.
            if (bSocialLogin) {
                initGoogleAuth();
                initFBAuth();
            }
        }
    }

    // Keeps user text from closing the CDATA section it is placed in
    private static String escapeCdata(String strValue) {
        // Splits each ]]> across two CDATA sections. For example, a]]>b becomes a]]]]><![CDATA[>b,
        // which an XML parser reads back as a]]>b inside the enclosing section.
        return strValue.replace("]]>", "]]]]><![CDATA[>");
    }

    @OnClick(R.id.btnLogin)
    public void onLoginButtonClick(View v) {
        // With no network, an alert is shown whose positive button clicks the login button again,
        // so this same check is retried. callOnClick exists only from API level 15, hence the
        // version guard.
        if (!CCommon.isNetworkAvailable(m_oContext)) {
            DialogInterface.OnClickListener PositiveButtonListener;
            PositiveButtonListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        m_btnLogin.callOnClick();
                    }

                }
            };
            CCommon.ShowNoNetworkAlert(PositiveButtonListener, null, m_oContext);
        } else {
            Log.d(TAG, "User " + m_txtUserName.getText().toString());
            // The credentials are copied on the main thread, so the worker reads fixed strings
            // rather than touching the views.
            m_strUserName = m_txtUserName.getText().toString();
            m_strPassword = m_txtPassword.getText().toString();

            m_oProgress = new ProgressDialog(m_oContext);
            m_oProgress.setMessage("Loading...");
            m_oProgress.setCancelable(false);
            m_oProgress.show();

            // Builds and sends the login request on a worker thread. It ends by posting what 0
            // with the parsed user JSON, or what -1 with an error text that handleMessage shows in
            // an alert.
            Login = new Thread() {
                @Override
                public void run() {
                    setName("LoginRequestThread");
                    Log.d(TAG, "Running child thread");
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "PASSWORD");
                    params.putInt(FirebaseAnalytics.Param.VALUE, 1); // value to tally.
                    analytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);

                    Log.d(TAG, "running thread");
                    // The payload is an XML string with the user-supplied values wrapped in CDATA
                    // after escapeCdata. The whole string is then encrypted and Base64 encoded
                    // into the strData form field by CTripleDESEncryption.
                    String strData =
                            "<data>";
                    strData += "<userid><![CDATA[" + escapeCdata(m_strUserName) + "]]></userid>";
                    strData += "<password><![CDATA[" + escapeCdata(m_strPassword) + "]]></password>";
                    strData += "<accountid><![CDATA[" + CUser.getDeviceID() + "]]></accountid>";
                    strData += "<appid><![CDATA[" + getResources().getInteger(R.integer.app_id) + "]]></appid>";
                    strData += "<platform><![CDATA[" + Consts.PurchaseCategory.Android.value() + "]]></platform>";
                    // force is added only for a user switch, and pid only for partner builds.
                    if (_strSwitchUser != null)
                        strData += "<force>true</force>";
                    if (getResources().getBoolean(R.bool.bPartner))
                        strData += "<pid><![CDATA[" + getResources().getInteger(R.integer.TEST_PARTNER_ID) + "]]></pid>";
                    strData += "</data>";
                    CTripleDESEncryption oEncryption = new CTripleDESEncryption();
                    strData = oEncryption.EncryptToBase64String(strData);

                    final RequestBody objBody = new FormBody.Builder()
                            .add("strData", strData)
                            .add("iFunctionID", "" + Consts.HandlerFunctions.Login.value())
                            .build();

                    // Starts as what -1, so each failure branch below posts it as an error.
                    Message oErrortoMain = m_oMainHandler.obtainMessage();
                    oErrortoMain.what = -1;


                    try {

                        Object objResponse = CURLReader.ReadFromUrlOk(JallatroApp.oContext.getString(R.string.strDefaultHandler), objBody);
                        if (objResponse instanceof Integer) {
                            throw new IOException("Error Occurred While Reading Http Request " + objResponse);
                        }
                        String stringBuilder = objResponse.toString();
                        Log.d(TAG, "Login response " + stringBuilder);

                        JSONObject oResponse = new JSONObject(stringBuilder);

                        String iReturnValue = oResponse.getString("iReturnValue");

                        //Validate response
                        if (!("0".equals(iReturnValue))) {

                            //the returnvalue is not 0 so something went wrong at the server
                            //get the error message and display it

                            String strErrorMsg;
                            Log.d(TAG, "Error is " + Uri.decode(oResponse.getString("oResponseData")));

                            Bundle params1 = new Bundle();
                            params1.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "PASSWORD");
                            params1.putInt(FirebaseAnalytics.Param.VALUE, 1); // value to tally.
                            analytics.logEvent(Analytics.Event.Login_Failed, params1);
                            String oResponseData = Uri.decode(oResponse.getString("oResponseData"));
                            // The return code is read again as an int for the switch: 1203 and
                            // 1204 get local texts, and other codes use the server's
                            // ErrorDescription. That text is used only when oResponseData is
                            // empty. For example, code 1203 with empty data shows
                            // login_error_google_account_mapped, while any non-empty data is shown
                            // as it stands.
                            int iResponseCode = oResponse.getInt("iReturnValue");
                            switch (iResponseCode) {
                                case 1203: // google account already mapped
                                    strErrorMsg = m_oContext.getResources().getString(R.string.login_error_google_account_mapped);
                                    break;
                                case 1204: // account already mapped to another user
                                    strErrorMsg = m_oContext.getResources().getString(R.string.login_error_tf_user_mapped);
                                    break;
                                default:
                                    strErrorMsg = Uri.decode(oResponse.getString("ErrorDescription"));
                                    break;
                            }
                            oErrortoMain.obj = oResponseData;
                            if (oResponseData.length() < 1) {
                                oErrortoMain.obj = strErrorMsg;
                            }
                            m_oMainHandler.sendMessage(oErrortoMain);

                        } else {

                            // Login_Success is logged as soon as iReturnValue is 0, before
                            // ErrorDescription is checked. Only Success then posts what 0 with the
                            // URL-decoded and parsed user object.
                            String strUserData = oResponse.getString("oResponseData");
                            Bundle params1 = new Bundle();
                            params1.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "PASSWORD");
                            params1.putInt(FirebaseAnalytics.Param.VALUE, 1); // value to tally.
                            analytics.logEvent(Analytics.Event.Login_Success, params1);
                            strUserData = Uri.decode(strUserData);
                            JSONObject oUserData = new JSONObject(strUserData);
                            if (oResponse.optString("ErrorDescription").compareTo("Success") == 0) {
                                Message oMSGtoMain = m_oMainHandler.obtainMessage();
                                oMSGtoMain.what = 0;
                                oMSGtoMain.obj = oUserData;
                                m_oMainHandler.sendMessage(oMSGtoMain);
                            } else {
                                oErrortoMain.obj = Uri.decode(oResponse.optString("ErrorDescription"));
                                m_oMainHandler.sendMessage(oErrortoMain);

                            }

                        }

                    } catch (IOException e) {

                        // Connection failures and Integer results post the network error text.
                        // JSON failures post the invalid-response text, and both are reported
                        // through TrackExceptionOnGoogle.
                        oErrortoMain.obj = m_oContext.getResources().getString(R.string.error_network_connecting_server);
                        oErrortoMain.what = -1;
                        m_oMainHandler.sendMessage(oErrortoMain);
                        Log.e(TAG, "Second Exception caz of HttpResponse :" + e);
                        CCommon.TrackExceptionOnGoogle(e, false);
                    } catch (JSONException e) {

                        oErrortoMain.obj = m_oContext.getResources().getString(R.string.error_network_invalid_response);
                        oErrortoMain.what = -1;

                        m_oMainHandler.sendMessage(oErrortoMain);
                        Log.e(TAG, "Json exception " + e);
                        CCommon.TrackExceptionOnGoogle(e, true);

                    } catch (Exception e) {
                        // Any other exception posts a Message built with what -1 and the error
                        // text as obj, matching the other failure paths.
                        m_oMainHandler.sendMessage(m_oMainHandler.obtainMessage(-1, m_oContext.getResources().getString(R.string.error_network_invalid_response)));
                        CCommon.TrackExceptionOnGoogle(e, true);
                    }
                }
            };
            Login.start();
        }

    }

    /**
     * Asks the Graph API for the signed-in user's id, email and names asynchronously. Without an
     * email, the callback shows a toast and logs out of Facebook. With one, it stores the profile,
     * marks Facebook as provider, shows the progress dialog and sends the social login.
     */
    private void fbLoginCompleted(LoginResult loginResult) {
        Log.i("FB_LOGIN", "User ID: "
                + loginResult.getAccessToken().getUserId());

        fb_token = loginResult.getAccessToken();

        GraphRequest request = GraphRequest.newMeRequest(
                fb_token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.i("FB_LOGIN", object.toString());
                        strPass = "";

                        strFName = object.optString("first_name");
                        strLName = object.optString("last_name");
                        strEmailId = object.optString("email");

                        if (CStringUtils.IsBlank(strEmailId)) {
                            Toast.makeText(CLoginPanel.this, getString(R.string.reg_email_invalid_validation_msg), Toast.LENGTH_SHORT).show();
                            LoginManager.getInstance().logOut();
                        } else {
                            personId = object.optString("id");
                            StrProviderID = "" + Consts.SocalProvider.Facebook.value();
                            m_oProgress = new ProgressDialog(m_oContext);
                            m_oProgress.setMessage("Loading...");
                            m_oProgress.setCancelable(false);
                            m_oProgress.show();
                            executeSocialLoginRequest();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only the fields listed here are requested, and the callback's optString calls give empty
        // strings for any that are missing.
        parameters.putString("fields", "id,email,first_name,last_name,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Hands the social profile, the device, app and platform ids, and the handler to
     * CSocialLoginBL, with the email as user id and personId as the provider's user id. Callers
     * must set strEmailId, personId and StrProviderID first; force and pid follow the same rules
     * as the password login.
     */
    private void executeSocialLoginRequest() {
        CSocialLoginBL task = new CSocialLoginBL(getBaseContext());
        task.setStrUserID(strEmailId);
        task.setStrProviderUserID(personId);
        task.setStrProviderID(StrProviderID);
        task.setAppid("" + getResources().getInteger(R.integer.app_id));
        task.setStrAccountID("" + CUser.getDeviceID());
        task.setPlatform("" + Consts.PurchaseCategory.Android.value());
        if (_strSwitchUser != null)
            task.setForce(true);
        task.setHandler(m_oMainHandler);
        if (getResources().getBoolean(R.bool.bPartner))
            task.setPid("" + getResources().getInteger(R.integer.TEST_PARTNER_ID));
        task.execute(new String[]{""});
    }

    /**
     * Links the Facebook login button to callbackManager, so results forwarded from
     * onActivityResult reach onSuccess. Cancel and error do nothing, which leaves the screen as it
     * was.
     */
    private void initFBAuth() {
        fbLoginButton = (LoginButton) findViewById(R.id.fb_sso_sign_in);
        fbLoginButton.setReadPermissions("public_profile");
        fbLoginButton.setReadPermissions("email");
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                fbLoginCompleted(loginResult);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    /**
     * Runs on the main thread for every reply. what 0 is a login, VALIDATE_MESSAGE is a form field
     * check, what -1 with arg1 33 is an unregistered social user, and the register function id is
     * a registration failure. Anything else is shown as an error alert.
     */
    private void handleMessage(Message msg) {
        // Each reply ends its pending request, so the progress dialog is dismissed and cleared
        // before branching.
        if (m_oProgress != null) {
            m_oProgress.dismiss();
            m_oProgress = null;
        }
        if (msg.what == 0) { //We have logged in proceed with sync

            Log.d(TAG, "Login Success " + msg.obj);
            JSONObject oData = (JSONObject) msg.obj;

            // For a user switch, checkSwitchUser runs before the new user's ids are stored in
            // CUser.
            if (_strSwitchUser != null) {
                Log.i(Class.class.getName(), "This is user switching");
                JallatroAppBL oSUBLlogin = new JallatroAppBL();
                oSUBLlogin.checkSwitchUser(this, _strSwitchUser);
            }

            // intUserID must be present and numeric. A missing key gives an empty string, and
            // Integer.parseInt throws on it.
            CUser.setUserID(Integer.parseInt(oData.optString("intUserID")));
            CUser.setUserGUID(oData.optString("strUserGUID"));
            CUser.setUserName(oData.optString("strUName"));

            CUserData.SetUserDetails();
            try {
                // The success and fail signals are registered before StartSync, so the sync can
                // reach this activity whichever way it ends.
                CDataSync.getSyncSuccessSignal().add(m_oContext, "AfterLoginSyncComplete");
                CDataSync.getSyncFailSignal().add(m_oContext, "AfterLoginSyncFail");

                CDataSync.StartSync(_strLoginOptionsSyncReason, _iLoginOptionsSyncComponents, m_oContext);

            } catch (Exception e) {
                Log.d(TAG, "Sync err " + e);

            }
        } else if (msg.what == VALIDATE_MESSAGE) {

            // arg2 says which field the reply concerns and arg1 whether it passed. A passing user
            // name moves on to validatePhone and a passing phone to registerUser; a failure shows
            // a red cross and a toast.
            if (msg.arg2 == Consts.HandlerFunctions.ValidateUserName.value()) {

                if (msg.arg1 == VALIDATION_VALID) { //validation success
                    LoaderContainerUsername.setText(getString(R.string.fa_check_circle));
                    LoaderContainerUsername.setTextColor(Color.GREEN);
                    validatePhone();
                } else if (msg.arg1 == VALIDATION_INVALID) {
                    LoaderContainerUsername.setText(getString(R.string.fa_times_circle));
                    LoaderContainerUsername.setTextColor(Color.RED);

                    // An empty reason, which sendRequestToServer sends when the server gives no
                    // ErrorDescription, is shown as the username-taken text.
                    Toast.makeText(this, (msg.obj.toString().length() == 0) ? getString(R.string.error_registration_username_taken) : msg.obj.toString(), Toast.LENGTH_SHORT).show();

                }
            } else if (msg.arg2 == Consts.HandlerFunctions.ValidatePhone.value()) {
                if (msg.arg1 == VALIDATION_VALID) { //validation success
                    LoaderContainerPhone.setText(getString(R.string.fa_check_circle));
                    LoaderContainerPhone.setTextColor(Color.GREEN);
                    registerUser();
                } else if (msg.arg1 == VALIDATION_INVALID) {
                    LoaderContainerPhone.setText(getString(R.string.fa_times_circle));
                    LoaderContainerPhone.setTextColor(Color.RED);

                    Toast.makeText(this, getString(R.string.reg_phoneno_invalid), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (msg.arg1 == 33 && msg.what == -1) {
            Log.i(TAG, "User is not registered request to register in same activity ");
            // View animations need API level 12, so older versions switch visibility at once. From
            // API 12, each view's visibility changes only when its fade ends.
            if (Build.VERSION.SDK_INT >= 12) {

                // Fade out the login view and hide it once the animation ends.
                dialog.animate()
                        .alpha(0f)
                        .setDuration(mShortAnimationDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (Build.VERSION.SDK_INT >= 12) {
                                    // The listener is cleared so it does not fire again on later
                                    // animations of the same view.
                                    dialog.animate()
                                            .setListener(null);
                                    dialog.setVisibility(View.GONE);
                                }

                            }
                        });

                // Fade in the registration view and show it once the animation ends.
                SocialLoginRegisterDialog.animate()
                        .alpha(1f)
                        .setDuration(mShortAnimationDuration)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (Build.VERSION.SDK_INT >= 12) {
                                    // The form fades up to full opacity but is set VISIBLE only
                                    // when the fade ends.
                                    SocialLoginRegisterDialog.animate()
                                            .setListener(null);
                                    SocialLoginRegisterDialog.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            } else {
                dialog.setVisibility(View.GONE);
                SocialLoginRegisterDialog.setVisibility(View.VISIBLE);
            }
        } else if (msg.what == Consts.HandlerFunctions.RegisterSocialUserFromMobile.value()) {
            Log.d(TAG, "Registration failed");
            switch (msg.arg2) {
                case CRegisterPanelActivity.ERR_CODE_REG_USERNAME_INUSE: // username taken
                    CCommon.ShowOKAlert(R.string.alert_title_registration_failed, R.string.error_registration_username_taken, null, this);
                    break;
                case CRegisterPanelActivity.ERR_CODE_REG_EMAIL_INUSE: // email already in use
                    CCommon.ShowOKAlert(R.string.alert_title_registration_failed, R.string.error_registration_email_in_use, null, this);
                    break;
                default:
                    CCommon.ShowOKAlert(R.string.alert_title_registration_failed, R.string.error_registration_unknown, null, this);
                    break;
            }
        } else {
            // obj is cast to String, so every message that reaches this branch must carry its text
            // in obj.
            String strMessage;
            Log.e(TAG, "Error logging in");
            strMessage = (String) msg.obj;
            CCommon.ShowOKAlert(R.string.Alert_title_Error, strMessage, null, m_oContext);
        }

    }

    /**
     * Worker threads for registration and the user name check, plus the form values that
     * validateUserName and validatePhone store for registerUser.
     */
    private Thread Register, CheckUsername;
    String strUsername, strPhoneNum;

    /**
     * Sends the social profile together with the form's user name and phone. A Success reply leads
     * straight to executeSocialLoginRequest to log the new account in. Otherwise it posts a
     * RegisterSocialUserFromMobile message, or what -1 for connection and JSON failures.
     */
    private void registerUser() {


        // Pid stays null for non-partner builds, whereas validateUserName sends an empty string in
        // that case.
        String Pid = null;
        if (getResources().getBoolean(R.bool.bPartner))
            Pid = "" + getResources().getInteger(R.integer.TEST_PARTNER_ID);
        String strEncodedRegDetails = CRegisterPanelActivity.CreateRegisterRequestData(strFName, strLName, strUsername, strPass, strEmailId, strPhoneNum, Pid);
        //Register user parameters
        final RequestBody objBody = new FormBody.Builder()
                .add("strUserData", strEncodedRegDetails)
                .add("iFunctionId", "" + Consts.HandlerFunctions.RegisterSocialUserFromMobile.value())
                .build();

        m_oProgress = new ProgressDialog(this);
        m_oProgress.setMessage("Registering...");
        m_oProgress.setCancelable(false);
        m_oProgress.show();
        //Send request to server here
        Register = new Thread() {
            @Override
            public void run() {
                setName("RegisterRequestThread");
                String strResponse;
                // what is the register function id, which handleMessage routes to the
                // registration-failed alerts. The connection and JSON failures change it to -1 so
                // their text is shown in a plain error alert.
                Message oMessage = m_oMainHandler.obtainMessage(Consts.HandlerFunctions.RegisterSocialUserFromMobile.value());

                Object objResponse = CURLReader.ReadFromUrlOk(JallatroApp.oContext.getString(R.string.strDefaultHandler), objBody);
                if (objResponse instanceof Integer) {
                    oMessage.obj = "There was an error connecting to the server.";
                    oMessage.what = -1;
                    m_oMainHandler.sendMessage(oMessage);
                    Log.e(TAG, "Second Exception caz of HttpResponse :");
                } else {
                    strResponse = objResponse.toString();
                    //Handle the response here
                    Log.d(TAG, "Register response " + strResponse);
                    try {
                        JSONObject oResponse = new JSONObject(strResponse);
                        String iReturnValue = oResponse.getString("iReturnValue");


                        //Validate response
                        if (!("0".equals(iReturnValue))) {

                            //the returnvalue is not 0 so something went wrong at the server
                            //get the error message and display it
                            Log.d(TAG, "Error is " + Uri.decode(oResponse.getString("oResponseData")));
                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "SOCIAL");
                            params.putInt(FirebaseAnalytics.Param.VALUE, 1); // value to tally.
                            analytics.logEvent("REGISTER_FAILED", params);

                            oMessage.obj = Uri.decode(oResponse.getString("oResponseData"));
                            // The numeric return code goes in arg2, and handleMessage uses it to
                            // choose the alert text.
                            oMessage.arg2 = Integer.parseInt(iReturnValue);
                            m_oMainHandler.sendMessage(oMessage);
                        } else {
                            if (oResponse.optString("ErrorDescription").compareTo("Success") == 0) {
                                Bundle params = new Bundle();
                                params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "SOCIAL");
                                params.putInt(FirebaseAnalytics.Param.VALUE, 1); // value to tally.
                                analytics.logEvent("REGISTER_SUCCESSFUL", params);
                                // No message is posted on this path, so the Registering dialog
                                // stays up until the social login reply reaches handleMessage.
                                executeSocialLoginRequest();
                            } else {
                                // A return of 0 without Success posts the message with arg2 still
                                // 0 and no obj.
                                m_oMainHandler.sendMessage(oMessage);
                            }


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        oMessage.obj = "Invalid Response from server.";
                        oMessage.what = -1;

                        m_oMainHandler.sendMessage(oMessage);
                        Log.e(TAG, "Invalid Response from server :");

                    }

                }


            }

        };
        Register.start();
    }
    /**
     * VALIDATE_MESSAGE is the what of a form field reply, and arg1 carries VALIDATION_INVALID or
     * VALIDATION_VALID.
     */
    private static final int VALIDATE_MESSAGE = 2;
    private static final int VALIDATION_INVALID = 1024;
    private static final int VALIDATION_VALID = 1025;
    private static final int VALIDATION_IN_PROGRESS = 1026;

    /**
     * Renames the Google button, then builds a client whose sign-in requests an ID token for the
     * default web client along with the email, id and profile, and connects it. onStart and onStop
     * then connect and disconnect it.
     */
    private void initGoogleAuth() {
        setGooglePlusButtonText(btnGoolePlusLogin, R.string.google_custom_sign_in_text);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Opens CRegisterPanelActivity without asking for a result, so this screen stays underneath
     * unchanged.
     */
    public void btnRegister_Click(View oView) {
        Intent oRegisterIntent = new Intent(this, CRegisterPanelActivity.class);
        startActivity(oRegisterIntent);
    }

    /**
     * Returns RESULT_OK even though the sync failed, the same result that a successful sync
     * without payment gives.
     */
    public void AfterLoginSyncFail() {
        this.setResult(RESULT_OK, null);
        this.finish();
        Log.e(TAG, "Could not sync after login");


    }

    /**
     * With a payment pending, opens the purchase screen with the purchase id and type taken from
     * this activity's intent. Its result arrives in onActivityResult's last branch, which passes
     * it on and closes. Without a payment, the screen closes with RESULT_OK.
     */
    public void AfterLoginSyncComplete() {
        if (_strPaymentRequired != null) {
            Intent oIntent = new Intent(m_oContext, PurchaseProductActivity.class);
            oIntent.putExtra("strPurchaseId", getIntent().getStringExtra("strPurchaseId"));
            oIntent.putExtra("strTypeOfIab", getIntent().getStringExtra("strTypeOfIab"));
            startActivityForResult(oIntent, JallatroApp.oContext.getResources().getInteger(R.integer.REQ_CODE_PURCHASE));
        } else {
            this.setResult(RESULT_OK, null);
            this.finish();
        }
        Log.i(TAG, "Login after sync successful");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // Google results are turned into a GoogleSignInResult. Facebook results must be forwarded
        // to callbackManager so the registered FacebookCallback receives them.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == RC_FB_SIGN_IN) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == RC_SELECT_ACCOUNT) {
            // Dismisses the dialog that pickUserAccount showed. A chosen account name is saved to
            // shared preferences, and its hashCode becomes the device id, so the same name always
            // gives the same id. Cancelling opens a dialog that offers the picker again.
            m_oProgress.dismiss();
            if (resultCode == RESULT_OK) {
                Log.i(TAG, data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
                Log.i(TAG, data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                String strAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                CNamePairDB.setStringToSharedPref(this, getString(R.string.strSelectedGoogleAccount), strAccountName);
                CUser.setDeviceID(strAccountName.hashCode());
            } else if (resultCode == RESULT_CANCELED) {
                fncShowNoGoogleAccountLoopAccountPicker();

            }
        } else {
            // The purchase screen is the only other activity started for a result here, and its
            // result code and data go straight to this screen's caller.
            Log.d(TAG, "Purchase options finished Redirected Via Login");
            this.setResult(resultCode, data);
            this.finish();
        }
    }

    /**
     * Keeps offering the picker until an account is chosen. Cancel tells CDataSync the sync failed
     * before it began and closes with RESULT_CANCELED. The dialog is not cancelable, so one of its
     * two buttons has to be pressed.
     */
    private void fncShowNoGoogleAccountLoopAccountPicker() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.Alert_title_Information)).setMessage(getString(R.string.msg_login_no_google_account_association)).setPositiveButton("Choose Account", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                pickUserAccount();

            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CDataSync.SyncFailedBeforeBegin();
                setResult(RESULT_CANCELED);
                finish();


            }
        }).setCancelable(false).show();
    }

    /**
     * Offers only accounts of the two listed Google account types, with none preselected. The
     * progress dialog shown here stays until onActivityResult handles RC_SELECT_ACCOUNT.
     */
    private void pickUserAccount() {
        String[] accountTypes = new String[]{"com.google", "com.google.android.legacyimap"};
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
        startActivityForResult(intent, RC_SELECT_ACCOUNT);
        m_oProgress = new ProgressDialog(this);
        m_oProgress.setMessage("Loading...");
        m_oProgress.setCancelable(false);
        m_oProgress.show();
    }

    /**
     * Gives the first TextView child the new text at 16sp and stops there. A button with no
     * TextView child is left unchanged.
     */
    protected void setGooglePlusButtonText(SignInButton signInButton, @StringRes int buttonText) {

        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);

            if (v instanceof TextView) {
                TextView mTextView = (TextView) v;
                mTextView.setText(buttonText);
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
                return;
            }
        }
    }

    /**
     * On success, splits the display name at the first space: "First Middle Last" gives "First"
     * and "Middle Last", and a single word leaves the last name empty. A null name stops with a
     * toast. Otherwise it stores email and id, marks Google as provider and sends the social login
     * behind a progress dialog. On failure, the status is shown in a toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {


        Log.d("GOOGLE_LOGIN", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "GOOGLE");
            params.putInt(FirebaseAnalytics.Param.VALUE, 1); // value to tally.
            // SIGN_UP is logged for every successful Google result, before it is known whether the
            // account is registered.
            analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);

            acct = result.getSignInAccount();
            strPass = "";
            String personName = acct.getDisplayName();
            if (personName == null) {
                Toast.makeText(this, getString(R.string.reg_fname_invalid_msg), Toast.LENGTH_SHORT).show();
            } else {
                if (personName.contains(" ")) {
                    strFName = personName.substring(0, personName.indexOf(" "));
                    strLName = personName.substring(personName.indexOf(" ")).trim();
                } else {
                    strFName = personName;
                    strLName = "";
                }
                strEmailId = acct.getEmail();
                personId = acct.getId();
                acct.getPhotoUrl();


                m_oProgress = new ProgressDialog(m_oContext);
                m_oProgress.setMessage("Loading...");
                m_oProgress.setCancelable(false);
                m_oProgress.show();

                StrProviderID = "" + Consts.SocalProvider.Google.value();

                executeSocialLoginRequest();
            }
        } else {
            Log.d("GOOGLE_LOGIN", "handleSignInResult:" + result.isSuccess());
            Log.d("GOOGLE_LOGIN", "Status:" + result.getStatus().toString());

            Toast.makeText(this, "Status " + result.getStatus().toString(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Remote config is refreshed on each start, but bSocialLogin is read only in onCreate.
        JallaTroApplication.getRemoteConfig().update();

        // The client is null when social login is off, which is why both onStart and onStop check
        // it.
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    @OnClick(R.id.google_sign_in_button)
    public void signIn() {
        // The result comes back to onActivityResult under RC_SIGN_IN. This runs only from the
        // Google button, which onCreate hides when social login is off, leaving the client unset.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

}
