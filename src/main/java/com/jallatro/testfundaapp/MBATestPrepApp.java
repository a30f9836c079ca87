/*
 * Hosts a Cordova web page for test preparation and exposes its context, web view, progress
 * dialog, splash image, database handler and message handler as static members for other code.
 * onCreate sends the user back to JallatroApp when that app's context is gone. Otherwise it
 * records this activity as the shared instance, loads the local HTML page, shows a progress dialog
 * and lays a splash image over the web view. Download requests reach DownloadUpdate through the
 * handler as JSON. DownloadUpdate stores the JavaScript callback names and starts CDataSync, whose
 * success and fail signals call FileDownloaded and FileDownloadCancelled, and these run the
 * callbacks in the web view. onResume and onRestart repeat the state check.
 */
package com.jallatro.testfundaapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.examfunda.apex.R;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.handlers.DatabaseHandler;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.integratedtfmobileapp.JallatroAppBL;
import com.jallatro.sync.CDataSync;
import com.jallatro.testfundaapp.BL.CProcessDownload;
import com.utils.CTimeSync;

import java.util.Calendar;
import java.util.Date;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MBATestPrepApp extends CordovaActivity{
	
	private Intent m_oDailyPrepIntent;

	private static DatabaseHandler db;
	
	private static boolean m_bSDCard =true;
	
	private static String m_strBasePath = ""; 
	
	private static String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	
	/**
	 * Reassigns the field to the fixed pattern before returning it; the trailing Z renders the
	 * zone as a numeric offset such as +0000.
	 */
	public static String getTimeStamptFormat()
	{
		TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
		return TIMESTAMP_FORMAT;
	}
	/**
	 * the member is used to store current instance of the jallaTro class in this member
	 */

	private static Activity oContext;
	
	private static CordovaWebView m_oWebView;
	
	/**
	 * Set to the live activity in onCreate; getInsatance builds a bare instance with the
	 * constructor only when this is still null.
	 */
	private static MBATestPrepApp m_MBATestPrep;
	
	private static ProgressDialog m_oProgress;
	
	private static ImageView m_oSplashScreen;
	
	private static Handler m_oHandler;
	
	private CProcessDownload _oFileDownloader; 
	
	private String _fncJSSuccessCallback; 
	
	private String _fncJSFailCallback;

	public static ImageView getSplashScreen_2() {
		return m_oSplashScreen;
	}

	public static void setSplashScreen(ImageView obj) {
		m_oSplashScreen = obj;
	}
	
	public static Handler getHandler()
	{
		return m_oHandler;
	}
	
	/**
	 * Built lazily from getAppContext, so setContext must have run before the first call; onCreate
	 * does that.
	 */
	public static DatabaseHandler getDBHandler() {
		if(db == null)
			db = new DatabaseHandler(MBATestPrepApp.getAppContext());
		return db;
	}

	public static void setDBHandler(DatabaseHandler obj) {
		db = obj;
	}
	
	public static Activity getAppContext() {
		return oContext;
	}

	public static void setContext(Activity ctx) {
		oContext = ctx;
	}
	public static CordovaWebView getWebView() {
		return m_oWebView;
	}
	public static void setWebView(CordovaWebView obj) {
		m_oWebView = obj;
	}
	
	public static MBATestPrepApp getInsatance()
	{
		if(m_MBATestPrep==null)
			m_MBATestPrep = new MBATestPrepApp();
		return m_MBATestPrep;
	}

	/**
	 * Lazy fallback built on the stored context; onCreate replaces it with a dialog bound to the
	 * activity.
	 */
	public static ProgressDialog getProgress() {
		if(m_oProgress == null)
			m_oProgress = new ProgressDialog(MBATestPrepApp.getAppContext());
		return m_oProgress;
	}

	public static void setProgress(ProgressDialog obj) {
		m_oProgress = obj;
	}
	
	public static boolean getSDCardAvailable() {
		return m_bSDCard;
	}
	public static void setSDCardAvailable(boolean b) {
		MBATestPrepApp.m_bSDCard = b;
	}
	
	public static String getStrBasePath() {
		return m_strBasePath;
	}

	public static void setStrBasePath(String str) {
		MBATestPrepApp.m_strBasePath = str;
	}
	
	public CProcessDownload getFileDownloader() {
		if(_oFileDownloader == null)
			_oFileDownloader = new CProcessDownload();
		return _oFileDownloader;
	}

	public void setFileDownloader(CProcessDownload obj) {
		_oFileDownloader = obj;
	}
	
	public Intent getDailyPrepIntent() {
		return m_oDailyPrepIntent;
	}

	public void setDailyPrepIntent(Intent i) {
		m_oDailyPrepIntent = i;
	}
	
	
	/**
	 * constructor
	 */
	public MBATestPrepApp() {

	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null JallatroApp.oContext means the process came back without the launcher's state.
		// In that case the state is reinitialised and this activity finishes. The restart flag and
		// the calling activity are stored in shared preferences, and JallatroApp is started with
		// CLEAR_TOP.
		if(JallatroApp.oContext == null)	
		{
			Log.d(Class.class.getName(), "Memory cleared !! ");
			JallatroApp.init(this);
			// finish only marks the activity to close, so the rest of this branch still runs and
			// starts JallatroApp with the restart flag stored.
			finish();
			//Re create the activity.
			CNamePairDB.setBoolToSharedPref(MBATestPrepApp.this, "bRestart", true);
			CNamePairDB.setIntToSharedPref(MBATestPrepApp.this, "iCallingApp", Consts.ActivityNames.DTP.value());
			//Re create the activity.
			Intent i = new Intent(getApplicationContext(),JallatroApp.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else
		{
			MBATestPrepApp.setContext(this);
			m_MBATestPrep = this;
			// Create a progress bar
			MBATestPrepApp.setProgress(new ProgressDialog(this));
			MBATestPrepApp.setSplashScreen(new ImageView(getApplicationContext()));
			super.loadUrl("file:///android_asset/mba_test_prep/www/app_default.htm");
			
			// Messages are matched on string resource ids used as what codes. The download key
			// passes msg.obj as JSON to DownloadUpdate, and the saving key only changes the
			// progress message.
			m_oHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == R.string.key_tag_download_mba_content) {
						try {
							String strDataJSON = msg.obj.toString();
							DownloadUpdate(strDataJSON);
							
						} catch (Exception e) {
							Log.e(TAG, "Error syncing data in TC");
						}
					}else if(msg.what == R.string.msg_dailyprep_saving_data)
					{
						String strMsg = MBATestPrepApp.getInsatance()
								.getResources().getString(
										R.string.msg_dailyprep_saving_data);
						MBATestPrepApp.getProgress().setMessage(strMsg);
					}
				}
			};
			// Show the progress bar
			MBATestPrepApp.getProgress().setMessage("Loading Daily Test Prep...");
			MBATestPrepApp.getProgress().setCancelable(false);
			// Not cancelable, so the dialog stays until code dismisses it, as FileDownloaded and
			// FileDownloadFailed do.
			MBATestPrepApp.getProgress().show();
			
			// Display splash screen.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				// Making transparent color becomes white          
				MBATestPrepApp.getSplashScreen_2().destroyDrawingCache();
				MBATestPrepApp.getSplashScreen_2().setScaleType(ScaleType.FIT_XY);
				MBATestPrepApp.getSplashScreen_2().setBackgroundColor(
						Color.WHITE);
				MBATestPrepApp.getSplashScreen_2().setImageResource(
						R.drawable.tc_launch_l);

			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				MBATestPrepApp.getSplashScreen_2().setScaleType(ScaleType.FIT_XY);
				MBATestPrepApp.getSplashScreen_2().setImageResource(
						R.drawable.tc_launch_p);
			}       
			
			// The splash image fills the whole content area and is brought above the web view.
			LayoutParams oParams = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			super.addContentView(MBATestPrepApp.getSplashScreen_2(), oParams);
			MBATestPrepApp.getSplashScreen_2().bringToFront();
			
			// appView is the web view CordovaActivity creates; storing it lets the callback
			// methods run JavaScript through getWebView.
			setWebView(appView);
		}
	}

	@Override
	protected void onPause() {
		Log.d(Class.class.getName(), " DTP on pause is called !!");
		super.onPause();
	}

	// Relaunches JallatroApp if the app state was cleared.
	@Override
	protected void onRestart() {
		// Same recovery as onCreate, but the activity is ended through End, and the calling-app
		// preference is stored as the literal 1.
		if(JallatroApp.oContext == null)	
		{
			Log.d(Class.class.getName(), "Memory cleared !! ");
			JallatroApp.init(this);
			MBATestPrepApp.End();
			//Re create the activity.
			Intent i = new Intent(getApplicationContext(),JallatroApp.class);
			CNamePairDB.setBoolToSharedPref(MBATestPrepApp.this, "bRestart", true);
			CNamePairDB.setIntToSharedPref(MBATestPrepApp.this, "iCallingApp", 1);
			//Re create the activity.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		Log.d(Class.class.getName(), " DTP on restart is called !!");
		super.onRestart();
	}

	// Relaunches JallatroApp if the app state was cleared.
	@Override
	protected void onResume() {
		// Same recovery as onRestart, except that the DTP activity code is stored as the calling
		// app.
		if(JallatroApp.oContext == null)	
		{
			Log.d(Class.class.getName(), "Memory cleared !! ");
			JallatroApp.init(this);
			MBATestPrepApp.End();
			//Re create the activity.
			Intent i = new Intent(getApplicationContext(),JallatroApp.class);
			CNamePairDB.setBoolToSharedPref(MBATestPrepApp.this, "bRestart", true);
			CNamePairDB.setIntToSharedPref(MBATestPrepApp.this, "iCallingApp", Consts.ActivityNames.DTP.value());
			//Re create the activity.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		Log.d(Class.class.getName(), " DTP on resume is called !!");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Creates the application database.
	 */

	public static void backupUserData() {

		try {

			// Creates the application database through JallatroAppBL; SQLite errors are printed
			// and not rethrown.
			JallatroAppBL oJallatroAppBL = new JallatroAppBL();
			oJallatroAppBL.CreateAppDB();

		}

		catch (SQLiteException e) {
			e.printStackTrace();
		}

	}
	
	public static void End() {
		// Finishes the instance from getInsatance, which is the live activity once onCreate has
		// run.
		MBATestPrepApp.getInsatance().finish();
	}
	
	/**
	 * Handler registered on the sync fail signal. It clears the pending intent, runs the stored
	 * onFail script and shows a toast.
	 */
	public void FileDownloadCancelled() {
		
		m_oDailyPrepIntent = null;
		// With onFail set to "fn_cal_back_while_Fail", this loads
		// "javascript:fn_cal_back_while_Fail" in the web view.
		final String strURL = "javascript:"+_fncJSFailCallback;
		
		MBATestPrepApp.getWebView().loadUrl(strURL);
		Toast oToast = Toast.makeText(MBATestPrepApp.oContext,
				"Download cancelled!",
				Toast.LENGTH_SHORT);
		oToast.show();
	}
	
	public void FileDownloadFailed() {
		Log.d(TAG,"File download failed");
		// Dismisses the progress dialog before showing the error alert, then drops the pending
		// intent.
		MBATestPrepApp.getProgress().dismiss();
		CCommon.ShowOKAlert(R.string.Alert_title_Error, R.string.error_exam_download,
				null, this);
		
		m_oDailyPrepIntent = null;
	}
	
	public void FileDownloadProgress(Integer iProgress) {
		// Passes the reported number straight to the dialog as its progress value.
		MBATestPrepApp.getProgress().setProgress(iProgress);
	}
	
	public void FileDownloaded() {
		Log.d(TAG,"File downloaded!!!");
		//dismiss progressbar
		MBATestPrepApp.getProgress().dismiss();
		// The stored onSuccess name is run the same way as the fail callback, after the dialog is
		// dismissed.
		final String strURL = "javascript:"+_fncJSSuccessCallback;
        
		//execute the success call back method.
		MBATestPrepApp.getWebView().loadUrl(strURL);
	}
	
	/**
	 * Expects JSON with DownloadType, onSuccess and onFail; a missing key raises a JSONException
	 * that is printed, and then no sync starts. Whenever it returns, the result carries Success.
	 */
	public CError DownloadUpdate(String strDataJSON) {
		
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		JSONObject oParams = null;
		/**
		 * { "DownloadType" : "1", "onSuccess" : "fn_cal_back_while_success",
		 * "onFail" : "fn_cal_back_while_Fail" }
		 */
		try {
			oParams = new JSONObject(strDataJSON);
		} catch(JSONException e) {
			e.printStackTrace();
			
		}
		try {
			int iDownLoadType = oParams.getInt("DownloadType");
			_fncJSSuccessCallback = oParams.getString("onSuccess");
			_fncJSFailCallback = oParams.getString("onFail");
			try {
				// The handlers are named as strings here, so renaming FileDownloaded or
				// FileDownloadCancelled must be matched in these calls; they are added again on
				// each request.
				CDataSync.getSyncSuccessSignal().add(this, "FileDownloaded");
				CDataSync.getSyncFailSignal().add(this, "FileDownloadCancelled");
				CDataSync.StartSync(JallatroApp.oContext.getString(R.string.SYNC_REASON_USER_REQUEST), iDownLoadType,MBATestPrepApp.m_MBATestPrep);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return oError;
	}
	
	public static String getQODDateTimeLimit() {
		Date oDate = CTimeSync.GetTime();
		// The cast to long comes before the multiplication. 30 days is 2,592,000,000 ms, which is
		// above the int maximum of 2,147,483,647, so int arithmetic would overflow.
		long l30Days = (long)30*1000*60*60*24;
		Date oOldDate = new Date(oDate.getTime()-l30Days);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(oOldDate);

		Log.d(TAG,"30 days older date is "+oOldDate);
		
		       // Calendar months are zero-based, hence the +1; the Year value is written with a
		       // leading space inside its quotes.
		       String strReturnValue = "{ \"Year\" : \" "+calendar.get(Calendar.YEAR)+"\"," +
		       		"\"Month\" : \""+(calendar.get(Calendar.MONTH)+1)+"\"," +
		       		"\"Day\" : \""+calendar.get(Calendar.DAY_OF_MONTH)+"\" } ";
        return strReturnValue;
	}
	
	
}
