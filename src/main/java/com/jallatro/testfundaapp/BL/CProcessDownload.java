/*
 * Runs an exam file download on a background task and reports the outcome through the success,
 * failure, progress and cancel signals it inherits. doInBackground reads a string argument list,
 * creates the destination directory and calls DownloadTCExamsInForeground. That method fetches the
 * file and, when asked, unzips it in place and deletes the archive. The integer result then picks
 * which signal onPostExecute dispatches. After that, all four signals' listeners are cleared and
 * the shared file counter is reset, so listeners for a later download must be added again.
 */
package com.jallatro.testfundaapp.BL;

import android.util.Log;

import com.jallatro.common.CError;
import com.jallatro.sync.DownloadURLtoFile;
import com.utils.CThreadUtils;
import com.utils.file.CFileUtils;

import java.io.File;

public class CProcessDownload extends DownloadURLtoFile {
	
	private final static String TAG = "CProcessDownload";
	
	/**
	 * Parsed from the first task argument and compared against DownloadType codes; only
	 * ExamsDownload (1) leads to a download.
	 */
	private int _iDownloadType;
	
	private String _strSourceFileDir, _strDestFileDir, _strSourceFileName, _strDestFileName, _strFullSourceFilePath, _strFullDestFilePath, 
	               _strExtractFileDir;
	
private Boolean _bIsCompressed = false;
	
	/**
	 * Shared by all instances; onPostExecute sets it back to 1 after each run that reaches its try
	 * block.
	 */
	public static int iDownloadFileCount = 1;
	
	/**
	 * Numeric codes passed as the first task argument; value() gives the code that doInBackground
	 * compares against.
	 */
	public enum DownloadType{
		ExamsDownload(1), QODUpdateDownload(2),TODUpdateDownload(3),POWUpdateDownload(4),AllDailyPrep(5);
		
		int iValue;
		
		DownloadType(int iValue){
			this.iValue = iValue;
		}
		
		public int value(){
			return iValue;
		}
	}
	
	//Please don't change below data
	@Override
	protected void onPostExecute(Integer result) {
		CThreadUtils.ThreadComplete(this);
		try {
			// Result codes: 0 dispatches success with the destination file and -1 dispatches
			// failure. Any other value, including the 1 that doInBackground returns after an
			// exception, dispatches cancel.
			if(result == 0)
			{
				Log.i("DownloadFile", _strURL+"download success ");
				// Plain concatenation, so _strDestFileDir must end with a separator; for example,
				// dir "exams/" and name "a.zip" give "exams/a.zip".
				String strFullPath = _strDestFileDir+_strFileName;
				oSuccessSignal.dispatch(this,new File(strFullPath));
			}
			else if(result == -1)
			{
				Log.e("DownloadFile", _strURL+" download FAILURE");
				oFailureSignal.dispatch(this,result);
			}
			else
			{
				oCancelSignal.dispatch(this,result);
			}
			
			// Listeners are dropped after every dispatch, so callers register them again before
			// the next download.
			oSuccessSignal.removeAll();
			oFailureSignal.removeAll();
			oProgressSignal.removeAll();
			oCancelSignal.removeAll();
			iDownloadFileCount = 1; //Reset download file counting.
		} catch (Exception e) {
			Log.e("DownloadFile", "Exception in dispatching post execute signal "+e.getMessage());
		}
		
	}
	
	@Override
	protected Integer doInBackground(String... sUrl) {
		
		try{
			CError oError = new CError();
			// Argument layout: [0] type code, [1] source directory, [2] destination directory, [3]
			// file name, [4] compressed flag, where only a case-insensitive "true" parses as true.
			_iDownloadType = Integer.parseInt(sUrl[0]);
			if(_iDownloadType == DownloadType.ExamsDownload.value())
			{
				_strSourceFileDir = sUrl[1];
				_strDestFileDir = sUrl[2];
				_strFileName = sUrl[3];
				_bIsCompressed = Boolean.parseBoolean(sUrl[4]);
				File oDestFile = new File(_strDestFileDir);
				if(!oDestFile.exists()){
					oDestFile.mkdirs();
				}
				oError = DownloadTCExamsInForeground(_strSourceFileDir,_strDestFileDir,_strFileName,_bIsCompressed,this);
			}
			// For types other than ExamsDownload, no download runs and whatever return value a
			// fresh CError holds is returned.
			return oError.iReturnValue;

		} catch(Exception e){
			Log.e("CProcessDownload","ERror in retrieving file "+e.getMessage());
		}
		
		return 1;
	}

	
	@Override
	protected void onProgressUpdate(Integer... values) {
		try {
			oProgressSignal.dispatch(this, values[0]);
		} catch(Exception e) {
			Log.e("CProcessDownload","exception in dispatching the signal "+e.getMessage());
		}
	}

	@Override
	protected void onCancelled() {
		Log.w(TAG,"Lesson/Exam Downloading cancelled");
		super.onCancelled();
	}
	
	//Download file from the server in foreground.
	public static CError DownloadTCExamsInForeground(String strSourcePath,String strDestPath,String strFileName,Boolean bIsCompressed,Object oThread) {

		// Store the status of the operation. 
		CError oError = new CError();
		
		oError.iReturnValue = CError.Error.Success.value();
		
		// Both paths join directory and name with no separator added, so the directories must end
		// in one.
		String strRemoteFilePath = strSourcePath + strFileName;
		String strClientFilePath = strDestPath + strFileName;
		
		try {
			int iResponse = DownloadURLtoFile.DownloadURLToFile(strRemoteFilePath, strClientFilePath, oThread);

			// 0 means the download succeeded; any other code is copied into the result with a
			// fixed message.
			if (iResponse == 0) {

				//unzip the downloaded file - CFileUtils.
				if(bIsCompressed){
					//open previous file and unzip it in same path
					File oDownloadedZip = new File(strClientFilePath);
					
					//Create file directory to hold extracted content.
					File oExtractDirectory = new File(strDestPath);
					
					Log.d(TAG, "unzipping the file to "+strDestPath);
					if(!oExtractDirectory.exists())
					{
						oExtractDirectory.mkdirs();
					}
					
					// The archive is extracted into the directory it was downloaded to and then
					// deleted, so only the extracted content stays.
					CFileUtils.StartUnzip(oDownloadedZip.getPath(), oExtractDirectory.getPath());
					
					//Remove Downloaded file from the SD Card 
					oDownloadedZip.delete();
					
					oError.oReturnData = oExtractDirectory.getPath();
					
				}
				
				// This runs after the compressed branch as well, so the returned data is
				// strDestPath in both cases.
				oError.oReturnData = strDestPath;
				
			} else {

				oError.iReturnValue = iResponse;
				oError.oReturnData = "Some Error occured while downloading data.";
			}
		}
		catch(Exception e){
			Log.e(TAG,"ERror in retrieving file "+e.getMessage());

			// Any exception from the download or the unzip turns into the Fail code, with the
			// exception message as the returned data.
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
		}

		return oError;
	}
	
}
