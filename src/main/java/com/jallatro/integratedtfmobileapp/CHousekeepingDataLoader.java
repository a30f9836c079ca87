package com.jallatro.integratedtfmobileapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.examfunda.apex.R;
import com.paulm.jsignal.Signal;
import com.jallatro.common.CCommon;
import com.jallatro.sync.CDataSync;
import com.jallatro.sync.DownloadURLtoFile;
import com.utils.CDateUtils;
import com.utils.CStringUtils;
import com.utils.CTimeSync;
import com.utils.file.CFileUtils;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

/**
 * Class to download house keeping data from the servers. Currently it downloads: <ul>
 *        <li>advertisement.xml (saved as ads.xml)
 *        <li>Information about last modified times of different files.
 *        <li>The time on the server when we downloaded this information </ul>
 *        This data is downloaded once in 12h and used for quick reference in different areas of the app.
 *        This class should be used via <b>START()</b> method. Please dont call <b> execute()</b> directly
 *
 */
@Deprecated
public class CHousekeepingDataLoader extends AsyncTask<Void, Void , Integer>
{

    private static final String TAG = "HouseKeeping";
    private Context _oParentContext;
    public Signal oSuccessSignal = new Signal();
    public Signal oFailSignal = new Signal();
    private String strLastHouseKeepingTime;
    private String strModJSON;
    private String strToken;
    private AlertDialog m_oProgress;

    /**
     * Start the Housekeeping asynchronously
     *
     * @param oContext The context from which we need to launch this function. PRE-REQUISITE - This context needs to have
     *                 processing capabilities <ul> <li>Display Dialogs </ul>
     */
    public void Start(Context oContext)
    {
        // check if housekeeping is enabled for this flavour 
        if (!JallatroApp.oContext.getResources().getBoolean(R.bool.DO_HOUSEKEEPING))
        {
            Log.i(TAG, "Housekeeping skipped for debug version");
            return;
        }

        // Set before any work is done. onPreExecute treats a non-null strToken as proof that Start
        // ran before execute().
        _oParentContext = oContext;
        strToken = CDataSync.GetDBToken(TAG);

        CDataSync.OpenRDB(strToken);

        // When offline, both downloads are skipped and only the previous housekeeping is reused.
        Boolean bOnline = CCommon.isNetworkAvailable(_oParentContext);

        //Get last housekeeping time
        strLastHouseKeepingTime = CDataSync.GetValueForAppObjectKey(JallatroApp.oContext.getString(R.string.KEY_LAST_HOUSEKEEPING));
        // Stays 0 when no previous housekeeping time is stored. On the first run, the blank check
        // below triggers housekeeping, not the time difference.
        long lDiff = 0;

        if (!CStringUtils.IsBlank(strLastHouseKeepingTime))
        {
            Date oLastModified = CDateUtils.GetDateFromTimestamp(strLastHouseKeepingTime);
            Date oNow = new Date();
            lDiff = oNow.getTime() - oLastModified.getTime();
        }

        if (bOnline)
        {
            //Download mod json which contains latest mod times as on CDN
            Integer iResponse = DownloadURLtoFile.DownloadURLToFile(CDataSync.getStrRemoteSBTCDirectory() + "/SB_TC_ZipContentTimestamp.json",
                    CDataSync.getStrSyncDataDirectory() + "/SB_TC_ZipContentTimestamp.json", null);

            // 0 means the download succeeded. On any other value strModJSON keeps its previous
            // value (null on a fresh instance), and ParseModTimes later only logs a parse error.
            if (iResponse == 0)
            {
                File oModJSONFile = new File(CDataSync.getStrSyncDataDirectory() + "/SB_TC_ZipContentTimestamp.json");
                StringBuffer strBufferFile = new StringBuffer();
                CFileUtils.ReadFileFromDisk(oModJSONFile, strBufferFile);
                strModJSON = strBufferFile.toString();
            }

            // Housekeeping is redone after 12 hours
            if (lDiff > 43200000L || CStringUtils.IsBlank(strLastHouseKeepingTime))
            {
                // The threshold above is 12 h × 3600 s × 1000 ms = 43200000 ms. execute() runs
                // doInBackground off the main thread, and onPostExecute later records the new
                // time.
                Log.i(TAG, "Housekeeping needed!!! Chalo Zaadu lagao...");
                this.execute();
            }
            else
            {
                RestoreOldHousekeeping();
                Log.i(TAG, "Housekeeping not needed...YAWN YAWN...got better things to do B-)");
            }
        }
        else
            {
            Log.w(TAG, "We are offline checking if we can use previous housekeeping");
            RestoreOldHousekeeping();
            }

        // Closes the DB before the background task has finished. onPostExecute reopens it with the
        // same token for its writes.
        CDataSync.CloseRDB(strToken);
    }

    private void RestoreOldHousekeeping()
    {
        if (!CStringUtils.IsBlank(strLastHouseKeepingTime))
        {
            Log.i(TAG, "Using old housekeeping");
            CTimeSync.UpdateFromDB();
        }
        else
            Log.e(TAG, "SHEESH...you never cleaned your house...kuch kar pandu");
    }


    protected void onPreExecute()
    {

        super.onPreExecute();

        // Null means execute() was called without Start. Cancelling here makes AsyncTask skip
        // onPostExecute, so no dialog is ever created.
        if (strToken == null)
        {
            Log.e(TAG, "Use START dont call Execute");
            this.cancel(true);

        }
        else
        {
            m_oProgress = new ProgressDialog(_oParentContext);
            m_oProgress.setMessage(_oParentContext.getText(R.string.msg_loading));
            m_oProgress.setCancelable(false);

            // Showing can throw if the context can no longer display windows. The task then
            // continues without a visible dialog.
            try
            {

                m_oProgress.show();
            }
            catch (Exception e)
            {
                // Failures while showing the dialog are ignored
            }
        }
    }

    protected void onPostExecute(Integer result)
    {
        super.onPostExecute(result);
        // m_oProgress is always set here, because the only path that leaves it null cancels the
        // task first.
        m_oProgress.dismiss();

        // 0 means both the ad download and the network time update in doInBackground succeeded.
        if (result == 0)
        {
            Log.i(TAG, "Housekeeping successful");

            //Update the last housekeeping time in application DB
            CDataSync.OpenRDB(strToken);

            // All writes happen inside one open/close pair, in this order: last housekeeping time,
            // time offset, then the SB and TC times from ParseModTimes.
            CDataSync.AddAppObject(JallatroApp.oContext.getString(R.string.KEY_LAST_HOUSEKEEPING), CDateUtils.GenerateTimeStamp());

            //Calculate offset between the times and save it
            CDataSync.AddAppObject(JallatroApp.oContext.getString(R.string.KEY_LAST_TIME_DIFF), "" + CTimeSync.getTimeOffset());

            ParseModTimes();
            CDataSync.CloseRDB(strToken);

            // Signal success
            try
            {
                oSuccessSignal.dispatch();

            }
            catch (Exception e)
            {
                Log.e(TAG, "Exception dispatching the signal");
            }


        }
        else
        {
            Log.i(TAG, "Housekeeping FAILED");
            RestoreOldHousekeeping();

            // Signal Failure
            try
            {
                oFailSignal.dispatch();
            }
            catch (Exception e)
            {
                Log.e(TAG, "Exception dispatching the signal");
            }
        }
    }

    /**
     * Null JSON text or a missing "Mod" object throws inside the try and is only logged; the SB
     * and TC keys are then left unchanged. A missing SB or TC field stores "", since optString
     * returns an empty string for absent keys.
     */
    private void ParseModTimes()
    {
        //Parse the JSON and store SB & TC times in the app objects
        try
        {
            JSONObject oMod = new JSONObject(strModJSON);
            JSONObject oTemp = (JSONObject) oMod.opt("Mod");

            String strSB = oTemp.optString("SB");
            String strTC = oTemp.optString("TC");

            CDataSync.AddAppObject(JallatroApp.oContext.getString(R.string.KEY_SB_LAST_UPDATE_ONLINE), strSB);
            CDataSync.AddAppObject(JallatroApp.oContext.getString(R.string.KEY_TC_LAST_UPDATE_ONLINE), strTC);


        }
        catch (Exception e)
        {
            Log.e(TAG, "Error parsing json " + strModJSON + " >> " + e);
        }


    }

    @Override
    protected Integer doInBackground(Void... params)
    {
        //Make sure the temp sync directory exists
        File oFile = new File(CDataSync.getStrSyncTempDirectory());

        if (!oFile.exists())
            oFile.mkdirs();

        //Download ad scripts
        Integer i = DownloadURLtoFile.DownloadURLToFile(JallatroApp.oContext.getString(R.string.strS3BucketURL) + "/content/mobileapp/adds/advertisement.xml",
                CDataSync.getStrSyncTempDirectory() + "ads.xml", this);

        // The network time update runs only after the ad file has downloaded. The first non-zero
        // code is what gets returned.
        if (i == 0)
        {
            Log.i(TAG, "Ad file downloaded...");
            i = CTimeSync.UpdateNetworkTime(this);
        }
        return i;
    }

}
