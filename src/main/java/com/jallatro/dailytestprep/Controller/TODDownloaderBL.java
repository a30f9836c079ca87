/*
 * Downloads the tip of the day and stores it as a TODModal. The background step first posts a form
 * to the default handler, and only when it returns iReturnValue 0 does it fetch a JSON text file
 * whose folder and name come from the third parameter. The decoded tip is saved and returned.
 * onPostExecute closes the dialog and calls refresh or refreshFailed with a Message carrying the
 * elapsed time and the tip date. callInBack runs the download on the caller's thread with a
 * supplied context and no UI callbacks.
 */
package com.jallatro.dailytestprep.Controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.examfunda.apex.R;
import com.jallatro.common.Consts;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Modal.TODModal;
import com.utils.CURLReader;

import java.net.URLDecoder;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TODDownloaderBL extends AsyncTask<String, Integer, TODModal> {


    private final BaseActivity baseActivity;
    /**
     * Holds the start Date from doInBackground until onPostExecute replaces it with the result.
     */
    private Message objMessage;
    /**
     * Lowercased params[2]; it names both the folder and the file of the tip, and is returned to
     * the activity on success.
     */
    private String TODDate;
    /**
     * Must be set by onPreExecute or callInBack before doInBackground reads resources.
     */
    private Context context;

    public TODDownloaderBL(final BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        baseActivity.showCustomDialog("Downloading Tip Of Day ....");

        context = baseActivity;

    }

    @Override
    protected TODModal doInBackground(String... params) {

        // params[0] is the date posted to the server, params[1] must be a long in text form and
        // params[2] selects the tip file.
        if (params.length < 3) {
            throw new RuntimeException("String strDate & strVisibilityStartDate & strTODDate  missing for article");
        }

        objMessage = new Message();
        objMessage.obj = new Date();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("iFunctionID", "" + Consts.HandlerFunctions.getTOD.value())
                .add("strDate", params[0])
                .add("bApp", "true")
                .add("appid", "" + context.getResources().getInteger(R.integer.app_id));
        if (context.getResources().getBoolean(R.bool.bPartner)) {
            builder.add("Pid", "" + context.getResources().getInteger(R.integer.TEST_PARTNER_ID));
        }
        RequestBody requestBody = builder.build();
        Message responseobject = CURLReader.ReadFromUrlMessage(context.getResources().getString(R.string.strDefaultHandler), requestBody);
        // arg2 == 0 from CURLReader means the request succeeded; any other value falls through to
        // a null result.
        if (responseobject.arg2 == 0) {
            try {
                JSONObject jsonObject = new JSONObject(responseobject.obj.toString());
                // The server reply only acts as a gate here; its payload is not read, and a
                // missing iReturnValue counts as failure.
                if (jsonObject.optInt("iReturnValue", 1) == 0) {
                    TODDate = params[2].toLowerCase();
                    // For a params[2] of "X" the URL is the bucket base plus
                    // /content/mobileapp/tod/x/x.txt.
                    responseobject = CURLReader.ReadFromUrlMessage(String.format("%s/content/mobileapp/tod/%s/%s.txt", context.getResources().getString(R.string.strS3BucketURL), TODDate, TODDate), null);

                    if (responseobject.arg2 == 0) {
                        JSONObject oResponseData = new JSONObject(responseobject.obj.toString());
                        TODModal modal = new TODModal();
                        // The tip text is URL-decoded; when the key is absent, the placeholder
                        // text is decoded and saved instead.
                        modal.strTODText = URLDecoder.decode(oResponseData.optString("strTODText", "~~~~ Server Error ~~~~~"));
                        // intTODId becomes 0 when the file has no such key.
                        modal.intTODId = oResponseData.optInt("intTODId");
                        modal.strScheduleDate = oResponseData.optString("strScheduleDate");
                        modal.strVisibilityStartDate = Long.parseLong(params[1]);
                        modal.save();
                        return modal;
                    }
                }
            } catch (JSONException e) {
                // Only JSON errors are caught; they are logged and null is returned.
                e.printStackTrace();
            }

        }

        return null;
    }


    @Override
    protected void onPostExecute(TODModal todModal) {
        super.onPostExecute(todModal);
        baseActivity.stopDialog();

        // Null means the server gate, the file download or JSON parsing failed; arg1 -1 marks it.
        if (todModal == null) {
            objMessage.arg1 = -1;

            baseActivity.refreshFailed(objMessage);
        } else {
            objMessage.arg1 = 0;
            // arg2 is elapsed milliseconds; for example, a start at 2000 ms and an end at 2600 ms
            // give 600.
            objMessage.arg2 = (int) (new Date().getTime() - ((Date) objMessage.obj).getTime());
            objMessage.obj = TODDate;
            baseActivity.refresh(objMessage);

        }
    }

    /**
     * Runs synchronously and returns the saved modal or null, without the dialog or the activity
     * callbacks.
     */
    public TODModal callInBack(String strDate, String strVisibilityStartDate, String strTODDate, Context context) {
        this.context = context;
        return doInBackground(strDate,strVisibilityStartDate, strTODDate);
    }
}
