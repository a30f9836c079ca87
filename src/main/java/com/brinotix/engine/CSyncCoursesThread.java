/*
 * Reconciles the local purchase table with the jallatro server in the background. For a logged-in
 * user, UpdateGooglePurchasesToJallatro first posts each Google Play purchase that lacks the
 * TFPurchase bit through SyncCourse, and sets that bit locally on success. It then sends each row
 * whose store type is only TFPurchase, with no matching Android-plus-TFPurchase order, to
 * DeleteCourse, and deletes it locally on success. Both requests use the same exchange: an XML
 * payload, Triple DES encrypted to Base64 and posted as form fields, answered by JSON whose
 * iReturnValue 0 means success. SetDB must supply the static database used for writes, and
 * CSyncCoursesThreadpool must run before execute so the completion signal exists.
 */
package com.brinotix.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.examfunda.apex.R;
import com.paulm.jsignal.Signal;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.utils.CStringUtils;
import com.utils.CThreadUtils;
import com.utils.CTripleDESEncryption;
import com.utils.CURLReader;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CSyncCoursesThread extends AsyncTask<Void, Integer, Integer> {
    private Object m_oTag;
    private static String TAG = "CSyncCourses";
    /**
     * Created in CSyncCoursesThreadpool and dispatched with this task in onPostExecute; it is null
     * until that method runs, and the resulting dispatch failure is then caught and logged.
     */
    public Signal oSyncComplete;
    /**
     * Static, so one handle serves every instance and the static sync method; SetDB sets it, and
     * only the local update and delete writes use it, while reads go through
     * CDataSync.QueryMasterDB.
     */
    private static SQLiteDatabase m_oMasterDatabase;

    /**
     * A plain method rather than a constructor: it creates the completion signal and registers the
     * task with CThreadUtils, which onPostExecute or onCancelled later balance with
     * ThreadComplete.
     */
    public void CSyncCoursesThreadpool() {
        oSyncComplete = new Signal(CSyncCoursesThread.class);
        CThreadUtils.ThreadBegin(CSyncCoursesThread.this);
    }

    public Object GetTag() {
        return m_oTag;
    }

    public void SetTag(Object oTag) {
        m_oTag = oTag;
    }

    public static void SetDB(SQLiteDatabase oDB) {
        m_oMasterDatabase = oDB;
    }

    @Override
    protected void onCancelled() {
        // A cancelled run still deregisters from CThreadUtils but does not dispatch oSyncComplete,
        // so listeners hear only about runs that finished.
        CThreadUtils.ThreadComplete(CSyncCoursesThread.this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Integer result) {
        CThreadUtils.ThreadComplete(CSyncCoursesThread.this);
        super.onPostExecute(result);
        try {
            // Listeners receive the task itself; a null signal or a listener exception is caught
            // here, so it cannot escape onto the UI thread.
            oSyncComplete.dispatch(CSyncCoursesThread.this);
        } catch (Exception ex) {
            Log.e(TAG, "Exception dispatching the Sync Courses Signal");
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Log.d(TAG, "Syncing local purchases with jallatro");
        UpdateGooglePurchasesToJallatro();
        // The result is always 0, because per-course failures are only logged, so callers cannot
        // tell from it whether anything synced.
        return 0;
    }

    /*
    Upsyncs the Google Play purchases not yet known to jallatro,
    then cancels the jallatro purchases that no longer have an android purchase.
     */
    public static void UpdateGooglePurchasesToJallatro() {
        if (!CUser.IsUserLoggedIn()) {
            //donot bother as we are not doing the sync
            Log.w(TAG, "User not logged in skipping UpdateGooglePurchasesToJallatro");
        } else {
            Cursor oCursor, oCancellationCursor;
            // The same token must go to OpenRDB below and to CloseRDB at the end, so that the lock
            // taken here is the one released.
            String strToken = CDataSync.GetDBToken("CSyncCourseThread.doinbackground");
            String strPid = "";
            // strPid starts empty and gets the partner id only in partner builds; it is never null
            // here, so both requests always carry a pid element, which is empty when not a
            // partner.
            if (JallatroApp.oContext.getResources().getBoolean(R.bool.bPartner)) {
                strPid = strPid + JallatroApp.oContext.getResources().getInteger(R.integer.TEST_PARTNER_ID);
            }
            CDataSync.OpenRDB(strToken);
            //Get Courses purchased in the app//
            oCursor = CDataSync.QueryMasterDB("select * from " + JallatroApp.oContext.getString(R.string.TABLE_PURCHASE) + " where " +
                    JallatroApp.oContext.getString(R.string.COLUMN_PAYMENT_METHOD) + "=" + Consts.PurchasePaymentModeEnum.GooglePlayStore.value() + " and " +
                    JallatroApp.oContext.getString(R.string.COLUMN_STORETYPE) + "=" + Consts.PurchaseCategory.Android.value());
            // The query needs a store type equal to the Android value exactly, so a row that later
            // has TFPurchase added is not selected again on later runs.
            if (oCursor.getCount() > 0) {
                oCursor.moveToFirst();
                do {
                    int iCourseID = oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID)));
                    // A product id of 0, as getInt gives for a null column, cannot be synced, so
                    // the row is skipped.
                    if (iCourseID == 0) {
                        Log.e(TAG, "There is some error!!! course id cant be zero...SKIPPING");
                    } else {
                        int iStoreType = oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_STORETYPE)));
                        String strReceiptOrderID = oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_ORDER_ID)));
                        String strPrice;
                        // StoreType is a bit set. The Android bit marks a store purchase, and the
                        // TFPurchase bit marks it as already known to jallatro.
                        if ((iStoreType & Consts.PurchaseCategory.Android.value()) > 0) {
                            int iRC = -1;
                            // Rows with both bits set were already accepted by the server; iRC
                            // stays -1 and nothing is sent.
                            if ((iStoreType & Consts.PurchaseCategory.TFPurchase.value()) > 0) {
                                Log.d(TAG, "course " + iCourseID + " is synced with jallatro");
                            } else {
                                // Sync with jallatro
                                Log.i(TAG, "Course " + iCourseID + " is NOT synced with jallatro...SYNCING NOW");
                                // If reading the price throws, "0" is sent as the full price
                                // rather than skipping the course.
                                try {
                                    strPrice = oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PRICE)));
                                } catch (Exception ex) {
                                    Log.e(TAG, "Price is null for product id " + iCourseID);
                                    strPrice = "0";
                                }
                                // Ids are sent as strings; the user id comes from CUser and the
                                // order id from the row's receipt column.
                                iRC = SyncCourse("" + CUser.getUserID(), "" + iCourseID, strPrice, strReceiptOrderID, strPid);
                                if (iRC == 0) {
                                    Log.i(TAG, "!!!  Successful sync with tf of course " + iCourseID);
                                    //Update the store type in local Database
                                    ContentValues oValues = new ContentValues();
                                    // OR keeps the existing bits and adds TFPurchase, so an
                                    // Android-only row becomes Android plus TFPurchase, which is
                                    // the combined value the cancellation query below treats as
                                    // still owned on the device.
                                    oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_STORETYPE), (Consts.PurchaseCategory.TFPurchase.value() | iStoreType));
                                    // The update matches by product id, so every local row for
                                    // that course is marked, not only the row just read.
                                    m_oMasterDatabase.update(JallatroApp.oContext.getString(R.string.TABLE_PURCHASE), oValues, JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + "=?", new String[]{iCourseID + ""});
                                    Log.i(TAG, "Purchase table updated for " + iCourseID);
                                } else {
                                    Log.w(TAG, "!!!  UNSUCCESSFUL sync with tf of course " + iCourseID);
                                }
                            }
                        } else {
                            //not our business to update, the course was not purchased from android market
                            Log.d(TAG, "Course " + iCourseID + " is not purchased from android market Flag:" + iStoreType);
                        }
                    }
                } while (oCursor.moveToNext());
                oCursor.close();
            } else {
                Log.i(TAG, "No Courses to be upsync");
            }

            //REFRESH CURSOR FOR TESTING
            Cursor oTemp = CDataSync.QueryMasterDB("select * from tblPurchase");
            // Logs the product, order, store type and payment method of every purchase row; this
            // cursor stays open until after the cancellation pass.
            if (oTemp.getCount() > 0) {
                oTemp.moveToFirst();
                do {
                    Log.d(TAG, oTemp.getInt(oTemp.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID))) + "," +
                            oTemp.getInt(oTemp.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_ORDER_ID))) + "," +
                            oTemp.getInt(oTemp.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_STORETYPE))) + "," +
                            oTemp.getInt(oTemp.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PAYMENT_METHOD))));
                } while (oTemp.moveToNext());
            }
            //Get Courses  that have received the cancellation in jallatro
            oCancellationCursor = CDataSync.QueryMasterDB("select * from tblPurchase where StoreType=" + Consts.PurchaseCategory.TFPurchase.value() + " and OrderID not in (select OrderID from tblPurchase where StoreType=" + (Consts.PurchaseCategory.TFPurchase.value() | Consts.PurchaseCategory.Android.value()) + ")");
            // The query picks rows whose store type is exactly TFPurchase and whose OrderID
            // appears in no Android-plus-TFPurchase row, that is, purchases known to the server
            // with no matching store purchase left on the device.
            if (oCancellationCursor.getCount() > 0) {
                Log.d(TAG, oCancellationCursor.getCount() + " courses are going to be cancelled");
                oCancellationCursor.moveToFirst();
                do {
                    int iCourseID = oCancellationCursor.getInt(oCancellationCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID)));
                    if (iCourseID == 0) {
                        Log.e(TAG, "There is some error!!! course id cant be zero...SKIPPING");
                    } else {
                        int iStoreType = oCancellationCursor.getInt(oCancellationCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_STORETYPE)));
                        String strReceiptOrderID = oCancellationCursor.getString(oCancellationCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_ORDER_ID)));

                        ///Ok we need to cancel
                        Log.i(TAG, "Course " + iCourseID + " will be cancelled from jallatro...");
                        // Cancellation is keyed by the receipt order id; DeleteCourse returns -1
                        // without a request when that id is blank.
                        int iRC = DeleteCourse("" + CUser.getUserID(), strReceiptOrderID, strPid);
                        if (iRC == 0) {
                            Log.i(TAG, "!!!  Successful cancellation of course " + iCourseID);
                            // The local row is removed only after the server confirms, so a failed
                            // cancel is tried again on the next run; the delete matches by product
                            // id and removes all rows for that course.
                            m_oMasterDatabase.delete(JallatroApp.oContext.getString(R.string.TABLE_PURCHASE), JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + "=?", new String[]{iCourseID + ""});
                            Log.i(TAG, "Purchase table updated for " + iCourseID);
                        } else {
                            Log.w(TAG, "!!!  UNSUCCESSFUL cancel of course " + iCourseID);
                        }
                    }
                } while (oCancellationCursor.moveToNext());
                oCancellationCursor.close();
            } else {
                Log.i(TAG, "NO courses need cancellation");
            }
            oTemp.close();

            //UNLOCK DB
            CDataSync.CloseRDB(strToken);
        }
    }

    /**
     * Posts one purchase to the SyncCourses handler. It returns 0 on success, the server's
     * non-zero iReturnValue when the request is rejected, or -1 on a transport or JSON failure.
     */
    private static int SyncCourse(String strUserID, String strProductID, String strPrice, String strOrderID, @Nullable String strPid) {
        RequestBody formBody;

        FormBody.Builder objFrmEncodedBuilder = new FormBody.Builder();

        int iRetVal = 0;

        int iFunctionID;
        String strResponse;

        String strRequestData;
        strRequestData = "<data>";
        strRequestData = strRequestData + "<userid><![CDATA[" + strUserID + "]]></userid>";
        strRequestData = strRequestData + "<productid><![CDATA[" + strProductID + "]]></productid>";
        // Payment mode and price are fixed in the payload; the stored price travels only in
        // pricefull.
        strRequestData = strRequestData + "<paymentmode>8</paymentmode>";
        strRequestData = strRequestData + "<price>0</price>";
        strRequestData = strRequestData + "<pricefull><![CDATA[" + strPrice + "]]></pricefull>";
        strRequestData = strRequestData + "<orderid><![CDATA[" + strOrderID + "]]></orderid>";
        // if this request have pid or partner id
        if (strPid != null) {
            strRequestData += "<pid><![CDATA[" + strPid + "]]></pid>";
        }
        strRequestData += "</data>";
        Log.d(TAG, "Sending data " + strRequestData);

        CTripleDESEncryption oEncryption = new CTripleDESEncryption();
        String strData;
        // The XML is encrypted and Base64 encoded before posting, and the handler function id goes
        // in a second form field.
        strData = oEncryption.EncryptToBase64String(strRequestData);
        iFunctionID = Consts.HandlerFunctions.SyncCourses.value();
        formBody = objFrmEncodedBuilder.add("strData", strData).add("iFunctionID", "" + iFunctionID).build();
        try {
            Object oResponse;
            oResponse = CURLReader.ReadFromUrlOk(JallatroApp.oContext.getString(R.string.strDefaultHandler), formBody);
            // ReadFromUrlOk signals an HTTP failure by returning an Integer instead of a body;
            // turning it into an IOException sends it to the -1 branch below.
            if (oResponse instanceof Integer) {
                // signal
                throw new IOException("Error Occured While Reading Http Request " + oResponse);
            } else {
                strResponse = oResponse.toString();
                Log.d(TAG, "Login response >>" + strResponse);
                JSONObject oRespobj = new JSONObject(strResponse);
                String strReturnVal = oRespobj.getString("iReturnValue");

                // iReturnValue is compared as text; any other value is parsed with getInt and
                // returned, and a non-numeric value throws JSONException and yields -1.
                if (!"0".equals(strReturnVal)) {
                    String strError = Uri.decode(oRespobj.getString("ErrorDescription"));
                    Log.d(TAG, "Error is " + strError);
                    iRetVal = oRespobj.getInt("iReturnValue");
                } else {
                    // On success the response data is read and decoded but not returned; the
                    // caller uses only the 0 result.
                    String strResponseData = oRespobj.getString("oResponseData");
                    strResponseData = Uri.decode(strResponseData);

                }

            }
        } catch (IOException ioe) {
            iRetVal = -1;
            Log.e(TAG, "Second Exception caz of HttpResponse :" + ioe);

        } catch (JSONException jsone) {
            iRetVal = -1;
            Log.e(TAG, "Json exception " + jsone);
        }

        return iRetVal;

    }

    /**
     * Asks the server to cancel one order through the CancelCourse handler, with the same
     * encryption, transport and return codes as SyncCourse.
     */
    private static int DeleteCourse(String strUserID, String strOrderID, @Nullable String strPid) {
        RequestBody formBody;
        FormBody.Builder objFrmEncodedBuilder = new FormBody.Builder();

        int iRetVal = 0;
        int iFunctionID;
        String strResponse;

        // A blank order id cannot identify the purchase, so -1 is returned without contacting the
        // server.
        if (CStringUtils.IsBlank(strOrderID)) {
            Log.e(TAG, "Cant cancel order id is NULL");
            iRetVal = -1;
        } else {

            String strRequestData;
            strRequestData = "<data>";
            strRequestData = strRequestData + "<userid><![CDATA[" + strUserID + "]]></userid>";
            strRequestData += "<orderid><![CDATA[" + strOrderID + "]]></orderid>";
            // if this request have pid or partner id
            if (strPid != null) {
                strRequestData += "<pid><![CDATA[" + strPid + "]]></pid>";
            }
            strRequestData += "</data>";
            Log.d(TAG, "Sending data " + strRequestData);


            CTripleDESEncryption oEncryption = new CTripleDESEncryption();
            String strData = oEncryption.EncryptToBase64String(strRequestData);

            iFunctionID = Consts.HandlerFunctions.CancelCourse.value();
            formBody = objFrmEncodedBuilder.add("strData", strData).add("iFunctionID", "" + iFunctionID).build();
            try {
                Object oResponse;
                oResponse = CURLReader.ReadFromUrlOk(JallatroApp.oContext.getString(R.string.strDefaultHandler), formBody);
                if (oResponse instanceof Integer) {
                    // signal
                    throw new IOException("Error Occured While Reading Http Request " + oResponse);
                } else {
                    strResponse = oResponse.toString();
                    Log.d(TAG, "Login response >>" + strResponse);
                    JSONObject oRespobj = new JSONObject(strResponse.toString());
                    String strReturnVal = oRespobj.getString("iReturnValue");

                    if (!"0".equals(strReturnVal)) {
                        String strError = Uri.decode(oRespobj.getString("ErrorDescription"));
                        Log.d(TAG, "Error is " + strError);
                        iRetVal = oRespobj.getInt("iReturnValue");
                    } else {
                        String strResponseData = oRespobj.getString("oResponseData");
                        strResponseData = Uri.decode(strResponseData);

                    }

                }
            } catch (IOException ioe) {
                iRetVal = -1;
                Log.e(TAG, "Second Exception caz of HttpResponse :" + ioe);

            } catch (JSONException jsone) {
                iRetVal = -1;
                Log.e(TAG, "Json exception " + jsone);
            }
        }
        return iRetVal;
    }
}
