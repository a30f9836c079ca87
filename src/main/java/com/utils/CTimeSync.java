/*
 * Provides a clock that is corrected by a saved millisecond difference from network time; the
 * difference lives in one static field shared by every caller and every instance. Creating an
 * instance registers it with CThreadUtils.ThreadBegin, and running it as an AsyncTask calls
 * UpdateNetworkTime off the main thread. That method queries NTP servers in array order and stores
 * the first answer as the new offset. onPostExecute and onCancelled then report the task finished
 * through ThreadComplete. UpdateFromDB sets the same offset from a stored value instead of the
 * network, and GetTime adds it to the device clock.
 */
package com.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/**
 * Keeps an offset between the device clock and NTP server time.
 */

public class CTimeSync extends AsyncTask<Void, Void, Void> {


    public static final String TIME_SERVER = "";
    private static String TAG = "CTimeSync";
    /**
     * Milliseconds to add to the device clock, computed as server time minus device time, so a
     * positive value means the server is ahead; it is 0 until UpdateFromDB or a successful
     * UpdateNetworkTime sets it.
     */
    private static long _lTimeOffset;
    /**
     * Tried in this order; the loop moves to the next host only when the name cannot be resolved.
     */
    private static String[] _arrTimeKeepers = {"0.in.pool.ntp.org", "3.asia.pool.ntp.org", "1.asia.pool.ntp.org", "0.asia.pool.ntp.org"};

    /**
     * Pairs with the ThreadComplete calls in onPostExecute and onCancelled, so every constructed
     * instance should also be executed or cancelled.
     */
    public CTimeSync() {
        CThreadUtils.ThreadBegin(this);
    }


    public static long getTimeOffset() {
        return _lTimeOffset;
    }

    public static void UpdateFromDB() {
        String strLastTimeDiff = CDataSync.GetValueForAppObjectKey(JallatroApp.oContext.getString(R.string.KEY_LAST_TIME_DIFF));
        // Long.parseLong throws NumberFormatException on a null or non-numeric stored value, and
        // nothing here catches it, so the caller sees the exception and the offset keeps its old
        // value.
        _lTimeOffset = Long.parseLong(strLastTimeDiff);
        Log.d(TAG, "Updating Time offset from Database Offset found " + _lTimeOffset);
    }

    @Deprecated
    public static void SyncTime() {
    }

    public static Date GetTime() {
        Date locTimeNow = new Date();

        Log.d(TAG, "Local " + locTimeNow.getTime() + " offset: " + _lTimeOffset);
        // Example: device time 1,000,000 ms with offset -2,500 gives 997,500 ms.
        return new Date(locTimeNow.getTime() + _lTimeOffset);
    }

    /**
     * Returns 0 once an offset is stored and -1 on cancellation or failure, leaving the old offset
     * untouched in that case; oTask is used only to poll for cancellation.
     */
    public static int UpdateNetworkTime(AsyncTask oTask) {
        String strTimeServer;
        NTPUDPClient timeClient = new NTPUDPClient();
        long returnTime = 0;

        for (int iServerCount = 0; iServerCount < _arrTimeKeepers.length; iServerCount++) {
            strTimeServer = _arrTimeKeepers[iServerCount];
            try {
                Log.d(TAG, "-----------------------------------");
                Log.d(TAG, "Requesting time server " + strTimeServer);
                // With a 5000 ms timeout, an unanswered request raises an exception that the
                // general catch below handles, which ends the whole sync rather than trying the
                // next server.
                timeClient.setSoTimeout(5000);

                // Cancellation is checked before and after each blocking step (name lookup and UDP
                // request), so a cancelled task returns without writing the offset.
                if (oTask.isCancelled()) { timeClient.close(); return -1; }
                InetAddress inetAddress = InetAddress.getByName(strTimeServer);
                if (oTask.isCancelled()) { timeClient.close(); return -1; }

                TimeInfo timeInfo = timeClient.getTime(inetAddress);
                if (oTask.isCancelled()) { timeClient.close(); return -1; }

                // The server's transmit timestamp is taken as is; network round-trip delay is not
                // subtracted, so the offset includes that delay.
                returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime(); //server time
                break;

            } catch (UnknownHostException e) {
                Log.e(TAG, "Unknown host exception with time keeper " + strTimeServer);
                // Only an unresolvable host name moves on to the next server; the last one failing
                // ends with -1.
                if (iServerCount + 1 < _arrTimeKeepers.length)
                    continue;
                else {
                    Log.w(TAG, "checked with all time keepers...GIVING UP!!");
                    timeClient.close();
                    return -1;
                }
            } catch (Exception e) {
                // Any other failure, including a timeout, stops the search immediately with -1.
                Log.e(TAG, "exception while syncing the time " + e);
                timeClient.close();
                return -1;
            }
        }

        timeClient.close();
        Date time = new Date(returnTime);
        Date locTimeNow = new Date();
        // Example: server reports 1,000,500 ms while the device reads 1,000,000 ms, giving an
        // offset of +500.
        _lTimeOffset = returnTime - locTimeNow.getTime();

        Log.d(TAG, "Time from : " + time);
        Log.d(TAG, "TIme from local device " + locTimeNow);
        Log.d(TAG, "Offset recorded " + _lTimeOffset);
        Log.d(TAG, "-----------------------------------");
        return 0;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The status code is discarded; the outcome is visible only through the static offset.
        if (!isCancelled())
            UpdateNetworkTime(this);
        return null;
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "Timesync cancelled");
        CThreadUtils.ThreadComplete(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d(TAG, "Timesync post execute");
        CThreadUtils.ThreadComplete(this);
        super.onPostExecute(result);
    }
}
