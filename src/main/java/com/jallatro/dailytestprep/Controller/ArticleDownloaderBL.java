/*
 * Downloads one article's HTML from the default handler and writes it to a given file, then
 * reports the outcome to the owning activity. The constructor fixes the target file, and execute
 * takes the article GUID. doInBackground posts the request and writes the file. onPostExecute
 * closes the progress dialog and calls refresh or refreshFailed. The Message created in
 * doInBackground is shared with onPostExecute, which reads its start time.
 */
package com.jallatro.dailytestprep.Controller;

import android.os.AsyncTask;
import android.os.Message;

import com.examfunda.apex.R;
import com.jallatro.common.Consts;
import com.jallatro.common.UI.BaseActivity;
import com.utils.CURLReader;
import com.utils.file.CFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDownloaderBL extends AsyncTask<String,Integer,Integer> {

    private final BaseActivity context;
    private Message message;

    private File objFile;
    private String strGUID;
    /**
     * Set only after the HTML has been handed to the file writer; onPostExecute needs it, together
     * with a zero result and an existing file, to report success.
     */
    private boolean bWritten;

    public ArticleDownloaderBL(BaseActivity context, File objFile){
        this.context = context;
        this.objFile = objFile;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        context.showCustomDialog("Downloading ....");
    }

    @Override
    protected Integer doInBackground(String... strings) {
        if(strings.length == 0){
            throw new RuntimeException("String GUID missing for article");
        }

        // message.obj holds the start time until onPostExecute computes the elapsed time
        message = new Message();
        message.obj = new Date();

        strGUID = strings[0];

        FormBody.Builder oBuilder = new FormBody.Builder();

        oBuilder.add("iFunctionID", Consts.HandlerFunctions.getAssetsHtml.value()+"")
                .add("strGUID", strGUID)
                .add("appid",context.getResources().getInteger(R.integer.app_id)+"");
        if(context.getResources().getBoolean(R.bool.bPartner)){
            oBuilder.add("Pid",context.getResources().getInteger(R.integer.TEST_PARTNER_ID)+"");
        }
        RequestBody oRequestBody = oBuilder.build();


        Message objResObject = CURLReader.ReadFromUrlMessage(context.getResources().getString(R.string.strDefaultHandler),oRequestBody);
        // A nonzero arg2 from the reader marks a failed request; its arg1 is returned as the task
        // result, and because bWritten stays false onPostExecute always reports this case through
        // refreshFailed.
        if(objResObject.arg2 != 0){
            return objResObject.arg1;
        }else{
            try {
                JSONObject objResult = new JSONObject(objResObject.obj.toString());
                // A missing iReturnValue defaults to 1, so only an explicit 0 from the handler
                // leads to writing the file.
                Integer iReturnValue = objResult.optInt("iReturnValue",1);
                if(iReturnValue == 0){
                    String strHtml = objResult.optString("oResponseData");
                    if(!objFile.getParentFile().exists()){
                        objFile.getParentFile().mkdirs();
                    }
                    if(!objFile.exists()){
                        try {
                            // A failure to create the file is only printed; the write below is
                            // still attempted.
                            objFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    CFileUtils.WriteFileToDisk(strHtml,objFile);
                    bWritten = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        context.stopDialog();
        // Elapsed milliseconds since doInBackground started, e.g. a start at 5000 ms and a finish
        // at 6250 ms gives arg2 1250; obj is then reused to carry the GUID.
        message.arg2 = (int) (new Date().getTime() - ((Date)message.obj).getTime());
        message.obj = strGUID;
        // Success only when the article file was written: a failed connection (arg1 0) or a
        // nonzero iReturnValue also leaves 0 but writes nothing.
        if(integer == 0 && bWritten && objFile.exists()){
            message.arg1 = 0;
            context.refresh(message);
        }else{
            message.arg1 = integer;
            context.refreshFailed(message);
        }

    }
}
