/*
 * Downloads one URL to a local file as an AsyncTask, where params[0] is the URL and params[1] is
 * the destination path. If no network is available at start, onPreExecute shows a retry/abort
 * dialog and sets m_iSignal to WAIT, and doInBackground polls that flag until the UI thread sets
 * GO or SKIP. The static DownloadURLToFile does the transfer: it retries the request, streams the
 * body to disk, reports progress and checks cancellation according to the caller's type, and
 * deletes partial files. onPostExecute maps its result code onto the success, cancel or failure
 * signal. SetContext must be called before execute for the dialogs to appear.
 */
package com.jallatro.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.examfunda.apex.R;
import com.paulm.jsignal.Signal;
import com.brinotix.BL.CLessonPlayerBL;
import com.brinotix.components.CSyncProgress;
import com.brinotix.engine.DownloadLessonExam;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.testfundaapp.BL.CProcessDownload;
import com.utils.CThreadUtils;
import com.utils.file.CFileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.cordova.CordovaWebView;

public class DownloadURLtoFile extends AsyncTask<String, Integer, Integer>  {
    /**
     * String resource id for the progress dialog message, set to msg_download_file in the
     * constructor.
     */
    protected int _iDownloadMessage;

    protected Context m_oContext;
    protected AlertDialog m_oProgress;
    protected String _strURL;
    protected String _strDownloadPathToFile;

    protected static final String tag = "DownloadFile";
    protected String _strFileName;
    protected Boolean m_bCancellable;
    private Handler m_oMessageHandler;
    /**
     * Written on the UI thread by AskToContinue and the handler and read by the background polling
     * loop, hence volatile. Its default of 0 equals GO, so with no network problem the background
     * thread never waits.
     */
    protected volatile int m_iSignal;

    protected int EXECUTION_SIGNAL_WAIT = 1;
    protected int EXECUTION_SIGNAL_GO = 0;
    protected int EXECUTION_SIGNAL_SKIP = 2;
    /**
     * Message.what codes that the no-network dialog buttons send to m_oMessageHandler.
     */
    protected int MESSAGE_RETRY = 3;
    protected int MESSAGE_ABORT = 4;
    /**
     * Returned by doInBackground when the user aborts the no-network dialog.
     */
    protected int _iSkipErrorCode;

    /**
     * Lets the anonymous cancel-button listener dispatch with a reference to this task.
     */
    private DownloadURLtoFile _oThis;

    /**
     * The success signal carries (task, File), and the failure, progress and cancel signals carry
     * (task, Integer code).
     */
    public Signal oSuccessSignal;
    public Signal oFailureSignal;
    public Signal oProgressSignal;
    public Signal oCancelSignal;

    private Object m_oTag;
    /**
     * Static and shared by all downloads, keyed by the caller object passed as oThread.
     */
    private static HashMap _oCancelMap;
    public void SetTag(Object oTag)
    {
        m_oTag = oTag;
    }
    public Object GetTag()
    {
        return m_oTag;
    }
    public DownloadURLtoFile()
    {
        // Paired with the ThreadComplete calls in onPostExecute and onCancelled.
        CThreadUtils.ThreadBegin(this);
        _oThis = this;
        m_bCancellable = false;
        _strFileName = null;

        oSuccessSignal = new Signal(DownloadURLtoFile.class, File.class);
        oFailureSignal= new Signal(DownloadURLtoFile.class, Integer.class);
        oProgressSignal = new Signal(DownloadURLtoFile.class, Integer.class);
        oCancelSignal = new Signal(DownloadURLtoFile.class, Integer.class);
        _iDownloadMessage = R.string.msg_download_file;


    }
    private void AskToContinue()
    {
        // WAIT is set before the dialog shows, so doInBackground blocks until a button is handled.
        // Both buttons post to the handler that onPreExecute creates before its first call here.
        m_iSignal = EXECUTION_SIGNAL_WAIT;

        CCommon.ShowNoNetworkAlert(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Message oMSG = m_oMessageHandler.obtainMessage();
                oMSG.what = MESSAGE_RETRY;
                m_oMessageHandler.sendMessage(oMSG);
            }
        }, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Log.d(tag, "Lesson download abort!!!!");
                Message oMSG = m_oMessageHandler.obtainMessage();
                oMSG.what = MESSAGE_ABORT;
                m_oMessageHandler.sendMessage(oMSG);
            }
        }, m_oContext);
    }

    @Override
    protected void onPreExecute()
    {
        // Without a context no dialog is shown and there is no early network check; doInBackground
        // still checks the network before downloading.
        if (m_oContext != null)
        {
            if (!CCommon.isNetworkAvailable(m_oContext))
            {
                m_oMessageHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                        if( msg.what == MESSAGE_ABORT)
                        {
                            _iSkipErrorCode = CError.Error.NoNetwork.value();
                            m_iSignal = EXECUTION_SIGNAL_SKIP;
                        }
                        else
                        {
                            // Retry re-checks the network. If it is back, the progress dialog
                            // opens and the worker resumes; otherwise the dialog is shown again
                            // and the flag stays WAIT.
                            if( CCommon.isNetworkAvailable(m_oContext))
                            {
                                ConstructProgressBar();
                                m_iSignal = EXECUTION_SIGNAL_GO;
                            }
                            else
                            {
                                AskToContinue();
                            }
                        }
                    }
                };
                AskToContinue();
            }
            else
            {
                ConstructProgressBar();
            }
        }
    }
    private void ConstructProgressBar()
    {
        // Guard so that the retry path cannot create a second dialog.
        if( m_oProgress == null)
        {
            m_oProgress = CSyncProgress.GetProgressDialog(m_oContext, _iDownloadMessage, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // cancel(true) later triggers onCancelled, which dispatches the cancel signal
                    // again with UnknownError. Listeners therefore first receive UserAbort here,
                    // then UnknownError.
                    cancel(true);
                    try
                    {
                        oCancelSignal.dispatch(_oThis, CError.Error.UserAbort.value());
                    }
                    catch(Exception e)
                    {
                        Log.e(tag, "Exception while dispatching cancel" + e.getMessage());
                    }
                }
            });
            m_oProgress.show();
        }
    }

    public void SetContext(Context oContext)
    {
        m_oContext = oContext;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        CThreadUtils.ThreadComplete(this);
        if (m_oProgress != null) {
            m_oProgress.dismiss();
        }
        try
        {
            // Codes from DownloadURLToFile: 0 dispatches success with a File for the destination
            // path, -1 dispatches cancel, and any other value, such as the NoNetwork code,
            // dispatches failure.
            if( result == 0)
            {
                Log.i(tag, _strURL + "download success ");
                oSuccessSignal.dispatch(this, new File(_strDownloadPathToFile));
            }
            else if( result == -1)
            {
                oCancelSignal.dispatch(this, result);
            }
            else
            {
                Log.e(tag, _strURL + " download FAILURE");
                oFailureSignal.dispatch(this, result);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.e(tag, "Exception in dispatching the signal " + e.getMessage());
        }
    }

    @Override
    protected Integer doInBackground(String... sUrl)
    {
        // Polls every 100 ms while the no-network dialog is pending. Interruptions are swallowed
        // and polling continues.
        while( m_iSignal == EXECUTION_SIGNAL_WAIT)
        {
            try
            {
                Thread.sleep(100);
                Log.i(tag,"WAiting");
            }
            catch (Exception e)
            {

            }
        }

        if(m_iSignal == EXECUTION_SIGNAL_SKIP)
        {
            Log.i(tag,"ABORT THREAD");
            return _iSkipErrorCode;
        }

        _strURL = sUrl[0];
        _strDownloadPathToFile = sUrl[1];
        // The application context is used because m_oContext may be null.
        if (!CCommon.isNetworkAvailable(JallatroApp.oContext)) {
            Log.e(tag, "Not connected to internet");
            return CError.Error.NoNetwork.value();
        }
        return DownloadURLToFile(sUrl[0], sUrl[1], this);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);

        try
        {
            // The dialog exists only if ConstructProgressBar ran, but listeners still get the
            // progress signal.
            if (m_oProgress != null)
                CSyncProgress.SetProgress(m_oProgress, values[0]);

            oProgressSignal.dispatch(this, values[0]);
        }
        catch (Exception e)
        {
            Log.e(tag, "exception dispatching signal");
        }
    }
    @Override
    protected void onCancelled()
    {
        CThreadUtils.ThreadComplete(this);
        if (m_oProgress != null) {
            m_oProgress.dismiss();
        }
        Log.d(tag,"File downloading cancelled");
        try
        {
            // After the final cancel dispatch, every listener is removed, so later dispatches on
            // this task reach no one.
            oCancelSignal.dispatch(this, CError.Error.UnknownError.value());
            oSuccessSignal.removeAll();
            oFailureSignal.removeAll();
            oProgressSignal.removeAll();
            oCancelSignal.removeAll();
        }
        catch (Exception e)
        {
            Log.e(tag,"Exception dispatching signal in download url to file");
        }
    }

    /**
     * Entries are checked only for CordovaWebView callers in the read loop. An entry is removed
     * once the read loop acts on it.
     */
    public static void SetCancelRequest(Object obj)
    {
        if(_oCancelMap == null)
            _oCancelMap = new HashMap();

        // Repeated requests for the same object overwrite one entry, and the map is created lazily
        // on first use.
        _oCancelMap.put(obj, SYNCHRONOUSE_DIRECTIVE_CANCEL);
    }
    private static final String SYNCHRONOUSE_DIRECTIVE_CANCEL = "Cancel";
    @NonNull
    public static Integer DownloadURLToFile(String strURL, String strOutputFilename, Object oThread)
    {
        InputStream input = null;
        OutputStream output = null;
        boolean bFileComplete = false;
        try
        {
            Log.i("Donwload", "File " + strURL);

            // start download
            boolean bDownloadSuccessful = false;
            int iMaxRetry = 5;
            Response okHttpResponse = null;
            // Post-decrement gives at most 5 attempts (5, 4, 3, 2, 1). The loop stops at the first
            // call that returns without throwing, whatever its HTTP status.
            while (iMaxRetry-- != 0 && bDownloadSuccessful != true)
            {

                    try
                    {
                        Request okHttpRequest = new Request.Builder()
                                .url(strURL)
                                .cacheControl(CacheControl.FORCE_NETWORK)
                                .build();

                        okHttpResponse = CCommon.getClient().newCall(okHttpRequest).execute();
                        bDownloadSuccessful = true;
                    }
                    catch (Exception e)
                    {
                        Log.i("Download", "Http Error !!");
                    }


            }
            // A null response means every attempt threw.
            if(okHttpResponse == null)
                return -1;

            // Only status 200 is accepted, so any other code, 206 included, fails with -1.
            if(okHttpResponse.code() != 200){
                okHttpResponse.close();
                return -1;
            }

            ResponseBody okHttpBody = okHttpResponse.body();

            // Used as the denominator for progress. For example, 51200 of 102400 bytes gives
            // 51200*100/102400 = 50 percent.
            long fileLength = okHttpBody.contentLength();


            // download the file
            input = new BufferedInputStream(okHttpBody.byteStream());

            // Any existing file at the path is removed before writing, so a failed download leaves
            // no stale copy.
            File objOutputFile = new File(strOutputFilename);

            // if file already exists then delete because we want to overwrite the file
            if (objOutputFile.exists())
                objOutputFile.delete();

            // create directory for the file
            CFileUtils.CreateDirectory(objOutputFile.getParent());

            // object to write the downloaded file
            output = new FileOutputStream(objOutputFile, false);


            // Reads in 1 KB chunks. Each chunk's progress and cancellation are checked before it
            // is written.
            byte data[] = new byte[1024];
            long total = 0;
            int count = 0;

            // loop definition which keeps reading from the stream until there's nothing more to download
            while ((count = input.read(data)) != -1) {

                total += count;
                // publishing the progress....
                if (oThread != null)
                {

                    // Matches subclasses too. Because the next test starts a new if rather than an
                    // else-if, such an object also goes through the chain below, where an
                    // AsyncTask instance reaches the final isCancelled branch.
                    if(oThread instanceof CLessonPlayerBL)
                    {
                        ((CLessonPlayerBL) oThread).publishProgress((int) (total * 100 / fileLength));
                    }
                    // This branch and the next three require an exact class match; a subclass
                    // falls to the final AsyncTask branch if it is one.
                    if(oThread.getClass() == DownloadLessonExam.class)
                    {
                        if(((DownloadLessonExam)oThread).isCancelled() == true)
                        {
                            return -1;
                        }
                        ((DownloadLessonExam) oThread).publishProgress((int) (total * 100 / fileLength));
                    }
                    else if(oThread.getClass() == CDataSync.class)
                    {
                        if( ((CDataSync)oThread).isCancelled() == true)
                        {

                            return -1;
                        }
                    }
                    else if(oThread.getClass() == CordovaWebView.class)
                    {
                        if(_oCancelMap != null)
                        {
                            if(_oCancelMap.containsKey(oThread))
                            {
                                String strCommand = (String)_oCancelMap.get(oThread);
                                if(SYNCHRONOUSE_DIRECTIVE_CANCEL.equals(strCommand))
                                {
                                    // The Cordova cancel path closes the streams and deletes
                                    // the partial file here. The other -1 returns leave this
                                    // to the finally block.
                                    _oCancelMap.remove(oThread);
                                    output.flush();
                                    output.close();
                                    input.close();

                                    File oOPFile = new File(strOutputFilename);
                                    if(oOPFile.exists()) oOPFile.delete();
                                    return -1;
                                }
                            }
                        }
                    }
                    else if(oThread.getClass() == CProcessDownload.class)
                    {
                        if(((CProcessDownload)oThread).isCancelled() == true)
                        {
                            return -1;
                        }
                        ((CProcessDownload) oThread).publishProgress((int) ((total * 90 / fileLength)/CProcessDownload.iDownloadFileCount));
                    }
                    else if(AsyncTask.class.isInstance(oThread))
                    {
                        if(((AsyncTask)oThread).isCancelled() == true)
                            return -1;
                    }
                }
                // writing to the output file
                output.write(data, 0, count);
            }

            Log.d(tag, "Writing file "+strOutputFilename+" complete");
            // all operations are done
            output.flush();

            // and then close

            output.close();
            input.close();
            // Set only after both streams close cleanly, which tells the finally block to keep the
            // file.
            bFileComplete = true;
            return 0;
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            // Only IOExceptions are sent to Crashlytics; other exceptions are logged locally.
            Crashlytics.logException(ioe);
            Log.e(tag, "Second Exception caz of IOException :"+ ioe);
            return -1;
        }
        catch (Exception e)
        {
            Log.e(tag, "Exception in downloading file " + e.getMessage());
            return -1;
        }
        finally
        {
            // Runs on every early return, including the cancellation returns in the read loop. It
            // closes whichever streams were opened and deletes the file only if the output stream
            // had been created.
            if (!bFileComplete)
            {
                try
                {
                    if (output != null) output.close();
                }
                catch (IOException e)
                {
                    Log.e(tag, "Exception closing output " + e.getMessage());
                }
                try
                {
                    if (input != null) input.close();
                }
                catch (IOException e)
                {
                    Log.e(tag, "Exception closing input " + e.getMessage());
                }
                if (output != null) new File(strOutputFilename).delete();
            }
        }
    }
}
