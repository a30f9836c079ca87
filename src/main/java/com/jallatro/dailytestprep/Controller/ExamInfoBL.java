/*
 * Fetches one of three exam resources, chosen by the mode passed to execute: the exam group list
 * from the bucket, one exam's data file from the remote server, or calendar data posted to the
 * default handler. doInBackground keeps the raw response in result and returns whether the read
 * succeeded. onPostExecute closes the dialog and sends a Message to refresh or refreshFailed. In
 * that Message, arg1 is the mode, arg2 is the elapsed milliseconds on success or -1 on failure,
 * and obj is the response or an error text.
 */
package com.jallatro.dailytestprep.Controller;

import android.os.AsyncTask;
import android.os.Message;

import com.examfunda.apex.R;
import com.jallatro.common.Consts;
import com.jallatro.common.UI.BaseActivity;
import com.utils.CURLReader;

import java.util.Date;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class ExamInfoBL extends AsyncTask<Integer,Integer,Boolean> {

    private final BaseActivity context;
    /**
     * The switches below match these values as the literals 4000 to 4002, so a change here has to
     * be made there too.
     */
    public static final Integer METHOD_LIST_EXAM_GROUP = 4000;
    public static final Integer METHOD_GET_EXAM_DATA = 4001;
    public static final Integer METHOD_GET_EXAM_CALENDAR = 4002;

    private String strMessage = "Downloading Exam Info ...";
    private Message objMessage;
    private String strExamName;
    /**
     * Raw response from the reader, kept for onPostExecute; it is set only when a read succeeds.
     */
    private Object result;

    public ExamInfoBL(BaseActivity context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        context.showCustomDialog(strMessage);
    }

    @Override
    protected Boolean doInBackground(Integer... integers) {
        Boolean bResult = false;
        objMessage = new Message();
        objMessage.obj = new Date();
        // Only the first argument is read; it selects the branch below, and any other value leaves
        // bResult false.
        Integer iMode = integers[0];
        objMessage.arg1 = iMode;
        String url;
        switch (iMode){
            case 4000:
                url = context.getString(R.string.strS3BucketURL)+"/R/Content/ExamInfo/examinfo.json";
                Message objStreamResult = CURLReader.ReadFromUrlMessage(url.toLowerCase(),null);
                if(objStreamResult.arg2 == 0){
                    bResult = true;
                    result =  objStreamResult.obj;
                }
                break;
            case 4001:
                // Needs setExamName before execute; the name is appended as given and the full URL
                // is then lower-cased.
                url = context.getString(R.string.strRemoteServerAddress) + "ExamDetails/InstituteXMLs/" + strExamName;
                Message objStreamResult1 = CURLReader.ReadFromUrlMessage(url.toLowerCase(),null);
                if(objStreamResult1.arg2 == 0){
                    bResult = true;
                    result =  objStreamResult1.obj;
                }
                break;
            case 4002:
                url = context.getString(R.string.strDefaultHandler);
                FormBody.Builder oBuilder = new FormBody.Builder();

                oBuilder.add("iFunctionID", Consts.HandlerFunctions.GetExamCalendarData.value()+"")
                        .add("bApp","true")
                        .add("appid",context.getResources().getInteger(R.integer.app_id)+"");
                if(context.getResources().getBoolean(R.bool.bPartner)){
                    oBuilder.add("Pid",context.getResources().getInteger(R.integer.TEST_PARTNER_ID)+"");
                }
                RequestBody oRequestBody = oBuilder.build();
                // Unlike the two GET branches, this handler URL is not lower-cased.
                Message objStreamResult2 = CURLReader.ReadFromUrlMessage(url,oRequestBody);
                if(objStreamResult2.arg2 == 0) {
                    bResult = true;
                    result = objStreamResult2.obj;
                }
                break;
        }

        return bResult;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        context.stopDialog();

        if(!result){
            objMessage.arg2 = -1;
            // For a mode outside 4000 to 4002 no error text is set, and obj still holds the start
            // Date.
            switch (objMessage.arg1){
                case (4000):objMessage.obj = "Error in downloading exam info"; break;
                case (4001):objMessage.obj = "Error in downloading exam data"; break;
                case (4002):objMessage.obj = "Error in downloading exam calendar"; break;
            }
            context.refreshFailed(objMessage);
        }else{
            objMessage.arg2 = (int) (new Date().getTime() - ((Date)objMessage.obj).getTime());
            objMessage.obj = this.result;
            context.refresh(objMessage);
        }
    }

    /**
     * Must be called before execute for METHOD_GET_EXAM_DATA; the other modes do not read the
     * name.
     */
    public void setExamName(String strExamName) {
        this.strExamName = strExamName;
    }
}
