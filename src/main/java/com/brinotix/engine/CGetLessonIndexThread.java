/*
 * Loads a lesson's index off the UI thread, preferring the copy held by CLessonManager and
 * otherwise building it from the lesson's JSON index file. The built result is a three-element
 * list: a map from title to HREF, TITLE and INDENT values, a map from div id to decrypted div
 * HTML, and the ordered list of titles. That list is cached by lesson id. onPostExecute dispatches
 * oLoadedSignal with it when doInBackground returns true, and oFailedSignal otherwise; init must
 * run first.
 */
package com.brinotix.engine;

import android.os.AsyncTask;
import android.util.Log;

import com.paulm.jsignal.Signal;
import com.jallatro.common.CCommon;
import com.jallatro.sync.CDataSync;
import com.utils.CThreadUtils;
import com.utils.file.CFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CGetLessonIndexThread extends AsyncTask<String, Void, Boolean>{
	public final String TAG="LEssonIndexThread";
	
	private ArrayList<String> _arrIndex;
	private HashMap<String, HashMap> _oLessonIndex;
	private HashMap<String, String> _oDivMap;
	public Signal oLoadedSignal;
	public Signal oFailedSignal;
	private ArrayList<Object> _arrResult;
	public CGetLessonIndexThread(){
		super();
		CThreadUtils.ThreadBegin(this);
		
		
	}
	
	public void init(){
		oLoadedSignal = new Signal(ArrayList.class);
		oFailedSignal = new Signal();
	}
	@Override
	protected void onPostExecute(Boolean result)
	{
		CThreadUtils.ThreadComplete(this);
		super.onPostExecute(result);
		
		try{
			if(result){
				oLoadedSignal.dispatch(_arrResult);
			}else{
				oFailedSignal.dispatch();
			}
		}catch(Exception e){
			Log.e(TAG, "Exception while dispatching the signal");
			
		}
	}
	@Override
	protected void onCancelled()
	{
		
		CThreadUtils.ThreadComplete(this);
		super.onCancelled();
	}
	@Override
	protected Boolean doInBackground(String... arg0)
	{
		Boolean bResult = null;
		try{
			_arrResult = CLessonManager.GetLessonIndex(arg0[0]);
			
			if(_arrResult ==null){
				_arrResult = new ArrayList<Object>();
				
				// The base directory is joined to the lowercased lesson id with no separator, so
				// it must already end with one.
				File oLessonFolder = new File(CDataSync.getStrLocalLessonDirectory() + arg0[0].toLowerCase());
				StringBuffer strBufferFile = new StringBuffer();
				 
				// Both spellings are checked and read into the same buffer; if neither exists the
				// string stays empty, new JSONObject then throws, and the run ends with false.
				if(new File(oLessonFolder.getPath()+"/"+"LessonIndex.json").exists()){
					CFileUtils.ReadFileFromDisk(new File(oLessonFolder.getPath()+"/"+"LessonIndex.json"), strBufferFile);
				}
				
				if(new File(oLessonFolder.getPath()+"/"+"lessonindex.json").exists()){
					CFileUtils.ReadFileFromDisk(new File(oLessonFolder.getPath()+"/"+"lessonindex.json"), strBufferFile);		
				}				
				
				
				String strFile = strBufferFile.toString();
				 
				JSONObject oIndexJSON = new JSONObject(strFile);
				Log.d(TAG, "index file content Len "+strFile.length());
				_oLessonIndex = new HashMap<String, HashMap>();
				_oDivMap = new HashMap<String, String>();
				JSONArray arrItems = oIndexJSON.getJSONArray("Items");
				JSONArray arrItemDivs = oIndexJSON.getJSONArray("ItemDivs");
				_arrIndex = new ArrayList<String>();
				ArrayList<String> arrHREFs = new ArrayList<String>();
				for(int i=0; i<arrItems.length(); i++){
					JSONObject oItem = arrItems.getJSONObject(i);
					HashMap<String, String> oIndexItems = new HashMap<String, String>();
					Log.d(TAG, "item "+oItem);
					String strTitle = oItem.optString("Title");
					
					// "Contents" entries and repeated titles are skipped, so the first item with a
					// given title wins and _arrIndex keeps titles in first-seen order.
					if("Contents".equals(strTitle)){
						continue;
					}
					if(!_arrIndex.contains(strTitle)){
						_arrIndex.add(strTitle);
					}else{
						
						continue;
					}
					
					// Only hrefs of kept items are collected, so divs belonging to skipped items
					// are dropped below.
					arrHREFs.add(oItem.optString("Href"));
					oIndexItems.put("HREF", oItem.optString("Href"));
					
					oIndexItems.put("TITLE", oItem.optString("Title"));
					oIndexItems.put("INDENT", oItem.optString("IndentLevel"));
					_oLessonIndex.put(strTitle, oIndexItems);
				}
				Log.d(TAG, "Hrefs are "+arrHREFs);
				for(int i=0; i<arrItemDivs.length(); i++){
					JSONObject oDiv = arrItemDivs.getJSONObject(i);
					Log.d(TAG, "mapping "+oDiv.optString("strDivID"));
					// the part after the first underscore is matched against the item hrefs
					String strDivID = oDiv.optString("strDivID");
					// An id with no underscore gives indexOf -1, so the whole id is kept;
					// "d_page1.html" becomes "page1.html".
					strDivID = strDivID.substring(strDivID.indexOf("_")+1);
					if(arrHREFs.contains(strDivID)){
						// The map is keyed by the full original id, not the stripped one.
						_oDivMap.put(oDiv.optString("strDivID"), CCommon.DecryptData(oDiv.optString("strOuterDivHtml"), "4"));	
					}else{
						Log.d(TAG, "Skipping div with id "+strDivID);
					}
					
				}
				// Consumers read this list by position, so the order of index map, div map, then
				// title list must be kept.
				_arrResult.add(_oLessonIndex);
				_arrResult.add(_oDivMap);
				_arrResult.add(_arrIndex);
				CLessonManager.CacheLessonIndex(arg0[0], _arrResult);
				bResult = true;
				
				
			}else{
				// A cached index is returned as is, without rereading the file.
				bResult = true;
			}
		}catch(Exception e){
			Log.e(TAG, "ERror while getting the index lessons ");
			// Any failure, including a missing Items or ItemDivs array, yields false.
			bResult = false;
		}
		
		return bResult;
	}

}
