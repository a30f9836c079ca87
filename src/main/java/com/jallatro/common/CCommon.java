/*
 * Static helpers shared across the app: form-encoded POSTs to the handler URL held in a string
 * resource, with the outcome returned in a CError; decoding of stored text in four modes (plain,
 * zlib, Triple-DES, or both), used by the file and string decrypt methods; file-existence checks
 * across the www/ assets, the app files directory and the external storage path; alert dialogs;
 * analytics forwarding; WebView storage paths chosen by API level; and number, list-height and
 * bitmap utilities. Most methods reach resources and files through the static
 * JallatroApp.oContext, so it must be set before they run.
 */
package com.jallatro.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.examfunda.apex.R;
import com.renvovia.JallaTroApp.Analytics;
import com.renvovia.JallaTroApp.JallaTroApplication;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.util.CZlibCompress;
import com.utils.CCustomAlerts;
import com.utils.CStringUtils;
import com.utils.CTripleDESEncryption;
import com.utils.CURLReader;
import com.utils.file.CFileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

public class CCommon
{
	/**
	 * Log tag for some calls here; others pass the literal "CCommon" directly.
	 */
	public static String TAG="CCommon";

	/**
	 * Built on the first getClient call and returned on every later call.
	 */
	private static OkHttpClient client;
	public static OkHttpClient getClient() {
		if (client == null) {

			// Bypasses any system proxy, follows HTTP and HTTPS redirects, retries on connection
			// failure and waits up to 120 seconds between reads; connect and write timeouts keep
			// OkHttp's defaults.
			client = new OkHttpClient()
					.newBuilder()
					.proxy(Proxy.NO_PROXY)
					.followRedirects(true)
					.followSslRedirects(true)
					.retryOnConnectionFailure(true)
					.readTimeout(120, TimeUnit.SECONDS)
					.build();
		}
		return client;
	}

	public static boolean IsValidEmailId(CharSequence target)
	{
		if (TextUtils.isEmpty(target))
		{
			return false;
		}
		else
		{
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * Posts arrParams as an application/x-www-form-urlencoded body to the strDefaultHandler URL
	 * with a plain URLConnection and returns the response text in oReturnData.
	 */
	public static CError CallRequestHandler_old(List<String[]> arrParams)
	{
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		String strReturnData = "";
		try
		{

			String charset = "UTF-8";
			String query = "";
			// Each entry is a {name, value} pair, both URL-encoded; pairs are joined with & and
			// the last gets none, e.g. [{a,1},{b,x y}] gives a=1&b=x+y, and an empty list sends an
			// empty body.
			for (int i = 0; i < arrParams.size(); i++)
			{
				String[] strParams = arrParams.get(i);
				if (i != arrParams.size() - 1)
				{
					query = query + String.format("%s=%s&", URLEncoder.encode(strParams[0], charset), URLEncoder.encode(strParams[1], charset));
				}
				else
				{
					query = query + String.format("%s=%s", URLEncoder.encode(strParams[0], charset), URLEncoder.encode(strParams[1], charset));
				}
			}

			URLConnection connection = new URL(JallatroApp.oContext.getString(R.string.strDefaultHandler)).openConnection();
			connection.setDoOutput(true); // Triggers POST.
			connection.setRequestProperty("Accept-Charset", charset);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);

			// Closed in finally so the stream is released even if write throws; close errors are
			// ignored.
			OutputStream output = null;
			try
			{
				output = connection.getOutputStream();
				output.write(query.getBytes(charset));
			}
			finally
			{
				if (output != null)
					try
					{
						output.close();
					}
					catch (IOException ignored)
					{
					}
			}

			// Reading the input stream sends the request and waits for the reply; an HTTP error
			// status makes this throw, which lands in the Fail path below.
			InputStream response = connection.getInputStream();

			String contentType = connection.getHeaderField("Content-Type");

			// A charset named in the response Content-Type replaces the request one, e.g.
			// "text/html; charset=ISO-8859-1" yields ISO-8859-1 once spaces are stripped; without
			// that parameter UTF-8 stays.
			if (contentType != null)
			{
				for (String param : contentType.replace(" ", "").split(";"))
				{
					if (param.startsWith("charset="))
					{
						charset = param.split("=", 2)[1];
						break;
					}
				}
			}

			if (charset != null)
			{
				BufferedReader reader = null;
				String line = null;
				try
				{
					reader = new BufferedReader(new InputStreamReader(response, charset));
					// readLine drops line terminators, so a multi-line response is joined with no
					// newlines between lines.
					while ((line = reader.readLine()) != null)
					{
						strReturnData = strReturnData + line;
					}
				}
				finally
				{
					if (reader != null)
						try
						{
							reader.close();
						}
						catch (IOException ignored)
						{
						}
				}
			}
			else
			{
				Log.d("CCommon","It's likely binary content, use InputStream/OutputStream");
			}

		}
		catch (Exception e)
		{
			// Failures put the exception text in oReturnData, so a String comes back either way
			// and callers must check iReturnValue to tell them apart.
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
			return oError;
		}

		oError.oReturnData = strReturnData;
		return oError;
	}

	/**
	 * Builds the same form body with OkHttp's FormBody, which does the URL encoding, and posts it
	 * through CURLReader.ReadFromUrlOk. The reader's result is stored unchanged; an Integer result
	 * marks Fail, any other keeps Success. Repeated names are sent as repeated fields.
	 */
	@NonNull
	public static CError CallRequestHandler(@NonNull List<String[]> arrParams) {
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		FormBody.Builder frmBuilder = new FormBody.Builder();
		for (int i = 0; i < arrParams.size(); i++) {
			String[] strParams = arrParams.get(i);
			// Each entry needs at least two elements: index 0 is the field name, index 1 the
			// value.
			frmBuilder.add(strParams[0], strParams[1]);
		}

		Object objURLResult = CURLReader.ReadFromUrlOk(JallatroApp.oContext.getString(R.string.strDefaultHandler),frmBuilder.build());

		oError.oReturnData = objURLResult;
		if (objURLResult instanceof Integer) {
			oError.iReturnValue = CError.Error.Fail.value();
		}
		return oError;
	}

	/**
	 * Only a bare file name; checkTFPurchaseExist prefixes it with the internal files directory.
	 */
	public static String getTFPurchaseXMLPath()
	{
		String strPath = "TFPurchase.xml";
		return strPath;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the application
	 * context; startActivity throws if no app can handle the URL.
	 */
	public static void OpenURL(String strURL,Context oContext)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		oContext.startActivity(browserIntent);
	}

	public static void init()
	{
	}

	/**
	 * True only when TFPurchase.xml sits directly in the app's internal files directory.
	 */
	public static boolean checkTFPurchaseExist()
	{
		String strFilePath = JallatroApp.oContext.getFilesDir() + File.separator + getTFPurchaseXMLPath();
		File oFile = new File(strFilePath);
		return oFile.exists();
	}

	/**
	 * Charset used to turn mode-4 decompressed bytes back into text.
	 */
	private static String STRING_ENCODING = "UTF-8";

	// 1 = plain, 2 = compressed, 3 = encrypted, 4 = encrypted and compressed
	private static String ChooseAndDecryptData(String strData, int iMode)
	{	
		// Stays empty for a mode outside 1 to 4 and when mode 4 throws, so those cases return ""
		// rather than failing.
		String strReturnData="";
		
		CZlibCompress oZlibCompress = new CZlibCompress();
		CTripleDESEncryption oTripleDESEncryption = new CTripleDESEncryption();
		// Mode 2 hands the string to DeCompressStringFromBase64String and mode 3 to
		// DecryptToBase64String; only mode 4 combines both helpers.
		switch(iMode)
		{
		case 1:
			strReturnData = strData;
			break;
		case 2:
			strReturnData = oZlibCompress.DeCompressStringFromBase64String(strData);
			break;
		case 3:
			strReturnData = oTripleDESEncryption.DecryptToBase64String(strData);
			break;
		case 4:
			// Decrypts first and inflates the decrypted bytes, then decodes them as UTF-8; any
			// exception is logged and the empty result is kept.
			try
			{
				byte[] byteOutput = oZlibCompress.DecompressStream(oTripleDESEncryption.Decrypt(strData));
				strReturnData = new String(byteOutput, STRING_ENCODING);
			}
			catch (Exception e) 
			{
				Log.e(TAG,"Error in compression and decryption "+e);
			}
			break;
		}
		return strReturnData;
	}

	
	/**
	 * Returns true at the first network from getAllNetworkInfo in state CONNECTED, and false when
	 * the service or list is missing or none is connected.
	 */
	public static boolean isNetworkAvailable(Context context) 
	{
		ConnectivityManager connectivity =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) 
			{
				for (int i = 0; i < info.length; i++) 
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED) 
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Calls Configuration.isLayoutSizeAtLeast through reflection with 4, so only extra-large
	 * layouts count as tablets; below Honeycomb, or if the call fails, the result is false.
	 */
	public static boolean isTabletDevice(Context context) 
	{
		boolean bTablet = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			// Honeycomb+
			Configuration con = context.getResources().getConfiguration();
			try 
			{
				Method mIsLayoutSizeAtLeast = con.getClass().getMethod("isLayoutSizeAtLeast", int.class);
				Boolean r = (Boolean) mIsLayoutSizeAtLeast.invoke(con, 0x00000004); // Configuration.SCREENLAYOUT_SIZE_XLARGE is API >= 9
				bTablet = r; 
			}
			catch (Exception x) 
			{
				x.printStackTrace();
				bTablet =  false;
			}
		}
		return bTablet;
	}
	
	// Only makes sure the error log file exists
	public static void LogErrors(String strFileName, String strFuncName, String strErrorData)
	{
		// createNewFile failures are only printed and never reach the caller.
		String strFilePath = JallatroApp.oContext.getFilesDir() + File.separator + "ErrorLog.txt";
		File oFile = new File(strFilePath);
		try
		{
			if(oFile.exists() == false)
			{
				oFile.createNewFile();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Checks three places in order and stops at the first hit: www/ inside the APK assets, the
	 * internal files directory, then the external storage path from Consts. Opening and at once
	 * closing the asset is the existence test, so a missing asset shows up as the exception that
	 * drives the fallbacks; any other exception leaves false.
	 */
	public static boolean CheckFileExistInSystem(String strPath)
	{
		boolean bStatus = false;
		
		String strFilePath;
		try 
		{
			strFilePath = "www/" + strPath;
		
			AssetManager oAssetManager = JallatroApp.oContext.getResources().getAssets();
	
			try 
			{
				oAssetManager.open(strFilePath).close();
				bStatus = true;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
	
				strFilePath = JallatroApp.oContext.getFilesDir() + File.separator + strPath;
	
				File oFile = new File(strFilePath);
				if(oFile.exists())
				{
					bStatus = true;
				}
				else
				{
					// Concatenated with no separator, so the Consts path must end with one; these
					// fallbacks take strPath without the www/ prefix.
					strFilePath = Consts.getStrSDcardPath() + strPath;
					File oFile1 = new File(strFilePath);
					if(oFile1.exists())
					{
						bStatus = true;
					}
				}
			}
		}
		catch (Exception ignored)
		{
		}
		return bStatus;
	}

	/**
	 * Same open-and-close probe, but on the raw asset path with no www/ prefix and no fallbacks; a
	 * miss prints the stack trace and returns false.
	 */
	public static boolean CheckFileExistInAssets(String strPath)
	{
		boolean bStatus = false;

		AssetManager oAssetManager = JallatroApp.oContext.getResources().getAssets();

		try
		{
			oAssetManager.open(strPath).close();
			bStatus = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return bStatus;
	}



	/**
	 * Decodes a file in place: reads every byte, turns them into a string in the platform default
	 * charset, decodes with the numeric mode in strFileSaveType, and overwrites the same file. A
	 * non-numeric mode or a read error is logged before the writer opens, so the file stays as it
	 * was; an unknown mode gives an empty result, which is then written.
	 */
	@SuppressWarnings("resource")
	public static void DecryptFile(File oInputFile, String strFileSaveType)
	{
		Log.d(TAG,"decrypting file " + oInputFile.getPath());

		try 
		{
			InputStream inputStream = new FileInputStream(oInputFile);

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	
			// Reads one byte per call into memory, so the whole file is held at once.
			int iValue = inputStream.read();
			while(iValue != -1)
			{
				byteArrayOutputStream.write(iValue);
				iValue = inputStream.read();
			}

			inputStream.close();
			inputStream.close();
			
			String strData = byteArrayOutputStream.toString();
	
			int iFileSaveType = Integer.parseInt(strFileSaveType);
	
			String strReturnData = ChooseAndDecryptData(strData, iFileSaveType);
	
			// FileWriter truncates oInputFile, so the decoded text replaces the original, written
			// in the platform default charset.
			java.io.BufferedWriter bufwriter = new java.io.BufferedWriter(new java.io.FileWriter(oInputFile));
			bufwriter.write(strReturnData);
			bufwriter.close();
		}
		catch (Exception ex)
		{
			Log.e("CCommon","Exception decrypting the file");
		}
	}
	
	
	/**
	 * Decodes an in-memory string with the same modes; a mode that is not an integer logs and
	 * returns null, otherwise the decoder's result comes back.
	 */
	public static String DecryptData(String strData, String strFileSaveType)
	{
		String strReturnData = null;
		try 
		{
			int iFileSaveType = Integer.parseInt(strFileSaveType);
			strReturnData = ChooseAndDecryptData(strData, iFileSaveType);
		}
		catch (Exception ex)
		{
			Log.e("CCommon","Exception decrypting the file");
		}
		return strReturnData;
	}


	/**
	 * Reads through CFileUtils.ReadFileFromDisk and returns the decoded text without changing the
	 * file; a -1 from the read, a bad mode or any exception gives null.
	 */
	public static String DecryptAndReadFile(File oInputFile, String strFileSaveType)
	{
		long lResult;
		Log.d(TAG,"decrypting file " + oInputFile.getPath());
		String strReturnData = null;
		try 
		{
			 StringBuffer stringBuffer = new  StringBuffer();
			lResult = CFileUtils.ReadFileFromDisk(oInputFile, stringBuffer);

			if(lResult != -1)
			{
				String strData = stringBuffer.toString();
				int iFileSaveType = Integer.parseInt(strFileSaveType);
				strReturnData = ChooseAndDecryptData(strData, iFileSaveType);
			}
		}
		catch (Exception ex)
		{
			Log.e("CCommon","Exception decrypting the file "+ex);
		}
		
		return strReturnData;
	}


	/**
	 * Same in-place decode as DecryptFile, with one text rewrite before the file is saved.
	 */
	@SuppressWarnings("resource")
	public static void DecryptLesson(File oInputFile, String strFileSaveType)
	{
		Log.d(TAG,"decrypting file " + oInputFile.getPath());

		try 
		{
			InputStream inputStream = new FileInputStream(oInputFile);
	
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	
			int iValue = inputStream.read();
			while(iValue != -1)
			{
				byteArrayOutputStream.write(iValue);
				iValue = inputStream.read();
			}

			inputStream.close();
			inputStream.close();
			
			String strData = byteArrayOutputStream.toString();
	
			int iFileSaveType = Integer.parseInt(strFileSaveType);
	
			String strReturnData = ChooseAndDecryptData(strData, iFileSaveType);

			// Inject the lesson player scripts and styles after the Lesson.js include
			strReturnData = strReturnData.replaceFirst("<script[\\s+]src=\"../Lesson.js\"[\\s+]type=\"text/javascript\"></script>", 
					CStringUtils.unescapeHTML("&lt;script src=&quot;../Lesson.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; &lt;script src=&quot;../../../LMS/lessonplayer/j/DoubtsNotesBookmarksDataStructures.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; &lt;script src=&quot;../../../LMS/lessonplayer/j/DoubtsNotesBookmarks.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; &lt;script src=&quot;../../../LMS/lessonplayer/j/DoubtsNotesBookmarksXmlParser.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; &lt;script src=&quot;../../../LMS/lessonplayer/j/Lessonbookmarkxmlparser.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; &lt;script src=&quot;../../../LMS/lessonplayer/j/lessonplayerparameters.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; &lt;script src=&quot;../../../LMS/lessonplayer/j/ajaxxml.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; &lt;script src=&quot;../../../LMS/lessonplayer/j/CLessonPlayerAjax.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; &lt;script src=&quot;../LessonPlayerWrapper.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; &lt;link href=&quot;../LessonStyles_2009.css&quot; rel=&quot;stylesheet&quot; type=&quot;text/css&quot; /&gt; &lt;link href=&quot;../LessonStyles.css&quot; rel=&quot;stylesheet&quot; type=&quot;text/css&quot; /&gt;"));
		
			// If the pattern does not match, replaceFirst leaves the text unchanged and it is
			// saved without the extra includes; [\\s+] is a character class, so exactly one
			// whitespace or '+' must sit between the attributes.
			java.io.BufferedWriter bufwriter = new java.io.BufferedWriter(new java.io.FileWriter(oInputFile));
			bufwriter.write(strReturnData);
			bufwriter.close();
		}
		catch(Exception ex)
		{
			Log.e("CCommon","Exception decrypting the file");
		}
	}
	
	//Sd-card error handling
	public static boolean checkSdCard()
	{
		// True for both MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY, so true does not promise write
		// access.
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if(Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		}
		else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}
		else
		{
			// Something else is wrong. It may be one of many other states, but all we need
			// to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		return mExternalStorageAvailable;
	}



	/**
	 * A title id of 0 means an empty title, but the message id must resolve or getString throws; a
	 * null context falls back to the application context.
	 */
	public static void ShowOKAlert(int iTitle, int iMessage, 
			DialogInterface.OnClickListener oPositiveListener, Context oContext)
	{

		if(oContext == null)
		{
			oContext = JallatroApp.oContext;
		}

		String strTitle = "";
		if(iTitle != 0)
		{
			strTitle = oContext.getResources().getString(iTitle);
		}
		
		String strMessage = oContext.getResources().getString(iMessage);

		CCustomAlerts.DialogOkAlert(oContext, strTitle, strMessage,
				oPositiveListener);
	}

	/**
	 * Same as above, with the message passed as text.
	 */
	public static void ShowOKAlert(int iTitle, String strMessage,
					   DialogInterface.OnClickListener oPositiveListener, Context oContext)
	{

		if(oContext == null)
		{
			oContext = JallatroApp.oContext;
		}

		String strTitle = "";
		if(iTitle != 0)
		{
			strTitle = oContext.getResources().getString(iTitle);
		}

		CCustomAlerts.DialogOkAlert(oContext, strTitle, strMessage,
				oPositiveListener);
	}

	/**
	 * Non-cancelable, so the user must press Retry or Later; a null listener just dismisses the
	 * dialog.
	 */
	public static void ShowNoNetworkAlert(
			DialogInterface.OnClickListener oRetryListener,
			DialogInterface.OnClickListener oDontRetryListener, Context oContext)
	{
		if(oContext == null)
		{
			oContext = JallatroApp.oContext;
		}
		new AlertDialog.Builder(oContext)
		.setTitle(oContext.getResources().getString(R.string.msg_no_network_conncetion_title))
		.setMessage(oContext.getResources().getString(R.string.msg_no_network_connection_try_again))
		.setPositiveButton(R.string.btn_label_retry, oRetryListener)
		.setNegativeButton(R.string.btn_label_later, oDontRetryListener)
		.setCancelable(false)
		.show();
	}
	
	/**
	 * A null context is not replaced here, unlike the alerts above; the button labels are fixed
	 * English text.
	 */
	public static void ShowYesNoAlert(int iTitle, int iMessage, DialogInterface.OnClickListener oPositiveListener,
									  DialogInterface.OnClickListener oNegativeListener, Context oContext)
	{
		new AlertDialog.Builder(oContext)
				.setTitle(iTitle)
				.setMessage(iMessage)
				.setPositiveButton("Yes", oPositiveListener)
				.setNegativeButton("No", oNegativeListener)
				.setCancelable(false)
				.show();
	}

	/**
	 * Needs a non-null context, and the back key cannot dismiss it.
	 */
	public static void ShowOKCancelAlert(String strTitle, String strMessage, DialogInterface.OnClickListener oPositiveListener,
										 DialogInterface.OnClickListener oNegativeListener, Context oContext)
	{
		new AlertDialog.Builder(oContext)
				.setTitle(strTitle)
				.setMessage(strMessage)
				.setPositiveButton("OK", oPositiveListener)
				.setNegativeButton("Cancel", oNegativeListener)
				.setCancelable(false)
				.show();
	}
	
	//code to Track/log Exception on Google Analytics.
	public static void TrackExceptionOnGoogle(Exception ex, boolean fatal)
	{
		// Uses the application's analytics instance and passes the fatal flag through unchanged.
		Analytics googleAnalytics = JallaTroApplication.getAnalyticsInstance();
		googleAnalytics.TrackException(ex, fatal);
	}
	
	//Track Event on Google Analytics.
	public static void TrackEventOnGoogle(String strCategory, String strAction, String strLabel, int iValue)
	{
		Analytics googleAnalytics = JallaTroApplication.getAnalyticsInstance();
		googleAnalytics.TrackEvent(strCategory, strAction, strLabel, iValue);
	}
	
	//Track Event on Google Analytics; the screen is not used.
		public static void TrackEventOnGoogleForScreen(String strScreen, String strCategory, String strAction, String strLabel, int iValue)
		{
			Analytics googleAnalytics = JallaTroApplication.getAnalyticsInstance();
			googleAnalytics.TrackEvent(strCategory, strAction, strLabel, iValue);
		}
		
		public static String getWebViewDBPathDir()
		{
			// getParent of the files directory is the app's data root, so the path ends in
			// app_database/ or, from KitKat on, app_webview/databases/.
			String strDBDirPath = JallatroApp.oContext.getFilesDir().getParent() + "/app_database/";
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				strDBDirPath = JallatroApp.oContext.getFilesDir().getParent() + "/app_webview/databases/";
			}
			return strDBDirPath;
		}
		
		public static String getWebViewLocalStoragePath()
		{
			String strDBDirPath = JallatroApp.oContext.getFilesDir().getParent() + "/app_database/localstorage";
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				strDBDirPath = JallatroApp.oContext.getFilesDir().getParent() + "/app_webview/Local Storage/";
			}
			// The suffix starts with '/', giving e.g.
			// .../app_database/localstorage/file__0.localstorage before KitKat and .../Local
			// Storage//file__0.localstorage from KitKat on.
			strDBDirPath = strDBDirPath + "/file__0.localstorage";
			return strDBDirPath;
		}
		
		public static String getWebViewDBName()
		{
			// Switches at the same KitKat cutoff as getWebViewDBPathDir.
			String strDBName = "0000000000000001.db";
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				strDBName = "1";
			}
			return strDBName;
		}
		
		public static String getSourceMetaWordlistDBName()
		{
			String strDBName = "Databases.db";
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				strDBName = "Databses_k.db";
			}
			return strDBName;
		}
		
		public static String getSourceWordlistDBName()
		{
			String strDBName = "0000000000000001.mpeg";
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				strDBName = "1";
			}
			return strDBName;
		}
		
		/**
		 * Goes through Double.toString so the decimal text is rounded rather than the binary
		 * value: round(2.675, 2) gives 2.68, where new BigDecimal(2.675) would round to 2.67.
		 * Half-up rounds away from zero, so round(-1.005, 2) gives -1.01; a null d throws.
		 */
		public static Double round(Double d, int decimalPlace) 
	    {
	        BigDecimal bd = new BigDecimal(Double.toString(d));
	        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
	        return bd.doubleValue();
	    }
		
		/**
		 * Formats with US symbols, at most two decimals, half-up, no grouping and no trailing
		 * zeros: 3.456 gives "3.46", 2.50 gives "2.5" and 1234.0 gives "1234". Parsing the
		 * formatted text back to a Float catches values that round to zero, such as -0.001
		 * formatted as "-0", and returns plain "0"; a NumberFormatException also gives "0".
		 */
		public static String floatToString(Double v)
		{
			String strResult = "0";
			try 
			{
				NumberFormat formatter = NumberFormat.getInstance(Locale.US);
				formatter.setMaximumFractionDigits(2);
				formatter.setMinimumFractionDigits(0);
				formatter.setGroupingUsed(false);
				formatter.setRoundingMode(RoundingMode.HALF_UP);
				
				Float value = Float.valueOf(formatter.format(v));
				
				if (value == 0)
				{
					strResult = "0";
				}
				else
				{
					strResult = formatter.format(v);
				}
			}
			catch (NumberFormatException e) 
			{
			
			}
			return strResult;
		}
		
		/**
		 * Sets the ListView height to the total of every row plus its dividers; rows come from the
		 * adapter and are measured against the list's current width. A list with no adapter is
		 * left unchanged.
		 */
		public static void setListViewHeightBasedOnChildren(ListView listView) 
		{
		    ListAdapter listAdapter = listView.getAdapter(); 
		    if (listAdapter ==null)
		        // pre-condition
		        return;

		    int totalHeight = 0;
		    View item = null;
		    int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		    for (int i =0; i <listAdapter.getCount(); i++) 
		    { 
		    	// The previous row is passed back as convertView so the adapter can reuse one
		    	// view; getWidth is 0 until the list has been laid out.
		    	item = listAdapter.getView(i, item, listView); 
		    	
		    	if (i == 0)
		    	{
		    		item.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		    	}
		    	item.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
		    	totalHeight += item.getMeasuredHeight();
		    }

		    ViewGroup.LayoutParams params = listView.getLayoutParams();
		    // n rows have n-1 dividers, e.g. 3 rows of 40 px with 2 px dividers give 120 + 4 =
		    // 124.
		    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		    listView.setLayoutParams(params);
		}
		
		/**
		 * Crops the centred square of source and draws it as a circle into a new bitmap of that
		 * side: a 200x100 source gives size 100, x = 50, y = 0 and a circle of radius 50. The
		 * source is recycled either at the crop or, when createBitmap returns it unchanged, at the
		 * end, so callers must not use it afterwards.
		 */
		public static Bitmap transformCircular(Bitmap source) 
		{
		    final int size = Math.min(source.getWidth(), source.getHeight());

		    final int x = (source.getWidth() - size) / 2;
		    final int y = (source.getHeight() - size) / 2;

		    final Bitmap.Config config = source.getConfig();
		    final Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
		    if (squaredBitmap != source) 
		    {
		        source.recycle();
		    }

		    final Bitmap bitmap = Bitmap.createBitmap(size, size, config);

		    final Canvas canvas = new Canvas(bitmap);
		    final Paint paint = new Paint();
		    // CLAMP stretches the edge pixels outside the square, and anti-aliasing smooths the
		    // circle's edge.
		    final BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		    paint.setShader(shader);
		    paint.setAntiAlias(true);

		    final float r = size / 2f;
		    canvas.drawCircle(r, r, r, paint);

		    squaredBitmap.recycle();
		    return bitmap;
		}

	/**
	 * Scales by xdpi / 160, the physical horizontal pixels per inch over the default density, then
	 * rounds: 16 dp at xdpi 320 gives 32 px.
	 */
	public static int dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}
}
