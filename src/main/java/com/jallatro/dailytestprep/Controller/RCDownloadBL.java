/*
 * Downloads one day's reading-comprehension passage in two network steps and stores it locally.
 * onPreExecute shows a progress dialog and sets the context. doInBackground posts a form to the
 * default handler to get a passage GUID, then fetches that GUID's XML asset. saveModal persists
 * the passage and its word list. onPostExecute closes the dialog and reports through refresh or
 * refreshFailed using a Message. callInBack runs the same download on the caller's thread with a
 * supplied context, without the dialog or the activity callbacks.
 */
package com.jallatro.dailytestprep.Controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.examfunda.apex.R;
import com.jallatro.common.Consts;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Modal.RCModal;
import com.jallatro.dailytestprep.Modal.RCModalWords;
import com.utils.CURLReader;

import java.util.Date;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RCDownloadBL extends AsyncTask<String, Integer, RCModal> {
    private final BaseActivity baseActivity;
    /**
     * Created in doInBackground with the start Date in obj; onPostExecute reuses it to report
     * elapsed time.
     */
    private Message objMessage;
    private String strRCGUID;
    /**
     * Set by onPreExecute or callInBack; doInBackground reads resources through it, so one of
     * those must run first.
     */
    private Context context;

    public RCDownloadBL(final BaseActivity baseActivity) {

        this.baseActivity = baseActivity;

    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        baseActivity.showCustomDialog("Downloading RC Passage ....");

        context = baseActivity;

    }

    @Override
    protected RCModal doInBackground(String... params) {

        RCModal modal = null;

        // params[0] is the date sent to the server and params[1] must be a long in text form
        // stored as dtLDate; params[2] is only checked for presence here.
        if(params.length<3){
            throw new RuntimeException("String strDate & strVisibilityStartDate & strRCDate  missing for article");
        }

        objMessage = new Message();
        objMessage.obj = new Date();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("iFunctionID", "" + Consts.HandlerFunctions.getRCPassage.value())
                .add("strDate", params[0])
                .add("bApp", "true")
                .add("appid", "" + context.getResources().getInteger(R.integer.app_id));
        // The partner id field is added only when the bPartner resource is true.
        if (context.getResources().getBoolean(R.bool.bPartner)) {
            builder.add("Pid", "" + context.getResources().getInteger(R.integer.TEST_PARTNER_ID));
        }
        RequestBody requestBody = builder.build();
        Message responseobject = CURLReader.ReadFromUrlMessage(context.getResources().getString(R.string.strDefaultHandler), requestBody);
        // CURLReader reports success as arg2 == 0; on any other value modal stays null and the
        // task reports failure.
        if (responseobject.arg2 == 0) {
            try {
                JSONObject jsonObject = new JSONObject(responseobject.obj.toString());
                // A reply without iReturnValue defaults to 1 and is treated as failure.
                if (jsonObject.optInt("iReturnValue", 1) == 0) {
                    // The GUID is trimmed and lowercased because it becomes the asset file name in
                    // the next request.
                    strRCGUID = jsonObject.optString("oResponseData").trim().toLowerCase();
                    if (strRCGUID.isEmpty()) {
                        // An empty GUID falls back to a fixed passage id so a passage is still
                        // fetched.
                        strRCGUID = "dd1c198c-a8f7-44de-bb0f-9334cdfc38ab";
                    }

                    responseobject = CURLReader.ReadFromUrlMessage(String.format("%s/content/zeustoolsassets/content/assets/%s.xml", context.getResources().getString(R.string.strS3BucketURL), strRCGUID), null);

                    // A non-numeric params[1] makes Long.parseLong throw, which the catch below
                    // turns into a null result.
                    if (responseobject.arg2 == 0)
                        modal = saveModal(responseobject.obj.toString(), strRCGUID, Long.parseLong(params[1]));
                }
            } catch (Exception e) {
                // Any failure here (JSON, number parsing, XML, database save) is logged and leaves
                // modal null.
                e.printStackTrace();
            }
        }

        return modal;
    }

    /**
     * Builds the RCModal from the XML Passage element, saves it, and then saves one RCModalWords
     * row per Word element linked to it. It returns null when the XML has no Passage element.
     */
    private RCModal saveModal(String xml, String strRCGUID, long dtLDate) {
        RCModal rcModal;

        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(xml);

        NodeList nl = doc.getElementsByTagName("Passage");
        String PassageTitle = null, PassageText = null, PassageURL = null;
        // If several Passage elements exist, each pass overwrites the values, so the last one is
        // kept.
        for (int i = 0; i < nl.getLength(); i++) {

            Element e = (Element) nl.item(i);
            PassageTitle = parser.getValue(e, "PassageTitle");
            PassageText = parser.getValue(e, "PassageText");
            PassageURL = parser.getValue(e, "PassageURL");
        }

        // With no Passage element the title stays null and nothing is written to the database.
        if (PassageTitle == null) {
            return null;
        }
        rcModal = new RCModal();
        rcModal.strRCTitle = PassageTitle;
        rcModal.strRCText = PassageText;
        rcModal.strPassageSource = PassageURL;
        rcModal.strGUID = strRCGUID;
        rcModal.dtLDate = dtLDate;

        // The passage is saved before its words because each RCModalWords row references this
        // saved rcModal.
        rcModal.save();

        // A document with no Word elements still yields a saved passage with an empty word list.
        nl = doc.getElementsByTagName("Word");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            String Spelling = parser.getValue(e, "Spelling");
            String Meaning = parser.getValue(e, "Meaning");

            RCModalWords rcModalWords = new RCModalWords();
            rcModalWords.rcModal = rcModal;
            rcModalWords.strMeaning = Meaning;
            rcModalWords.strWord = Spelling;
            rcModalWords.save();

        }
        return rcModal;
    }


    @Override
    protected void onPostExecute(RCModal todModal) {
        super.onPostExecute(todModal);
        baseActivity.stopDialog();

        // A null result covers every failure path; arg1 -1 marks the failure for the activity.
        if (todModal == null) {
            objMessage.arg1 = -1;

            baseActivity.refreshFailed(objMessage);
        } else {
            objMessage.arg1 = 0;
            // arg2 becomes elapsed milliseconds since doInBackground began; for example, a start
            // at 1000 ms and an end at 3500 ms give 2500.
            objMessage.arg2 = (int) (new Date().getTime() - ((Date) objMessage.obj).getTime());
            // On success the start Date is replaced by the GUID that identifies the saved passage.
            objMessage.obj = strRCGUID;
            baseActivity.refresh(objMessage);

        }
    }

    /**
     * The work runs synchronously on the calling thread and the modal is returned directly;
     * objMessage is still created, but no dialog is shown and the activity is not notified.
     */
    public RCModal callInBack(String strDate, String strVisibilityStartDate, String strRCDate, Context context) {
        this.context = context;
        return doInBackground(strDate,strVisibilityStartDate,strRCDate);
    }
}
