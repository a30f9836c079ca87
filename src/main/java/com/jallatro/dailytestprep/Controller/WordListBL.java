/*
 * Runs one of two word-list jobs, chosen by arg1 of the Message passed in. CHECK_DOWNLOAD_WORD
 * imports the full word database into WordModal rows, only once per shared-preference flag.
 * DOWNLOAD_DAILY_WORD_LIST stores the daily word-id lists as DailyWordModal rows. Each job fills a
 * result Message whose arg2 is 0 on success or -1 on failure and whose obj starts as the start
 * Date. onPostExecute turns obj into elapsed time and notifies the activity.
 * doInBackgroundWordListOnly and doBackground run the work synchronously with a caller-supplied
 * context. startBookMarks opens flash cards for the words shown in an adapter.
 */
package com.jallatro.dailytestprep.Controller;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.examfunda.apex.R;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.FlashCardsActivity;
import com.jallatro.dailytestprep.Modal.DailyWordModal;
import com.jallatro.dailytestprep.Modal.WordModal;
import com.jallatro.dailytestprep.View.WordListExpandableAdaptor;
import com.utils.CDateUtils;
import com.utils.CURLReader;
import com.utils.file.CFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordListBL extends AsyncTask<Message, Integer, Message> {

    /**
     * Request codes compared against Message.arg1 in doInBackground.
     */
    public static final Integer DOWNLOAD_DAILY_WORD_LIST = 102;
    public static final Integer CHECK_DOWNLOAD_WORD = 101;
    private final BaseActivity baseActivity;
    /**
     * Taken from the activity in the constructor; stays null when built with a null activity until
     * doBackground supplies one.
     */
    private Context context;

    public WordListBL(BaseActivity baseActivity) {

        this.baseActivity = baseActivity;

        // A null activity is allowed for background use, in which case no dialog is shown.
        if (baseActivity != null) {
            context = this.baseActivity;
        }
    }

    @Override
    protected void onPreExecute() {

        if (baseActivity != null)
            baseActivity.showCustomDialog("Loading....");
        super.onPreExecute();

    }

    /**
     * Synchronous entry that handles only CHECK_DOWNLOAD_WORD; any other arg1 returns a Message
     * holding just the start Date.
     */
    public Message doInBackgroundWordListOnly(Context context, Message... params) {
        if (params.length == 0) {
            throw new RuntimeException("No Message Param Passed");
        }

        Message source = params[0];
        Message objRetValue = new Message();
        objRetValue.obj = new Date();

        if (source.arg1 == CHECK_DOWNLOAD_WORD) {
            doDownloadWord(context, objRetValue);
        }

        return objRetValue;
    }
    @Override
    protected Message doInBackground(Message... params) {
        if (params.length == 0) {
            throw new RuntimeException("No Message Param Passed");
        }

        Message source = params[0];
        Message objRetValue = new Message();
        objRetValue.obj = new Date();

        if (source.arg1 == CHECK_DOWNLOAD_WORD) {
            doDownloadWord(context, objRetValue);
        }

        // The two checks are independent, but arg1 can match only one code, so at most one job
        // runs.
        if (source.arg1 == DOWNLOAD_DAILY_WORD_LIST) {
            doDownloadDailyWordList(source, objRetValue);
        }
        return objRetValue;
    }

    /**
     * Posts the date from source.obj to the default handler. Each returned {strDate, strWords}
     * entry is stored once per date, and arg2 is set to 0 only after the whole array is processed.
     */
    private void doDownloadDailyWordList(Message source, Message objRetValue) {
        // The result carries CHECK_DOWNLOAD_WORD even for this job, so callers see the same arg1
        // for both jobs.
        objRetValue.arg1 = CHECK_DOWNLOAD_WORD;
        objRetValue.arg2 = -1;

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("iFunctionID", "" + Consts.HandlerFunctions.DownloadWordListData.value())
                .add("strDate", source.obj.toString())
                .add("bApp", "true")
                .add("bJSON", "true")
                .add("appid", "" + context.getResources().getInteger(R.integer.app_id));
        if (context.getResources().getBoolean(R.bool.bPartner)) {
            builder.add("Pid", "" + context.getResources().getInteger(R.integer.TEST_PARTNER_ID));
        }
        RequestBody requestBody = builder.build();
        Object object = CURLReader.ReadFromUrlOk(context.getResources().getString(R.string.strDefaultHandler), requestBody);

        try {
            JSONObject jsonObject = new JSONObject(object.toString());

            // getInt throws when iReturnValue is missing; the catch below then leaves arg2 at -1.
            if (jsonObject.getInt("iReturnValue") == 0) {
                String oResponseData = jsonObject.optString("oResponseData");

                // oResponseData is a URL-encoded JSON array, decoded before it is parsed.
                oResponseData = URLDecoder.decode(oResponseData);
                JSONArray arrWordListIDs = new JSONArray(oResponseData);

                for (int i = 0; i < arrWordListIDs.length(); i++) {

                    JSONObject objWordList = arrWordListIDs.getJSONObject(i);
                    String strDate = objWordList.optString("strDate");
                    String strWords = objWordList.optString("strWords");
                    // A date is stored as its parsed timestamp in milliseconds, so existing rows
                    // are looked up by that same number in text form; a date already present is
                    // skipped, not updated.
                    int count = (int) (DailyWordModal.find(DailyWordModal.class, "NVC_DATE = ?", CDateUtils.ParseDTP_DATESTAMP(strDate).getTime() + "").size());

                    if (count == 0) {
                        DailyWordModal modal = new DailyWordModal();
                        modal.nvcDate = CDateUtils.ParseDTP_DATESTAMP(strDate).getTime();
                        modal.nvcWordIDs = strWords;
                        modal.save();
                    }
                }
                objRetValue.arg2 = 0;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing beyond reporting success when the isWordListLoaded flag is set. Otherwise it
     * downloads the packed word database, unpacks it into the app's databases folder, copies its
     * words table into WordModal, and only then sets the flag. Because the flag is set last, a
     * failed import is retried on the next call.
     */
    private void doDownloadWord(Context context, Message objRetValue) {
        objRetValue.arg1 = CHECK_DOWNLOAD_WORD;
        objRetValue.arg2 = -1;
        boolean isWordListLoaded = CNamePairDB.getBoolFromSharedPref(context, "isWordListLoaded", false);
        if (isWordListLoaded) {
            objRetValue.arg2 = 0;
        } else {
            Message objMessage = CURLReader.ReadStreamOK(context.getString(R.string.strS3BucketURL) + "/content/mobileapp/wordlist/wordlist.json", null);
            if (objMessage.arg2 == 0) {
                byte[] arrByteWordListDB = (byte[]) objMessage.obj;
                // The raw download is first written to the cache folder; WriteFileToDisk returning
                // 0 means the write succeeded.
                File path = new File(context.getCacheDir().getPath() + "/wordList.db");
                if (CFileUtils.WriteFileToDisk(arrByteWordListDB, path) == 0) {

                    try {

                        // The target is <app data>/databases/wordlist.db, found through the parent
                        // of the files folder.
                        File DbFile = new File(context.getFilesDir().getParentFile().getPath() + "/databases" + "/wordlist.db");
                        FileOutputStream stream = new FileOutputStream(DbFile);
                        FileInputStream inputStream = new FileInputStream(path);
                        // copyGZIPDecryptStream turns the cached bytes into the SQLite file opened
                        // below.
                        CFileUtils.copyGZIPDecryptStream(inputStream, stream);
                        Log.i("WDLIBL", "Word List  DB Written Sucessfully ");

                        SQLiteDatabase db = SQLiteDatabase.openDatabase(DbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                        // Columns are read by position, so the words table must keep this layout:
                        // index 1 is the id, 2 to 8 are the word fields, and 10 is the usage
                        // description, while 0 and 9 are ignored.
                        Cursor cursor = db.rawQuery("select * from words", null);
                        List<WordModal> oList = new ArrayList<>();
                        try {
                        // All existing WordModal rows are deleted first so a repeated import does
                        // not duplicate words.
                        WordModal.deleteAll(WordModal.class);
                        while (cursor.moveToNext()) {

                            WordModal modal = new WordModal();
                            modal.iWordId = cursor.getInt(1);
                            modal.strWord = cursor.getString(2);
                            modal.strTypeOfWord = cursor.getString(3);
                            modal.strMeaning = cursor.getString(4);
                            modal.strPronunciation = cursor.getString(5);
                            // A non-numeric column 6 throws here; the outer catch then leaves the
                            // flag unset and arg2 at -1.
                            modal.alphabetid = Integer.parseInt(cursor.getString(6));
                            modal.strUsage1 = cursor.getString(7);
                            modal.strUsage2 = cursor.getString(8);
                            modal.strUsageDesc = cursor.getString(10);
                            oList.add(modal);

                            // save in batches to keep each transaction small
                            if (oList.size() > 500) {
                                // The flush happens once the list holds 501 words; for example,
                                // 1200 rows are saved as 501, 501 and a final 198.
                                WordModal.saveInTx(oList);
                                oList.clear();
                            }
                        }
                        } finally {
                            // The cursor and the source database are closed even if reading or
                            // saving fails.
                            cursor.close();
                            db.close();
                        }
                        // Saves the remaining rows, which number fewer than 501.
                        WordModal.saveInTx(oList);
                        Log.i("WDLIBL", "Word List Sugar  DB Written Sucessfully ");

                        // The flag is set only after every row is saved, which makes later calls
                        // skip the download.
                        CNamePairDB.setBoolToSharedPref(context, "isWordListLoaded", true);
                        objRetValue.arg2 = 0;
                    } catch (Exception e) {
                        // Any failure in unpacking, reading or saving is logged and arg2 stays -1.
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    protected void onPostExecute(Message message) {
        super.onPostExecute(message);
        baseActivity.stopDialog();
        // Unlike the other fields, obj is turned from the start Date into elapsed milliseconds as
        // an Integer; arg2 keeps the job status.
        message.obj = Long.valueOf(new Date().getTime() - ((Date) message.obj).getTime()).intValue();
        if (message.arg2 == 0) {
            baseActivity.refresh(message);
        } else {
            baseActivity.refreshFailed(message);
        }
    }

    /**
     * Returns without doing anything when no context is available. Otherwise it collects the
     * iWordId of each adapter item, in list order, into the "Sequence" extra and starts
     * FlashCardsActivity with the toolbar title.
     */
    public void startBookMarks(WordListExpandableAdaptor objAdapter) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FlashCardsActivity.class);

        int i = 0;
        List<WordModal> modalList = objAdapter.getList();
        int[] sequence = new int[modalList.size()];
        for (WordModal modal : modalList) {

            sequence[i++] = modal.iWordId;
        }
        intent.putExtra("Sequence", sequence);
        if (context != null) {
            intent.putExtra("strTitle", baseActivity.getToolbarTitle());
            context.startActivity(intent);
        }
    }

    /**
     * Runs the requested job synchronously with a service context; the result Message is discarded
     * and no callbacks run.
     */
    public void doBackground(Message message, Context backgroundDTPService) {
        this.context = backgroundDTPService;
        doInBackground(message);

    }
}
