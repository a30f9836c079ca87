/*
 * Prepares an exam for a web-based player and stores the learner's attempts. loadData makes sure
 * the exam package is on disk, downloading and unzipping it when the exam JSON is missing. It then
 * decrypts the exam JSON into strExam, indexes the content folder's files by name, and reads a
 * paused attempt from the exam attempts table. The HttpServer created in start() resolves
 * requested files through sendMessage and fncFileFinder against that index. fncFindExamData hands
 * report or resume data to the player, and fncSaveExamData scores a submitted attempt and replaces
 * its database row, so both rely on loadData having filled strExam and objFileMap.
 */
package com.brinotix.BL;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.examfunda.apex.R;
import com.renvovia.JallaTroApp.Analytics;
import com.renvovia.JallaTroApp.JallaTroApplication;
import com.brinotix.engine.HttpServer;
import com.brinotix.engine.data.db.CDBMasterData;
import com.brinotix.panels.CTestPlayerAngular;
import com.jallatro.common.CCommon;
import com.jallatro.sync.CDataSync;
import com.jallatro.sync.DownloadURLtoFile;
import com.jallatro.testcentermobileapp.BL.CExamAttemptSyncBL;
import com.jallatro.testcentermobileapp.BL.CScoreCalculatorBL;
import com.jallatro.testcentermobileapp.Entity.CExamData;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.jallatro.testfundaapp.Entity.UserAttemptData;
import com.utils.CDateUtils;
import com.utils.file.CFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing CActivityCallback lets the HttpServer built in start() send its HTTP_404_CHECK
 * messages back to this object.
 */
public class CExamPlayerBL implements Serializable, WebJSLink.CActivityCallback {
    private static String TAG = "CTestPlayer";
    private final CTestPlayerAngular objExamPlayerView;
    private HttpServer httpServer;
    private String strExam;
    private UserAttemptData userAttemptData;

    private JSONObject objExamAttemptDataJSON = null;

    /**
     * Appended to the server address read from resources, then "<guid>.zip", to form the download
     * URL.
     */
    private final String strRemoteExamPath ="content/mobileapp/exams/6/";
    private final String strFileDirAbsPath;
    /**
     * Relative to the app's files directory; an exam lives under
     * <filesDir>/SyncData/content/exams/<guid>/ and its JSON under that folder's content/
     * subfolder.
     */
    private String strExamBaseDir ="SyncData/content/exams/";
    private String strFinalLessonFolder;
    private String strExamGUID = "40d81c4a-33ed-4fce-9588-081448fdbbdb";

    /**
     * Keys are String.hashCode values of lowercased file names without folders, so files with the
     * same name in different subfolders share one key and the one listed last is kept.
     */
    private HashMap<Integer, File> objFileMap;
    private File strFinalExamFolder;
    private File oExamFile;

    public CExamPlayerBL(CTestPlayerAngular objLessonPlayerView, String strLessonName)
    {
        this.objExamPlayerView =objLessonPlayerView;
        this.strFileDirAbsPath =objLessonPlayerView.getFilesDir().getAbsolutePath();
        // Local paths and the download URL use this lowercased form, while database rows are
        // matched with toUpperCase.
        this.strExamGUID = strLessonName.toLowerCase();
    }

    private boolean checkRepubish() {
        return  false;
    }

    /**
     * Needs strFinalLessonFolder set by loadData; the file map is built before decryption, and
     * both failures throw a RuntimeException that the loaders turn into a null result.
     */
    private void loadExamFinal()
    {
        oExamFile = new File( strFinalLessonFolder +"exam_" + strExamGUID +".json");
        if(!oExamFile.exists())
            throw  new RuntimeException("File Doest Exist Issue");
        createFileMap();
        strExam = CCommon.DecryptAndReadFile(oExamFile, "4");
        if(strExam ==null)
            throw  new RuntimeException("File Decrypt error");
    }

    @WorkerThread
    public void loadData() {
        // For a files directory "/data/f" and GUID "abc" this gives
        // "/data/f/SyncData/content/exams/abc/content/".
        strFinalLessonFolder = strFileDirAbsPath +"/"+ strExamBaseDir + strExamGUID +"/content/";
        oExamFile = new File(strFinalLessonFolder + "exam_"+ strExamGUID +".json");


        // Because checkRepubish returns false, an exam already on disk is used as is and
        // downloadCall runs only when the JSON file is missing.
        if(oExamFile.exists()) {
            if(checkRepubish()) {
                downloadCall();
            }
        } else {
            if(!downloadCall())
                throw  new RuntimeException("Lesson Download Failed");
        }
        // A download counts as successful without checking the unzipped layout, so a zip without
        // content/exam_<guid>.json fails here instead.
        loadExamFinal();
        loadExamResumeData();
    }

    private void loadExamResumeData() {
        String strToken = CDataSync.GetDBToken("CExamPlayerBL.fncSaveExamData");

        // Holding the CDataSync.class lock keeps this open/read/close sequence from interleaving
        // with the one in fncSaveExamData.
        synchronized (CDataSync.class) {

            CDataSync.OpenRDB(strToken);
            CDBMasterData objMasterData = CDataSync.getMasterDataTable();

            // Only the first matching row is read, which fits fncSaveExamData deleting older rows
            // before inserting.
            String strDeleteQuery =  "select *  from "+objExamPlayerView.getString(R.string.TABLE_EXAM_ATTEMPTS)+" where "+objExamPlayerView.getString(R.string.COLUMN_EXAM_VARIANT_GUID)+" = ?";

            Cursor cursor = objMasterData.getReadableDatabase().rawQuery(strDeleteQuery, new String[]{strExamGUID.toUpperCase()});
            if (cursor.moveToNext())
            {
                int statusId = cursor.getInt(cursor.getColumnIndex("statusId"));

                // Only a paused attempt (status 2) is resumed
                if(statusId == 2) {
                    // The blob holds the URL-encoded attempt JSON written by fncSaveExamData, so
                    // it is URL-decoded back to text and parsed.
                    byte[] arrData = cursor.getBlob(cursor.getColumnIndex("attemptObject"));
                    String s= new String(arrData);
                    String strExamAttemptData;
                    try {
                        strExamAttemptData = URLDecoder.decode(s,"UTF-8");

                        objExamAttemptDataJSON =new JSONObject(strExamAttemptData);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            cursor.close();
            CDataSync.CloseRDB(strToken);
        }
    }

    /**
     * Fills userAttemptData, which fncFindExamData hands to the player when no paused attempt was
     * loaded.
     */
    public void initReportAttemptData() {
        userAttemptData = CExamAttemptSyncBL.GetAttemptData(strExamGUID, objExamPlayerView);
    }

    @WorkerThread
    private boolean downloadCall() {
        boolean bIsDownload = true;

        long lExamStartDownloadTime = System.nanoTime();

        // The zip is saved beside the exam folder, as <guid>.zip, and extracted into <guid>/.
        String strLocalLessonFile = strFileDirAbsPath +"/"+ strExamBaseDir + strExamGUID +".zip";
        String strRemotePath = objExamPlayerView.getString(R.string.strRemoteServerAddress) + strRemoteExamPath + strExamGUID +".zip";

        final String strLocalLessonExamFolder = strFileDirAbsPath + "/"+ strExamBaseDir + strExamGUID +"/";

        // A return value of 0 means success; any other value makes the method return false, which
        // loadData turns into an exception only when no exam file exists yet.
        if(DownloadURLtoFile.DownloadURLToFile(strRemotePath ,strLocalLessonFile,this).intValue() ==0) {
            File oExtractDirectory = new File(strLocalLessonExamFolder);
            File oLessonExamZip = new File(strLocalLessonFile);

            if (!oExtractDirectory.exists()) oExtractDirectory.mkdirs();

            Log.i(TAG, "Extracting Lesson File to Folder" + strLocalLessonExamFolder);
            CFileUtils.StartUnzip(oLessonExamZip.getPath(), oExtractDirectory.getPath());
            // Only the extracted folder is kept, so a later loadData downloads again if that
            // folder's exam JSON is gone.
            oLessonExamZip.delete();

            createEventExamDownload(lExamStartDownloadTime,true);
        } else  {
            createEventExamDownload(lExamStartDownloadTime,false);
            bIsDownload = false;
        }

        return bIsDownload;
    }

    private void createEventExamDownload(long lExamStartDownloadTime, boolean isSuccess) {
        // Elapsed nanoseconds divided by 1000000. For example, 2,500,000,000 ns is stored as
        // 2,500.
        int iTimeCountms = (int) ( (System.nanoTime()-lExamStartDownloadTime)/1000000);

        // One event is sent for both outcomes with the elapsed milliseconds as view_time; it is
        // skipped when no Analytics instance is available.
        Bundle bundle = new Bundle();
        bundle.putString("item_id",strExamGUID);
        bundle.putString("item_category","BrinoTix Lesson");
        bundle.putString(Analytics.Param.on_date,CDateUtils.StringfyISO_8601_DATE_Format(new Date()));
        bundle.putInt(Analytics.Param.view_time, iTimeCountms);
        Analytics objAnalytics = JallaTroApplication.getAnalyticsInstance();
        if(objAnalytics !=null) {
            objAnalytics.TrackEvent(Analytics.Event.download_lesson, bundle);
        }
    }

    @WorkerThread
    private void createFileMap() {
        // The index covers the folder holding the exam JSON, which is strFinalLessonFolder, and
        // every subfolder below it.
        File objFinalExamFolder = new File(oExamFile.getParent()) ;
        objFileMap = new HashMap<>();
        mapFileFolder(objFinalExamFolder);
    }

    private void mapFileFolder(File objFinalExamFolder) {
        File[] objFileList = objFinalExamFolder.listFiles();
        for(File objFile : objFileList) {
            if (objFile.isFile())
            {
                Log.d(TAG,"objFile.getName().toLowerCase() -> "+objFile.getName().toLowerCase());
                // For example "img/Logo.PNG" is stored under "logo.png".hashCode(), which is how
                // fncFileFinder looks it up.
                objFileMap.put(objFile.getName().toLowerCase().hashCode(), objFile);
            }
            else if (objFile.isDirectory())
            {
                mapFileFolder(objFile);
            }
        }
    }

    /**
     * Reduces the requested path to its last segment before lookup: "/img/a/Pic.png" becomes
     * "Pic.png". A path whose only slash is at index 0, such as "/Pic.png", is not changed by the
     * first check because lastIndexOf returns 0, so the second check strips that slash.
     */
    public void fncFileFinder(Message message) {
        String filePath = message.obj.toString();
        if(filePath.lastIndexOf("/")>0) {
            filePath = filePath.substring(filePath.lastIndexOf("/")+1);
        }
        if(filePath.startsWith("/")) {
            filePath = filePath.substring(1);
        }
        int fileHashCode = filePath.toLowerCase().hashCode();
        // On a hit message.obj becomes the File and arg1 becomes 0; on a miss the message is left
        // unchanged, and an arg1 of 1 is logged as a 404.
        if(objFileMap.containsKey(fileHashCode)) {
            message.obj = objFileMap.get(fileHashCode);
            message.arg1 = 0;
        }

        if(message.arg1==1) {
            Log.i(TAG,"404 File "+ filePath);
        }
    }


    /**
     * The server is created and configured only on the first call, and later calls restart the
     * same instance.
     */
    public void start() throws IOException {
        Log.i(TAG, "Create & Starting Web Server");
        if(httpServer==null) {
            httpServer = new HttpServer();
            httpServer.setplayer(this);
            httpServer.setManager(objExamPlayerView.getAssets());
        }
        httpServer.start();
    }

    public String getExam() {
        return strExam;
    }

    /**
     * Valid only after start(), because httpServer is created there.
     */
    public void stopWebServer() {
        httpServer.stop();
    }

    /**
     * Only HTTP_404_CHECK messages are acted on; every other code is ignored.
     */
    @Override
    public void sendMessage(Message message) {
        switch (message.what)
        {
            case CMethodCallback.HTTP_404_CHECK:
                fncFileFinder(message);
                break;
            default:
                break;
        }
    }

    /**
     * If both sources are set, the paused attempt wins because it is assigned last; if neither is
     * set, message.obj is left as the caller passed it.
     */
    public void fncFindExamData(Message message) {
        if(userAttemptData !=null)
            message.obj = userAttemptData.getExamAttempt();

        if(objExamAttemptDataJSON !=null)
            message.obj = objExamAttemptDataJSON;
    }

    @WorkerThread
    public synchronized void fncSaveExamData(Message message) {

        if(message.obj !=null) {
            JSONObject objExamData = null;
            try {
                // Text that is not a JSON object leaves objExamData null, and then nothing is
                // saved.
                objExamData = new JSONObject(message.obj.toString());
            }catch (JSONException e) {

            }

            if(objExamData!=null) {
                int l_intUserID = CUser.getUserID();
                // Uppercased to match the lookup in loadExamResumeData.
                String strVariantGUID = objExamData.optString("strVariantGUID").toUpperCase();
                String strScheduleGUID = objExamData.optString("strScheduleGUID").toUpperCase();

                //UserAttempt Props
                int intExamID = objExamData.optInt("intExamID");
                // Course group, year, attempt number and attempt GUID are written as fixed values
                // on every save.
                int iCourseGrpID = 0;
                String strYearName ="0";
                int intAttemptNo =1;
                // The caller's arg1 becomes both the status and the synced status, so a save with
                // arg1 2 is the one a later loadData resumes.
                int syncedStatusId = message.arg1;
                int intStatusID = message.arg1;
                String dtAttemptLaunchedOn = objExamData.optString("dtAttemptLaunchedOn");
                String dtAttemptLastModifiedOnByPlayer = objExamData.optString("dtAttemptLastModifiedOnByPlayer");
                String dtAttemptLastModifiedOnByUser = objExamData.optString("dtAttemptLastModifiedOnByUser");
                String strAttemptGUID="";
                int intAttempted =0;
                int intTotalQuest = objExamData.optInt("intTotalQuest");
                // Graded from the answers by the app's scorer, as the report does.
                CExamData oScoreData = new CExamData();
                UserAttemptData oAttempt = new UserAttemptData();
                oAttempt.setExamAttempt(objExamData);
                oScoreData.setUserAttemptData(oAttempt);
                try {
                    // Scoring needs strExam from loadData; if that text does not parse, the error
                    // is printed and the scorer still runs.
                    oScoreData.initExam(new JSONObject(strExam));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new CScoreCalculatorBL().calculateScore(oScoreData);
                double intScore = oScoreData.dScore;
                // The stored attempt carries its status, number and grades: Sync Score uploads it
                // and a restore reads them back from it.
                try {
                    // A JSONException stops the chain at the failing put, for example put(String,
                    // double) rejects a NaN or infinite score, and the later keys are then not
                    // added.
                    objExamData.put("intStatusID", intStatusID).put("intAttemptNo", intAttemptNo).put("intScore", intScore)
                            .put("intCorrect", oScoreData.iCorrect).put("intInCorrect", oScoreData.iInCorrect)
                            .put("intUnattempted", oScoreData.iUnattempted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int intTotalMarks = objExamData.optInt("intTotalMarks");
                int intExamElapsedTime = 0;

                JSONArray arrSections = objExamData.optJSONArray("arrSections");

                // Sums intTimeTaken and counts questions with intAttemptStatus 1; two questions
                // taking 30 and 45 with statuses 1 and 0 give an elapsed time of 75 and one
                // attempted. Missing keys count as 0.
                for(int iSectionCnt=0;iSectionCnt<arrSections.length();iSectionCnt++) {
                    JSONObject objSection = arrSections.optJSONObject(iSectionCnt);

                    JSONArray arrQuestions = objSection.optJSONArray("arrQuestions");
                    for(int iQuestionCnt=0;iQuestionCnt<arrQuestions.length();iQuestionCnt++) {
                        JSONObject objQuestion = arrQuestions.optJSONObject(iQuestionCnt);
                        intExamElapsedTime+= objQuestion.optInt("intTimeTaken");
                        intAttempted += (objQuestion.optInt("intAttemptStatus") ==1) ? 1:0;
                    }
                }

                synchronized (CDataSync.class) {
                    String strToken = CDataSync.GetDBToken("CExamPlayerBL.fncSaveExamData");

                    CDataSync.OpenRDB(strToken);
                    CDBMasterData objMasterData = CDataSync.getMasterDataTable();

                    // Deleting before inserting keeps at most one row per variant GUID.
                    String strDeleteQuery = "delete from " + objExamPlayerView.getString(R.string.TABLE_EXAM_ATTEMPTS) +" where "+objExamPlayerView.getString(R.string.COLUMN_EXAM_VARIANT_GUID)+" = ?";

                    String strQuery =null;
                    //update Ques Attempts & Tracking Info
                    try {
                        // The attempt JSON is URL-encoded before it is placed in the quoted
                        // literal, which also turns any apostrophe into %27. The five placeholders
                        // take the variant GUID, the schedule GUID and the three dates, in that
                        // order.
                        strQuery="INSERT INTO " + "exam_attempts" + "(" + "iUserID" + ", " + "ExamVariantGUID" + ", "
                                + "ExamSchedGUID" + ", " + "ExamID" + ", " + "CourseGrpID" + ", " + "CourseYear" + ", "
                                + "attemptNo" + ", " + "attemptObject" + ", " + "statusId" + "," + "dateLaunchedOn" + ", "
                                + "dateModifiedByPlayer" + ", " + "dateModifiedByUser" + ", " + "syncedStatusId" + ", "
                                + "attemptGUID" + ", " + "attemptedCount" + ", " + "totalquest" + ", " + "score" + ", "
                                + "totalmarks" + ", " + "timetaken" + " ) VALUES (" + l_intUserID + ",?,?,"
                                + intExamID + "," + iCourseGrpID + "," + strYearName + "," + intAttemptNo +
                                ",'"+ URLEncoder.encode(objExamData.toString(),"UTF-8") + "',"
                                + intStatusID + ",?,?,?,"
                                + syncedStatusId + ",'" + strAttemptGUID + "'," + intAttempted +
                                "," + intTotalQuest + "," + intScore + "," + intTotalMarks + "," + intExamElapsedTime + ")";
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // strQuery stays null only if UTF-8 encoding fails, in which case no row is
                    // deleted or written.
                    if(strQuery!=null) {
                        SQLiteDatabase db = objMasterData.getWritableDatabase();
                        db.execSQL(strDeleteQuery, new Object[]{strVariantGUID});
                        db.execSQL(strQuery, new Object[]{strVariantGUID, strScheduleGUID,
                                dtAttemptLaunchedOn, dtAttemptLastModifiedOnByPlayer, dtAttemptLastModifiedOnByUser});

                    }

                    CDataSync.CloseRDB(strToken);
                }
            }
        }
    }
}
