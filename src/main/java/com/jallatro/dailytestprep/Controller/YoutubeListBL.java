/*
 * Fetches one of two lists in the background, chosen by the integer mode: the playlist index JSON
 * from the bucket, or the items of one playlist from the video API. The raw response body is kept
 * in result and handed to the activity through refresh. Failures go to refreshFailed with an error
 * text. For Download_Youtube_List, setPlayList must be called before execution because its value
 * goes into the query string.
 */
package com.jallatro.dailytestprep.Controller;

import android.os.AsyncTask;
import android.os.Message;

import com.examfunda.apex.R;
import com.jallatro.common.UI.BaseActivity;
import com.utils.CURLReader;

import java.util.Date;

public class YoutubeListBL extends AsyncTask<Integer, Integer, Boolean> {

    /**
     * Mode codes passed to execute; they are stored in objMessage.arg1 and matched as the literals
     * 4000 and 4001 in onPostExecute.
     */
    public static final Integer Download_Youtube_List = 4000;
    public static final Integer Download_Youtube_PlayList = 4001;
    private final BaseActivity context;
    private String strPlayList;
    private Message objMessage;
    /**
     * Holds the response body between doInBackground and onPostExecute.
     */
    private Object result;

    public YoutubeListBL(BaseActivity baseActivity) {
        this.context = baseActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        context.showCustomDialog("Downloading List....");
    }

    @Override
    protected Boolean doInBackground(Integer... integers) {
        objMessage = new Message();
        objMessage.obj = new Date();

        Message msg = null;
        // integers[0] is required; the boxed mode is compared with equals, not by reference.
        Integer iMode = integers[0];
        objMessage.arg1 = iMode;

        if (iMode.equals(Download_Youtube_PlayList)) {
            msg = CURLReader.ReadFromUrlMessage(context.getString(R.string.strS3BucketURL) + "/r/content/examinfo/youtubeplaylist.json", null);
            if (msg.arg2 == 0) {
                result = msg.obj;
                return true;
            }
        } else if(iMode.equals(Download_Youtube_List)) {

            // The request asks for the snippet part of up to 50 items of strPlayList, using the
            // API key from resources.
            msg = CURLReader.ReadFromUrlMessage(context.getString(R.string.strYoutubeApiURL) + "?part=snippet&playlistId="+strPlayList+"&key="+context.getString(R.string.google_api_key)+"&maxResults=50" , null);
            if(msg.arg2==0){
                result = msg.obj;
                return true;
            }
        }
        // An unrecognised mode or a failed download returns false.
        return false;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        context.stopDialog();

        if (!result) {
            // arg2 -1 marks failure, and obj is replaced by an error text for the activity.
            objMessage.arg2 = -1;
            switch (objMessage.arg1) {
                case 4000:
                    objMessage.obj = "Error in downloading Youtube Playlist";
                    break;
                case 4001:
                    objMessage.obj = "Error in downloading Youtube Playlist";
                    break;
            }
            context.refreshFailed(objMessage);
        } else {
            // On success arg2 is elapsed milliseconds; for example, a start at 500 ms and an end
            // at 1700 ms give 1200, and obj becomes the raw response body.
            objMessage.arg2 = (int) (new Date().getTime() - ((Date) objMessage.obj).getTime());
            objMessage.obj = this.result;
            context.refresh(objMessage);
        }
    }

    public void setPlayList(String playList) {
        strPlayList = playList;
    }
}
