/*
 * Loads news or announcement records and pushes them into a shared list and its adapter. Records
 * come either from the local Sugar tables or from a post to the default handler, whose reply
 * rebuilds those tables. The integer passed to execute picks one of four modes. The network modes
 * always end by reading the whole table back, so they return the cached rows when the request
 * fails. onPostExecute reports the mode, record count and elapsed time to the activity, copies the
 * records into the list given to setList and notifies the adapter from setAdaptor, so both setters
 * must be called before the task completes. getTypeList runs the same load directly and returns
 * the records.
 */
package com.jallatro.dailytestprep.Controller;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.examfunda.apex.R;
import com.orm.SugarRecord;
import com.orm.query.Select;
import com.jallatro.common.Consts;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Modal.AnnouncementModal;
import com.jallatro.dailytestprep.Modal.NewsModal;
import com.jallatro.dailytestprep.View.NewsAnnouncementRecyclerViewAdaptor;
import com.utils.CDateUtils;
import com.utils.CURLReader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAnnouncementBL extends AsyncTask<Integer,Integer,ArrayList<SugarRecord>> {
    private final BaseActivity baseActivity;
    private Message message;
    /**
     * Caller-supplied list backing the adapter; onPostExecute replaces its contents but keeps the
     * same list object.
     */
    private ArrayList<SugarRecord> list;
    private NewsAnnouncementRecyclerViewAdaptor adaptor;

    public static Integer LOAD_NEWS_NETWORK = 1;
    public static Integer LOAD_NEWS_DISK = 2;
    public static Integer LOAD_ANNOUNCEMENT_NETWORK = 3;
    public static Integer LOAD_ANNOUNCEMENT_DISK = 4;

    /**
     * Source of resources for the requests; it starts as the activity and is switched to another
     * context by getTypeList.
     */
    private Context context;
    /**
     * Mode of the current run, stored so onPostExecute can report it in arg1.
     */
    private int MESSAGE_TYPE = 0;

    public NewsAnnouncementBL(BaseActivity context){
        this.baseActivity = context;
        this.context = baseActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        baseActivity.showCustomDialog("Downloading .....");
    }


    @Override
    protected ArrayList<SugarRecord> doInBackground(Integer... integers) {
        ArrayList<SugarRecord> objRecordList = new ArrayList<>();
        message = new Message();
        message.obj = new Date();

        // Compared with the Integer constants by unboxing, so values 1 to 4 select a branch and
        // any other value leaves the list empty.
        MESSAGE_TYPE = integers[0];

        if(MESSAGE_TYPE == LOAD_NEWS_NETWORK){
            loadNewsNetwork(objRecordList);
        }
        else if(MESSAGE_TYPE == LOAD_NEWS_DISK){
            objRecordList.addAll(Select.from(NewsModal.class).list());
        }
        else if(MESSAGE_TYPE == LOAD_ANNOUNCEMENT_DISK)
        {
            objRecordList.addAll(Select.from(AnnouncementModal.class).list());
        }
        else if(MESSAGE_TYPE == LOAD_ANNOUNCEMENT_NETWORK){
            loadAnnouncementNetwork(objRecordList);
        }
        return objRecordList;
    }

    private void loadAnnouncementNetwork(ArrayList<SugarRecord> objRecordList) {
        FormBody.Builder oBuilder = new FormBody.Builder();

        oBuilder.add("iFunctionID", Consts.HandlerFunctions.getAnnouncements.value()+"")
                .add("iCount","20")
                .add("bApp","true")
                .add("bTesting","false")
                .add("appid",context.getResources().getInteger(R.integer.app_id)+"");
        if(context.getResources().getBoolean(R.bool.bPartner)){
            oBuilder.add("Pid",context.getResources().getInteger(R.integer.TEST_PARTNER_ID)+"");
        }
        RequestBody oRequestBody = oBuilder.build();

        Message objResObject = CURLReader.ReadFromUrlMessage(context.getResources().getString(R.string.strDefaultHandler),oRequestBody);
        if(objResObject.arg2 == 0){
            try {
                JSONObject objResult = new JSONObject(objResObject.obj.toString());
                Integer iReturnValue = objResult.optInt("iReturnValue",1);
                if(iReturnValue == 0){
                    String strData = objResult.optString("oResponseData");
                    // oResponseData arrives URL-encoded and must be decoded before it parses as a
                    // JSON array.
                    strData = URLDecoder.decode(strData);
                    JSONArray objArray = new JSONArray(strData);
                    // Cached rows are replaced only once the server's list has been read, so a
                    // network or server failure keeps them.
                    AnnouncementModal.deleteAll(AnnouncementModal.class);
                    for(int i = 0; i < objArray.length(); i++){
                        JSONObject objNewsJson = objArray.getJSONObject(i);
                        AnnouncementModal modal = new AnnouncementModal();
                        modal.strGUID = objNewsJson.optString("strGUID");
                        modal.strTitle = URLDecoder.decode(objNewsJson.optString("strTitle"));
                        modal.Status = objNewsJson.optInt("Status");
                        modal.strURL = URLDecoder.decode(objNewsJson.optString("strURL"));
                        if(modal.strURL != null){
                            modal.strURL  = modal.strURL.trim();
                        }
                        modal.save();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the request succeeded, so the caller gets the fresh rows after a
        // rebuild or the previous cache after a failure.
        objRecordList.addAll(Select.from(AnnouncementModal.class).list());
    }

    public void loadNewsNetwork(ArrayList<SugarRecord> objRecordList){
        FormBody.Builder oBuilder = new FormBody.Builder();

        oBuilder.add("iFunctionID", Consts.HandlerFunctions.getNews.value()+"")
                .add("iCount","20")
                .add("bApp","true")
                .add("bTesting","false")
                .add("appid",context.getResources().getInteger(R.integer.app_id)+"");
        if(context.getResources().getBoolean(R.bool.bPartner)){
            oBuilder.add("Pid",context.getResources().getInteger(R.integer.TEST_PARTNER_ID)+"");
        }
        RequestBody oRequestBody = oBuilder.build();


        Message objResObject = CURLReader.ReadFromUrlMessage(context.getResources().getString(R.string.strDefaultHandler),oRequestBody);
        if(objResObject.arg2 == 0){
            try {
                JSONObject objResult = new JSONObject(objResObject.obj.toString());
                Integer iReturnValue = objResult.optInt("iReturnValue",1);
                if(iReturnValue == 0){
                    String strData = objResult.optString("oResponseData");
                    strData = URLDecoder.decode(strData);
                    JSONArray objArray = new JSONArray(strData);
                    // A JSONException from a later array element ends the loop, leaving the table
                    // with only the rows saved before it.
                    NewsModal.deleteAll(NewsModal.class);
                    for(int i = 0; i < objArray.length(); i++){
                        JSONObject objNewsJson = objArray.getJSONObject(i);
                        NewsModal modal = new NewsModal();
                        modal.strGUID = objNewsJson.optString("strGUID");
                        modal.strTitle = URLDecoder.decode(objNewsJson.optString("strTitle"));
                        modal.Status = objNewsJson.optInt("Status");
                        modal.strDesc = URLDecoder.decode(objNewsJson.optString("strDesc"));
                        modal.strShortTitle = objNewsJson.optString("strShortTitle");
                        // The modified date is stored as epoch milliseconds taken from the Date
                        // parsed by CDateUtils.
                        modal.dtModifiedDate = CDateUtils.ConvertDTPDate(objNewsJson.optString("dtModifiedDate")).getTime();

                        modal.save();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // As with announcements, whatever the table holds after the attempt is what gets returned.
        objRecordList.addAll(Select.from(NewsModal.class).list());
    }

    // Runs the load synchronously on the calling thread
    public ArrayList<SugarRecord> getTypeList(Context appContext,Integer typeTOSync){
        // Resources are then read from the given context; no dialog or onPostExecute step runs,
        // though the message and MESSAGE_TYPE fields are still updated.
        this.context = appContext;
        return doInBackground(typeTOSync);
    }

    @Override
    protected void onPostExecute(ArrayList<SugarRecord> sugarRecords) {
        super.onPostExecute(sugarRecords);

        baseActivity.stopDialog();

        // arg1 is the mode, arg2 the record count, and obj the elapsed milliseconds as a Long in
        // place of the start Date, e.g. a start at 2000 ms and a finish at 2300 ms gives 300.
        message.arg1 = MESSAGE_TYPE;
        message.arg2 = sugarRecords.size();
        message.obj = (new Date().getTime() - ((Date)message.obj).getTime());
        baseActivity.refresh(message);
        // The shared list is cleared and refilled so the adapter keeps working on the same list
        // object.
        list.clear();
        list.addAll(sugarRecords);
        adaptor.notifyDataSetChanged();
        // The task's own result list is emptied after its items were copied, which leaves list as
        // the only holder of them.
        sugarRecords.clear();
    }

    public void setList(ArrayList<SugarRecord> list) {
        this.list = list;
    }

    public void setAdaptor(NewsAnnouncementRecyclerViewAdaptor adaptor) {
        this.adaptor = adaptor;
    }
}
