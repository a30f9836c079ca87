/*
 * Runs a sign-up screen. Each of seven text fields is checked on the device when it loses focus,
 * and username and email are also checked with the server. The Register button sends all the
 * details as a small XML document. Server calls run on short-lived background threads through
 * sendRequestToServer, which posts a Message to m_oMainHandler; handleResponseFromServer then
 * updates that field's tick, cross and text, or ends the registration, on the thread that created
 * the handler. Message.arg1 carries the request type, and Message.what carries 0 for success, -1
 * for a network or parse failure, or the server's return code.
 */
package com.brinotix.panels;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallatro.common.CCommon;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.utils.CStringUtils;
import com.utils.CURLReader;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * m_oContext is assigned only at the end of the normal onCreate path. The registration success
 * handler, the Register button and the terms link all read it, so they depend on that path having
 * run.
 */
public class CRegisterPanelActivity extends Activity {


   private final String TAG = "CRegisterPanelActivity";
   /**
    * Created in onCreate on the UI thread, so replies that worker threads post through it are
    * handled where views may be changed. It is never created on the memory-cleared path.
    */
   private Handler m_oMainHandler;
   private Context m_oContext;
   private FirebaseAnalytics analytics;
   /**
    * Created and shown by onRegisterBtnClick and dismissed only when the REGISTER_REQUEST reply is
    * handled, so it must exist before that reply arrives.
    */
   private ProgressDialog m_oProgress;
   /**
    * Request type codes. They travel in Message.arg1 so handleResponseFromServer knows which field
    * or flow a reply belongs to.
    */
   private final int CHECK_USER_NAME_REQUEST = 1;
   private final int CHECK_EMAIL_REQUEST = 2;
   private final int REGISTER_REQUEST = 3;
   /**
    * Status codes placed in element 0 of the array isValidInput returns. Element 1 holds a string
    * resource ID for the message to show.
    */
   private final int VALIDATION_VALID = 1;
   private final int VALIDATION_INVALID = 2;
   private final int VALIDATION_IN_PROGRESS = 3;
   private final int VALIDATION_GONE = 0;
   /**
    * Each field holds only the latest thread of its kind. A new check or registration replaces the
    * reference without waiting for the earlier thread.
    */
   private Thread CheckEmailID;
   private Thread CheckUsername;
   private Thread Register;
   /**
    * Set by the background check threads and reset in handleResponseFromServer after each username
    * or email reply, including failed ones.
    */
   private boolean bValidatingUsernameOnServer;
   private boolean bValidatingEmailOnServer;
   /**
    * Server return codes that HandlerRegisterFailure maps to specific alerts. sendRequestToServer
    * copies the server code into Message.arg2.
    */
   public static final int ERR_CODE_REG_USERNAME_INUSE = 31;
   public static final int ERR_CODE_REG_EMAIL_INUSE = 32;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The no-title feature has to be requested before setContentView, which happens further down
      // on the normal path.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(savedInstanceState);
      // Obtain the FirebaseAnalytics instance.
      analytics = FirebaseAnalytics.getInstance(this);
      // If the application context is null, the app state is treated as lost. This screen closes
      // and stores bRestart and iCallingApp, then relaunches JallatroApp with CLEAR_TOP. No
      // layout or handler is set up on this path.
      if (JallatroApp.oContext == null) {
         Log.d(Class.class.getName(), "Memory cleared !! ");
         JallatroApp.init(this);
         this.finish();
         CNamePairDB.setBoolToSharedPref(this, "bRestart", true);
         CNamePairDB.setIntToSharedPref(this, "iCallingApp", Consts.ActivityNames.Register.value());
         Intent i = new Intent(getApplicationContext(), JallatroApp.class);
         i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(i);
      } else {
         setContentView(R.layout.activity_cregister_panel);
         //Setting register agree terms link text with underline.
         TextView oAgreeTermsTextView = (TextView) this.findViewById(R.id.txtViewAgreeTerms);
         // Underline, colour and click span share the same range, from the first "terms" to the
         // end of the string, so the whole clickable part looks like a link. The string resource
         // must contain "terms", since a start of -1 would make setSpan throw.
         String strAgreeTerms = this.getString(R.string.agree_terms);
         SpannableString oTermsLink = new SpannableString(strAgreeTerms);
         // Underline
         oTermsLink.setSpan(new UnderlineSpan(), strAgreeTerms.indexOf("terms"), strAgreeTerms.length(), 0);
         oTermsLink.setSpan(new ForegroundColorSpan(Color.BLUE), strAgreeTerms.indexOf("terms"), strAgreeTerms.length(), 0);

         ClickableSpan oClickSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
               ShowTermsAndConditionsPopup();
            }

         };
         oTermsLink
                 .setSpan(oClickSpan, strAgreeTerms.indexOf("terms"), strAgreeTerms.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
         oAgreeTermsTextView.setText(oTermsLink);
         // A plain TextView does not pass taps to a ClickableSpan, so the link method set here is
         // what makes the terms text respond.
         makeLinksFocusable(oAgreeTermsTextView);


         // Handler() with no Looper binds to the current (UI) thread's looper, so messages from
         // the worker threads run handleResponseFromServer there.
         m_oMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

               handleResponseFromServer(msg);

            }
         };
         // The focus listeners added here drive per-field validation each time a field is left.
         AddOnBlurListenersToTextBoxes();
         // A partner build configured with one of the two listed IDs hides the form and shows only
         // a button. That button opens an external registration page and closes this screen. Every
         // other case shows the normal form.
         if (getResources().getBoolean(R.bool.bPartner)) {
            if (getResources().getInteger(R.integer.TEST_PARTNER_ID) == 893 || getResources().getInteger(R.integer.TEST_PARTNER_ID) == 894) {
               findViewById(R.id.ScrollView01).setVisibility(View.GONE);
               findViewById(R.id.objHideRegisterPanel).setVisibility(View.VISIBLE);
               findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     // The pmvcode in the opened address depends on which of the two partner IDs
                     // is configured.
                     CCommon.OpenURL("http://registration.example/enrollment/default.aspx?pmvcode=" + (getResources().getInteger(R.integer.TEST_PARTNER_ID) == 894 ? "3088" : "3089"), CRegisterPanelActivity.this);
                     finish();
                  }
               });
            } else {
               findViewById(R.id.objHideRegisterPanel).setVisibility(View.GONE);
               findViewById(R.id.ScrollView01).setVisibility(View.VISIBLE);
            }
         } else {
            findViewById(R.id.objHideRegisterPanel).setVisibility(View.GONE);
            findViewById(R.id.ScrollView01).setVisibility(View.VISIBLE);
         }

         // Assigned last. HandlerRegisterSuccess, onRegisterBtnClick and
         // ShowTermsAndConditionsPopup read it later.
         this.m_oContext = this;
      }//end: inner-else
   }

   /**
    * Attaches a focus listener to each of the seven fields. Every findViewById call must find its
    * view, or the loop throws on the null entry.
    */
   private void AddOnBlurListenersToTextBoxes() {


      EditText[] arrEditTexts = new EditText[7];
      // Returning true consumes the long press, so the two password fields get no long-press
      // action.
      View.OnLongClickListener oLongClickListener = new View.OnLongClickListener() {

         @Override
         public boolean onLongClick(View v) {
            //do nothing - just cancel event
            return true;
         }
      };

      arrEditTexts[0] = (EditText) this.findViewById(R.id.editTextRegFName);
      arrEditTexts[1] = (EditText) this.findViewById(R.id.editTextRegLName);
      arrEditTexts[2] = (EditText) this.findViewById(R.id.editTextRegUsername);
      arrEditTexts[3] = (EditText) this.findViewById(R.id.editTxtRegEmail);
      arrEditTexts[4] = (EditText) this.findViewById(R.id.editTxtRegPassword);
      arrEditTexts[4].setOnLongClickListener(oLongClickListener);
      arrEditTexts[5] = (EditText) this.findViewById(R.id.editTxtRegRepeatPassword);
      arrEditTexts[5].setOnLongClickListener(oLongClickListener);
      arrEditTexts[6] = (EditText) this.findViewById(R.id.editTextRegPhoneNum);

      for (EditText oEditText : arrEditTexts) {
         oEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
               HandleTextAreaFocusChange(v, hasFocus);
            }
         });

      }

   }

   /**
    * Matches the field to its indicator container and message view. On focus it clears both. On
    * blur it shows a spinner and then replaces it according to the result of isValidInput.
    */
   private void HandleTextAreaFocusChange(View v, boolean hasFocus) {

      // Both IDs stay -1 when the view is none of the seven known fields.
      int iLoaderContainerID = -1,
              iErrorMsgID = -1;//container for loader/tick/cross images
      Log.d("CRegisterPanelActivity", "Focus changed");
      switch (v.getId()) {

         case R.id.editTextRegFName:
            iLoaderContainerID = R.id.LoaderContainerFname;
            iErrorMsgID = R.id.RegFnameValidationMsg;
            break;
         case R.id.editTextRegLName:
            iLoaderContainerID = R.id.LoaderContainerLname;
            iErrorMsgID = R.id.RegLnameValidationMsg;
            break;
         case R.id.editTextRegUsername:
            iLoaderContainerID = R.id.LoaderContainerUsername;
            iErrorMsgID = R.id.RegUsernameValidationMsg;
            break;
         case R.id.editTxtRegPassword:
            iLoaderContainerID = R.id.LoaderContainerPassword;
            iErrorMsgID = R.id.RegPassValidationMsg;
            break;
         case R.id.editTxtRegRepeatPassword:
            iLoaderContainerID = R.id.LoaderContainerRepeatPassword;
            iErrorMsgID = R.id.RegRepeatPassValidationMsg;
            break;
         case R.id.editTxtRegEmail:
            iLoaderContainerID = R.id.LoaderContainerEmail;
            iErrorMsgID = R.id.RegEmailValidationMsg;
            break;
         case R.id.editTextRegPhoneNum:
            iLoaderContainerID = R.id.LoaderContainerPhone;
            iErrorMsgID = R.id.RegPhoneValidationMsg;
            Log.d("CRegisterPanelActivity", "Phone number");
            break;
      }

      // Any other view that changes focus is only logged, and its indicators are left untouched.
      if (iLoaderContainerID == -1) {
         Log.d("CRegisterPanelActivity", "There was an error while setting focus. The EditText element" + " which was focussed/blurred was not found.");
      } else {
         RelativeLayout oLoadingContainer = (RelativeLayout) findViewById(iLoaderContainerID);
         TextView oErrorMsgView = (TextView) findViewById(iErrorMsgID);

         if (hasFocus) {

            Log.d("regdebug", "has focus");
            // Clearing on focus removes any tick, cross or spinner left by an earlier check of
            // this field.
            oLoadingContainer.removeAllViews();
            oErrorMsgView.setVisibility(View.GONE);
         } else {
            Log.d("regdebug", "blurred");
            // The spinner is added before validation runs. For VALIDATION_IN_PROGRESS it stays
            // until handleResponseFromServer replaces it.
            ProgressBar oProgressbar = (ProgressBar) this.getLayoutInflater().inflate(R.layout.register_progress, null);
            oLoadingContainer.addView(oProgressbar);
            int[] arrValidationResponse = isValidInput(v);


            switch (arrValidationResponse[0]) {

               case VALIDATION_VALID: //validation succeeded, show a tick
                  ImageView oGreenImage = (ImageView) this.getLayoutInflater().inflate(R.layout.register_valid_field, null);
                  oLoadingContainer.removeAllViews();
                  oLoadingContainer.addView(oGreenImage);
                  break;

               case VALIDATION_INVALID: //invalid input, show a red cross + error msg
                  ImageView oRedImage = (ImageView) this.getLayoutInflater().inflate(R.layout.register_invalid_field, null);
                  oLoadingContainer.removeAllViews();
                  oLoadingContainer.addView(oRedImage);
                  // arrValidationResponse[1] is a string resource ID, so the setText(int) overload
                  // resolves it.
                  oErrorMsgView.setText(arrValidationResponse[1]);
                  oErrorMsgView.setVisibility(View.VISIBLE);
                  break;

               // The spinner stays in place, and the checking message chosen by isValidInput stays
               // visible until the server reply is handled.
               case VALIDATION_IN_PROGRESS: //validation is in progress, show the default loading indicator
                  oErrorMsgView.setText(arrValidationResponse[1]);
                  oErrorMsgView.setVisibility(View.VISIBLE);
                  break;

               // Returned only for an empty repeat-password field that matches an empty password.
               case VALIDATION_GONE: //validation isn't required, show nothing
                  oLoadingContainer.removeAllViews();
                  break;

            }
         }
      }
   }

   /**
    * Returns {status, message resource ID}, starting from VALIDATION_VALID with a blank message;
    * each case overwrites it on failure. For a username or email that passes the local checks, it
    * also starts a server request and returns VALIDATION_IN_PROGRESS, so every call has that
    * network side effect.
    */
   private int[] isValidInput(View v) {
      boolean bIsValid = true;
      int[] iReturnValue = new int[]{VALIDATION_VALID, R.string.blank_dummy_string};

      EditText oTextBox = (EditText) v;
      // Text is trimmed first, so leading and trailing spaces play no part in the checks below.
      // The one exception is the repeat-password comparison, which reads the raw text.
      String strText = oTextBox.getText().toString().trim();
      // A name must start with a letter, then letters or digits, optional hyphen-joined parts, and
      // further words after single whitespace. Example: "Mary-Ann Smith" matches, "2Mary" fails on
      // the leading digit, and "Mary--Ann" fails because each hyphen needs a letter or digit right
      // after it.
      String regNameTest = "^(?!.*__)[a-zA-Z][a-zA-Z0-9]*(-[a-zA-Z0-9]+)*([\\s][a-zA-Z][a-zA-Z0-9]*(-[a-zA-Z0-9]+)*)*[\\s]?$";
      switch (v.getId()) {

         // A last name that passes both checks falls through into the first-name case. That case
         // repeats the same two tests on the same text, so the result stays valid.
         case R.id.editTextRegLName:
            //user wont be able to register if any one of the entries are not valid
            if (CStringUtils.IsBlank(strText)) {
               iReturnValue[0] = VALIDATION_INVALID;
               iReturnValue[1] = R.string.reg_lname_validation_msg;
               break;
            }
            //Check for bad input - illegal characters etc
            if (!strText.matches(regNameTest)) {
               iReturnValue[0] = VALIDATION_INVALID;
               iReturnValue[1] = R.string.reg_lname_invalid_msg;
               break;
            }

         case R.id.editTextRegFName:
            //user wont be able to register if any one of the entries are not valid
            if (CStringUtils.IsBlank(strText)) {
               iReturnValue[0] = VALIDATION_INVALID;
               iReturnValue[1] = R.string.reg_fname_validation_msg;

            } else if (!strText.matches(regNameTest)) {
               iReturnValue[0] = VALIDATION_INVALID;
               iReturnValue[1] = R.string.reg_fname_invalid_msg;

            }
            break;

         case R.id.editTextRegUsername:

            //user wont be able to register if any one of the entries are not valid
            if (CStringUtils.IsBlank(strText)) {
               iReturnValue[0] = VALIDATION_INVALID;
               iReturnValue[1] = R.string.reg_username_blank_validation_msg;
               break;
            }
            // Example: "abc" has length 3 and is rejected here, before any server call is made.
            if (strText.trim().length() < 4) {
               iReturnValue[0] = VALIDATION_INVALID;
               iReturnValue[1] = R.string.reg_username_not_long_enough_msg;
               break;
            }
            //User ID shouldn't contain space
            if (strText.trim().indexOf(" ") > -1) {
               iReturnValue[0] = VALIDATION_INVALID;
               iReturnValue[1] = R.string.reg_username_spaces_validation_msg;
               break;
            }


            //Validate the username against server
            if (bIsValid) {

               ValidateUsername(strText);
               iReturnValue[0] = VALIDATION_IN_PROGRESS;
               iReturnValue[1] = R.string.reg_username_checking_validation_msg;
               break;
            }

         case R.id.editTxtRegEmail:
            Log.d("CRegisterPanelActivity", "Validating email");
            if (CStringUtils.IsBlank(strText)) {
               iReturnValue[0] = VALIDATION_INVALID;
               iReturnValue[1] = R.string.reg_email_blank_validation_msg;
               break;
            }
            // Format checking is left to CCommon.IsValidEmailId. Only an address it accepts is
            // sent to the server for the in-use check.
            bIsValid = CCommon.IsValidEmailId(strText);
            if (!bIsValid) {
               iReturnValue[0] = VALIDATION_INVALID;
               iReturnValue[1] = R.string.reg_email_invalid_validation_msg;
               break;

            }
            if (bIsValid) {

               ValidateEmailID(strText);
               iReturnValue[0] = VALIDATION_IN_PROGRESS;
               iReturnValue[1] = R.string.reg_email_checking_validation_msg;
               break;
            }

         case R.id.editTxtRegPassword:
            // Uses the trimmed length, so "  ab  " counts as 2 characters and is rejected.
            if (strText.length() < 4) {
               iReturnValue[0] = VALIDATION_INVALID;
               iReturnValue[1] = R.string.reg_password_validation_msg;
            }
            break;

         case R.id.editTxtRegRepeatPassword:
            // Compares the untrimmed texts, so "abcd" and "abcd " differ. The password field's own
            // length rule is checked in its own case.
            String strPassword = ((EditText) findViewById(R.id.editTxtRegPassword)).getText().toString();
            if (!oTextBox.getText().toString().equals(strPassword)) {
               iReturnValue[0] = VALIDATION_INVALID;
               iReturnValue[1] = R.string.reg_repeatpass_validation_msg;
               break;
            }

            // Blank and matching means both fields are empty. No mark is shown here, and the
            // length error comes from the password field's case.
            if (CStringUtils.IsBlank(strText)) {
               iReturnValue[0] = VALIDATION_GONE;
            } else {
               iReturnValue[0] = VALIDATION_VALID;
            }
            break;
         case R.id.editTextRegPhoneNum:

            // Accepts 5 to 10 characters after trimming; for example "12345678901" has 11 and is
            // rejected. Only the length is checked, not whether the characters are digits.
            if (strText.trim().length() > 10 || strText.trim().length() < 5) {
               iReturnValue[0] = VALIDATION_INVALID;
               iReturnValue[1] = R.string.reg_phoneno_invalid;
            }
            break;

      }


      return iReturnValue;
   }


   /**
    * Builds the form body on the calling thread and sends it from a new thread. The reply reaches
    * handleResponseFromServer tagged CHECK_EMAIL_REQUEST.
    */
   private void ValidateEmailID(String strEmailID) {
      String Pid = "";
      // iPid is sent empty unless this is a partner build, in which case it carries the configured
      // partner ID.
      if (getResources().getBoolean(R.bool.bPartner)) {
         Pid = "" + getResources().getInteger(R.integer.TEST_PARTNER_ID);
      }

      RequestBody objBody = new FormBody.Builder()
              .add("strEmail", strEmailID)
              .add("iPid", Pid)
              .add("iFunctionId", Consts.HandlerFunctions.ValidateEMail.value() + "")
              .build();
      CheckEmailID = new Thread() {
         @Override
         public void run() {
            bValidatingUsernameOnServer = true;
            this.setName("RegisterValidateEmailThread");

            sendRequestToServer(objBody, CHECK_EMAIL_REQUEST);
         }
      };
      CheckEmailID.start();

   }

   /**
    * Same pattern as ValidateEmailID, with the reply tagged CHECK_USER_NAME_REQUEST so the
    * username indicators are updated.
    */
   private void ValidateUsername(String strUsername) {
      String Pid = "";
      if (getResources().getBoolean(R.bool.bPartner)) {
         Pid = "" + getResources().getInteger(R.integer.TEST_PARTNER_ID);
      }
      RequestBody objBody = new FormBody.Builder()
              .add("strUserName", strUsername)
              .add("iPid", Pid)
              .add("iFunctionId", Consts.HandlerFunctions.ValidateUserName.value() + "")
              .build();
      CheckUsername = new Thread() {

         @Override
         public void run() {
            bValidatingEmailOnServer = true;
            this.setName("RegisterValidateUsernameThread");
            sendRequestToServer(objBody, CHECK_USER_NAME_REQUEST);
         }

      };
      CheckUsername.start();
   }

   /**
    * Runs on a worker thread and reports through m_oMainHandler. It sends what 0 on success, the
    * server's code when the server reports an error, or -1 for connection, parse or null failures.
    * arg1 carries iRequestType in each case.
    */
   private void sendRequestToServer(RequestBody objBody, int iRequestType) {
      // Prepared up front with what -1 and the request type, so each failure branch only has to
      // fill in obj, and sometimes what and arg2, before sending.
      Message oErrortoMain = m_oMainHandler.obtainMessage();
      oErrortoMain.what = -1;
      oErrortoMain.arg1 = iRequestType;

      Object objResponse;

      try {

         objResponse = CURLReader.ReadFromUrlOk(JallatroApp.oContext.getString(R.string.strDefaultHandler), objBody);

         //if OK is not received, CURLReader.ReadFromUrlOk returns an int indicating the error code
         if (objResponse instanceof Integer) {

            throw new IOException("Error Occured While Reading Http Request " + objResponse);
         } else {
            String stringBuilder = objResponse.toString();
            Log.d(TAG, "Register response " + stringBuilder);
            JSONObject oResponse = new JSONObject(stringBuilder);
            // iReturnValue is compared as a string. "0" means the server accepted the call, and
            // any other value is passed on as an error code.
            String iReturnValue = oResponse.getString("iReturnValue");
            if (!"0".equals(iReturnValue)) {
               Log.d(TAG, "Error is " + Uri.decode(oResponse.getString("oResponseData")));
               Bundle params = new Bundle();
               params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "PASSWORD");
               params.putInt(FirebaseAnalytics.Param.VALUE, 1);
               this.analytics.logEvent("REGISTER_FAILED", params);
               // oResponseData is URL-decoded before it is logged or attached to the message.
               oErrortoMain.obj = Uri.decode(oResponse.getString("oResponseData"));
               oErrortoMain.arg2 = Integer.parseInt(iReturnValue);
               // what and arg2 both carry the server code. handleResponseFromServer branches on
               // what, and HandlerRegisterFailure switches on arg2.
               oErrortoMain.what = Integer.parseInt(iReturnValue);
               m_oMainHandler.sendMessage(oErrortoMain);
            } else {
               // A zero return counts as success only when ErrorDescription is exactly "Success";
               // optString gives an empty string if the key is missing. Otherwise the prepared
               // message is sent with what -1 and the whole JSON object as obj.
               String strError = oResponse.optString("ErrorDescription");
               if (strError.compareTo("Success") == 0) {
                  Bundle params = new Bundle();
                  params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "PASSWORD");
                  params.putInt(FirebaseAnalytics.Param.VALUE, 1);
                  this.analytics.logEvent("REGISTER_SUCCESSFUL", params);
                  // A fresh message is sent here, and the prepared error message is left unsent.
                  Message oMSGtoMain = m_oMainHandler.obtainMessage();
                  oMSGtoMain.what = 0;
                  oMSGtoMain.obj = "Success";
                  oMSGtoMain.arg1 = iRequestType;
                  m_oMainHandler.sendMessage(oMSGtoMain);
               } else {
                  oErrortoMain.obj = oResponse;
                  m_oMainHandler.sendMessage(oErrortoMain);
               }
            }
         }
      } catch (IOException ioe) {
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

   /**
    * Runs on the UI thread. For username and email replies it swaps the spinner for a tick or a
    * cross with an in-use message. Any code other than 0 or -1 counts as in use, whatever its
    * value. On -1 it only logs, leaving the spinner and the checking text as they were.
    */
   private void handleResponseFromServer(Message msg) {

      switch (msg.arg1) {

         case CHECK_USER_NAME_REQUEST:
            RelativeLayout oLoadingContainer = (RelativeLayout) findViewById(R.id.LoaderContainerUsername);
            TextView oErrorMsgView = (TextView) findViewById(R.id.RegUsernameValidationMsg);

            if (msg.what == 0) {
               ImageView oGreenImage = (ImageView) this.getLayoutInflater().inflate(R.layout.register_valid_field, null);
               oLoadingContainer.removeAllViews();
               oLoadingContainer.addView(oGreenImage);
               oErrorMsgView.setVisibility(View.GONE);
            } else if (msg.what == -1) {
               Log.w("CRegisterPanelActivity", "Server not reachable...validation skipped");
            } else {
               ImageView oRedImage = (ImageView) this.getLayoutInflater().inflate(R.layout.register_invalid_field, null);
               oLoadingContainer.removeAllViews();
               oLoadingContainer.addView(oRedImage);
               oErrorMsgView.setVisibility(View.VISIBLE);
               oErrorMsgView.setText(R.string.reg_username_inuse_validation_msg);
            }
            bValidatingUsernameOnServer = false;
            break;
         case CHECK_EMAIL_REQUEST:
            Log.d("regdebug", "checking email done..");
            oLoadingContainer = (RelativeLayout) findViewById(R.id.LoaderContainerEmail);
            oErrorMsgView = (TextView) findViewById(R.id.RegEmailValidationMsg);

            if (msg.what == 0) {
               ImageView oGreenImage = (ImageView) this.getLayoutInflater().inflate(R.layout.register_valid_field, null);
               oLoadingContainer.removeAllViews();
               oLoadingContainer.addView(oGreenImage);
               oErrorMsgView.setVisibility(View.GONE);
            } else if (msg.what == -1) {
               Log.w("CRegisterPanelActivity", "Server not reachable...validation skipped");
            } else {
               ImageView oRedImage = (ImageView) this.getLayoutInflater().inflate(R.layout.register_invalid_field, null);
               oLoadingContainer.removeAllViews();
               oLoadingContainer.addView(oRedImage);
               oErrorMsgView.setVisibility(View.VISIBLE);
               oErrorMsgView.setText(R.string.reg_email_inuse_validation_msg);
            }
            bValidatingEmailOnServer = false;
            break;
         case REGISTER_REQUEST:
            // Dismissed before either outcome is shown. onRegisterBtnClick creates the dialog
            // before starting the thread that leads here.
            m_oProgress.dismiss();
            if (msg.what == 0) {
               HandlerRegisterSuccess(msg);
            } else {
               HandlerRegisterFailure(msg);
            }
            break;

      }
   }

   /**
    * Shows the success text in an OK alert. The listener passed to ShowOKAlert finishes this
    * activity.
    */
   private void HandlerRegisterSuccess(Message msg) {
      Log.d(TAG, "Registration successful");
      String strMessage = m_oContext.getResources().getString(R.string.msg_registration_successful);
      CCommon.ShowOKAlert(R.string.title_activity_cregister_panel, strMessage, new DialogInterface.OnClickListener() {

         @Override
         public void onClick(DialogInterface dialog, int which) {
            finish();
         }
      }, m_oContext);
   }

   /**
    * arg2 is set only for server-reported errors. For -1 failures it stays 0, so the default
    * unknown-error alert is shown.
    */
   private void HandlerRegisterFailure(Message msg) {
      Log.d(TAG, "Registration failed");
      switch (msg.arg2) {


         case ERR_CODE_REG_USERNAME_INUSE:

            CCommon.ShowOKAlert(R.string.alert_title_registration_failed, R.string.error_registration_username_taken, null, this);
            break;

         case ERR_CODE_REG_EMAIL_INUSE:
            CCommon.ShowOKAlert(R.string.alert_title_registration_failed, R.string.error_registration_email_in_use, null, this);
            break;

         default:
            CCommon.ShowOKAlert(R.string.alert_title_registration_failed, R.string.error_registration_unknown, null, this);
            break;
      }
   }

   public void onCancelBtnClick(View oView) {
      this.finish();
   }

   /**
    * Checks the network, validates every field and the terms box, then sends the registration XML
    * on a new thread behind a progress dialog that cannot be cancelled.
    */
   public void onRegisterBtnClick(View oView) {
      //return if no data connection
      if (!CCommon.isNetworkAvailable(m_oContext)) {
         // The retry button calls this method again with a null view, which works because oView is
         // never read.
         CCommon.ShowNoNetworkAlert(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
               onRegisterBtnClick(null);
            }
         }, null, m_oContext);
         return;
      }
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      Log.d("regdebug", "Register button clicked");

      Bundle params = new Bundle();
      params.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "PASSWORD");
      params.putInt(FirebaseAnalytics.Param.VALUE, 1);
      this.analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);

      EditText[] arrEditText = new EditText[7];
      arrEditText[0] = (EditText) this.findViewById(R.id.editTextRegFName);
      arrEditText[1] = (EditText) this.findViewById(R.id.editTextRegLName);
      arrEditText[2] = (EditText) this.findViewById(R.id.editTextRegUsername);
      arrEditText[3] = (EditText) this.findViewById(R.id.editTxtRegEmail);
      arrEditText[4] = (EditText) this.findViewById(R.id.editTxtRegPassword);
      arrEditText[5] = (EditText) this.findViewById(R.id.editTxtRegRepeatPassword);
      arrEditText[6] = (EditText) this.findViewById(R.id.editTextRegPhoneNum);
      // Hides the soft keyboard using the phone field's window token; every field here shares that
      // window.
      imm.hideSoftInputFromWindow(arrEditText[6].getWindowToken(), 0);
      String strFName = arrEditText[0].getText().toString();
      String strLName = arrEditText[1].getText().toString();
      String strUsername = arrEditText[2].getText().toString();
      String strEmailId = arrEditText[3].getText().toString();
      String strPass = arrEditText[4].getText().toString();
      String strPhoneNum = arrEditText[6].getText().toString();


      // Stops at the first invalid field in array order. Username and email checks here start new
      // server requests and return VALIDATION_IN_PROGRESS, which does not block registration.
      for (EditText oEditText : arrEditText) {

         int[] arrValidationCheck = isValidInput(oEditText);
         if (arrValidationCheck[0] == VALIDATION_INVALID) {
            // arrValidationCheck[1] is a resource ID, turned into text for the alert.
            CCommon.ShowOKAlert(R.string.alert_title_invalid_input, this.getText(arrValidationCheck[1]).toString(), null, this);
            return;
         }

      }
      CheckBox oRegCheckbox = (CheckBox) findViewById(R.id.checkBoxAgreeTerms);
      if (!oRegCheckbox.isChecked()) {
         CCommon.ShowOKAlert(R.string.alert_title_terms_and_conditions, this.getText(R.string.reg_agree_terms_validation_msg).toString(), null, this);
         return;
      }

      //calling createregister data 
      String Pid = "";
      if (getResources().getBoolean(R.bool.bPartner)) {
         Pid = "" + getResources().getInteger(R.integer.TEST_PARTNER_ID);
      }

      // Values are passed untrimmed, except that CreateRegisterXml trims the first and last names.
      String strEncodedRegDetails = CreateRegisterRequestData(strFName, strLName, strUsername, strPass, strEmailId, strPhoneNum, Pid);

      RequestBody objBody = new FormBody.Builder()
              .add("strUserData", strEncodedRegDetails)
              .add("iFunctionId", Consts.HandlerFunctions.RegisterUser.value() + "")
              .build();
      // setCancelable(false) keeps the dialog up until handleResponseFromServer dismisses it on
      // the REGISTER_REQUEST reply.
      m_oProgress = new ProgressDialog(this);
      m_oProgress.setMessage("Registering...");
      m_oProgress.setCancelable(false);
      m_oProgress.show();
      // The thread sends the objBody built above, captured from this method.
      Register = new Thread() {

         @Override
         public void run() {
            this.setName("RegisterRequestThread");
            sendRequestToServer(objBody, REGISTER_REQUEST);
         }

      };
      Register.start();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.activity_cregister_panel, menu);
      return true;
   }

   private void ShowTermsAndConditionsPopup() {
      // The fixed path is appended directly to strRemoteServerAddress, with no separator added.
      CCommon.OpenURL(m_oContext.getResources().getString(R.string.strRemoteServerAddress) + "MobileApp/TermsOfUse", m_oContext);
   }

   //ensures that long terms & condition text show link even if touched/longpressed
   private void makeLinksFocusable(TextView tv) {
      // Installs LinkMovementMethod only when the TextView lacks one of that type and its links
      // are marked clickable.
      MovementMethod m = tv.getMovementMethod();
      if ((m == null) || !(m instanceof LinkMovementMethod)) {
         if (tv.getLinksClickable()) {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
         }
      }
   }

   private boolean isRegDetailsValid(String strFName, String strLName, String strUsername, String strPass, String strRepeatPass, String strEmailId, String strPhoneNum, boolean bCheckboxChecked) {

      boolean bReturnValue = true;
      //return false if errors found - user wont be able to register if any one of the entries are not valid
      if (strFName.trim().length() == 0)
         bReturnValue = false;
      if (strLName.trim().length() == 0)
         bReturnValue = false;
      if (strUsername.trim().length() < 4)
         bReturnValue = false;

      if (strEmailId.trim().length() == 0)
         bReturnValue = false;
      //Validate the email format
      if (!CCommon.IsValidEmailId(strEmailId))
         bReturnValue = false;
      if (strPass.length() < 4)
         bReturnValue = false;
      if (!strPass.equals(strRepeatPass))
         bReturnValue = false;
      if (!bCheckboxChecked)
         bReturnValue = false;
      return bReturnValue;

   }

   /**
    * Public entry point for the registration payload. It returns the XML built by
    * CreateRegisterXml unchanged.
    */
   public static String CreateRegisterRequestData(String strFName, String strLName, String strUsername, String strPass, String strEmailId, String strPhoneNum, @Nullable String Pid) {
      return CreateRegisterXml(strFName, strLName, strUsername, strPass, strEmailId, strPhoneNum, Pid);

   }


   /**
    * Each value goes into its own CDATA section after EscapeCData, so characters such as < and &
    * need no entity escaping. A null Pid omits the pid element, and any non-null Pid adds it.
    */
   private static String CreateRegisterXml(String strFName, String strLName, String strUsername, String strPass, String strEmailId, String strPhoneNum, @Nullable String Pid) {

      String strData = "<user>" +
              "<un><![CDATA[" + EscapeCData(strUsername) + "]]></un>" +
              "<pass><![CDATA[" + EscapeCData(strPass) + "]]></pass>" +
              "<mail><![CDATA[" + EscapeCData(strEmailId) + "]]></mail>" +
              "<fname><![CDATA[" + EscapeCData(strFName.trim()) + "]]></fname>" +
              "<lname><![CDATA[" + EscapeCData(strLName.trim()) + "]]></lname>" +
              "<mobileno><![CDATA[" + EscapeCData(strPhoneNum) + "]]></mobileno>";
      if (Pid != null) {
         strData += "<pid><![CDATA[" + EscapeCData(Pid) + "]]></pid>";
      }
      strData += "</user>";
      return strData;

   }

   //splits any "]]>" so that user input cannot close the CDATA section
   private static String EscapeCData(String strValue) {
      // Example: "a]]>b" becomes "a]]]]><![CDATA[>b". A parser reads that as "a]]" followed by
      // ">b" across two CDATA sections, which joins back to "a]]>b".
      return strValue == null ? null : strValue.replace("]]>", "]]]]><![CDATA[>");
   }

   private String EncodeRegistrationXml(String strTarget) {

      int iLength = strTarget.length();
      int iEncodeValue = 0, iCharIndex = 0;
      char[] arrEncoded = new char[iLength];


      for (int i = 0; i < iLength; i++) {
         iEncodeValue = strTarget.charAt(i);
         iCharIndex = (i) % 10;
         arrEncoded[i] = (char) (iEncodeValue + (iCharIndex * iCharIndex));

      }
      String strTarget1 = new String(arrEncoded);
      return Uri.encode(strTarget1);


   }


   @Override
   protected void onDestroy() {
      super.onDestroy();
   }
}
