/*
 * Decrypts a list of files off the UI thread and reports the outcome through one of two signals.
 * doInBackground reads each path in params[0] with CCommon.DecryptAndReadFile and collects the
 * text in input order. onPostExecute then dispatches oSuccessSignal with that list, or oFailSignal
 * when bFailed is set. init must run before execute.
 */
package com.brinotix.engine;

import android.os.AsyncTask;
import android.util.Log;

import com.paulm.jsignal.Signal;
import com.jallatro.common.CCommon;
import com.utils.CThreadUtils;

import java.io.File;
import java.util.ArrayList;

public class CDecryptionThread extends AsyncTask<ArrayList<String>, Void, Void>
{
	private ArrayList<String> arrFiles;
	private boolean bFailed = false;
	public Signal oSuccessSignal;
	public Signal oFailSignal;
	public String TAG = "DecryptionThread";
	
	public CDecryptionThread(){
		CThreadUtils.ThreadBegin(this);
	}
	
	public void init(){
		oSuccessSignal = new Signal(ArrayList.class);
		oFailSignal = new Signal();
	}
	
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
		CThreadUtils.ThreadComplete(this);
		
		try{
			if(bFailed){
				oFailSignal.dispatch();
			}else{
				oSuccessSignal.dispatch(arrFiles);
			}
		}catch(Exception e){
			Log.e(TAG, "Exception dispatching signal");
		}
		
		
	}
	
	protected void onCancelled(){
		CThreadUtils.ThreadComplete(this);
		super.onCancelled();
		
	}
	@Override
	protected Void doInBackground(ArrayList<String>... params){
		arrFiles = new ArrayList<String>();
		try{
			for(int i=0; i<params[0].size(); i++){
				String data = CCommon.DecryptAndReadFile(new File(params[0].get(i)), "4");
				// Processing stops at the first file that yields null. oFailSignal is then dispatched
				// from onPostExecute instead of oSuccessSignal.
				if(data == null){
					bFailed = true;
					return null;
				}
				arrFiles.add(data);
			}
		}catch(Exception e){
			// An exception from any file also marks the whole run failed, so the contents gathered
			// so far are not dispatched.
			Log.e(TAG, "Exception in decryption thread "+e);
			bFailed = true;
		}

		return null;
	}
}
