/*
 * Fetches an exam attempt's percentile and cut-off data from the server in the background and
 * writes both into the exam-attempts table. onPreExecute runs first and, if there is no network,
 * shows a retry/abort dialog whose Handler sets m_iSignal. doInBackground polls m_iSignal until it
 * leaves WAIT, then either returns NoNetwork or runs the percentile sync followed by the GATE or
 * regular cut-off sync. onPostExecute dispatches the success or failure Signal with the resulting
 * CError and then drops every listener. Params are exam variant GUID, exam schedule GUID, iPid
 * (may be null but must be present) and an optional GATE flag string.
 */
package com.jallatro.testcentermobileapp.BL;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.examfunda.apex.R;
import com.paulm.jsignal.Signal;
import com.paulm.jsignal.SignalException;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.utils.CThreadUtils;
import com.utils.CURLReader;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CError result carries iReturnValue (Success, a server code, or -1) and a decoded message or
 * payload string in oReturnData.
 */
public class CSyncPercentileBL extends AsyncTask<String, Integer, CError> {
    /**
     * Both Signals carry (task, CError); onPostExecute calls removeAll on them after one dispatch,
     * so listeners must be added before execute and fire at most once.
     */
    public Signal oSuccessSignal;
    public Signal oFailureSignal;
    private static final String TAG = "CExamPercentileSync";
    public static HashMap<String, String> oHashMap;
    private CSyncPercentileBL _oThis;
    protected Context m_oContext;
    private static SQLiteDatabase m_oMasterDatabase;
    private Handler m_oMessageHandler;
    /**
     * Volatile because the main-thread Handler writes it while the background loop in
     * doInBackground reads it.
     */
    protected volatile int m_iSignal;
    protected int _iSkipErrorCode;
    protected int EXECUTION_SIGNAL_WAIT = 1;
    protected int EXECUTION_SIGNAL_SKIP = 2;
    /**
     * GO is never assigned, so it holds 0, the same as m_iSignal's initial value; a task whose
     * onPreExecute found a network therefore runs straight through.
     */
    protected int EXECUTION_SIGNAL_GO;
    protected int MESSAGE_RETRY = 3;
    protected int MESSAGE_ABORT = 4;
    private Object m_oTag;

    public static void SetDB(SQLiteDatabase oDB) {
        m_oMasterDatabase = oDB;
    }

    public CSyncPercentileBL(Context oContext) {
        // Paired with ThreadComplete in onPostExecute or onCancelled.
        CThreadUtils.ThreadBegin(this);
        _oThis = this;
        this.m_oContext = oContext;

        oSuccessSignal = new Signal(CSyncPercentileBL.class, CError.class);
        oFailureSignal = new Signal(CSyncPercentileBL.class, CError.class);
    }

    /**
     * Posts the user GUID, schedule GUID, GetPercentile function id and optional iPid to the
     * default handler, then saves strPercentile and datePercentileLastUpdate on the attempt rows.
     * Results: Success with the decoded payload, the server's code with its decoded
     * ErrorDescription, or -1 on connection failure, bad JSON or a failed save.
     */
    private CError SyncExamPercentileData(String strExamVarGUID, String strExamSchedGUID, @Nullable String iPid) {
        int iResponseCode;
        CError oError = new CError();
        iResponseCode = CError.Error.Success.value();
        String strResponseString = "";

        Message objResponse;

        RequestBody objBody = null;
        FormBody.Builder builder = new FormBody.Builder()
                .add("UserGUID", CUser.getUserGUID())
                .add("ExamSchedGUID", strExamSchedGUID)
                .add("iFunctionID", "" + Consts.HandlerFunctions.GetPercentile.value());

        // A null iPid leaves the field out of the form entirely.
        if (iPid != null) {
            builder.add("iPid", iPid);
        }

        objBody = builder.build();

        objResponse = CURLReader.ReadFromUrlMessage(JallatroApp.oContext.getString(R.string.strDefaultHandler),
                objBody);
        JSONObject oResponse;
        // arg2 == 0 marks a completed request whose body text is in obj; anything else is reported
        // as a connection error.
        if (objResponse.arg2 == 0) {
            try {
                oResponse = new JSONObject(objResponse.obj.toString());
                String strReturnValue = oResponse.getString("iReturnValue");
                // Compared as the string "0"; other codes go through getInt, so "12" gives 12,
                // while a non-numeric code throws and ends as -1 with the invalid-response
                // message.
                if (!"0".equals(strReturnValue)) {
                    Log.d(TAG, "Error is " + Uri.decode(oResponse.getString("ErrorDescription")));
                    strResponseString = Uri.decode(oResponse.getString("ErrorDescription"));
                    iResponseCode = oResponse.getInt("iReturnValue");
                } else {
                    strResponseString = Uri.decode(oResponse.getString("oResponseData"));
                    try {
                        JSONObject oSyncData = new JSONObject(strResponseString);
                        // optString yields "" for missing keys, so absent fields are written as
                        // empty strings instead of failing.
                        String strPercentile = oSyncData.optString("strPercentile");
                        String strDtLastUpdated = oSyncData.optString("datePercentileLastUpdate");
                        UpdateAttemptpPercentile(strExamVarGUID, strPercentile, strDtLastUpdated);
                    } catch (Exception oEx) {
                        // Code becomes -1 while strResponseString keeps the decoded payload text.
                        iResponseCode = -1;
                    }

                }
            } catch (JSONException e) {
                strResponseString = "Invalid Response from server.";
                iResponseCode = -1;
            }


        } else {
            strResponseString = "There was an error connecting to the server.";
            iResponseCode = -1;
        }

        oError.iReturnValue = iResponseCode;
        oError.oReturnData = strResponseString;

        return oError;
    }

    /**
     * Sets percentile and last-update date on every attempt row whose variant GUID equals the
     * upper-cased argument, so stored GUIDs must be upper case to match. Values are bound through
     * ContentValues and a ? placeholder.
     */
    public static void UpdateAttemptpPercentile(String strExamVarGUID, String strPercentile, String dtLastUpdated) {
        String strQuery = "update " + JallatroApp.oContext.getString(R.string.TABLE_EXAM_ATTEMPTS) + " set " +
                JallatroApp.oContext.getString(R.string.COLUMN_EXAM_PERCENTILE) + " = '" + strPercentile + "'," +
                JallatroApp.oContext.getString(R.string.COLUMN_PERCENTILE_UPDATE_DATE) + " = '" + dtLastUpdated + "'" +
                " where " + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + "='" + strExamVarGUID + "'";
        String strToken = "";

        // The token from GetDBToken opens and closes the database around the write; CloseRDB sits
        // in finally so it runs even when update throws.
        strToken = CDataSync.GetDBToken("CTestCenter.ExamSync");

        CDataSync.OpenRDB(strToken);

        ContentValues cValues = new ContentValues();

        cValues.put(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_PERCENTILE), strPercentile);
        cValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PERCENTILE_UPDATE_DATE), dtLastUpdated);

        try {
            SQLiteDatabase db = CDataSync.getMasterDataTable().getWritableDatabase();

            db.update(JallatroApp.oContext.getString(R.string.TABLE_EXAM_ATTEMPTS), cValues, JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + "=?",
                    new String[]{strExamVarGUID.toUpperCase()});
        } finally {
            CDataSync.CloseRDB(strToken);
        }

    }

    public Object GetTag() {
        return m_oTag;
    }

    public void SetTag(Object obj) {
        m_oTag = obj;
    }

    @Override
    protected void onCancelled() {
        // onPostExecute does not run for a cancelled task, so the ThreadBegin bookkeeping is
        // completed here instead.
        CThreadUtils.ThreadComplete(this);
        super.onCancelled();
    }

    /**
     * Sets WAIT before showing the dialog so the background loop keeps blocking. Retry posts
     * MESSAGE_RETRY and abort posts MESSAGE_ABORT to m_oMessageHandler, which only exists once
     * onPreExecute has created it.
     */
    private void AskToContinue() {
        m_iSignal = EXECUTION_SIGNAL_WAIT;
        CCommon.ShowNoNetworkAlert(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Message oMSG = m_oMessageHandler.obtainMessage();
                oMSG.what = MESSAGE_RETRY;
                m_oMessageHandler.sendMessage(oMSG);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "Lesson download abort!!!!");
                Message oMSG = m_oMessageHandler.obtainMessage();
                oMSG.what = MESSAGE_ABORT;
                m_oMessageHandler.sendMessage(oMSG);
            }
        }, m_oContext);
    }

    @Override
    protected void onPreExecute() {


        if (m_oContext != null) {
            if (!CCommon.isNetworkAvailable(this.m_oContext)) {
                // new Handler() binds to the looper of the thread running onPreExecute, so dialog
                // results are handled there.
                m_oMessageHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Abort ends the wait with SKIP, and doInBackground then returns
                        // NoNetwork. Retry with the network still down calls AskToContinue again,
                        // which resets WAIT and shows a new dialog. Retry with the network back
                        // sets GO and the sync begins.
                        if (msg.what == MESSAGE_ABORT) {
                            _iSkipErrorCode = CError.Error.NoNetwork.value();
                            m_iSignal = EXECUTION_SIGNAL_SKIP;
                        } else {
                            if (CCommon.isNetworkAvailable(m_oContext)) {
                                m_iSignal = EXECUTION_SIGNAL_GO;
                            } else {
                                AskToContinue();
                            }

                        }


                    }
                };
                AskToContinue();
            }
        }


    }


    @Override
    protected void onPostExecute(CError oResult) {
        // Runs before dispatch, so the thread bookkeeping is closed even if a listener throws.
        CThreadUtils.ThreadComplete(this);
        if (oResult.iReturnValue == CError.Error.Success.value()) {
            try {
                oSuccessSignal.dispatch(this, oResult);
            } catch (SignalException e) {
                e.printStackTrace();
            }
        } else {
            try {
                oFailureSignal.dispatch(this, oResult);
            } catch (SignalException e) {
                e.printStackTrace();
            }
        }
        // Clearing both Signals after dispatch keeps listeners from holding a reference to this
        // finished task.
        oSuccessSignal.removeAll();
        oFailureSignal.removeAll();
    }

    @Override
    protected CError doInBackground(String... params) {
        CError oError = null;
        boolean bGATESYNC = false;
        if (params.length > 3) {
            String strGATESYNC = params[3];
            bGATESYNC = Boolean.parseBoolean(strGATESYNC);
        }

        CError oResponse = new CError();

        // A task cancelled before this point reports NoNetwork without any request.
        if (isCancelled()) {

            oResponse.iReturnValue = CError.Error.NoNetwork.value();

        } else {
            // Block until the no-network dialog lets the task go on or skip
            while (m_iSignal == EXECUTION_SIGNAL_WAIT) {
                // Sleep is 100 ms and any exception, including interruption, is swallowed, so the
                // loop ends only when m_iSignal changes.
                try {
                    Thread.sleep(100);
                    Log.i(TAG, "Waiting");
                } catch (Exception e) {
                }
            }
            if (m_iSignal == EXECUTION_SIGNAL_SKIP) {
                Log.i(TAG, "ABORT THREAD");
                oResponse.iReturnValue = CError.Error.NoNetwork.value();
            } else {
                Log.d(TAG, "Syncing local purchases with jallatro");
                // The percentile result alone becomes the task's result.
                oError = SyncExamPercentileData(params[0], params[1], params[2]);

                // The cut-off sync runs even after a failed percentile sync; its CError is
                // discarded and its exceptions are only logged, so neither changes the returned
                // result.
                try {
                    if(bGATESYNC) {
                        SyncGATEExamCutoffsData(params[0], params[1], params[2]);
                    } else {
                        SyncExamCutoffsData(params[0], params[1], params[2]);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Cut-off update failed", e);
                }
                oResponse = oError;
            }
        }

        return oResponse;
    }

    /**
     * Same response handling as the percentile sync, but with different form field names and a
     * fixed function id, posted to the remote server address plus "/ExamPrep/.Assess". A success
     * payload is stored unparsed as the attempt's cut-off data.
     */
    private CError SyncExamCutoffsData(String strExamVarGUID, String strExamSchedGUID, @Nullable String iPid) {

        int iResponseCode;
        CError oError = new CError();
        iResponseCode = CError.Error.Success.value();
        String strResponseString = "";
        Message objResponse;

        RequestBody objBody = null;

        FormBody.Builder builder = new FormBody.Builder()
                .add("strUserGuid", CUser.getUserGUID())
                .add("ExamScheduleGuid", strExamSchedGUID)
                .add("iFunctionID", "198");

        if (iPid != null) {
            builder.add("iPid", iPid);
        }

        objBody = builder.build();

        objResponse = CURLReader.ReadFromUrlMessage(JallatroApp.oContext.getString(R.string.strRemoteServerAddress) + "/ExamPrep/.Assess",
                objBody);


        JSONObject oResponse;
        if (objResponse.arg2 == 0) {
            try {
                oResponse = new JSONObject(objResponse.obj.toString());
                String strReturnValue = oResponse.getString("iReturnValue");
                if (!"0".equals(strReturnValue)) {
                    Log.d(TAG, "Error is " + Uri.decode(oResponse.getString("ErrorDescription")));
                    strResponseString = Uri.decode(oResponse.getString("ErrorDescription"));
                    iResponseCode = oResponse.getInt("iReturnValue");
                } else {
                    strResponseString = Uri.decode(oResponse.getString("oResponseData"));

                    UpdateCutOffData(strExamVarGUID, strResponseString);

                }
            } catch (JSONException e) {
                strResponseString = "Invalid Response from server.";
                iResponseCode = -1;
            }


        } else {
            strResponseString = "There was an error connecting to the server.";
            iResponseCode = -1;
        }

        oError.iReturnValue = iResponseCode;
        oError.oReturnData = strResponseString;
        return oError;
    }

    /**
     * The request matches the percentile sync's fields and default handler but uses the GATE
     * score/rank function id. A success payload is stored the same way as in SyncExamCutoffsData.
     */
    private CError SyncGATEExamCutoffsData(String strExamVarGUID, String strExamSchedGUID, @Nullable String iPid) {


        int iResponseCode;
        CError oError = new CError();
        iResponseCode = CError.Error.Success.value();
        String strResponseString = "";
        Message objResponse;

        RequestBody objBody = null;
        FormBody.Builder builder = new FormBody.Builder()
                .add("UserGUID", CUser.getUserGUID())
                .add("ExamSchedGUID", strExamSchedGUID)
                .add("iFunctionID", "" + Consts.HandlerFunctions.GetUserGateScoreAIRAndTopuUserRankData.value());

        if (iPid != null) {
            builder.add("iPid", iPid);
        }

        objBody = builder.build();

        objResponse = CURLReader.ReadFromUrlMessage(JallatroApp.oContext.getString(R.string.strDefaultHandler),
                objBody);
        JSONObject oResponse;
        if (objResponse.arg2 == 0) {
            try {
                oResponse = new JSONObject(objResponse.obj.toString());
                String strReturnValue = oResponse.getString("iReturnValue");
                if (!"0".equals(strReturnValue)) {
                    Log.d(TAG, "Error is " + Uri.decode(oResponse.getString("ErrorDescription")));
                    strResponseString = Uri.decode(oResponse.getString("ErrorDescription"));
                    iResponseCode = oResponse.getInt("iReturnValue");
                } else {
                    strResponseString = Uri.decode(oResponse.getString("oResponseData"));

                    UpdateCutOffData(strExamVarGUID, strResponseString);

                }
            } catch (JSONException e) {
                strResponseString = "Invalid Response from server.";
                iResponseCode = -1;
            }


        } else {
            strResponseString = "There was an error connecting to the server.";
            iResponseCode = -1;
        }

        oError.iReturnValue = iResponseCode;
        oError.oReturnData = strResponseString;
        return oError;
    }

    /**
     * Writes the text as a byte blob into the cut-off column of every attempt row with the
     * upper-cased variant GUID, inside the same open/close token bracket as the percentile update.
     */
    private void UpdateCutOffData(String strExamVarGUID, String strCutoffData) {
        String strToken = "";

        strToken = CDataSync.GetDBToken("CTestCenter.ExamSync");

        CDataSync.OpenRDB(strToken);

        ContentValues cValues = new ContentValues();

        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        cValues.put(JallatroApp.oContext.getString(R.string.COLUMN_CUT_OFF_DATA), strCutoffData.getBytes());

        try {
            SQLiteDatabase db = CDataSync.getMasterDataTable().getWritableDatabase();

            db.update(JallatroApp.oContext.getString(R.string.TABLE_EXAM_ATTEMPTS), cValues, JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + "=?",
                    new String[]{strExamVarGUID.toUpperCase()});
        } finally {
            CDataSync.CloseRDB(strToken);
        }

    }

    /**
     * Runs the GATE cut-off request and database update on the caller's thread, with no iPid, and
     * drops the result.
     */
    public void fncSyncGATEExamCutoffsData(String strExamVarGUID, String strExamSchedGUID) {
        SyncGATEExamCutoffsData(strExamVarGUID, strExamSchedGUID, null);
    }
}
