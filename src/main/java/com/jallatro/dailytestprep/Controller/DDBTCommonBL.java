/*
 * Loads the data file for one daily game: today's copy comes from the local database when one is
 * stored, and otherwise it is fetched from the bucket URL. doInBackground returns a Message in the
 * same shape for both sources, with obj holding the data and arg2 0 on success, and onPostExecute
 * hands it to the activity's refresh. fncSaveTodayFile stores data under this instance's dToday
 * timestamp, which is the value the lookup in doInBackground matches against.
 */
package com.jallatro.dailytestprep.Controller;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.examfunda.apex.R;
import com.orm.util.NamingHelper;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Modal.DDBTModal;
import com.utils.CDateUtils;
import com.utils.CURLReader;

import java.util.Date;
import java.util.List;

public class DDBTCommonBL extends AsyncTask<Integer,Integer,Message> {
    BaseActivity objActivity;
    Date dToday ;

    public DDBTCommonBL(BaseActivity activity){
        objActivity = activity;
        // Fixed at construction, so every lookup and save made by this instance uses the same day
        // value.
        dToday = CDateUtils.getToday();
    }
    @Override
    protected void onPostExecute(Message message) {
        super.onPostExecute(message);
        // Dialog errors are ignored and refresh errors are only logged to Crashlytics, so neither
        // call can throw out of onPostExecute.
        try{objActivity.stopDialog();}catch (Exception e){}
        try{objActivity.refresh(message);} catch(Exception objExp2){Crashlytics.logException(objExp2);}
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try{objActivity.showCustomDialog("Downloading Data ....");}catch (Exception e){}
    }

    @Override
    protected Message doInBackground(Integer... integers) {
        if(integers.length < 1){
            throw new RuntimeException("Too Less Parameters ");
        }

        Integer iGameType = integers[0];
        String strGameFileName= getGameFileName(iGameType);

        // Today's game data is read from the local cache when present, otherwise downloaded
        List<DDBTModal> lists = Select.from(DDBTModal.class)
                .where(Condition.prop(NamingHelper.toSQLNameDefault("iGameType")).eq(iGameType))
                .and(Condition.prop(NamingHelper.toSQLNameDefault("lLastUpdate")).eq(dToday.getTime()))
                .limit("1")
                .list();


        Message message = null;

        if(lists.size() == 0){
            Log.i("DDBT","Modal not found");
            // Joins the bucket URL, the daily-games path, the formatted date and the file name;
            // the date follows the daily-games string with no separator, and the whole URL is
            // lower-cased below.
            String strURL = String.format("%s/%s%s/%s", objActivity.getString(R.string.strS3BucketURL),objActivity.getString(R.string.strDailyGames), CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(dToday),strGameFileName);
            message = CURLReader.ReadFromUrlMessage(strURL.toLowerCase(),null);
        }
        else {
            Log.i("DDBT","Modal found and no net required ");
            message = Message.obtain();
            message.obj = lists.get(0).strData;
            message.arg2 = 0;
        }
        return message;
    }

    /**
     * Maps game type 1 and game type 2 to their XML file names; any other type yields null.
     */
    private String getGameFileName(int iGameType) {
        switch (iGameType){
            case 1: return "MisSpell.xml";
            case 2: return "SpeedMathExpression.xml";
        }
        return null;
    }

    public void fncSaveTodayFile(Integer iGameType, String strData){
        // Takes the first row for the game type whatever its date, so each type keeps a single row
        // that is overwritten in place.
        List<DDBTModal> lists = Select.from(DDBTModal.class)
                .where(Condition.prop(NamingHelper.toSQLNameDefault("iGameType")).eq(iGameType))
                .limit("1")
                .list();

        DDBTModal modal = null;
        if(lists.size() > 0){
            modal = lists.get(0);
        }
        if(modal == null){
            modal = new DDBTModal();
        }
        // Skips the save when the row already carries today's timestamp, so repeated calls on the
        // same day keep the first data stored.
        if((modal.lLastUpdate == null)||(modal.lLastUpdate != dToday.getTime())){
            Log.i("DDBT","Modal Update ");
            modal.iGameType = iGameType;
            modal.lLastUpdate = dToday.getTime();
            modal.strData = strData;
            modal.save();
        }
    }
}
