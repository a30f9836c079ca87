package com.jallatro.testfundaapp.BL;

import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.paulm.jsignal.Signal;
import com.jallatro.common.Consts;
import com.utils.CThreadUtils;

import java.io.File;

/**
 * Background task that creates jallatro/.nomedia under the base path and then dispatches oSignal
 * with no arguments. It registers with CThreadUtils when constructed and completes on finish or
 * cancel.
 */
public class ProcessAppData extends AsyncTask<String, Integer, String> {

	public void init() {
	}
	private final String TAG = "ProcessAppData";
	
	public Signal oSignal;
	
	@Override
	protected void onCancelled() {
		CThreadUtils.ThreadComplete(this);
		super.onCancelled();
	}

	public ProcessAppData() {
		super();
		CThreadUtils.ThreadBegin(this);
		oSignal = new Signal();
	}
	
	@Override
	protected void onPostExecute(String result) {
		CThreadUtils.ThreadComplete(this);
		try {
			//dispatch the signal.
			if (oSignal != null)
				oSignal.dispatch();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"Exception in dispatching the signal");
		}
	}

	@Override
	protected String doInBackground(String... sUrl) {
		
		// Create the .nomedia entry under the base path.
		try {
			if (Looper.myLooper() == null)
				Looper.prepare();
			
			
			// .nomedia is made as a directory with mkdirs, which also creates the jallatro
			// directory if it is missing. Every exception here is swallowed, and the result is
			// always null.
			File strContentDir = new File(
					Consts.getStrBasePath() + "jallatro"+File.separator+".nomedia");
			
			if (!strContentDir.exists()) {
				strContentDir.mkdirs();
			}
			
		} catch (Exception e) {
		}
		return null;
	}
}
