/*
 * Bridges named actions from the Cordova web layer to native app code. The public execute stores
 * the activity as context and passes the action to a private dispatcher, which matches it against
 * a chain of branches by comparing lower-cased names. Each branch calls into business-logic,
 * purchase, lesson or screen classes, and some push JavaScript back into the TestCenter web view.
 * The dispatcher builds one PluginResult that starts as a plain OK, so a branch that never
 * replaces it reports OK even when it swallows a failure. The result is then sent with
 * keepCallback set.
 */
package com.jallatro.handlers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import com.examfunda.apex.R;
import com.brinotix.engine.CLessonManager;
import com.brinotix.engine.CPurchaseManager;
import com.brinotix.panels.CLoginPanel;
import com.jallatro.Purchase.Purchase;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.integratedtfmobileapp.JallatroAppBL;
import com.jallatro.testcentermobileapp.BL.CTestCenterBL;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.jallatro.testcentermobileapp.Entity.TCAppLaunchData;
import com.jallatro.testcentermobileapp.TestCenter;
import com.jallatro.testfundaapp.Entity.AppData;
import com.jallatro.testfundaapp.MBATestPrepApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ZeusPlugin extends CordovaPlugin  
{
	private CallbackContext browserCallbackId;
	/**
	 * Activity of the current call, set before dispatch; the mobilecheck, loadapplicationhome,
	 * getapplaunchdata and getAdditionalSyncData branches read it.
	 */
	private Context ctx;

	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackId) 
	{			
		this.browserCallbackId = callbackId;
		
		this.ctx = this.cordova.getActivity();	

		PluginResult oresult = execute(action, args);

		if(oresult != null){

			// With keepCallback set, Cordova keeps the JavaScript callback registered after this
			// result instead of releasing it.
			oresult.setKeepCallback(true);

			callbackId.sendPluginResult(oresult);

			// The result has already been sent, so true is returned whatever its status;
			// returning false would make Cordova send a second, invalid-action callback.
			return true;

		}else{
			return true;
		}

	}

	/**
	 * Maps one action name to a PluginResult, running the action's side effects on the calling
	 * thread except where a branch posts work to the UI thread or the Cordova thread pool.
	 */
	private PluginResult execute(String action, JSONArray args) {

		// Default result; branches that neither set a result nor hit a caught error report this
		// bare OK.
		PluginResult oPluginResult = new PluginResult(PluginResult.Status.OK);

		CError oError = new CError();

		oError.iReturnValue = CError.Error.Success.value();
		// Lower-casing the action makes matching case-insensitive, which is why every literal
		// below is written in lower case.
		if("hidesplashscreen".equals(action.toLowerCase()))
		{
			try
			{
				// Only the view changes are posted to the UI thread; the orientation change and
				// progress dismissal below run at once on the calling thread, possibly before this
				// runnable.
				JallatroApp.oContext.runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						try
						{
							TestCenter.getSplashScreen_2().setVisibility(View.GONE);
							TestCenter.getSplashScreen_2().destroyDrawingCache();	
						}
						catch(Exception e)
						{
							Log.e("zeusplugin", "Error occured while removing splash screen");
						}

					}
				});

				// Lets the screen rotate with the user again once the splash screen is gone.
				JallatroApp.oContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				TestCenter.getProgress().dismiss();
			}
			catch (Exception e)
			{
				Log.e("jdoe", ""+e);
			}

		}
		else if("mbahidesplashscreen".equals(action.toLowerCase()))
		{
			try
			{
				// Same sequence as the TestCenter branch, but it targets the MBA splash screen and
				// progress dialog.
				JallatroApp.oContext.runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						try
						{
							
							MBATestPrepApp.getSplashScreen_2().setVisibility(View.GONE);
							MBATestPrepApp.getSplashScreen_2().destroyDrawingCache();	
						}
						catch(Exception e)
						{
							Log.e("zeusplugin", "Error occured while removing splash screen");
						}

					}
				});

				JallatroApp.oContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				MBATestPrepApp.getProgress().dismiss();
				
			}
			catch (Exception e)
			{
				Log.e("jdoe", ""+e);
			}

		}

		else if("getprimaryaccount".equals(action.toLowerCase()))
		{
			Account accounts[] = AccountManager.get(JallatroApp.oContext).getAccounts();
			ArrayList<String> googleAccounts = new ArrayList<String>();

			for(Account ac : accounts)
			{
				String acname = ac.name;
				String actype = ac.type;

				// The loop stops at the first account of type com.google, and the result is the
				// name of the last other account seen before it; for example, accounts [a of
				// another type, b of type com.google] give "a", while an empty list or a Google
				// account first leaves the bare OK.
				if("com.google".equals(ac.type))
				{
					googleAccounts.add(ac.name);
					break;
				}

				oPluginResult =  new PluginResult(PluginResult.Status.OK, acname);
			}		
		}

		else if("gettcexamlistdata".equals(action.toLowerCase()))
		{

			CTestCenterBL oTestCenterBL = new CTestCenterBL();
			try 
			{
				String strKey = args.getString(0);
				// The first argument is the key for the exam list, and the reply is the string
				// form of the returned data.
				oError = oTestCenterBL.PopulateTCExamListData(strKey);
				oPluginResult = new PluginResult(PluginResult.Status.OK, oError.oReturnData.toString());
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else if("getlistofpurchasedexams".equals(action.toLowerCase()))
		{		
			try 
			{
				ArrayList<String> arrExamGUIDs = new ArrayList<String>();

				// Every argument is taken as an exam GUID, in order.
				for (int iArgsCount = 0; iArgsCount < args.length(); iArgsCount++)
				{
					arrExamGUIDs.add(args.getString(iArgsCount));
				}
				oError = CPurchaseManager.GetPurchasedExamsList(arrExamGUIDs);
				Log.d("PurchasedList",oError.oReturnData.toString());
				oPluginResult = new PluginResult(PluginResult.Status.OK, oError.oReturnData.toString());			
			} 
			catch (JSONException e) 
			{
				oPluginResult = new PluginResult(PluginResult.Status.ERROR, "Param errrors");
			}
		}
		else if ("gettcavailableexamlist".equals(action.toLowerCase()))
		{

			try 
			{
				// Builds a bracketed list of quoted GUIDs for the exams that exist locally; for
				// example, args ["g1","g2"] that both exist give "['g1','g2']".
				String strArray = "[";

				for (int iArgsCount = 0; iArgsCount < args.length(); iArgsCount++)
				{
					if(CLessonManager.CheckExamExist(args.getString(iArgsCount)))
					{
						if(iArgsCount == args.length()-1)
						{
							strArray = strArray + "'"+ args.getString(iArgsCount) + "'";
						}
						else
						{
							strArray = strArray + "'"+ args.getString(iArgsCount) + "',";
						}					
					}
				}
				strArray = strArray + "]";
				oPluginResult = new PluginResult(PluginResult.Status.OK, strArray);	

			} 
			catch (JSONException e) 
			{
				oPluginResult = new PluginResult(PluginResult.Status.ERROR, "Param errrors");
			}	
		}

		else if ("checkanddownload".equals(action.toLowerCase()))
		{
			try 
			{
				String strExamVariantGUID = args.getString(0);
				// The download starts here and the result stays OK; only a missing argument
				// changes it.
				TestCenter.getInsatance().InitiateExamDownload(strExamVariantGUID);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				oPluginResult = new PluginResult(PluginResult.Status.IO_EXCEPTION, oError.oReturnData.toString());
			}
		}
		else if ("getuserdetails".equals(action.toLowerCase()))
		{
			// The user GUID, ID and device ID are pushed straight into the page, each wrapped in
			// single quotes.
			TestCenter.getWebView().loadUrl("javascript:fncPopulateUserData('" + CUser.getUserGUID() + "','" + CUser.getUserID() + "','" + CUser.getDeviceID() +"');");
		}

		else if ("synctfpurchasedata".equals(action.toLowerCase()))
		{		
			try 
			{			
				oError = new JallatroAppBL().GetTFPurchaseData();	


				if(CCommon.checkTFPurchaseExist())
				{				
					ArrayList<Purchase> arrTFPurchases = new Purchase().getTFPurchases();				
					for(int iCounter = 0; iCounter < arrTFPurchases.size(); iCounter ++ ) { 
						Purchase oPurchase = new Purchase();					
						oPurchase = arrTFPurchases.get(iCounter);					
						// Replays each stored TF purchase into the page as one onPurchased call
						// carrying status, order ID, product ID and purchase date, each as a
						// quoted string.
						TestCenter.getWebView().loadUrl("javascript:window.plugins.inAppPurchaseManager.onPurchased(\"" + oPurchase.intPurchaseStatusID + "\",\"" + oPurchase.strOrderID +"\",\"" + oPurchase.oProduct.strProductID + "\",\"" + oPurchase.dtPurchasedOn + "\");");
					}
				}
				// The two restore callbacks run after all onPurchased calls, so the page sees
				// every purchase before it is told the restore is done.
				TestCenter.getWebView().loadUrl("javascript:UserPurchases.restorePurchasesFromXMLCallback();");			
				TestCenter.getWebView().loadUrl("javascript:window.plugins.inAppPurchaseManager.onRestoreCompleted();");			
				oPluginResult = new PluginResult(PluginResult.Status.OK, oError.oReturnData.toString());		
			} 

			catch (Exception e) 
			{		
				e.printStackTrace();		
			}
		}

		else if ("synctcandpurchase".equals(action.toLowerCase()))
		{		
			try 
			{			
				new JallatroAppBL().SyncAllTCAndPurchaseData();				
				oPluginResult = new PluginResult(PluginResult.Status.OK);			
			} 
			catch (Exception e)
			{		
				e.printStackTrace();		
				oPluginResult = new PluginResult(PluginResult.Status.ERROR);	
			}
		}

		else if ("requestgooglepurchase".equals(action.toLowerCase()))
		{
			try 
			{
				String strExamVarGUID = args.getString(0);
				// Any failure, including a missing argument, is swallowed and the result stays OK.
				new JallatroAppBL().BuyCourseForTCExam(strExamVarGUID);
			}
			catch (Exception e){				
			}

		}

		else if ("syncallpurchasedata".equals(action.toLowerCase()))
		{
			new JallatroAppBL().SyncAllPurchaseData();
		}

		else if ("buytccoursegroup".equals(action.toLowerCase()))
		{			
			try 
			{
				// The course group ID arrives as a string; non-numeric input throws and is
				// swallowed, leaving OK.
				int iCourseGroupID = Integer.parseInt(args.getString(0));
				JallatroAppBL oJallatroAppBL = new JallatroAppBL();
				oJallatroAppBL.BuyTCCourseGroup(iCourseGroupID);
			}

			catch (Exception e){

			}
		}

		else if ("loadapplicationhome".equals(action.toLowerCase()))
		{
			try {

				// The first argument selects which screen ends: 1 for MBA Test Prep, 2 for Test
				// Center, and any other number sets the navigate-home result first.
				int iCallingApp = Integer.parseInt(args.getString(0));
				Log.d(Class.class.getName(),"the calling app is " + iCallingApp);

				if(iCallingApp == 1) // inCase call is from MBA Test Prep
				{
					MBATestPrepApp.End();

				}
				else if (iCallingApp == 2 ) // in case call is from Test Center
				{
					TestCenter.End();
				}
				else
				{
					TestCenter.getAppContext().setResult(Consts.ResponseCode.RESULT_NAVIGATE_HOME.value());
					TestCenter.End();
				}
				// When the "bRestart" shared preference is true, JallatroApp is relaunched after
				// the calling screen has ended.
				if(CNamePairDB.getBoolFromSharedPref(ctx,"bRestart")){					

					Intent i = new Intent(JallatroApp.oContext, JallatroApp.class);
					JallatroApp.oContext.startActivity(i);										

				}

			} catch (Exception e) {
				e.printStackTrace();
			}


		}
		else if ("getloginpanel".equals(action.toLowerCase()))
		{
			Intent oIntent = new Intent(TestCenter.getInsatance(), CLoginPanel.class);
			// The request code is read from resources so that the result from the login panel can
			// be matched when it returns.
			TestCenter.getInsatance().startActivityForResult(oIntent, JallatroApp.oContext.getResources().getInteger(R.integer.ActivityResponseCode_LOGIN));
		}

		else if ("mobilecheck".equals(action.toLowerCase()))
		{

			try{
				PackageManager manager=ctx.getPackageManager();
				// OK means the device reports telephony support and ERROR means it does not, so
				// the page learns this from the status alone.
				boolean hasTelephony = manager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

				if(hasTelephony){

					oPluginResult = new PluginResult(PluginResult.Status.OK);	
				}

				else{
					oPluginResult = new PluginResult(PluginResult.Status.ERROR);	
				}
			}
			catch(Exception e){
				oPluginResult = new PluginResult(PluginResult.Status.ERROR);	
			}

		}

		else if ("googletrackevent".equals(action.toLowerCase()))
		{

			try{

				// OK is set before the work is queued, so the reply never waits for or reflects
				// the tracking call.
				oPluginResult = new PluginResult(PluginResult.Status.OK);

				final JSONArray tmpArgs = args;
				// Tracking runs on the Cordova thread pool; args is copied to a final local for
				// the anonymous class, and failures there are only printed.
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						try 
						{
							CCommon.TrackEventOnGoogle(tmpArgs.getString(0), tmpArgs.getString(1), tmpArgs.getString(2), tmpArgs.getInt(3));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			}
			catch(Exception e){
				oPluginResult = new PluginResult(PluginResult.Status.ERROR);	
			}	
		}

		else if ("rateapp".equals(action.toLowerCase()))
		{
			try
			{
				// Always replies OK; nothing else happens for this action.
				oPluginResult = new PluginResult(PluginResult.Status.OK);	
			}

			catch(Exception ex)
			{
				oPluginResult = new PluginResult(PluginResult.Status.ERROR);	
			}
		}

		else if ("downloaddailyprepcontentupdate".equals(action.toLowerCase()))
		{
			try {

				String strSuccessCallback = args.getString(0);
				String strFailureCallback = args.getString(1);
				int iDownloadType = Integer.parseInt(args.getString(2));
				// Hand-built JSON with space-padded values; for example, callbacks "s" and "f"
				// with type 2 give {"onSuccess" : " s ", "onFail" : " f ", "DownloadType" : " 2
				// "}.
				String strDataJSON ="{ \"onSuccess\" : \" "+ strSuccessCallback +" \", \"onFail\" : \" "+ strFailureCallback +" \", \"DownloadType\" : \" "+ iDownloadType +" \"}";
				JallatroAppBL oJallatroAppBL = new JallatroAppBL();

				oJallatroAppBL.SyncDailyPrepContentUpdate(strDataJSON);
			}
			catch (Exception e){

			}
		}

		else if ("getapplaunchdata".equals(action.toLowerCase()))
		{

			// The reply is a hand-built JSON object whose values are padded with spaces, starting
			// with AppMode and followed by every entry of the shared launch-data map.
			String strDataResponse = "{ \"AppMode\" : \" "+ TCAppLaunchData.getAppLaunchMode() +" \",";
			oError = new CTestCenterBL().PopulateTCPageTabData();
			try 
			{
				// Page-tab data is URL-encoded as UTF-8 before it goes into the map, so quotes
				// inside it cannot break the hand-built string.
				TCAppLaunchData.getArrAppData().put("PageTabs", URLEncoder.encode(oError.oReturnData.toString(), "UTF-8"));
			} 
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			}

			HashMap<String, String> arrAppData = TCAppLaunchData.getArrAppData();
			arrAppData.put("LoginForSync", ctx.getResources().getString(R.string.error_login_Sync));
			int iLength = arrAppData.size();
			int Counter = 0;

			// HashMap iteration order is unspecified, so the key order in the reply can vary; a
			// map {A=x} gives {"AppMode" : " m ","A" : " x "}.
			for(Map.Entry<String,String> entry : arrAppData.entrySet())
			{

				Counter = Counter + 1;
				String key = entry.getKey();
				Object value = entry.getValue();

				// Every entry but the last ends with a comma, and the last closes the object.
				if(Counter < iLength)
				{
					strDataResponse += "\""+key +"\" : \" "+ value +" \",";
				}
				else
				{
					strDataResponse += "\""+key +"\" : \" "+ value +" \"}";
				}

			}

			oPluginResult = new PluginResult(PluginResult.Status.OK, strDataResponse);		

		}

		else if("opennativebrowser".equals(action.toLowerCase()))
		{
			try {
				// Get values passed from JS
				String strURL = args.getString(0);
				CCommon.OpenURL(strURL, JallatroApp.oContext);

			} catch (JSONException e) {
				oPluginResult = new PluginResult(PluginResult.Status.ERROR);	
				e.printStackTrace();
			}	

		}

		else if ("getqoddatelimit".equals(action.toLowerCase()))
		{

			String strDate = MBATestPrepApp.getQODDateTimeLimit();
			oPluginResult = new PluginResult(PluginResult.Status.OK,strDate);
		}

		else if ("syncexamdata".equals(action.toLowerCase())) 
		{
			try {

				String strExamVarGUID = args.getString(0);
				String strExamSchedGUID = args.getString(1);
				int intExamID = args.getInt(2);
				int intExamStatus = args.getInt(3);
				int intCourseGrpID = args.getInt(4);
				int intCourseGrpYear = args.getInt(5);
				new JallatroAppBL().SyncExamAttempt(strExamVarGUID,strExamSchedGUID,intExamID,intExamStatus ,intCourseGrpID , intCourseGrpYear);
				oPluginResult = new PluginResult(PluginResult.Status.OK);
			} catch (Exception e) {
				oPluginResult = new PluginResult(PluginResult.Status.ERROR);
			}
		}

		else if ("getpercentile".equals(action.toLowerCase())) 
		{
			try {

				String strExamVarGUID = args.getString(0);
				Log.d("zplugin","strExamVarGUID "+strExamVarGUID);
				String strExamSchedGUID = args.getString(1);
				Log.d("zplugin","strExamSchedGUID "+strExamSchedGUID);
				oError = new JallatroAppBL().GetExamPercentile(strExamVarGUID,strExamSchedGUID);
				// Wraps the return code and response data as quoted strings, so the page receives
				// {"iReturnValue" : "<code>","strResponseData" : "<data>"}.
				String strResult = "{\"iReturnValue\" : \""+oError.iReturnValue +"\",\"strResponseData\" : \""+oError.oReturnData  +"\"}";
				oPluginResult = new PluginResult(PluginResult.Status.OK,strResult);			

			} catch (Exception e) {
				oPluginResult = new PluginResult(PluginResult.Status.ERROR);
			}

		}

		else if("getAdditionalSyncData".equalsIgnoreCase(action)) {

			DatabaseHandler obj = new DatabaseHandler(ctx);
			// A missing first argument falls back to the key "-".
			final String key = args.optString(0, "-");
			AppData objAppData = obj.getAppData(key);
			if(objAppData != null){
				oPluginResult =  new  PluginResult(  PluginResult.Status.OK, objAppData.getValue());								
			}else{
				oPluginResult =  new  PluginResult(  PluginResult.Status.ERROR, "");
			}
			// The entry is deleted whether or not it was found, so each stored value can be read
			// only once.
			obj.deleteFromAppData(key);	
		}
		else
		{
			// Unknown actions return ERROR.
			oPluginResult = new PluginResult(PluginResult.Status.ERROR);

		}
		return oPluginResult;	
	}

}
