/*
 * Downloads a lesson or exam package by its GUID, unzips it into a local directory and reports the
 * outcome through the inherited success, failure, cancel and progress signals. onPreExecute checks
 * free space and can mark the run as skipped. doInBackground waits while the run is held, then
 * calls the static DownloadInForeground, which reuses a lesson directory already on disk or
 * fetches the zip, extracts it and deletes the archive. onPostExecute records a timestamp for new
 * downloads, picks the signal and error code to send, and then clears every listener.
 */
package com.brinotix.engine;

import android.util.Log;

import com.examfunda.apex.R;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.jallatro.sync.DownloadURLtoFile;
import com.utils.CCustomAlerts;
import com.utils.CDateUtils;
import com.utils.CThreadUtils;
import com.utils.file.CFileUtils;

import java.io.File;

public class DownloadLessonExam extends DownloadURLtoFile {
    private static final String TAG = "DownloadFile";
    /**
     * Free space at or below this many megabytes aborts the run; for example, exactly 1 MB free is
     * refused.
     */
    protected static int _iMinimumFreeSpaceNeededInMeg = 1;
    private File _oLessonDirectory;
    private Boolean _bIsLesson;
    private String _strLessonExamGUID;
    /**
     * DownloadInForeground sets this when a lesson is already on disk, so onPostExecute skips
     * recording a new timestamp.
     */
    public Boolean _bLessonExamCached = false;

    /**
     * bIsLesson chooses the directories, the remote path and the progress message; a null value
     * throws on unboxing at the if below.
     */
    public DownloadLessonExam(Boolean bIsLesson) {
        super();
        _bIsLesson = bIsLesson;
        m_bCancellable = true;
        if (bIsLesson) {
            _iDownloadMessage = R.string.msg_download_lesson;
        } else {
            _iDownloadMessage = R.string.msg_download_exam;
        }
    }


    protected void onPreExecute() {
        // Instead of cancelling, the run is flagged SKIP with the low-memory code, which
        // doInBackground returns as its result; super.onPreExecute is not called in that case.
        if (CFileUtils.GetFreeSpaceInMeg(JallatroApp.oContext) <= _iMinimumFreeSpaceNeededInMeg) {
            Log.w(TAG, "Aborting the download cause of low free space");
            m_iSignal = EXECUTION_SIGNAL_SKIP;
            _iSkipErrorCode = CError.Error.LowDeviceMemory.value();
        } else
            super.onPreExecute();

    }

    /**
     * The system calls this to perform work in the UI thread and delivers the
     * result from doInBackground()
     */

    @Override
    protected void onPostExecute(Integer result) {
        CThreadUtils.ThreadComplete(DownloadLessonExam.this);

        // Errors from dismissing the dialog are swallowed so that signalling still happens.
        if (m_oProgress != null) {
            try {
                m_oProgress.dismiss();
            } catch (Exception ex) {

            }
        }
        try {
            if (result == 0) {
                Log.i(TAG, _strLessonExamGUID + "download success " + _oLessonDirectory);
                // A cached lesson already has a timestamp; only a fresh download records one,
                // under the lesson category.
                if (!_bLessonExamCached) {
                    String strToken = CDataSync.GetDBToken("DownloadLessonExam.onPostExecute");
                    CDataSync.OpenRDB(strToken);
                    CDataSync.AddTimeStamp(_strLessonExamGUID, CDateUtils.GenerateTimeStamp(), JallatroApp.oContext.getString(R.string.CATEGORY_LESSON));
                    CDataSync.CloseRDB(strToken);
                }
                if (_oLessonDirectory != null) {
                    Log.d(TAG, "Lesson directory is " + _oLessonDirectory.getPath());
                }
                oSuccessSignal.dispatch(DownloadLessonExam.this, _oLessonDirectory);
            }
            else {
                // If the directory exists then delete it
                if (_oLessonDirectory != null && _oLessonDirectory.exists()) {
                    _oLessonDirectory.delete();
                }
                if (isCancelled()) {
                    Log.w(TAG, _strLessonExamGUID + " download Cancelled by user");
                    oCancelSignal.dispatch(DownloadLessonExam.this, CError.Error.UserAbort.value());
                } else {
                    // The network check comes before the error-code check, so a low-memory skip
                    // while offline is reported as no network.
                    if (!CCommon.isNetworkAvailable(JallatroApp.oContext)) {
                        Log.e(TAG, "Not connected to internet");
                        oFailureSignal.dispatch(DownloadLessonExam.this, CError.Error.NoNetwork.value());
                    } else {
                        if (result == CError.Error.LowDeviceMemory.value()) {
                            // The alert names the threshold and whether a lesson or a test was
                            // refused.
                            CCustomAlerts.ShowLowMemoryAlert(_iMinimumFreeSpaceNeededInMeg, _bIsLesson ? "lesson" : "test", m_oContext);
                            oFailureSignal.dispatch(DownloadLessonExam.this, CError.Error.NoNetwork.value());
                        } else {
                            Log.e(TAG, _strLessonExamGUID + " download FAILURE code:" + result);
                            oFailureSignal.dispatch(DownloadLessonExam.this, result);
                        }
                    }
                }
            }
            // Listeners are removed after the single dispatch, so each registration serves only
            // one run.
            oSuccessSignal.removeAll();
            oFailureSignal.removeAll();
            oProgressSignal.removeAll();
            oCancelSignal.removeAll();
        } catch (Exception ex) {
            Log.e(TAG, "Exception in dispatching post execute signal " + ex);
        }
    }

    @Override
    protected Integer doInBackground(String... sUrl) {
        //Pause execution and wait
        while (m_iSignal == EXECUTION_SIGNAL_WAIT) {
            try {
                Thread.sleep(100);
                Log.i(TAG, "WAiting");
            } catch (Exception ex) {
            }
        }
        // A SKIP set by onPreExecute returns its stored error code, which onPostExecute treats as
        // a failure.
        if (m_iSignal == EXECUTION_SIGNAL_SKIP) {
            Log.i(TAG, "ABORT THREAD");
            return _iSkipErrorCode;
        } else {
            try {
                _strLessonExamGUID = sUrl[0];
                _oLessonDirectory = DownloadInForeground(_strLessonExamGUID, _bIsLesson, DownloadLessonExam.this);
                if (_bIsLesson) {
                    // Runs once the directory is known, even for a cached lesson.
                    CLessonManager.PrepareLesson(_strLessonExamGUID);
                }
                // DownloadInForeground returns null on any failure, and that is mapped here to the
                // generic code 1.
                return _oLessonDirectory == null ? 1 : 0;
            } catch (Exception e) {
                Log.e(TAG, "ERror in retrieving file " + e);
                return 1;
            }
        }
    }

    @Override
    protected void onCancelled() {
        Log.w(TAG, "Lesson/Exam Downloading cancelled");
        if (_oLessonDirectory != null && _oLessonDirectory.exists()) {
            _oLessonDirectory.delete();
        }
        super.onCancelled();
    }

    /**
     * Static so it can run outside the task; oThread is passed on to DownloadURLToFile and may be
     * null. It returns the extracted directory, or null.
     */
    public static File DownloadInForeground(String strLessonExamGUID, Boolean bIsLesson, Object oThread) {
        try {
            String strZipPath;
            String strPath;
            strLessonExamGUID.toLowerCase();
            File oLessonExamZip;
            /*
            1. Check if the lesson directory is present.
            2. If YES then return that directory
            3. else download
             */
            File oExtractDirectory;
            //LESSON HISTORY HANDLING
            if (bIsLesson) {
                if (CLessonManager.CheckLessonExist(strLessonExamGUID)) {
                    /*Mark the lesson as cached on the calling download*/
                    if (oThread != null && oThread.getClass() == DownloadLessonExam.class) {
                        ((DownloadLessonExam) oThread)._bLessonExamCached = true;
                    }

                    Log.d(TAG, "lesson exists on local");
                    return new File(CDataSync.getStrLocalLessonDirectory() + strLessonExamGUID.toLowerCase() + "/");
                } else {
                    Log.d(TAG, "lesson does not exist on local");
                    oExtractDirectory = new File(CDataSync.getStrLocalLessonDirectory() + strLessonExamGUID.toLowerCase());
                }
            } else {
                oExtractDirectory = new File(CDataSync.getStrLocalExamsDirectory() + strLessonExamGUID.toLowerCase());
            }
            //DOWNLOAD THE ZIP
            if (bIsLesson) {
                strZipPath = CDataSync.getStrLocalLessonDirectory() + strLessonExamGUID.toLowerCase() + ".zip";
                strPath = CDataSync.getStrRemoteLessonsPath() + strLessonExamGUID.toLowerCase() + ".zip";
            } else {
                strZipPath = CDataSync.getStrLocalExamsDirectory() + strLessonExamGUID.toLowerCase() + ".zip";
                strPath = CDataSync.getStrRemoteExamsPath() + "6/" + strLessonExamGUID.toLowerCase() + ".zip";
            }
            Log.d(TAG, "Downloading from path " + strPath);
            // The whole remote URL is lowercased; a result of 0 means the zip was saved to
            // strZipPath.
            int iDownloadResult = DownloadURLtoFile.DownloadURLToFile(strPath.toLowerCase(), strZipPath, oThread);
            if (iDownloadResult == 0) {
                /*At this point i have a successful response
                1. Download the file to a temporary path
                2. Unzip that temporary file to the final destination
                 */
                oLessonExamZip = new File(strZipPath);
                Log.d(TAG, "unzipping the file to " + oExtractDirectory.getPath());
                // mkdirs creates any missing parent folders before extraction.
                if (!oExtractDirectory.exists()) {
                    oExtractDirectory.mkdirs();
                }
                CFileUtils.StartUnzip(oLessonExamZip.getPath(), oExtractDirectory.getPath());

                //Finally delete temporary
                oLessonExamZip.delete();

                return new File(oExtractDirectory.getPath());
            } else {
                Log.d(TAG, "Download not successful " + strPath);
            }

        } catch (Exception e) {
            Log.e(TAG, "ERror in retrieving file " + e);
        }
        // A failed download or any exception along the way ends here with null.
        return null;
    }
}
