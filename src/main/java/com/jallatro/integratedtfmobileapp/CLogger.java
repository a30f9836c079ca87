/*
 * Builds a short text header with the timestamp, device name, Android version and the size of
 * logFile. It then opens an email chooser addressed to the support address, with that header as
 * the body and logFile attached.
 */
package com.jallatro.integratedtfmobileapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.examfunda.apex.R;
import com.utils.CDateUtils;
import com.utils.Devices;

import java.io.File;

public class CLogger 
{

	public static final boolean debug_mode = false;
	
	// Log file attached to the support email
	public static File logFile;
	
	private static final String TAG = "CLogger";
	  /**
	   * logFile must be assigned before this is called, because both the size line and the
	   * attachment read it.
	   */
	  public static void getlog(Context oContext)
	    {	    	
	     	StringBuilder log = null;
	        // Building the header and sending the email are in separate try blocks. If the header
	        // fails part way, for example while reading logFile's size, the email is still tried
	        // with whatever text was appended before the failure.
	        try
	        {
	            Log.d(TAG,"Starting Log Appending");
	            log = new StringBuilder();
	            String separator = System.getProperty("line.separator");            
	            log.append("================================================================================").append(separator);
	            log.append("Log Write Date ").append(CDateUtils.GenerateTimeStamp());            
	            log.append(separator);            
	            log.append("Device ").append(Devices.getDeviceName());
	        	log.append(separator);
	        	log.append("Andriod Version ").append(Build.VERSION.RELEASE);
	        	log.append(separator);
	        	log.append("================================================================================").append(separator);	        	
	           	// The size is File.length(), in bytes, and is appended with no trailing separator.
	           	log.append("File Size ").append(CLogger.logFile.length());	           		            
		      
	        }
	        catch (Exception e)
	        {
	            Log.e(TAG,"Error while capturing the log " + e);
	        }
	        try
	        {
	        	Log.d(TAG,"Starting to Send Email");
	            Intent intent = new Intent(Intent.ACTION_SEND);	          
	            intent.setType("text/plain");	            
	            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{oContext.getString(R.string.strSupportEmail)});
	            intent.putExtra(Intent.EXTRA_SUBJECT, "TFMobileApp Log");
	            intent.putExtra(Intent.EXTRA_TEXT, log.toString());
	            Log.d(TAG,"Email Intent Created");	                        
	            Uri uri = Uri.fromFile(CLogger.logFile);
	            intent.putExtra(Intent.EXTRA_STREAM, uri);	            
	            // The chooser lets the user pick a mail app. Any exception while building or
	            // launching the intent is caught below, logged and shown as a short toast.
	            oContext.startActivity(Intent.createChooser(intent, "Send email..."));
	            Log.d(TAG,"Show Activity Send Email");	            
	        } catch (Exception ex)
	        {
	            Log.e(TAG,"Error in creating email " + ex);	            	            
	            Toast.makeText(oContext, "Error in creting email "+ex, Toast.LENGTH_SHORT).show();
	        }
	    }
}
