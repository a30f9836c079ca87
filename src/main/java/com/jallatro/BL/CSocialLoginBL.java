/*
 * Runs a social-login request off the main thread and hands the outcome to a Handler. Callers set
 * the user, account, provider, app, platform, force flag, optional pid and the Handler before
 * execute. doInBackground logs a sign-up analytics event, builds an XML payload, encrypts it to
 * Base64 with Triple DES, posts it as form data to the default handler URL, and turns the JSON
 * reply into a Message. onPostExecute then puts that Message at the front of the Handler's queue.
 * what is 0 only for a success reply whose ErrorDescription is "Success"; every other path leaves
 * it at -1.
 */
package com.jallatro.BL;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.examfunda.apex.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvovia.JallaTroApp.Analytics;
import com.jallatro.common.CCommon;
import com.jallatro.common.Consts;
import com.utils.CTripleDESEncryption;
import com.utils.CURLReader;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CSocialLoginBL extends AsyncTask<String, String, Message> {
    private static final String TAG = "SocialLoginBL";
    private final Context m_context;
    private String strUserID;
    private String strAccountID;
    private String strProviderID;
    private String strProviderUserID;
    private String appid;
    private String platform;
    /**
     * Defaults to false and is written into the payload as the literal true or false, without a
     * CDATA wrapper.
     */
    private boolean force = false;
    /**
     * Must be set before execute: obtainMessage is called on it outside the try block, so a null
     * handler ends doInBackground with a NullPointerException.
     */
    private Handler handler;
    /**
     * While null, the pid element is left out of the payload entirely.
     */
    private String Pid = null;

    public CSocialLoginBL(Context oContext) {
        m_context = oContext;
    }

    public void setStrUserID(String strUserID) {
        this.strUserID = strUserID;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setStrAccountID(String strAccountID) {
        this.strAccountID = strAccountID;
    }

    public void setStrProviderID(String strProviderID) {
        this.strProviderID = strProviderID;
    }

    public void setStrProviderUserID(String strProviderUserID) {
        this.strProviderUserID = strProviderUserID;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    @Override
    protected Message doInBackground(String... params) {
        Log.d(TAG, "Running child thread");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(m_context);
        Bundle b=new Bundle();
        b.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD  , "SOCIAL LOGIN");
        // strProviderID must parse as an int. This runs before the try block, so a null or
        // non-numeric id throws NumberFormatException before any request is sent.
        b.putInt(FirebaseAnalytics.Param.VALUE  , Integer.parseInt(strProviderID));
        analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, b);
        Log.d(TAG, "running thread");
        String strData = "<data>";
        // Values go inside CDATA sections, so XML special characters in them need no escaping. An
        // unset field is concatenated as the text null.
        strData += "<userid><![CDATA[" + strUserID + "]]></userid>";
        strData += "<accountid><![CDATA[" + strAccountID + "]]></accountid>";
        strData += "<appid><![CDATA[" + appid + "]]></appid>";
        strData += "<strProviderID><![CDATA[" + strProviderID + "]]></strProviderID>";
        strData += "<strProviderUserID><![CDATA[" + strProviderUserID + "]]></strProviderUserID>";
        strData += "<platform><![CDATA[" + platform + "]]></platform>";
        strData += "<force>" + force + "</force>";
        if (Pid != null) {
            strData += "<pid><![CDATA[" + Pid + "]]></pid>";
        }

        strData += "</data>";
        CTripleDESEncryption oEncryption = new CTripleDESEncryption();
        // The Base64 ciphertext is posted as strData, together with the function id that selects
        // the GetSocialLogin operation on the server.
        strData = oEncryption.EncryptToBase64String(strData);
        RequestBody objBody = new FormBody.Builder()
                .add("strData", strData)
                .add("iFunctionID", "" + Consts.HandlerFunctions.GetSocialLogin.value())
                .build();

        Object objResponse;
        // The message starts as an error (what -1), so the generic catch still returns an error
        // result. Only the success branch sets what to 0.
        Message oErrortoMain = handler.obtainMessage();
        oErrortoMain.what = -1;
        try {
            objResponse = CURLReader.ReadFromUrlOk(
                    m_context.getString(R.string.strDefaultHandler),
                    objBody);

            // Checking Whether proper response is recieved or not
            if (objResponse instanceof Integer) {
                // An Integer result from the reader means the read failed; rethrowing it as
                // IOException routes it to the network-error branch below.
                throw new IOException("Error Occurred While Reading"
                        + " Http Request " + objResponse);
            }
            String stringBuilder = objResponse.toString();

            Log.d(TAG, "Social Login response " + stringBuilder);

            // Creating a JSON object form the String Response
            JSONObject oResponse = new JSONObject(stringBuilder);

            // Chekcing whether a successful response is recieved or not


            if (!"0".equals(oResponse.getString("iReturnValue"))) {
                String strUserData = oResponse.getString("oResponseData");
                Log.d(TAG, "Error is " + Uri.decode(strUserData));
                String strErrorMsg = "";
                String responseData;

                int iResponseCode = oResponse.getInt("iReturnValue");
                Bundle b2 = new Bundle();
                b2.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "SOCIAL LOGIN");
                b2.putInt(FirebaseAnalytics.Param.VALUE, Integer.parseInt(strProviderID));
                analytics.logEvent(Analytics.Event.Login_Failed, b2);
                // For code 33 strErrorMsg stays empty. Codes 1204 and 1203 use localized messages,
                // and any other code takes ErrorDescription from the reply.
                switch (iResponseCode) {
                    case 33: {
                        responseData = Uri.decode(oResponse.getString("oResponseData"));

                        break;
                    }
                    case 1204: {
                        strErrorMsg = m_context.getResources().getString(R.string.login_error_tf_user_mapped);
                        responseData = Uri.decode(oResponse.getString("oResponseData"));

                        break;
                    }
                    case 1203: {
                        strErrorMsg = m_context.getResources().getString(R.string.login_error_google_account_mapped);
                        responseData = Uri.decode(oResponse.getString("oResponseData"));

                        break;
                    }
                    default: {
                        strErrorMsg = Uri.decode(oResponse.getString("ErrorDescription"));
                        responseData = Uri.decode(oResponse.getString("oResponseData"));
                        break;
                    }
                }

                oErrortoMain.arg1 = iResponseCode;
                oErrortoMain.obj = responseData;
                // Falls back to the error text only when the decoded oResponseData is empty. For
                // example, code 1203 with empty data sends the google-account-mapped message,
                // while code 33 with empty data sends an empty string.
                if (responseData.length() < 1) oErrortoMain.obj = strErrorMsg;

            } else {

                String strUserData = oResponse.getString("oResponseData");
                Bundle b1 = new Bundle();
                b1.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, "SOCIAL LOGIN");
                b1.putInt(FirebaseAnalytics.Param.VALUE, Integer.parseInt(strProviderID));
                analytics.logEvent(Analytics.Event.Login_Success, b1);
                strUserData = Uri.decode(strUserData);

                // oResponseData is URI-decoded and then parsed as JSON. If it is not valid JSON,
                // the JSONException branch reports an invalid response.
                JSONObject oUserData = new JSONObject(strUserData);
                // optString gives an empty string when ErrorDescription is missing. A zero return
                // code without "Success" therefore keeps what at -1 and passes the whole reply
                // object as obj.
                if (oResponse.optString("ErrorDescription").compareTo("Success") == 0) {
                    oErrortoMain.what = 0;
                    oErrortoMain.obj = oUserData;
                } else {
                    oErrortoMain.obj = oResponse;
                }
            }
        } catch (IOException e) {
            oErrortoMain.obj = m_context.getResources().getString(R.string.error_network_connecting_server);
            oErrortoMain.what = -1;
            Log.e(TAG, "Second Exception caz of HttpResponse :" + e);
            CCommon.TrackExceptionOnGoogle(e, false);

        } catch (JSONException e) {
            oErrortoMain.obj = m_context.getResources().getString(R.string.error_network_invalid_response);
            oErrortoMain.what = -1;
            Log.e(TAG, "Json exception " + e);
            CCommon.TrackExceptionOnGoogle(e, true);
        } catch (Exception e)
        {
            // Any other exception is only tracked. The message keeps what -1 and whatever obj was
            // set so far, which may be null.
            CCommon.TrackExceptionOnGoogle(e, true);
        }
        return oErrortoMain;
    }

    @Override
    protected void onPostExecute(Message resuilt) {
        super.onPostExecute(resuilt);
        // Runs on the UI thread after doInBackground. Sending at the front of the queue delivers
        // the login result ahead of any messages already pending.
        handler.sendMessageAtFrontOfQueue(resuilt);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPid(String pid) {
        Pid = pid;
    }
}
