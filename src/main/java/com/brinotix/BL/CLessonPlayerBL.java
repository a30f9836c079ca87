/*
 * Prepares one lesson for display in a web page and serves its parts to that page. loadData runs
 * on a worker thread. It downloads and unzips the lesson archive when there is no local copy, or
 * when the republish date is newer than the local copy. It then decrypts the lesson HTML, maps
 * each file under the lesson folder by the hash of its lowercase name, and parses the index JSON
 * into a table-of-contents tree adapter. After loading, page script calls the JavascriptInterface
 * methods for the HTML, images and decryption. fncFileFinder resolves requested paths against the
 * file map. showTOC and publishProgress reach the activity through Message objects, but only when
 * it implements the callback interface.
 */
package com.brinotix.BL;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.examfunda.apex.R;
import com.renvovia.JallaTroApp.Analytics;
import com.renvovia.JallaTroApp.JallaTroApplication;
import com.brinotix.engine.HttpServer;
import com.brinotix.engine.data.CListItemData;
import com.brinotix.engine.data.db.TBLLessonSeenData;
import com.brinotix.panels.CImagePanel;
import com.brinotix.panels.CLessonIndexList;
import com.brinotix.panels.tree.CLessonIndexAdapter;
import com.jallatro.common.CCommon;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.sync.DownloadURLtoFile;
import com.jallatro.util.CZlibCompress;
import com.utils.CDateUtils;
import com.utils.CStringUtils;
import com.utils.CTripleDESEncryption;
import com.utils.file.CFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;

public class CLessonPlayerBL implements Serializable {

	/********** Core Lesson Params and Backend Class**********/
	private final String strRemoteLessonsPath = "/content/mobileapp/lessons/";
    /**
     * Relative to the app's files directory; the lesson folder, the downloaded zip and the extract
     * folder are all built as filesDir + "/" + this + GUID.
     */
    private String strLessonBaseDir = "brinotix/Jallatro/Content/lessons/";
	/**
	 * Replaced in the constructor by the lowercased argument, so every path uses the lowercase
	 * GUID.
	 */
	private String strLessonGUID = "40d81c4a-33ed-4fce-9588-081448fdbbdb";
	BaseActivity objLessonPlayerView;
	/**
	 * Republish date string, or null; checkRepubish compares it with the local lesson file's
	 * last-modified time.
	 */
	String strRePublish;
	private final String strFileDirAbsPath;
	/**
	 * Set by loadData; createFileMap and loadLessonFinal read it, so loadData must run before
	 * them.
	 */
	private String strFinalLessonFolder;
	private File oLessonFile;
	private String TAG = "CLessonBL";
	/**
	 * Decrypted lesson HTML returned by getLessonData; null until loading finishes.
	 */
	private String strLessonHTML;
	/**
	 * Keyed by the hash of each lowercased file name, so lookups ignore case and folder.
	 */
	private HashMap<Integer, File> objFileMap;
	private String objLessonTitle = null;
	/********** Internal Webserver Params **********/
	private HttpServer httpServer;


	/********** Index Data Storage and View Class**********/
	private HashMap<String, HashMap> _oLessonIndex;
	/**
	 * Full div ID to decrypted outer HTML, filled only for divs whose ID suffix matches an index
	 * Href.
	 */
	private HashMap<String, String> _oDivMap;
	/**
	 * Titles in index order, without duplicates or "Contents"; both the tree rows and the dialog
	 * click positions follow this order.
	 */
	private ArrayList<String> _arrIndex;
	private CLessonIndexAdapter m_oAdapter;
	private AlertDialog m_oIndexDialog;
	private TreeBuilder<CListItemData> treeBuilder;

	/**
	 * Used with oZlibCompress by decrypt().
	 */
	private CTripleDESEncryption oTripleDESEncryption;
	private CZlibCompress oZlibCompress;

	public CLessonPlayerBL(BaseActivity objLessonPlayerView, String strLessonGUID, String strRePublish) {
		this.objLessonPlayerView = objLessonPlayerView;
		this.strRePublish = strRePublish;
		strFileDirAbsPath = objLessonPlayerView.getFilesDir().getAbsolutePath();
		this.strLessonGUID = strLessonGUID.toLowerCase();
		oZlibCompress = new CZlibCompress();
		/********** Decryption **********/
		oTripleDESEncryption = new CTripleDESEncryption();
	}

	public String getLessonTitle() {
		return objLessonTitle;
	}

	@WorkerThread
	public void loadData() {
		// For example, GUID abc gives <filesDir>/<base>abc/ and the page file
		// <filesDir>/<base>abc/abc.htm.
		strFinalLessonFolder = strFileDirAbsPath + "/" + strLessonBaseDir + strLessonGUID + "/";
		oLessonFile = new File(strFinalLessonFolder + strLessonGUID + ".htm");
		if (oLessonFile.exists()) {
			// An existing copy is downloaded again only when it is out of date and the network is
			// up; if that download fails, the old copy is still used.
			if (checkRepubish())
				downloadCall();
		} else {
			// Without a local copy there is nothing to fall back on, so a failed download stops
			// loading with an exception.
			if (!downloadCall())
				throw new RuntimeException("Lesson Download Failed");
		}
		// Runs after any download, so the file map and the HTML reflect the newly extracted files.
		loadLessonFinal();
        // Reached only when loading did not throw, so a lesson is recorded as seen only after it
        // loaded.
        TBLLessonSeenData.createUpdateLessonSeenData(strLessonGUID);
    }

	@WorkerThread
	@SuppressWarnings({"ConstantConditions", "BooleanMethodIsAlwaysInverted"})
	private boolean downloadCall() {
		boolean result = true;
        long lLessonStartDownloadTime = System.nanoTime();
		// The zip is saved beside the lesson folder and extracted into the same folder that
		// loadData reads from.
		String strLocalLessonFile = strFileDirAbsPath + "/" + strLessonBaseDir + strLessonGUID + ".zip";
		String strRemotePath = objLessonPlayerView.getString(R.string.strS3BucketURL) + strRemoteLessonsPath + strLessonGUID + ".zip";
		String strLocalLessonExamFolder = strFileDirAbsPath + "/" + strLessonBaseDir + strLessonGUID + "/";

		//Download The file from cloud
		if (DownloadURLtoFile.DownloadURLToFile(strRemotePath, strLocalLessonFile, this).intValue() == 0) {
			// Reached only when the downloader returned 0, which is taken as success.
			File oExtractDirectory = new File(strLocalLessonExamFolder);
			File oLessonExamZip = new File(strLocalLessonFile);

			if (!oExtractDirectory.exists()) {
				oExtractDirectory.mkdirs();
			}

			Log.i(TAG, "Extracting Lesson File to Folder" + strLocalLessonExamFolder);
			// Take the zip file from the download folder and unzipping it to final exam folder
			CFileUtils.StartUnzip(oLessonExamZip.getPath(), oExtractDirectory.getPath());
			// The archive is removed after extraction, so only the extracted folder remains.
			oLessonExamZip.delete();
            createEventLessonDownload(lLessonStartDownloadTime, true);

		} else {
			//Return Failed when Downloaded Failed
            createEventLessonDownload(lLessonStartDownloadTime, false);
			result = false;
		}
		return result;
	}


    /**
     * Sends a download_lesson analytics event with the GUID, the current date in ISO 8601 form and
     * the elapsed milliseconds since the given start time.
     */
    private void createEventLessonDownload(long lLessonStartDownloadTime, boolean isSuccess) {

        // Dividing nanoseconds by 1000000 gives milliseconds; 2.5 s is 2,500,000,000 ns and is
        // sent as 2,500.
        int iTimeCountms = (int) ((System.nanoTime() - lLessonStartDownloadTime) / 1000000);
        Bundle bundle = new Bundle();
        bundle.putString("item_id", strLessonGUID);
        bundle.putString("item_category", "BrinoTix Lesson");
        bundle.putString(Analytics.Param.on_date, CDateUtils.StringfyISO_8601_DATE_Format(new java.util.Date()));
        bundle.putInt(Analytics.Param.view_time, iTimeCountms);
        Analytics objAnalytics = JallaTroApplication.getAnalyticsInstance();
        // With no analytics instance the event is dropped.
        if(objAnalytics != null) {
            objAnalytics.TrackEvent(Analytics.Event.download_lesson, bundle);
        }
    }


	/**
	 * Reopens the page file, maps the files, decrypts the HTML, reads the title and then builds
	 * the index tree; a missing file or failed decryption aborts with an exception.
	 */
	private void loadLessonFinal() {
		oLessonFile = new File(strFinalLessonFolder + strLessonGUID + ".htm");
		if (!oLessonFile.exists()) {
			throw new RuntimeException("File Doest Exist Issue");
		}
		createFileMap();
		//noinspection ConstantConditions
		strLessonHTML = CCommon.DecryptAndReadFile(oLessonFile, "4");
		if (strLessonHTML == null) {
			throw new RuntimeException("File Decrypt error");
		} else {
			try {
				// Takes the text between the title tags, where 7 is the length of "<title>";
				// "<title>Cells</title>" gives "Cells". If a tag is missing the substring throws
				// and the title stays null.
				objLessonTitle = strLessonHTML.substring(strLessonHTML.indexOf("<title>") + 7, strLessonHTML.indexOf("</title>"));
			} catch (Exception e) {
				//Do Nothing
			}
		}
		createContentTree();
	}


	private void createContentTree() {

		StringBuffer indexData = new StringBuffer();
		//noinspection ConstantConditions
		if (new File(oLessonFile.getParent() + "/LessonIndex.json").exists()) {
			CFileUtils.ReadFileFromDisk(new File(oLessonFile.getParent() + "/LessonIndex.json"), indexData);
		}
		//noinspection ConstantConditions
		if (new File(oLessonFile.getParent() + "/lessonindex.json").exists()) {
			CFileUtils.ReadFileFromDisk(new File(oLessonFile.getParent() + "/lessonindex.json"), indexData);
		}
		String strLessonIndex = indexData.toString() ;
		JSONObject oIndexJSON = null;
		try {
			// With no index file the buffer is empty, the parse throws, and no TOC adapter is
			// built.
			oIndexJSON = new JSONObject(strLessonIndex);
			_oLessonIndex = new HashMap<>();
			_oDivMap = new HashMap<>();
			JSONArray arrItems = oIndexJSON.getJSONArray("Items");
			JSONArray arrItemDivs = oIndexJSON.getJSONArray("ItemDivs");
			_arrIndex = new ArrayList<>();
			ArrayList<String> arrHREFs = new ArrayList<>();
			int i;
			for (i = 0; i < arrItems.length(); i++) {
				JSONObject oItem = arrItems.getJSONObject(i);
				HashMap<String, String> oIndexItems = new HashMap<String, String>();
				Log.d(TAG, "item " + oItem);
				String strTitle = oItem.optString("Title");
				// The first item with a given title is kept and later repeats are skipped.
				if (!"Contents".equals(strTitle) && !(_arrIndex.contains(strTitle))) {
					_arrIndex.add(strTitle);
					arrHREFs.add(oItem.optString("Href"));
					oIndexItems.put("HREF", oItem.optString("Href"));
					oIndexItems.put("TITLE", oItem.optString("Title"));
					oIndexItems.put("INDENT", oItem.optString("IndentLevel"));
					_oLessonIndex.put(strTitle, oIndexItems);
				}
			}
			Log.d(TAG, "Hrefs are " + arrHREFs);
			for (i = 0; i < arrItemDivs.length(); i++) {
				JSONObject oDiv = arrItemDivs.getJSONObject(i);
				Log.d(TAG, "mapping " + oDiv.optString("strDivID"));
				String strDivID = oDiv.optString("strDivID");
				// IDs are compared by the part after the first underscore, so "div_p3.htm" is
				// checked as "p3.htm"; with no underscore, indexOf gives -1 and the whole ID is
				// used.
				strDivID = strDivID.substring(strDivID.indexOf("_") + 1);
				if (arrHREFs.contains(strDivID)) {
					// Stored under the full, unstripped ID, with the HTML decrypted at this point.
					_oDivMap.put(oDiv.optString("strDivID"), CCommon.DecryptData(oDiv.optString("strOuterDivHtml"), "4"));
				} else {
					Log.d(TAG, "Skipping div with id " + strDivID);
				}

			}
		} catch (JSONException e) {
			// Any JSON error discards the whole index, so showTOC later finds no adapter.
			_oLessonIndex = null;
			Crashlytics.logException(e);
			e.printStackTrace();
		}

		if (_oLessonIndex != null) {
			InMemoryTreeStateManager<CListItemData> manager = new InMemoryTreeStateManager<CListItemData>();
			treeBuilder = new TreeBuilder<CListItemData>(manager);
			m_oAdapter = new CLessonIndexAdapter(objLessonPlayerView, null, manager);
			m_oAdapter.setInvertColors(true);
			UpdateTreeAdapter();
		}
	}


	/**
	 * Walks the titles in index order and adds each one to the tree at its indent level. Its
	 * number text comes from GetLevelText and UpCounter using six zeroed counters, followed by a
	 * period. An item without IndentLevel yields an empty string, which parseInt rejects with
	 * NumberFormatException.
	 */
	private void UpdateTreeAdapter() {
		Integer iLevel = 0;
		ArrayList<Integer> arrLevels = new ArrayList<Integer>();
		arrLevels.add(0);
		arrLevels.add(0);
		arrLevels.add(0);
		arrLevels.add(0);
		arrLevels.add(0);
		arrLevels.add(0);
		for (String strIndexTitle : _arrIndex) {
			String strIndent = (String) _oLessonIndex.get(strIndexTitle).get("INDENT");
			iLevel = Integer.parseInt(strIndent);
			Log.d(TAG, "adding " + strIndexTitle + " @ " + strIndent);
			AddIndexRow(strIndexTitle, CStringUtils.GetLevelText(iLevel, CLessonIndexList.UpCounter(iLevel, arrLevels)) + ".", (String) _oLessonIndex.get(strIndexTitle).get("HREF"), iLevel);
		}
		m_oAdapter.notifyDataSetChanged();
	}


	/**
	 * Stores the Href as the row's tag data; nodes are added in sequence with their level, so the
	 * call order sets the tree shape.
	 */
	private void AddIndexRow(String strTitle, String strIndex, String oTagData, Integer iIndent) {
		CListItemData oItem = new CListItemData(strTitle, iIndent, oTagData, false, false, null);
		oItem.strIndexText = strIndex;
		treeBuilder.sequentiallyAddNextNode(oItem, iIndent);
	}


	/**
	 * True only when a republish date exists, it is later than the file's last-modified time and
	 * the network is available. For example, a republish time of 2,000 ms against a modified time
	 * of 1,000 ms returns true when online.
	 */
	private boolean checkRepubish() {
		if (strRePublish != null) {
			Date dRePub = CDateUtils.ConvertPurchaseDate(strRePublish);
			if (dRePub.getTime() > oLessonFile.lastModified()) {
				//File has been updated and Check Network Availability
				//noinspection SimplifiableIfStatement
				if (CCommon.isNetworkAvailable(objLessonPlayerView)) {
					return true;
				}
			}
		}
		return false;
	}


	@WorkerThread
	private void createFileMap() {
		File objFinalExamFolder = new File(strFinalLessonFolder);
		objFileMap = new HashMap<Integer, File>();
		mapFileFolder(objFinalExamFolder);
	}


	/**
	 * Recurses into subfolders, so a file at any depth is found by its name alone.
	 */
	private void mapFileFolder(File objFinalExamFolder) {
		File[] objFileList = objFinalExamFolder.listFiles();
		for (File objFile : objFileList) {
			if (objFile.isFile()) {
				objFileMap.put(objFile.getName().toLowerCase().hashCode(), objFile);
			} else if (objFile.isDirectory()) {
				mapFileFolder(objFile);
			}
		}
	}


	/**
	 * Resolves a requested path against the file map in place. On a hit, obj becomes the File and
	 * arg1 becomes 0; on a miss both keep their values, so callers preset arg1 to 1 to detect a
	 * miss.
	 */
	public void fncFileFinder(Message message) {
		String filePath = message.obj.toString();
		// Keeps only the last segment; "img/fig%201.png" becomes "fig%201.png", and decoding then
		// gives "fig 1.png", whose lowercase hash is looked up.
		if (filePath.lastIndexOf("/") > 0) {
			filePath = filePath.substring(filePath.lastIndexOf("/") + 1);
		}
		// A slash at index 0 alone is not stripped above, so "/a.png" is reduced to "a.png" here.
		if (filePath.startsWith("/")) {
			filePath = filePath.substring(1);
		}
		try {
			// Decoding happens after splitting, so an encoded slash stays part of the name.
			filePath = URLDecoder.decode(filePath, "UTF-8");
		} catch (UnsupportedEncodingException ignored) {
		}

		int fileHashCode = filePath.toLowerCase().hashCode();
		if (objFileMap.containsKey(fileHashCode)) {
			message.obj = objFileMap.get(fileHashCode);
			message.arg1 = 0;
		}
		if (message.arg1 == 1) {
			Log.i(TAG, "404 File " + filePath);
		}
	}


	/**
	 * Does nothing when no server was set.
	 */
	public void stopWebServer() {
		Log.i(TAG, "Stopping Web Server");
		if (httpServer != null)
			httpServer.stop();
	}


	public void setHttpServer(HttpServer httpServer) {
		this.httpServer = httpServer;
	}


	/**
	 * setHttpServer must be called first, because the field is not checked here.
	 */
	public void start() throws IOException {
		Log.i(TAG, "Starting Web Server");
		httpServer.start();
	}


	/**
	 * Forwards download progress as a PROGRESS_BAR_UPDATE message, with the download text in obj
	 * and the value in arg1; other activities receive nothing.
	 */
	public void publishProgress(int progress) {
		if (objLessonPlayerView instanceof WebJSLink.CActivityCallback) {
			Message message = Message.obtain();
			message.what = CMethodCallback.PROGRESS_BAR_UPDATE;
			message.obj = objLessonPlayerView.getResources().getString(R.string.msg_download_lesson);
			message.arg1 = progress;
			((WebJSLink.CActivityCallback) objLessonPlayerView).sendMessage(message);
		}
	}


	/**
	 * Builds the contents dialog only when none is open. The close, item-click and cancel handlers
	 * all clear m_oIndexDialog so that the next call can build a new one.
	 */
	public void showTOC(View v) {
		Log.d(TAG, "Index clicked");
		if (m_oAdapter == null) {
			Log.e(TAG, "Adapter is null");
		} else {
			if (m_oIndexDialog == null) {
				AlertDialog.Builder adb = new AlertDialog.Builder(objLessonPlayerView);
				adb.setTitle(objLessonPlayerView.getText(R.string.btn_label_table_of_contents));
				adb.setNegativeButton(objLessonPlayerView.getText(R.string.btn_label_close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_oIndexDialog = null;
					}
				});
				View oView = ((LayoutInflater) objLessonPlayerView.getSystemService("layout_inflater")).inflate(R.layout.lesson_list_index_list_layout, null);
				ListView oList = (ListView) oView.findViewById(R.id.oList);
				oList.setAdapter(m_oAdapter);
				oList.setDividerHeight(0);

				oList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Log.d(TAG, "Clicked list " + position);
						m_oIndexDialog.dismiss();
						Log.d(TAG, "Which is " + _arrIndex.get(position));
						// The clicked position is looked up in _arrIndex, and that entry's Href is
						// sent to the activity as a GOTO_HREF message.
						String strGoto = (String) _oLessonIndex.get(_arrIndex.get(position)).get("HREF");
						if (objLessonPlayerView instanceof WebJSLink.CActivityCallback) {
							Message message = Message.obtain();
							message.what = CMethodCallback.GOTO_HREF;
							message.obj = strGoto;
							((WebJSLink.CActivityCallback) objLessonPlayerView).sendMessage(message);
						}
						m_oIndexDialog = null;
					}
				});
				adb.setView(oView);
				adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						m_oIndexDialog = null;
					}
				});
				Log.d(TAG, "Showing");
				m_oIndexDialog = adb.create();
				m_oIndexDialog.show();
			}
		}
	}


	@JavascriptInterface
	public void showImageAPI(String objImgSrc) {
		Log.i(TAG, objImgSrc);
		Message message = Message.obtain();
		message.obj = objImgSrc;
		// Marked as not found until the file finder resolves it
		message.arg1 = 1;
		fncFileFinder(message);
		if (message.arg1 == 0) {
			File oFile = (File) message.obj;
			String strPath = oFile.getPath();
			Intent intent = new Intent(objLessonPlayerView, CImagePanel.class);
			intent.putExtra("strPath", strPath);
			objLessonPlayerView.startActivity(intent);
		}
	}


	@JavascriptInterface
	public String getLessonData() {
		return strLessonHTML;
	}


	@JavascriptInterface
	public void sendSnackbars(final String strValue) {
		objLessonPlayerView.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				objLessonPlayerView.showSnackBar(strValue);
			}
		});
	}


	@JavascriptInterface
	public String decrypt(String strData) {
		byte[] byteOutput = oZlibCompress.DecompressStream(oTripleDESEncryption.Decrypt(strData));
		return new String(byteOutput);
	}

}
