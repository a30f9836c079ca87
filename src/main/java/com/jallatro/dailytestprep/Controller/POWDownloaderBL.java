/*
 * Downloads the puzzle or question-of-the-day package for a date and unpacks it into the folder of
 * a given path, then reports the outcome to the owning activity. The constructor picks the
 * variant, which sets the bucket path template, the dialog text and the handler function id.
 * doInBackground first asks the default handler about the date. On an explicit success it fetches
 * the zip from the bucket into the cache directory and extracts it, keeping a backup of the
 * existing file until extraction succeeds. onPostExecute closes the dialog and calls refresh with
 * the file name or calls refreshFailed.
 */
package com.jallatro.dailytestprep.Controller;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.examfunda.apex.R;
import com.jallatro.common.Consts;
import com.jallatro.common.UI.BaseActivity;
import com.utils.CURLReader;
import com.utils.file.CFileUtils;

import java.io.File;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class POWDownloaderBL extends AsyncTask<String,Integer,Boolean> {

    private final BaseActivity context;
    private Message objMessage;
    /**
     * Format string filled with the bucket URL and the file name; e.g. the file name P5 in puzzle
     * mode gives a lower-cased URL ending in /content/mobileapp/puzzle/p5.zip.
     */
    private String website_path;
    private final String strMessage;
    private String strPuzzleFileName;
    private String iFunctionID;

    public POWDownloaderBL(BaseActivity context, boolean bPuzzle){
        this.context = context;
        if(bPuzzle){
            website_path = "%s/content/mobileapp/puzzle/%s.zip";
            strMessage = "Downloading Puzzle Of The Weak ....";
            iFunctionID = Consts.HandlerFunctions.getPuzzle.value()+"";
        }else{
            website_path = "%s/content/mobileapp/qod/%s.zip";
            strMessage = "Downloading Question Of The Day ....";
            iFunctionID = Consts.HandlerFunctions.getQOD.value()+"";
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        context.showCustomDialog(strMessage);
    }

    @Override
    protected Boolean doInBackground(String... parameters) {
        // Parameters are, in order, the date sent as strDate, the package file name, and the path
        // whose parent folder receives the extracted files; fewer than three throws.
        if(parameters.length < 3){
            throw new RuntimeException("String strDate & strVisibilityStartDate & strTODDate  missing for article");
        }

        objMessage = new Message();
        objMessage.obj = new Date();

        File objPuzzleZipFilePath = new File(parameters[2]);

        strPuzzleFileName = parameters[1];

        FormBody.Builder oBuilder = new FormBody.Builder();

        oBuilder.add("iFunctionID", iFunctionID)
                .add("strDate",parameters[0])
                .add("bApp","true")
                .add("appid",context.getResources().getInteger(R.integer.app_id)+"");
        if(context.getResources().getBoolean(R.bool.bPartner)){
            oBuilder.add("Pid",context.getResources().getInteger(R.integer.TEST_PARTNER_ID)+"");
        }
        RequestBody oRequestBody = oBuilder.build();


        Message objResObject = CURLReader.ReadFromUrlMessage(context.getResources().getString(R.string.strDefaultHandler),oRequestBody);
        if(objResObject.arg2 == 0){

            try {
                // A missing iReturnValue counts as 1, so the zip is fetched only when the handler
                // returns an explicit 0.
                Integer iReturnValue = new JSONObject(objResObject.obj.toString()).optInt("iReturnValue",1);
                if(iReturnValue == 0){
                    // Download the zip into the cache dir, then extract it next to the target path
                    objResObject = CURLReader.ReadStreamOK(String.format(website_path,
                            context.getResources().getString(R.string.strS3BucketURL),strPuzzleFileName).toLowerCase(),null);
                    if(objResObject.arg2 == 0){
                        byte[] objZipFileData = (byte[]) objResObject.obj;
                        // The temporary zip is named after the package and placed inside the app
                        // cache directory.
                        File tmpCacheFile = new File(String.format("%s/%s.zip",context.getCacheDir(),strPuzzleFileName));
                        // A failed write is logged and the existing file is kept.
                        if(CFileUtils.WriteFileToDisk(objZipFileData,tmpCacheFile) == 0){
                            Log.i("POWBL","Zip Writing complete");
                        }else{
                            Log.i("POWBL","Zip Writing Issue");
                            return false;
                        }

                        // The old file is set aside so the extracted copy replaces it, and is put back if extraction fails.
                        File objBackupFile = new File(objPuzzleZipFilePath.getPath()+".bak");
                        if(objPuzzleZipFilePath.exists()){
                            objPuzzleZipFilePath.renameTo(objBackupFile);
                        }

                        // CreateDirectory is called on the parent folder of the given path, which
                        // is also the folder StartUnzip extracts into.
                        CFileUtils.CreateDirectory(objPuzzleZipFilePath.getParentFile().getPath());
                        Integer iReturnValue1 = CFileUtils.StartUnzip(tmpCacheFile.getPath(),objPuzzleZipFilePath.getParentFile().getAbsolutePath());
                        // The temporary zip is deleted whether or not extraction succeeded.
                        tmpCacheFile.delete();
                        // A zero return from StartUnzip is taken as success, and only then is the
                        // backup discarded.
                        if(iReturnValue1 == 0){
                            objBackupFile.delete();
                            return true;
                        }else{
                            Log.i("POWBL","Zip Extraction Failed");
                            if(objBackupFile.exists()){
                                // On failure, whatever now sits at the target path is removed and
                                // the backup is renamed back; when there was no backup, nothing is
                                // restored.
                                objPuzzleZipFilePath.delete();
                                objBackupFile.renameTo(objPuzzleZipFilePath);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean todModal) {
        super.onPostExecute(todModal);

        context.stopDialog();

        if(!todModal){
            // On failure obj keeps the start Date and arg1 is -1; on success arg1 is 0, arg2 is
            // the elapsed milliseconds and obj is the file name.
            objMessage.arg1 = -1;
            context.refreshFailed(objMessage);
        }else{
            objMessage.arg1 = 0;
            objMessage.arg2 = (int) (new Date().getTime() - ((Date)objMessage.obj).getTime());
            objMessage.obj = strPuzzleFileName;
            context.refresh(objMessage);
        }
    }
}
