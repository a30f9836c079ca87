/*
 * Asks the server for the app's update policy and prompts the user when the installed version is
 * below the server minimum. init binds the reader's signals to onCompleteURLData and
 * onErrorURLData, builds the form fields and starts the CURLReader task; the callbacks then run on
 * the main thread. On success the policy is stored in the "blockApp" shared preference, stamped
 * with CTimeSync's corrected time. The version is then compared to decide whether to show the
 * dialog. No thread is started here; the network work runs inside the CURLReader task.
 */
package com.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import com.examfunda.apex.R;
import com.paulm.jsignal.SignalException;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;

import java.net.URLDecoder;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CUpdateDetectThread {
    Context context;
    /**
     * An AsyncTask can execute only once, so init may be called at most once per instance.
     */
    CURLReader reader;

    public CUpdateDetectThread(Context context) {
        this.context = context;
        reader = new CURLReader();
    }

    public void init() {

        try {
            // Listeners are named by string, so these must match the public method names below
            // exactly.
            reader._OnExecuteComplete.add(this, "onCompleteURLData");
            reader._OnExecuteFailure.add(this, "onErrorURLData");
        } catch (SignalException e) {
            e.printStackTrace();
        }
        FormBody.Builder build = new FormBody.Builder()
                .add("iFunctionID", "" + Consts.HandlerFunctions.GetUpdateStatus.value())
                .add("platform", "" + Consts.PurchaseCategory.Android.value())
                .add("appid", "" + context.getResources().getInteger(R.integer.app_id));
                // The partner id field is sent only when the partner flag resource is true.
                if (context.getResources().getBoolean(R.bool.bPartner))
                    build = build.add("pid", "" + context.getResources().getInteger(R.integer.TEST_PARTNER_ID));
                RequestBody val = build.build();
        reader.post(val);
        // The first argument is the request URL; the empty second argument is ignored by
        // doInBackground.
        reader.execute(context.getString(R.string.strDefaultHandler), "");
    }

    public void onCompleteURLData(Object data) {
        try {

            JSONObject obj = new JSONObject(data.toString());
            // The reply's oResponseData is a URL-encoded JSON string, so it is decoded and parsed
            // a second time.
            JSONObject obj1 = new JSONObject(URLDecoder.decode(obj.getString("oResponseData")));
            // minVersion, currentVersion and xDays are required; getInt throws when any is
            // missing, and the outer catch then skips both storing and the dialog.
            int min = obj1.getInt("minVersion");
            obj1.getInt("currentVersion");
            int updateLimitDays = obj1.getInt("xDays");
            int repeatCount = 5,currentCount = 1;
            String customMessage = "We have a new update update the application to see the new features";
            try
            {
                // repeatCount is optional and keeps 5 when absent; if customMessage is missing,
                // the JSONException lands in the empty catch after repeatCount is already set, so
                // only the message keeps its default.
                repeatCount = obj1.optInt("repeatCount", repeatCount);
                customMessage = obj1.getString("customMessage");
            }catch (JSONException e)
            {
            }

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int version = pInfo.versionCode;
            // Other keys already in the stored object are kept; only update_date is replaced.
            JSONObject blockApp = new JSONObject(CNamePairDB.getStringFromSharedPref(context,"blockApp",new JSONObject().toString()));
            JSONObject updateoobj = new JSONObject();

            updateoobj.put("xDays",updateLimitDays);
            updateoobj.put("minVersion",min);
            // Uses the server-corrected clock, so the stamp is only as accurate as the offset
            // CTimeSync holds at this moment.
            updateoobj.put("sTime",CTimeSync.GetTime().getTime());
            updateoobj.put("repeatCount",repeatCount);
            updateoobj.put("currentCount",currentCount);
            updateoobj.put("customMessage",customMessage);

            // Stored as a JSON string nested inside JSON, so readers must parse it twice.
            blockApp.put("update_date",updateoobj.toString());
            CNamePairDB.setStringToSharedPref(context,"blockApp",blockApp.toString());
            // Example: minVersion 42 with versionCode 40 shows the dialog, with xDays substituted
            // for "[x]" in the text; at 42 or higher nothing is shown.
            if (min > version) {
                CCustomAlerts.DialogTwoStr(context, R.string.string_update_title, context.getString(R.string.string_update_message_mainditory).replace("[x]","" + updateLimitDays)
                        , context.getString(R.string.string_update_positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OpenUpdate();
                                CCustomAlerts.killMe(context);
                            }
                        }, context.getString(R.string.string_update_negative1), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        } catch (Exception ex) {
            Log.w(CUpdateDetectThread.class.getName(), "Update Exception "+ex.toString());
        }
    }

    public void onErrorURLData(String data) {
        Log.v(Class.class.toString(), "URL Data Error " + data);
    }

    public void OpenUpdate() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getString(R.string.app_domain_name))));
    }

}
