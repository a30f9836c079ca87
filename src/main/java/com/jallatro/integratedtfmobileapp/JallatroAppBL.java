/*
 * Connects the app's screens (TestCenter's web view and the MBATestPrepApp handler) to local data,
 * network calls and sync. Most methods return a CError that starts as Success and becomes Fail,
 * carrying the exception text, if anything inside throws. Many methods do no work themselves: they
 * post a Message to the TestCenter or MBATestPrepApp handler, using a resource id as its code and
 * putting arguments in arg1 or obj. checkSwitchUser clears the previous user's tables inside a
 * master-database transaction that is opened and closed with a token. SyncAllPurchaseData
 * registers this object's two callbacks with CDataSync signals, and those callbacks report the
 * outcome to the web view.
 */
package com.jallatro.integratedtfmobileapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.examfunda.apex.R;
import com.brinotix.engine.CPurchaseManager;
import com.brinotix.engine.data.db.TBLLessonSeenData;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.handlers.DatabaseHandler;
import com.jallatro.handlers.Downloader;
import com.jallatro.sync.CDataSync;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.jallatro.testcentermobileapp.TestCenter;
import com.jallatro.testfundaapp.MBATestPrepApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JallatroAppBL {
	private static final String TAG = "JallatroAppBL";

	/**
	 * Only whether _strSwitchUser is null matters; its text is never read. When it is null no data
	 * is touched, but the token is still taken and released at the end.
	 */
	public void checkSwitchUser(Context oContext, String _strSwitchUser) {
		String oDbToken = CDataSync.GetDBToken("CLoginPanelSwitch");
		DatabaseHandler oDbHandler = new DatabaseHandler(oContext);
		
		if ( _strSwitchUser != null)
		{
			try
			{
				CDataSync.OpenRDB(oDbToken);
				// The master-database deletes share one transaction, so either all of them are
				// committed or, when an exception is caught, none are.
				CDataSync.getMasterDatabase().beginTransaction();
				
				// Delete from purchase table
				CDataSync.getMasterDatabase().execSQL("DELETE FROM "
						+ oContext
								.getString(R.string.TABLE_PURCHASE));
				
				// Delete from user table
				CDataSync.getMasterDatabase().execSQL("DELETE FROM "
						+ oContext
								.getString(R.string.TABLE_USER));
				
				// Delete the exam attempts table
				CDataSync.getMasterDatabase().execSQL("DELETE FROM "
						+ oContext.getString(R.string.TABLE_EXAM_ATTEMPTS));
				
				// Delete the tblLessonSeen data
				CDataSync.getMasterDatabase().execSQL("DELETE FROM "
						+ oContext.getString(R.string.TABLE_LESSON_SEEN_DATA));
				//This is done to reset TBLLessonSeenData table's in_memory id counter to 1. cause the id field here is not the Autoincrement primary key type.
				TBLLessonSeenData.deleteAll(TBLLessonSeenData.class);
				
				//Delete the bookmark table
				oDbHandler.execQuery("DELETE FROM bookmarks");
				
				//delete the gateuser flag
				CNamePairDB.setBoolToSharedPref(oContext,"bIsGateUser",false);
				
				// setTransactionSuccessful must come before endTransaction. The catch block skips
				// it, so ending the transaction there discards the deletes.
				CDataSync.getMasterDatabase().setTransactionSuccessful();
				CDataSync.getMasterDatabase().endTransaction();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Both checks are needed because the exception may come from OpenRDB or
				// beginTransaction, before any transaction is open.
				if (CDataSync.getMasterDatabase() != null && CDataSync.getMasterDatabase().inTransaction())
					CDataSync.getMasterDatabase().endTransaction();
			}
		}
		
		// This runs on every path: null input, success or a caught exception, so the token opened
		// above is always released.
		CDataSync.CloseRDB(oDbToken);
		
	}
	
	public void CreateAppDB()
	{
		// The path is built from the package name with the fixed file name Jallatro.db. The
		// handler is registered even when the file already exists.
		File oDBFile = new File("/data/data/" + JallatroApp.oContext.getPackageName() + "/databases/Jallatro.db");
		MBATestPrepApp.setDBHandler(new DatabaseHandler(JallatroApp.oContext));
		
		if ( oDBFile.exists() == false)
		{
			// Create the app DB
			try
			{
				// Opening the database writable is the only step taken here to bring the file into
				// being. A failure is only printed, so the handler stays registered even though no
				// file exists.
				MBATestPrepApp.getDBHandler().getWritableDatabase();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}		
		}
	}
	
	/**
	 * Returns null when no account has type com.google. Otherwise it returns the decimal text of
	 * String.hashCode of that account's name, which can be negative. For example, the name "a"
	 * hashes to 97, giving "97".
	 */
	public String GetDeviceID()
	{
		String strResult = null;
		
		AccountManager am = AccountManager.get(JallatroApp.oContext);
		
		Account[] accounts = am.getAccounts();

        for (Account ac : accounts) {
            String acname = ac.name;
            String actype = ac.type;
            
            // The device id is the hash of the first Google account name
            if( "com.google".equals( actype ))
            {
                String strDeviceID = acname;
                strResult = "" + strDeviceID.hashCode();
                break;
            }
        }// End of for loop
		
		return strResult;
	}
	
	/**
	 * The two checks return before any request is made: NoNetwork when offline, and
	 * NoUserLoginData when the user ID is 0. On success the raw response is saved to the purchase
	 * XML path and then parsed into the database. The caller receives the CError from that insert.
	 */
	public CError GetTFPurchaseData()
	{
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		Log.d("Purchase : ", "get tf purchases");
		
		try
		{
			// Network and user login are needed before calling the request handler
			if ( CCommon.isNetworkAvailable(JallatroApp.oContext) == false)
			{
				oError.iReturnValue = CError.Error.NoNetwork.value();
				return oError;
			}
			else if ( CUser.getUserID() == 0)
			{
				oError.iReturnValue = CError.Error.NoUserLoginData.value();
				return oError;
			}
			
			List<String[]>arrParams = new ArrayList<String[]>();
			// Each parameter is a name/value pair. The function code and the device ID are turned
			// into text by concatenation.
			arrParams.add(new String[] {"iFunctionID", Consts.HandlerFunctions.GetPurchaseData.value() + ""});
			arrParams.add(new String[] {"strUserGUID", CUser.getUserGUID()});
			arrParams.add(new String[] {"strDeviceID", "" + CUser.getDeviceID()});
			
			// Call simple get method
			oError = CCommon.CallRequestHandler(arrParams);
			
			// Any non-success result from the request handler is returned unchanged, and no file
			// is written.
			if ( oError.iReturnValue == CError.Error.Success.value())
			{
				Downloader oDownloader = new Downloader();
				// Write the data to app dir
				String strData = (String) oError.oReturnData;
				Log.d("purchase", strData);
				oDownloader.WriteDataToAppsFileDir(strData, CCommon.getTFPurchaseXMLPath(), Consts.FileType.Simple.value() + "");
				
				// Call the utility function to insert TF purchase data to DB
				oError = CPurchaseManager.InsertTFPurchaseDataToDBFromJOSN(strData);
			}
		}
		catch(Exception e)
		{
			// oError may already be the object returned by the request handler. Its fields are
			// overwritten here with Fail and the exception text.
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
		}
		
		return oError;
		
	}

	
	/**
	 * The returned CError only tells whether registering and starting threw. The sync's real
	 * outcome arrives through the two callback methods below.
	 */
	public CError SyncAllPurchaseData()
	{
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		Log.d("Purchase : ", "get tf purchases");
		
		try
		{
			// Call the sync all purchase method
			CDataSync.init(TestCenter.getInsatance());
			//Register for call backs
			CDataSync.getSyncSuccessSignal().add(this, "OnAllPurchaseSyncSuccessComplete");
			// The callbacks are named as strings, so they must stay in step with the method names
			// OnAllPurchaseSyncSuccessComplete and OnAllPurchaseSyncFailComplete.
			CDataSync.getSyncFailSignal().add(this, "OnAllPurchaseSyncFailComplete");
			
			CDataSync.StartSync(JallatroApp.oContext.getString(R.string.SYNC_REASON_USER_REQUEST), CDataSync.EnumSyncComponents.SYNC_PURCHASE.value(), TestCenter.getInsatance());
		}
		catch(Exception e)
		{
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
		}
		
		return oError;
		
	}

	
	/**
	 * Reports 0 to the page's fncRequestPurchaseRestoreResponse, while the fail callback reports
	 * 1. The CError returned only reflects whether loadUrl threw.
	 */
	public CError OnAllPurchaseSyncSuccessComplete() {
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		Log.d("Purchase", "sync  purchase success callback.");
		
		try
		{
			TestCenter.getWebView().loadUrl("javascript:fncRequestPurchaseRestoreResponse(0);");
		}
		catch(Exception e)
		{
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
		}
		
		return oError;
		
		
	}
	
	public CError OnAllPurchaseSyncFailComplete() {
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		Log.d("Purchase : ", "Sync purchase fail callback.");
		
		try
		{
			TestCenter.getWebView().loadUrl("javascript:fncRequestPurchaseRestoreResponse(1);");
		}
		catch(Exception e)
		{
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
		}
		
		return oError;
		
		
	}
	
	/**
	 * Posts key_tag_sync_tc with no arguments. The combined sync runs inside TestCenter's handler.
	 */
	public CError SyncAllTCAndPurchaseData()
	{
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		Log.d("Purchase : ", "get tf purchases");
		
		try
		{
			// Call the sync all purchase method
			
			Message oMSG = TestCenter.getInsatance().getHandler().obtainMessage(R.string.key_tag_sync_tc);
			TestCenter.getInsatance().getHandler().sendMessage(oMSG);
		}
		catch(Exception e)
		{
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
		}
		
		return oError;
		
	}

	/**
	 * The JSON is passed untouched in obj, and the download itself happens in the MBATestPrepApp
	 * handler.
	 */
	public CError SyncDailyPrepContentUpdate(String strDataJSON) {
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		Log.d("JallatroAppBL", "sync daily prep content update");
		
		try
		{
			MBATestPrepApp.getInsatance();
			Message oMSG = MBATestPrepApp.getHandler().obtainMessage(R.string.key_tag_download_mba_content);
			oMSG.obj = strDataJSON;
			
			MBATestPrepApp.getInsatance();
			MBATestPrepApp.getHandler().sendMessage(oMSG);
		}
		catch(Exception e)
		{
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
		}
		
		return oError;
		
	}
	
	/**
	 * Posts key_tag_sync_tc_response with arg1 0 for success (the fail method below uses 1) and
	 * arg2 -1. It returns null rather than a CError, so callers must not read its result.
	 */
	public CError OnAllDailyPrepSyncSuccess()
	{
		MBATestPrepApp.getInsatance();
		Message oMSG = MBATestPrepApp.getHandler().obtainMessage(R.string.key_tag_sync_tc_response, 0, -1);
		
		MBATestPrepApp.getInsatance();
		MBATestPrepApp.getHandler().sendMessage(oMSG);
		
		return null;
	}

	public CError OnAllDailyPrepSyncFail()
	{
		MBATestPrepApp.getInsatance();
		Message oMSG = MBATestPrepApp.getHandler().obtainMessage(R.string.key_tag_sync_tc_response, 1, -1);
		
		MBATestPrepApp.getInsatance();
		MBATestPrepApp.getHandler().sendMessage(oMSG);
		
		return null;
	}
	
	/**
	 * The course group ID travels in arg1.
	 */
	public CError BuyTCCourseGroup(int iCourseGroupID) {
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		Log.d("JallatroAppBL", "sync daily prep content update");
		
		try
		{
			
			//Call Testcenter activity to perform purchase
			Message oMSG = TestCenter.getInsatance().getHandler().obtainMessage(R.string.key_tag_purchase_tc_coursegroup);
			oMSG.arg1 = iCourseGroupID;
			TestCenter.getInsatance().getHandler().sendMessage(oMSG);
		}
		catch(Exception e)
		{
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
		}
		
		return oError;
		
	}
	
	
	/**
	 * A product ID that is not numeric, such as "abc", makes parseInt throw. No message is sent,
	 * and the method returns Fail with the exception text.
	 */
	public CError BuyTCExam(String strProductID) {
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		Log.d("JallatroAppBL", "sync daily prep content update");
		
		try
		{
			
			//Call Testcenter activity to perform purchase
			Message oMSG = TestCenter.getInsatance().getHandler().obtainMessage(R.string.key_tag_purchase_tc_Exam);
			oMSG.arg1 = Integer.parseInt(strProductID);
			TestCenter.getInsatance().getHandler().sendMessage(oMSG);
		}
		catch(Exception e)
		{
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
		}
		
		return oError;
		
	}

	/**
	 * This uses the same message code as BuyTCExam, but the GUID goes in obj and arg1 keeps its
	 * default of 0.
	 */
	public CError BuyCourseForTCExam(String strExamVarGUID) {
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		Log.d("JallatroAppBL", "sync daily prep content update");
		
		try
		{
			
			//Call Testcenter activity to perform purchase
			Message oMSG = TestCenter.getInsatance().getHandler().obtainMessage(R.string.key_tag_purchase_tc_Exam);
			oMSG.obj= strExamVarGUID;
			TestCenter.getInsatance().getHandler().sendMessage(oMSG);
		}
		catch(Exception e)
		{
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
		}
		
		return oError;
		
	}
	
	public CError SyncExamAttempt(String strExamVarGUID, String strExamSchedGUID,
			int intExamID, int intExamStatus, int intCourseGrpID,
			int intCourseGrpYear) {
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		Log.d("JallatroAppBL", "sync exam attempt");
		
		try
		{
			
			// Ask the Testcenter activity to sync the exam attempt
			Message oMSG = TestCenter.getInsatance().getHandler().obtainMessage(R.string.key_tag_sync_attempt_data);
			// All six values are joined with underscores. For example, "g1", "s1", 5, 2, 7, 1
			// become "g1_s1_5_2_7_1", and the handler receives that single string.
			oMSG.obj = strExamVarGUID + "_" + strExamSchedGUID + "_" + intExamID + "_" + intExamStatus + "_" + intCourseGrpID + "_" + intCourseGrpYear;
			TestCenter.getInsatance().getHandler().sendMessage(oMSG);
		}
		catch(Exception e)
		{
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
		}
		
		return oError;
		
	}

	public CError GetExamPercentile(String strExamVarGUID, String strExamSchedGUID) {
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		Log.d("JallatroAppBL", "sync exam attempt");
		
		try
		{
			
			// Ask the Testcenter activity to fetch the percentile data
			Message oMSG = TestCenter.getInsatance().getHandler().obtainMessage(R.string.key_tag_get_percentile_data);
			// The two GUIDs are joined with an underscore, for example "g1_s1".
			oMSG.obj = strExamVarGUID + "_" + strExamSchedGUID;
			Log.d("JallatroAppBL", strExamVarGUID + "_" + strExamSchedGUID);
			TestCenter.getInsatance().getHandler().sendMessage(oMSG);
		}
		catch(Exception e)
		{
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
		}
		
		return oError;
		
	}

}
