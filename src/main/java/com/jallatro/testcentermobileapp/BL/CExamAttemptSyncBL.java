/*
 * Synchronises one exam attempt between the local exam attempts table and a server handler, as an
 * AsyncTask that reports through three signals. onPreExecute checks the network; when it is down,
 * it shows a retry/abort dialog and sets the volatile m_iSignal to WAIT, and doInBackground polls
 * that state until the dialog's handler sets GO or SKIP. SyncExamAttemptData then builds an XML
 * payload, adding the local attempt JSON when the exam is completed. It encrypts and posts the
 * payload, decrypts the reply, and then marks the local row synced, restores the server attempt
 * into the table, or stores conflict details in the static oHashMap. onPostExecute reads oHashMap
 * to decide whether to ask the user before restoring, then dispatches the success, failure or
 * cancel signal. The static database handle from SetDB must be set before any of the static write
 * methods run, because they call execSQL on it.
 */
package com.jallatro.testcentermobileapp.BL;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import com.jallatro.testfundaapp.Entity.UserAttemptData;
import com.utils.CThreadUtils;
import com.utils.CTripleDESEncryption;
import com.utils.CURLReader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

// NOTE: Order of strings in strData for Sync with server: UserGUID, UserName, ExamVarGUID, ExamSchedGUID, ExamID, ExamSyncType, attempt, pid.

public class CExamAttemptSyncBL extends AsyncTask<String, Integer, CError> {
    static private final String TAG = "CExamAttemptSync";
    /**
     * Opaque value owned by the caller; the class only stores it and hands it back through GetTag.
     */
    private Object m_oTag;
    /**
     * Kept so the anonymous dialog listeners can pass the task itself as the signal sender, since
     * inside them "this" is the listener.
     */
    private CExamAttemptSyncBL _oThis;
    protected Context m_oContext;
    public Signal oSuccessSignal;
    public Signal oFailureSignal;
    public Signal oCancelSignal;
    /**
     * Shared by every instance and by the static methods; used only for execSQL writes, while
     * reads go through CDataSync.QueryMasterDB.
     */
    private static SQLiteDatabase m_oMasterDatabase;
    /**
     * Set to the NoNetwork code when the user picks abort in the no-network dialog.
     */
    protected int _iSkipErrorCode;
    /**
     * Static and shared across tasks: SyncExamAttemptData replaces it with a fresh map on each
     * parsed reply, and fills it only on the two conflict paths. onPostExecute and the conflict
     * dialog read it back later, so a newer task can replace what an older pending dialog would
     * restore.
     */
    public static HashMap<String, String> oHashMap;
    public static HashMap<String, String> oHashMapStartSync;

    //region properties for Exam Download
    /**
     * The message handler used in the connection dialog box
     */
    private Handler m_oMessageHandler;
    //endregion

    //region Signal Handling properties
    /**
     * The signal that we are currently executing
     */
    protected volatile int m_iSignal;

    /**
     * used for Signal handling in the class
     */
    protected int EXECUTION_SIGNAL_GO;
    /**
     * GO is left at the int default 0, which is also the starting value of m_iSignal, so a task
     * whose onPreExecute found the network up runs the sync at once. WAIT and SKIP are the two
     * other states; RETRY and ABORT below are Message.what codes, not states.
     */
    protected int EXECUTION_SIGNAL_WAIT = 1;
    protected int EXECUTION_SIGNAL_SKIP = 2;
    protected int MESSAGE_RETRY = 3;
    protected int MESSAGE_ABORT = 4;
    //endregion

    //region accessors
    public Object GetTag() {
        return m_oTag;
    }
    public void SetTag(Object oTag) {
        m_oTag = oTag;
    }
    //endregion

    //region constructor
    /**
     * Constructor
     *
     * @param oContext The Context in which we are bound
     */

    public CExamAttemptSyncBL(Context oContext) {

        // Paired with the ThreadComplete calls in onPostExecute and onCancelled, one of which runs
        // when the task ends.
        CThreadUtils.ThreadBegin(this);
        _oThis = this;
        m_oContext = oContext;
        // Each signal is declared with the task class and CError as payload types, matching every
        // dispatch(_oThis, result) call in this class.
        this.oSuccessSignal = new Signal(CExamAttemptSyncBL.class, CError.class);
        this.oFailureSignal = new Signal(CExamAttemptSyncBL.class, CError.class);
        this.oCancelSignal = new Signal(CExamAttemptSyncBL.class, CError.class);
    }

    /**
     * Must be called before RestoreAttemptData, UpdateAttemptSyncStatus or
     * UpdateAttemptpPercentile, which all run execSQL on this handle.
     */
    public static void SetDB(SQLiteDatabase oDB) {
        m_oMasterDatabase = oDB;
    }
    //endregion

    @Override
    protected void onCancelled() {
        // AsyncTask does not run onPostExecute for a cancelled task, so the thread bookkeeping has
        // to be closed here as well.
        CThreadUtils.ThreadComplete(this);
        super.onCancelled();
    }

    //region//--helper functions to ask if users wants to continue
    private void AskToContinue() {
        // Set before the dialog appears, and onPreExecute runs before doInBackground, so the
        // worker is sure to find WAIT and block until a button press changes the state.
        m_iSignal = EXECUTION_SIGNAL_WAIT;

        CCommon.ShowNoNetworkAlert(new DialogInterface.OnClickListener() {

                                       /**
                                        * Try again pressed
                                        *
                                        * @param dialog The dialog which was used
                                        * @param which  The item which was pressed
                                        */
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           //try again
                                           Message oMSG = m_oMessageHandler.obtainMessage();
                                           // Retry: the handler checks the network again and
                                           // either releases the worker or shows the dialog again.
                                           oMSG.what = MESSAGE_RETRY;
                                           m_oMessageHandler.sendMessage(oMSG);
                                       }
                                   }, new DialogInterface.OnClickListener() {

                                       /**
                                        * Abort pressed
                                        *
                                        * @param dialog The dialog which was used
                                        * @param which  The item which was pressed
                                        */
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           //abort
                                           Log.d(TAG, "Lesson download abort!!!!");
                                           // Abort: the handler moves the worker to SKIP, so no
                                           // request is sent.
                                           Message oMSG = m_oMessageHandler.obtainMessage();
                                           oMSG.what = MESSAGE_ABORT;
                                           m_oMessageHandler.sendMessage(oMSG);
                                       }
                                   }, m_oContext
        );
    }
    //endregion

    @Override
    protected void onPreExecute() {
        // The dialog is shown only when a context exists and the network is down; in every other
        // case m_iSignal stays 0 (GO).
        if ((m_oContext != null) && (!CCommon.isNetworkAvailable(m_oContext))) {
            // Built in onPreExecute on the UI thread, so the no-argument Handler binds to that
            // thread's looper and the button messages are handled there.
            m_oMessageHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // After abort, doInBackground leaves its wait loop and returns NoNetwork
                    // without contacting the server.
                    if (msg.what == MESSAGE_ABORT) {
                        _iSkipErrorCode = CError.Error.NoNetwork.value();
                        m_iSignal = EXECUTION_SIGNAL_SKIP;
                    } else {
                        // On retry with the network still down, AskToContinue keeps the state at
                        // WAIT and shows the dialog again, so the worker keeps waiting.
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

    @Override
    protected void onPostExecute(final CError oResult) {
        // Runs first for every outcome, before any signal or dialog.
        CThreadUtils.ThreadComplete(this);

        // -1 matches no sync type here, so any success without a stored response type is
        // dispatched straight away.
        int iExamSyncResponseType = -1;

        // The map is read only on success. For example, an upsync acknowledgement leaves the fresh
        // map empty, get returns null, the type stays -1 and success is dispatched directly.
        if (oResult.iReturnValue == CError.Error.Success.value()) {
            if (oHashMap.get("iExamSyncResponseType") != null) {
                iExamSyncResponseType = Integer.parseInt(oHashMap.get("iExamSyncResponseType"));
            }

            // A Conflict type is stored by both conflict paths of SyncExamAttemptData. The user
            // then chooses: yes restores the server attempt, no dispatches cancel.
            if (iExamSyncResponseType == Consts.ExamSyncType.Conflict.value()) {
                // alert for conflict.
                CCommon.ShowYesNoAlert(R.string.alert_title_sync_exam, R.string.msg_exam_downsync_confirmation,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String strPercentile;
                                String strAttemptJSON;
                                String strExamVarGUID;
                                String strExamSchedGUID;
                                int iCourseGrpID;
                                int iCourseGrpYear;
                                int iExamSyncRequestType;
                                int iExamSyncResponseType;
                                String dtPercentileLastUpdated;

                                // Reads back every value that SyncExamAttemptData stored for the
                                // conflict, so the restore uses the same request and response
                                // types as the sync.
                                strAttemptJSON = oHashMap.get("strAttemptJSON");
                                strExamVarGUID = oHashMap.get("strExamVarGUID");
                                strExamSchedGUID = oHashMap.get("strExamSchedGUID");
                                iCourseGrpID = Integer.parseInt(oHashMap.get("iCourseGrpID"));
                                iCourseGrpYear = Integer.parseInt(oHashMap.get("iCourseGrpYear"));
                                iExamSyncRequestType = Integer.parseInt(oHashMap.get("iExamSyncRequestType"));
                                iExamSyncResponseType = Integer.parseInt(oHashMap.get("iExamSyncResponseType"));
                                strPercentile = oHashMap.get("strPercentile");
                                dtPercentileLastUpdated = oHashMap.get("dtPercentileUpdated");
                                // Example from a locally completed exam: the request was
                                // UpsyncToServer and the stored response type is Conflict, so
                                // RestoreAttemptData overwrites the existing row with an UPDATE
                                // rather than inserting.
                                CError oResponse = RestoreAttemptData(strAttemptJSON, strExamVarGUID, strExamSchedGUID, iCourseGrpID, iCourseGrpYear,
                                        iExamSyncRequestType, iExamSyncResponseType, strPercentile, dtPercentileLastUpdated);

                                try {
                                    if (oResponse.iReturnValue == CError.Error.Success.value()) {
                                        // Builds the same shape as the DownSync success path in
                                        // SyncExamAttemptData, so listeners parse both alike.
                                        // ExamListingData is spliced in unquoted as a nested
                                        // object.
                                        String strJSONResponse = "{\"iSyncStatus\":\"" + Consts.ExamSyncStatus.Synced.value() + "\",\"iSyncType\":\""
                                                + iExamSyncResponseType + "\",\"strPercentile\":\"" + strPercentile + "\",\"datePercentileLastUpdate\":\""
                                                + dtPercentileLastUpdated + "\",\"strVariantGUID\":\"" + strExamVarGUID + "\",\"ExamListingData\":"
                                                + oResponse.oReturnData + "}";
                                        oResponse.oReturnData = strJSONResponse;
                                        oSuccessSignal.dispatch(_oThis, oResponse);
                                    } else {
                                        oFailureSignal.dispatch(_oThis, oResponse);
                                    }
                                } catch (Exception e1) {
                                    // Also reached when a success listener throws; the same
                                    // response is then sent through the failure signal.
                                    Log.e(TAG, "Exception dispatching the Sync Exam Data Signal");
                                    try {
                                        oFailureSignal.dispatch(_oThis, oResponse);
                                    } catch (SignalException e11) {
                                        e11.printStackTrace();
                                    }
                                }

                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Log.e(TAG, " Sync Exam cancelled.");
                                    // Carries the original result, whose oReturnData is the empty
                                    // string that both conflict paths of SyncExamAttemptData leave
                                    // behind.
                                    oCancelSignal.dispatch(_oThis, oResult);
                                } catch (SignalException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        },
                        m_oContext);
            } else {
                try {
                    // Covers every success except a conflict; the payload is the JSON string built
                    // in SyncExamAttemptData.
                    oSuccessSignal.dispatch(_oThis, oResult);
                } catch (SignalException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // Any non-success code lands here: NoNetwork after abort or cancel,
                // NoExamAttemptForSync, ExamIncompleteOnServer, a server error code, or -1 from
                // I/O, JSON or an unknown sync type.
                oFailureSignal.dispatch(_oThis, oResult);
            } catch (SignalException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected CError doInBackground(String... params) {
        CError oResponse = new CError();

        // A task cancelled before it starts reports NoNetwork without waiting or syncing.
        if (this.isCancelled()) {
            oResponse.iReturnValue = CError.Error.NoNetwork.value();
        } else {
            //region parse the incoming parameters
            //Parameter Details:
            //params[0] = strExamVarGUID
            //params[1] = strExamSchedGUID
            //params[2] = strExamID
            //params[3] = strExamStatusID
            //params[4] = strCourseGrpID
            //params[5] = strCourseGrpYear
            //params[6] = Pid
            //endregion

            //wait for user to go one way or another
            while (m_iSignal == EXECUTION_SIGNAL_WAIT) {
                //let things sleep
                try {
                    // Polls every 100 ms; m_iSignal is volatile, so the write made by the
                    // UI-thread handler becomes visible to this loop.
                    Thread.sleep(100);
                    Log.i(TAG, "Waiting");
                } catch (Exception ignored) {
                }
            }

            if (m_iSignal == EXECUTION_SIGNAL_SKIP) {
                Log.i(TAG, "ABORT THREAD");
                oResponse.iReturnValue = CError.Error.NoNetwork.value();
            } else {
                // The caller must pass at least seven values, since params[6] is read directly;
                // the seventh, the pid, may be null.
                oResponse = SyncExamAttemptData(params[0], params[1], params[2], params[3], params[4], params[5], params[6]);
            }
        }
        return oResponse;
    }

    /**
     * Method to call handler to sync exam attempt data to server.
     * String sent to handler :  UserGUID, UserName, ExamVarGUID, ExamSchedGUID, ExamID, ExamSyncType, attempt data (for upsync), PID (if given).
     * The server response carries iSyncStatus, one of ExamSyncType: None, UpsyncToServer, DownSyncToMobileApp, Conflict.
     * For Type = UpsyncToServer, the local attempt is marked as synced.
     * For Type = DownSyncToMobileApp, server sends back attempt data to client. Client needs to update local records accordingly.
     * For Type = Conflict, server sends attempt record to client for reference.
     *
     * @param strExamVarGUID  The unique GUID for identifying this exam
     * @param strExamSchedGUID The unique GUID for identifying exam Schedule.
     * @param strExamID The ID identifying this Exam
     * @param strExamStatusID The status of this Exam
     * @param strCourseGrpID The course group id of this Exam
     * @param strCourseGrpYear The course group year of this Exam
     * @param Pid optional pid sent along with the data
     */
    private CError SyncExamAttemptData(String strExamVarGUID, String strExamSchedGUID, String strExamID, String strExamStatusID,
                                       String strCourseGrpID, String strCourseGrpYear, @Nullable String Pid) {

        // Stays Success unless the server reports an error, the sync type is unknown, or an
        // exception occurs. It is written into the result only at the end, so the early returns
        // keep their own codes.
        int iResponseCode = CError.Error.Success.value();
        int iExamStatus;
        int iCourseGrpID;
        int iCourseGrpYear;
        CError oError = new CError();

        // All three must be numeric strings; this method does not catch NumberFormatException.
        iExamStatus = Integer.parseInt(strExamStatusID);
        iCourseGrpID = Integer.parseInt(strCourseGrpID);
        iCourseGrpYear = Integer.parseInt(strCourseGrpYear);
        // DownSync is the default. Only a locally Completed exam switches to upsync; for example,
        // an Available exam sends no attempt element and asks the server for its copy.
        int iExamSyncRequestType = Consts.ExamSyncType.DownSyncToMobileApp.value();

        // 1. If the exam status passed is 'Completed', then create attempt JSON.
        if (iExamStatus == Consts.ExamStatus.Completed.value()) {
            // A failure building the attempt JSON ends the sync before anything is sent.
            oError = CreateExamAttemptJSON(strExamVarGUID);
            iExamSyncRequestType = Consts.ExamSyncType.UpsyncToServer.value();
            if (oError.iReturnValue != CError.Error.Success.value()) {
                return oError;
            }
        }

        // The element order follows the NOTE above the class, and each value is wrapped in a CDATA
        // section.
        String strData = "<data>";

        strData += "<UserGUID><![CDATA[" + CUser.getUserGUID() + "]]></UserGUID>";
        strData += "<UserName><![CDATA[" + CUser.getUserName() + "]]></UserName>";
        strData += "<ExamVarGUID><![CDATA[" + strExamVarGUID + "]]></ExamVarGUID>";
        strData += "<ExamSchedGUID><![CDATA[" + strExamSchedGUID + "]]></ExamSchedGUID>";
        strData += "<ExamID><![CDATA[" + strExamID + "]]></ExamID>";
        strData += "<ExamSyncType><![CDATA[" + iExamSyncRequestType + "]]></ExamSyncType>";

        if (iExamSyncRequestType == Consts.ExamSyncType.UpsyncToServer.value()) {
            // The JSON array from CreateExamAttemptJSON; it is an empty string when no local row
            // matched the GUID.
            strData += "<attempt><![CDATA[" + oError.oReturnData + "]]></attempt>";
        }

        // The pid element is omitted entirely for a null pid.
        if (Pid != null) {
            strData += "<pid><![CDATA[" + Pid + "]]></pid>";
        }

        strData += "</data>";

        CTripleDESEncryption oEncryption = new CTripleDESEncryption();
        // The whole XML is encrypted and Base64-encoded; the same encryption object later decrypts
        // the server's reply.
        strData = oEncryption.EncryptToBase64String(strData);

        Log.d(TAG, "Sending data " + strData);

        // iFunctionID selects the SyncAttempts function on the shared handler URL.
        RequestBody body = new FormBody.Builder()
                .add("strData", strData)
                .add("iFunctionID", Consts.HandlerFunctions.SyncAttempts.value() + "")
                .build();

        try {
            // The URL comes from the strDefaultHandler resource. An Integer return marks an HTTP
            // failure; anything else is the reply body.
            Object objResponse = CURLReader.ReadFromUrlOk(JallatroApp.oContext.getString(R.string.strDefaultHandler), body);

            if (objResponse instanceof Integer) // if response is integer then ERROR occurred
            {
                // Turned into an IOException so the catch below records -1.
                throw new IOException("Error Occurred While Reading Http Request " + objResponse);
            }

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(objResponse.toString());

            Log.d(TAG, "sync response >>" + stringBuilder);

            // Replaced only after a reply arrives, which drops conflict data left by an earlier
            // run before this reply is read.
            oHashMap = new HashMap<>();
            String strResponse = stringBuilder.toString();

            JSONObject oResponse = new JSONObject(strResponse);
            String strPercentile;
            String strdtLastUpdated;
            String strFinalJSONResponse = "";

            // The string "0" means success; any other value becomes the result code, with the
            // URI-decoded error text as data.
            if (!"0".equals(oResponse.getString("iReturnValue"))) {
                Log.d(TAG, "Error is " + Uri.decode(oResponse.getString("ErrorDescription")));
                oError.oReturnData = Uri.decode(oResponse.getString("ErrorDescription"));
                iResponseCode = oResponse.getInt("iReturnValue");
            } else {
                JSONObject oSyncData;
                // The payload is URI-decoded first, then decrypted, and any NUL characters are
                // stripped before it is parsed as JSON.
                String strResponseString = Uri.decode(oResponse.getString("oResponseData"));
                strResponseString = oEncryption.DecryptToBase64String(strResponseString);

                strResponseString = strResponseString.replaceAll("\0", "").trim();
                Log.d(TAG, "decrypted data is : " + strResponseString);

                oSyncData = new JSONObject(strResponseString.trim());

                // optInt gives 0 and optString gives "" when a key is missing, so a reply without
                // iSyncStatus is handled as sync type value 0.
                int iExamSyncResponseType = oSyncData.optInt("iSyncStatus");
                strPercentile = oSyncData.optString("strPercentile");
                strdtLastUpdated = oSyncData.optString("datePercentileLastUpdate");
                // check if iSyncStatus is none. If yes, and if request is for DownSync then no attempt data is available with server.
                if ((iExamSyncRequestType == Consts.ExamSyncType.DownSyncToMobileApp.value())
                        && (iExamSyncResponseType == Consts.ExamSyncType.None.value())) {
                    oError.iReturnValue = CError.Error.NoExamAttemptForSync.value();
                    return oError;
                } else {
                    if (iExamSyncResponseType == Consts.ExamSyncType.UpsyncToServer.value()) {
                        // The server accepted the upload, so the local row is marked Synced and
                        // takes the server's percentile and its date.
                        UpdateAttemptSyncStatus(strExamVarGUID, Consts.ExamSyncStatus.Synced.value(), strPercentile, strdtLastUpdated);
                        strFinalJSONResponse = "{\"iSyncStatus\":\"" + Consts.ExamSyncStatus.Synced.value() + "\",\"iSyncType\":\""
                                + iExamSyncResponseType + "\",\"strVariantGUID\":\"" + strExamVarGUID + "\",\"strPercentile\":\"" + strPercentile
                                + "\",\"datePercentileLastUpdate\":\"" + strdtLastUpdated + "\"}";
                    } else if (iExamSyncResponseType == Consts.ExamSyncType.DownSyncToMobileApp.value()) {
                        String strAttemptJSON;
                        // ExamAttemptData is itself a JSON string and is parsed again; the status
                        // is read from attemptData.attempts.intStatusID.
                        strAttemptJSON = oSyncData.getString("ExamAttemptData");
                        JSONObject oAttemptResponseData = new JSONObject(strAttemptJSON);
                        JSONObject oAttempObject = oAttemptResponseData.getJSONObject("attemptData");
                        JSONObject oAttemptJSON = oAttempObject.getJSONObject("attempts");

                        int iServerExamStatusID = oAttemptJSON.getInt("intStatusID");

                        Log.d("error", "server exam status " + iServerExamStatusID);

                        // A server attempt that is not completed is never restored locally.
                        if (iServerExamStatusID != Consts.ExamStatus.Completed.value()) {
                            oError.iReturnValue = CError.Error.ExamIncompleteOnServer.value();
                            return oError;
                        } else {
                            // A Completed local status means the request was an upsync and a
                            // completed attempt exists on both sides. The response type is stored
                            // as Conflict so that onPostExecute asks the user before anything is
                            // overwritten.
                            if (iExamStatus == Consts.ExamStatus.Completed.value()) {
                                // we already have an attempt which is completed. Should ask from user whether
                                // to replace existing data with downloaded data.
                                oHashMap.put("strAttemptJSON", strAttemptJSON);
                                oHashMap.put("strExamVarGUID", strExamVarGUID);
                                oHashMap.put("strExamSchedGUID", strExamSchedGUID);
                                oHashMap.put("iCourseGrpID", iCourseGrpID + "");
                                oHashMap.put("iCourseGrpYear", iCourseGrpYear + "");
                                oHashMap.put("iExamSyncRequestType", iExamSyncRequestType + "");
                                oHashMap.put("iExamSyncResponseType", Consts.ExamSyncType.Conflict.value() + "");
                                oHashMap.put("strPercentile", strPercentile);
                                oHashMap.put("dtPercentileUpdated", strdtLastUpdated);
                            } else if (iExamStatus == Consts.ExamStatus.Available.value()) {
                                oError = RestoreAttemptData(strAttemptJSON, strExamVarGUID, strExamSchedGUID, iCourseGrpID, iCourseGrpYear,
                                        iExamSyncRequestType, iExamSyncResponseType, strPercentile, strdtLastUpdated);
                                if (oError.iReturnValue != CError.Error.Success.value()) {
                                    return oError;
                                }
                                strFinalJSONResponse = "{\"iSyncStatus\":\"" + Consts.ExamSyncStatus.Synced.value() + "\",\"iSyncType\":\""
                                        + iExamSyncResponseType + "\",\"strPercentile\":\"" + strPercentile + "\",\"datePercentileLastUpdate\":\""
                                        + strdtLastUpdated + "\",\"strVariantGUID\":\"" + strExamVarGUID + "\",\"ExamListingData\":"
                                        + oError.oReturnData + "}";
                            }
                        }
                    } else if (iExamSyncResponseType == Consts.ExamSyncType.Conflict.value()) {
                        // The server itself reported a conflict; the attempt string is stored
                        // unparsed, for the restore that runs if the user agrees.
                        String strAttemptJSON;
                        strAttemptJSON = oSyncData.getString("ExamAttemptData");
                        oHashMap.put("strAttemptJSON", strAttemptJSON);
                        oHashMap.put("strExamVarGUID", strExamVarGUID);
                        oHashMap.put("strExamSchedGUID", strExamSchedGUID);
                        oHashMap.put("iCourseGrpID", iCourseGrpID + "");
                        oHashMap.put("iCourseGrpYear", iCourseGrpYear + "");
                        oHashMap.put("iExamSyncRequestType", iExamSyncRequestType + "");
                        oHashMap.put("iExamSyncResponseType", iExamSyncResponseType + "");
                        oHashMap.put("strPercentile", strPercentile);
                        oHashMap.put("dtPercentileUpdated", strdtLastUpdated);
                    } else if (iExamSyncResponseType == Consts.ExamSyncType.None.value()) {
                        // A None reply to an upsync request is still reported as Synced, with type
                        // None.
                        strFinalJSONResponse = "{\"iSyncStatus\":\"" + Consts.ExamSyncStatus.Synced.value() + "\",\"iSyncType\":\""
                                + iExamSyncResponseType + "\",\"strPercentile\":\"" + strPercentile + "\",\"strVariantGUID\":\"" + strExamVarGUID
                                + "\",\"datePercentileLastUpdate\":\"" + strdtLastUpdated + "\"}";
                    } else {
                        // A sync type matching none of the four known values is reported as -1.
                        iResponseCode = -1;
                    }
                }
                // Empty on both conflict paths, which makes onPostExecute depend on oHashMap
                // rather than on this data.
                oError.oReturnData = strFinalJSONResponse;
            }
        } catch (IOException ioe) {
            // Covers network failures and the Integer reply converted above.
            iResponseCode = -1;
            Log.e(TAG, "Second Exception caz of HttpResponse :" + ioe);
        } catch (JSONException jsone) {
            iResponseCode = -1;
            Log.e(TAG, "Json exception " + jsone.getMessage());
        }

        oError.iReturnValue = iResponseCode;

        return oError;
    }

    /**
     * Method to get JSONString required as exam_attempt_object in Database for attempts table
     *
     * @param strExamVarGUID  The unique GUID for identifying this exam variant
     * @return ExamAttemptJSON
     */
    private CError CreateExamAttemptJSON(String strExamVarGUID) {

        CError oError = new CError();
        oError.iReturnValue = CError.Error.Success.value();

        try {
            UserAttemptData oUserAttemptData = GetAttemptData(strExamVarGUID, m_oContext);
            String strExamAttemptJSON = "";

            // A missing row still counts as success and yields an empty string, so the upsync
            // sends an empty attempt element.
            if (oUserAttemptData != null) {
                // A one-element JSON array in which both dtLastModified and dtAttemptEndTime come
                // from the player's last-modified date. The attempt object is spliced in unquoted,
                // so it appears as nested JSON.
                strExamAttemptJSON = "[{\"dtLastModified\" : \""
                        + oUserAttemptData.getDtAttemptLastModifiedOnByPlayer() + "\",\"iTimeTaken\" : \""
                        + oUserAttemptData.getiTimeTaken() + "\",\"dtAttemptStartTime\" : \""
                        + oUserAttemptData.getDtAttemptLaunchedOn() + "\",\"dtAttemptEndTime\" : \""
                        + oUserAttemptData.getDtAttemptLastModifiedOnByPlayer() + "\",\"icoursegrpid\" : \""
                        + oUserAttemptData.getiCourseGrpID() + "\",\"struserexamyear\" : \""
                        + oUserAttemptData.getiYearName() + "\",\"attempt\" :  "
                        + oUserAttemptData.getExamAttempt() + "}]";
            }
            oError.oReturnData = strExamAttemptJSON;
        } catch (Exception e) {
            // Any exception, including one thrown while reading the attempt from the database,
            // becomes a plain Fail code.
            oError.iReturnValue = CError.Error.Fail.value();
        }

        return oError;
    }

    /**
     * Quotes a value as an SQL string literal, escaping embedded quotes.
     */
    private static String ToSqlString(Object oValue) {
        // String.valueOf turns null into the text null, so a null value becomes the literal
        // 'null'. Embedded quotes are doubled, so O'Neil becomes 'O''Neil'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(oValue));
    }

    public static UserAttemptData GetAttemptData(String strExamVarGUID, Context oContext) {

        UserAttemptData oUserAttemptData = null;
        // Every method in this class uses the same token name, and each OpenRDB here is matched by
        // a CloseRDB on the same token.
        String strToken = CDataSync.GetDBToken("CTestCenter.ExamSync");
        CDataSync.OpenRDB(strToken);

        // LIKE with no wildcards added matches the GUID text, and SQLite's LIKE ignores ASCII
        // case, so this also finds the uppercase GUIDs written by the INSERT in
        // RestoreAttemptData.
        String strQuery = "Select * from " + oContext.getString(R.string.TABLE_EXAM_ATTEMPTS) + " where "
                + oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + " like " + ToSqlString(strExamVarGUID);

        Cursor oCursor = CDataSync.QueryMasterDB(strQuery);
        // Only the first matching row is read; with no match the method returns null.
        if (oCursor.moveToFirst()) {
            oUserAttemptData = new UserAttemptData();
            // Column positions are fixed by the table layout; columns 0, 12 and 14 are not read,
            // column 8 is decoded below, and the percentile columns are looked up by name.
            oUserAttemptData.setiUserID(oCursor.getInt(1));
            oUserAttemptData.setStrExamVarGUID(oCursor.getString(2));
            oUserAttemptData.setStrExamSchedGUID(oCursor.getString(3));
            oUserAttemptData.setiExamID(oCursor.getInt(4));
            oUserAttemptData.setiCourseGrpID(oCursor.getInt(5));
            oUserAttemptData.setiYearName(oCursor.getInt(6));
            oUserAttemptData.setIntAttemptNo(oCursor.getInt(7));
            oUserAttemptData.setIntStatusID(oCursor.getInt(9));
            oUserAttemptData.setDtAttemptLaunchedOn(oCursor.getString(10));
            oUserAttemptData.setDtAttemptLastModifiedOnByPlayer(oCursor.getString(11));
            oUserAttemptData.setSyncedStatusId(oCursor.getInt(13));
            oUserAttemptData.setiAttemptedQuestCount(oCursor.getInt(15));
            oUserAttemptData.setIntTotalQuest(oCursor.getInt(16));
            oUserAttemptData.setiScore(oCursor.getInt(17));
            oUserAttemptData.setiTotalMarks(oCursor.getInt(18));
            oUserAttemptData.setiTimeTaken(oCursor.getInt(19));
            oUserAttemptData.setdtPercentileUpdated(oCursor.getString(oCursor.getColumnIndex(oContext.getString(R.string.COLUMN_PERCENTILE_UPDATE_DATE))));
            oUserAttemptData.setStrPercentile(oCursor.getString(oCursor.getColumnIndex(oContext.getString(R.string.COLUMN_EXAM_PERCENTILE))));

            try {
                // The player stores it with URLEncoder ('+' for a space), so URLDecoder reads it.
                String strAttemptJSON = URLDecoder.decode(oCursor.getString(8), "UTF-8");
                JSONObject oAttemptData = new JSONObject(strAttemptJSON);
                oUserAttemptData.setExamAttempt(oAttemptData);
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Runs on both hit and miss, so the cursor is closed and the token released either way.
        oCursor.close();
        CDataSync.CloseRDB(strToken);

        return oUserAttemptData;
    }

    /**
     * Method to get the new attempt response and restore the received Exam Attempt data in respective tables of Database.
     * @param strAttemptData The attempt data received from server on triggering Exam List Sync
     * @param strExamVarGUID  concerned attempt's Variant GUID
     * @param strExamSchedGUID concerned attempt's Schedule GUID
     * @param iCourseGrpID course ID of the concerned attempt
     * @param iCourseGrpYear the year of course
     * @param iSyncRequestType type of allowed request at time of launching Exam List Sync
     * @param iSyncReponseType type of Sync response chosen after resolving conflict logic.
     * @param strPercentile percentile of the attempt
     * @param strPercentileDate date the percentile was last updated
     * @return result holding the exam list data JSON, marked as synced
     */
    public static CError RestoreAttemptData(String strAttemptData, String strExamVarGUID, String strExamSchedGUID, int iCourseGrpID, int iCourseGrpYear,
                                      int iSyncRequestType, int iSyncReponseType, String strPercentile, String strPercentileDate) {
        CError oError = new CError();
        UserAttemptData oUserAttemptData = new UserAttemptData();
        try {
            // The expected shape is attemptData holding dtStartDate, dtEndDate, an attempts object
            // and ExamListData; dtEndDate fills both modified dates.
            JSONObject oAttemptData = new JSONObject(strAttemptData);
            JSONObject oAttempObject = oAttemptData.getJSONObject("attemptData");
            oUserAttemptData.setDtAttemptLaunchedOn(oAttempObject.getString("dtStartDate"));
            oUserAttemptData.setDtAttemptLastModifiedOnByPlayer(oAttempObject.getString("dtEndDate"));
            oUserAttemptData.setDtAttemptLastModifiedOnByUser(oAttempObject.getString("dtEndDate"));

            JSONObject oAttemptJSON = oAttempObject.getJSONObject("attempts");

            oUserAttemptData.setIntAttemptNo(oAttemptJSON.getInt("intAttemptNo"));
            oUserAttemptData.setIntStatusID(oAttemptJSON.getInt("intStatusID"));
            oUserAttemptData.setiTimeTaken(oAttemptJSON.getInt("intExamElapsedTime"));
            oUserAttemptData.setIntTotalQuest(oAttemptJSON.getInt("intTotalQuest"));
            oUserAttemptData.setiAttemptedQuestCount(oAttemptJSON.getInt("intAttempted"));
            oUserAttemptData.setiScore(oAttemptJSON.getInt("intScore"));
            oUserAttemptData.setiTotalMarks(oAttemptJSON.getInt("intTotalMarks"));
            oUserAttemptData.setiExamID(oAttemptJSON.getInt("intExamID"));
            // The whole attempts object is kept as the attempt and is written to the table,
            // URI-encoded.
            oUserAttemptData.setExamAttempt(oAttemptJSON);

            // The user ID comes from the signed-in user rather than from the server data.
            oUserAttemptData.setiUserID(CUser.getUserID());
            oUserAttemptData.setStrExamVarGUID(strExamVarGUID);
            oUserAttemptData.setStrExamSchedGUID(strExamSchedGUID);
            oUserAttemptData.setiCourseGrpID(iCourseGrpID);
            oUserAttemptData.setiYearName(iCourseGrpYear);
            oUserAttemptData.setStrPercentile(strPercentile);
            oUserAttemptData.setdtPercentileUpdated(strPercentileDate);

            String strDBQuery = "";

            String strToken = CDataSync.GetDBToken("CTestCenter.ExamSync");
            CDataSync.OpenRDB(strToken);

            // An upsync request means a local row already exists, so it is overwritten in place
            // and marked Synced. For example, accepting a conflict for a completed exam takes this
            // branch.
            if (iSyncRequestType == Consts.ExamSyncType.UpsyncToServer.value()
                    && (iSyncReponseType == Consts.ExamSyncType.DownSyncToMobileApp.value() || iSyncReponseType == Consts.ExamSyncType.Conflict.value())) {
                strDBQuery = "update " + JallatroApp.oContext.getString(R.string.TABLE_EXAM_ATTEMPTS) + " set "
                        + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPT_NO) + " = " + oUserAttemptData.getIntAttemptNo() + "," +
                        JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPT_OBJECT) + " = " + ToSqlString(Uri.encode(oUserAttemptData.getExamAttempt().toString())) + "," +
                        JallatroApp.oContext.getString(R.string.COLUMN_EXAM_STATUS_ID) + " = " + oUserAttemptData.getIntStatusID() + "," +
                        JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATE_LAUNCHED_ON) + " = " + ToSqlString(oUserAttemptData.getDtAttemptLaunchedOn()) + "," +
                        JallatroApp.oContext.getString(R.string.COLUMN_DATE_MODIFIED_BY_PLAYER) + " = " + ToSqlString(oUserAttemptData.getDtAttemptLastModifiedOnByPlayer()) + "," +
                        JallatroApp.oContext.getString(R.string.COLUMN_DATE_MODIFIED_BY_USER) + " = " + ToSqlString(oUserAttemptData.getDtAttemptLastModifiedOnByUser()) + "," +
                        JallatroApp.oContext.getString(R.string.COLUMN_ATTEMPT_SYNC_STATUS_ID) + " = " + Consts.ExamSyncStatus.Synced.value() + "," +
                        JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPTED_QUEST_COUNT) + " = " + oUserAttemptData.getiAttemptedQuestCount() + "," +
                        JallatroApp.oContext.getString(R.string.COLUMN_EXAM_TOTAL_QUEST_COUNT) + " = " + oUserAttemptData.getIntTotalQuest() + "," +
                        JallatroApp.oContext.getString(R.string.COLUMN_EXAM_SCORE) + " = " + oUserAttemptData.getiScore() + "," +
                        JallatroApp.oContext.getString(R.string.COLUMN_EXAM_TOTAL_MARKS) + " = " + oUserAttemptData.getiTotalMarks() + "," +
                        JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ELAPSED_TIME) + " = " + oUserAttemptData.getiTimeTaken() + "," +
                        JallatroApp.oContext.getString(R.string.COLUMN_EXAM_PERCENTILE) + " = " + ToSqlString(oUserAttemptData.getStrPercentile()) + "," +
                        JallatroApp.oContext.getString(R.string.COLUMN_PERCENTILE_UPDATE_DATE) + " = " + ToSqlString(oUserAttemptData.getdtPercentileUpdated()) +
                        " where " + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + " like " + ToSqlString(oUserAttemptData.getStrExamVarGUID());

            } else if (iSyncRequestType == Consts.ExamSyncType.DownSyncToMobileApp.value()
                    && (iSyncReponseType == Consts.ExamSyncType.DownSyncToMobileApp.value() || iSyncReponseType == Consts.ExamSyncType.Conflict.value())) {
                // A DownSync request means there is no local attempt, so a new row is inserted
                // with uppercased GUIDs, the Synced status and the text 'null' for attemptGUID.
                // Table and column names are literal here, unlike the resource names in the
                // update.
                strDBQuery = "INSERT INTO exam_attempts(iUserID, ExamVariantGUID, ExamSchedGUID, ExamID, CourseGrpID, CourseYear, attemptNo, attemptObject, statusId," +
                        "dateLaunchedOn, dateModifiedByPlayer, dateModifiedByUser, syncedStatusId, attemptGUID, attemptedCount, totalquest, score, totalmarks, timetaken, percentile, datePercentileLastUpdate) VALUES ("
                        + oUserAttemptData.getiUserID() + "," + ToSqlString(oUserAttemptData.getStrExamVarGUID().toUpperCase()) + ","
                        + ToSqlString(oUserAttemptData.getStrExamSchedGUID().toUpperCase()) + "," + oUserAttemptData.getiExamID() + "," + oUserAttemptData.getiCourseGrpID()
                        + "," + oUserAttemptData.getiYearName() + "," + oUserAttemptData.getIntAttemptNo() + "," + ToSqlString(Uri.encode(oUserAttemptData.getExamAttempt().toString()))
                        + "," + oUserAttemptData.getIntStatusID() + "," + ToSqlString(oUserAttemptData.getDtAttemptLaunchedOn()) + "," + ToSqlString(oUserAttemptData.getDtAttemptLastModifiedOnByPlayer()) +
                        "," + ToSqlString(oUserAttemptData.getDtAttemptLastModifiedOnByUser()) + "," + Consts.ExamSyncStatus.Synced.value() +
                        ",'null'" + "," + oUserAttemptData.getiAttemptedQuestCount() + "," + oUserAttemptData.getIntTotalQuest() + "," + oUserAttemptData.getiScore() +
                        "," + oUserAttemptData.getiTotalMarks() + "," + oUserAttemptData.getiTimeTaken() + "," + ToSqlString(oUserAttemptData.getStrPercentile()) + "," + ToSqlString(oUserAttemptData.getdtPercentileUpdated()) + ")";
            }
            // The write runs while the database token is open and is closed right after.
            m_oMasterDatabase.execSQL(strDBQuery);
            CDataSync.CloseRDB(strToken);

            // Now update the exam list data for iSyncStatus to contain 'synced'.
            JSONObject oExamListJSON = oAttempObject.getJSONObject("ExamListData");
            // iSyncStatus should get saved as 'synced' for the latest attempt(downsynced).
            oExamListJSON.put("iSyncStatus", Consts.ExamSyncStatus.Synced.value());

            oError.iReturnValue = CError.Error.Success.value();
            oError.oReturnData = oExamListJSON.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            // JSON parsing failures are reported with the SqlException code.
            oError.iReturnValue = CError.Error.SqlException.value();
        }

        return oError;
    }

    /**
     * Sets the sync status and the server's percentile with its date on every row whose GUID
     * matches under LIKE; SyncExamAttemptData calls it when the server accepts an upload.
     */
    public static void UpdateAttemptSyncStatus(String strExamVarGUID, int iExamSyncStatus, String strPercentile, String strdtLastUpdated) {
        String strUpdateQuery = "update " + JallatroApp.oContext.getString(R.string.TABLE_EXAM_ATTEMPTS) + " set "
                + JallatroApp.oContext.getString(R.string.COLUMN_ATTEMPT_SYNC_STATUS_ID) + " = " + iExamSyncStatus +
                "," + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_PERCENTILE) + " = " + ToSqlString(strPercentile) +
                "," + JallatroApp.oContext.getString(R.string.COLUMN_PERCENTILE_UPDATE_DATE) + " = " + ToSqlString(strdtLastUpdated) +
                " where " + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + " like "
                + ToSqlString(strExamVarGUID);

        String strToken = CDataSync.GetDBToken("CTestCenter.ExamSync");
        CDataSync.OpenRDB(strToken);
        m_oMasterDatabase.execSQL(strUpdateQuery);

        CDataSync.CloseRDB(strToken);
    }

    /**
     * The same GUID-matched update as UpdateAttemptSyncStatus, but it changes only the percentile
     * and its date and leaves the sync status alone.
     */
    public static void UpdateAttemptpPercentile(String strExamVarGUID, String strPercentile, String strdtLastUpdated) {
        String strUpdateQuery = "update " + JallatroApp.oContext.getString(R.string.TABLE_EXAM_ATTEMPTS) + " set " +
                JallatroApp.oContext.getString(R.string.COLUMN_EXAM_PERCENTILE) + " = " + ToSqlString(strPercentile) +
                "," + JallatroApp.oContext.getString(R.string.COLUMN_PERCENTILE_UPDATE_DATE) + " = " + ToSqlString(strdtLastUpdated) +
                " where " + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + " like "
                + ToSqlString(strExamVarGUID);

        String strToken = CDataSync.GetDBToken("CTestCenter.ExamSync");
        CDataSync.OpenRDB(strToken);
        m_oMasterDatabase.execSQL(strUpdateQuery);

        CDataSync.CloseRDB(strToken);
    }
}
