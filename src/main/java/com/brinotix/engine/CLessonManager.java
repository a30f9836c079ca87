/*
 * Finds downloaded lesson and exam content on local storage, rewrites a lesson page before it is
 * shown, and reads lesson and exam records from the local database. Every member is static, so the
 * database handle, the lesson index cache and the directory paths are shared by all callers.
 * InitIfNot must run before the index cache is used. PrepareLesson writes a working copy of a
 * lesson page and CleanupLessonAfterReading deletes it. Database reads take a token from
 * GetDBToken and keep OpenRDB and CloseRDB around each query.
 */
package com.brinotix.engine;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.examfunda.apex.R;
import com.brinotix.engine.data.CExamData;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.utils.CDateUtils;
import com.utils.CScreenUtils;
import com.utils.CStringUtils;
import com.utils.CTimeSync;
import com.utils.file.CFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CLessonManager
{
	public static HashMap<String,HashMap<String,String>> m_oLessonCodeHashMap;
	/**
	 * Handle set through SetDB and used only by MakeLessonRead, so SetDB must come first; the
	 * other queries go through CDataSync.QueryMasterDB instead.
	 */
	private static SQLiteDatabase m_oDB;
	public static String TAG = "LessonManager";
	/**
	 * Evaluated when the class loads and assigned again in InitIfNot, so read it only after
	 * initialisation.
	 */
	public static String strLessonsBasePath=CDataSync.getStrLocalLessonDirectory();
	public static String strLessonHTMLDataDirectory;
	/**
	 * Lesson index data keyed by lesson name. It stays null until InitIfNot builds it, so
	 * CacheLessonIndex and GetLessonIndex depend on that call.
	 */
	private static HashMap<String,ArrayList<Object>> m_oLessonIndexMap;
	/**
	 * Makes InitIfNot do its work once per process: it creates the directories, copies about.htm
	 * and builds the index map.
	 */
	private static Boolean _bInit=false;
	
	static
	{
		// Uses the overload with no Context. InitIfNot replaces this value with one built from a
		// Context.
		strLessonHTMLDataDirectory=Consts.getStrAppsFileDirectoryPath()+"brinotix/";
	}

	public static void SetDB(SQLiteDatabase oDB)
	{
		m_oDB = oDB;
	}

	public static void GetReadyForSync()
	{
	}
	
	public static void InitIfNot(Context oContext)
	{
		// initialize the lessons content directory if it is not.
		if(!_bInit)
		{
			// The static fields may have been set before the app's files path was known (a class
			// scan at start-up loads this class early), so they are set again here.
			strLessonsBasePath=CDataSync.getStrLocalLessonDirectory();
			strLessonHTMLDataDirectory=Consts.getStrAppsFileDirectoryPath(oContext)+"brinotix/";
			// A fresh map is created only on the first successful initialisation, so later
			// InitIfNot calls keep any cached indexes.
			m_oLessonIndexMap = new HashMap<String,ArrayList<Object>>();
			File oBrinotixDataDirectory = new File(strLessonHTMLDataDirectory);
			if(!oBrinotixDataDirectory.exists())
			{
				// mkdirs also creates missing parent folders, so the lesson and exam directories
				// can sit under paths that do not exist yet.
				oBrinotixDataDirectory.mkdirs();
			}
			File oBrinotixLessonDirectory = new File(CDataSync.getStrLocalLessonDirectory());
			if(!oBrinotixLessonDirectory.exists())
			{
				oBrinotixLessonDirectory.mkdirs();
			}
			File oBrinotixExamDirectory = new File(CDataSync.getStrLocalExamsDirectory());
			if(!oBrinotixExamDirectory.exists())
			{
				oBrinotixExamDirectory.mkdirs();
			}
			// copy other files required by resources.
			CFileUtils.copy("about.htm",oBrinotixDataDirectory.getParent()+"/",oContext);
			// The flag is set only after the copy step. If any earlier step throws, the flag stays
			// false and the next call repeats the whole setup.
			_bInit = true;
		}
	}
	
	public static void CacheLessonIndex(String strLesson,ArrayList<Object> arrObject)
	{
		// An existing entry for the same key is replaced. Keys are matched exactly, while the
		// lesson file paths elsewhere are lower-cased.
		m_oLessonIndexMap.put(strLesson, arrObject);
	}
	
	public static ArrayList<Object> GetLessonIndex(String strLesson)
	{
		// Returns null for a lesson that was never cached.
		return m_oLessonIndexMap.get(strLesson);
	}
	
	/**
	 * If the lesson page exists, it is copied to the LESSON_FILE_NAME file in the same folder and
	 * read back decrypted. The head section is swapped for a fixed head that keeps the original
	 * title. On mobile devices the body content before the Title paragraph is removed. The result
	 * is written over the copy, and the original .htm is left untouched.
	 */
	public static void PrepareLesson(String strLesson)
	{
		//Make a copy of index.htm
		if(CLessonManager.CheckLessonExist(strLesson) == true)
		{
			Log.d(TAG,"Preparing lesson " + strLesson);
			File oLessonIndex = new File(CDataSync.getStrLocalLessonDirectory() 
					+ strLesson.toLowerCase() + "/" + strLesson.toLowerCase()  + ".htm");
			File oTabletFile = new File(CDataSync.getStrLocalLessonDirectory() 
					+ strLesson.toLowerCase() + "/" + JallatroApp.oContext.getString(R.string.LESSON_FILE_NAME));
			// All later rewriting targets oTabletFile, so the source page is never changed.
			CFileUtils.CopyFileToNewFile(oLessonIndex, oTabletFile);
			String strData = CCommon.DecryptAndReadFile(oTabletFile,"4");
			// Group 2 is the title text and group 0 is the whole head block. The title must
			// directly follow the head tag. DOTALL lets the head span several lines.
			Pattern oHeadPattern = Pattern.compile("<head>(<title>(.*?)</title>)(.*?)</head>",Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
			Log.d(TAG,"Data is " + strData.substring(0,50));
			Matcher oTitleMatcher = oHeadPattern.matcher(strData);
			// Kept as the title when find() fails, because group() then throws
			// IllegalStateException, which the catch below absorbs.
			String strTitle = "Head not found";
			try
			{
				oTitleMatcher.find();
				Log.d(TAG,"Title found");
				strTitle = oTitleMatcher.group(2);
				Log.d(TAG,"Head is " + oTitleMatcher.group(0) + " \n title is " + oTitleMatcher.group(2));
			}
			catch(Exception oExce)
			{
				Log.e(TAG,"error retrieving lesson title " + oExce);
			}
			// Written HTML-escaped and unescaped before use, so the inserted head loads scripts
			// and styles from the parent folder and from the lesson player folder three levels up.
			String strBeforeTitle ="&lt;head&gt;&lt;meta http-equiv=&quot;Content-Type&quot; content=&quot;text/html; charset=utf-8&quot;&gt;&lt;title&gt;";
			String strPostTitle = "&lt;/title&gt;" + 
					"&lt;script src=&quot;../jquery-1.9.1.min.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt;" +
					"&lt;script src=&quot;../CrossLink.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; " +
					"&lt;script src=&quot;../Lesson.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; " +
					"&lt;script src=&quot;../../../LMS/lessonplayer/j/DoubtsNotesBookmarksDataStructures.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; " +
					"&lt;script src=&quot;../../../LMS/lessonplayer/j/DoubtsNotesBookmarks.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; " +
					"&lt;script src=&quot;../../../LMS/lessonplayer/j/DoubtsNotesBookmarksXmlParser.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; " +
					"&lt;script src=&quot;../../../LMS/lessonplayer/j/Lessonbookmarkxmlparser.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; " +
					"&lt;script src=&quot;../../../LMS/lessonplayer/j/lessonplayerparameters.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; " +
					"&lt;script src=&quot;../../../LMS/lessonplayer/j/ajaxxml.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; " +
					"&lt;script src=&quot;../../../LMS/lessonplayer/j/CLessonPlayerAjax.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; " +
					"&lt;script src=&quot;../LessonPlayerWrapper.js&quot; type=&quot;text/javascript&quot;&gt;&lt;/script&gt; " +
					"&lt;link href=&quot;../LessonStyles_2009.css&quot; rel=&quot;stylesheet&quot; type=&quot;text/css&quot; /&gt; " +
					"&lt;link href=&quot;../LessonStyles.css&quot; rel=&quot;stylesheet&quot; type=&quot;text/css&quot; /&gt; " +
					"&lt;/head&gt;";
			
			strData.replaceFirst("<head>(.+?)</head>",strBeforeTitle + strTitle + strPostTitle);
			// The matcher's replaceFirst resets it and replaces the first whole head match. If the
			// head pattern never matched, the text comes back unchanged.
			String strData2 = oTitleMatcher.replaceFirst(CStringUtils.unescapeHTML(strBeforeTitle) + strTitle + CStringUtils.unescapeHTML(strPostTitle));
			String strTabletData = strData2;
			
			// device type 0 is a mobile device
			if(CScreenUtils.GetDeviceType() == CScreenUtils.MOBILE_DEVICE)
			{
				// remove lesson index part from the lesson for mobile devices. 
				Pattern oIndexPattern = Pattern.compile("<body(.+?)>(.*?)<p\\ id=\"Title\"",Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
				// Group 2 holds everything between the body opening tag and the paragraph with id
				// Title, which is the part dropped on mobile.
				Matcher oIndexMatcher = oIndexPattern.matcher(strTabletData);
				try
				{
					Boolean bIndexFound = oIndexMatcher.find();
					Log.d(TAG,"Found is " + bIndexFound);
					Log.d(TAG,"Total count is " + oIndexMatcher.groupCount());
					Log.d(TAG,"GRoup 1 is " + oIndexMatcher.group(2));
					String strIndexCode = oIndexMatcher.group(2);
					// String.replace removes every occurrence of that text, not only the first
					// one. If no match was found, group() throws, and the text is kept as it was.
					strTabletData = strTabletData.replace(strIndexCode, "");
					Log.d(TAG, "New mobiledata >>> " + strTabletData);
				}
				catch(Exception ex) 
				{
					Log.e(TAG,"ERror retrieving the lesson index part");
				}
			}
			
			//check strTabletData not null
			if(strTabletData == null)
				Log.d(TAG, "LESSON DATA is null");
			else
				{
					Log.d(TAG, "LESSON DATA is " + strTabletData.substring(0, 500));
					// Overwrites the working copy made above, so the page shown to the user is the
					// rewritten one.
					CFileUtils.WriteFileToDisk(strTabletData, oTabletFile);
				}
		}
	}
	
	public static void CleanupLessonAfterReading(String strLesson)
	{
		Log.d(TAG,"cleaning lesson " + strLesson);
		File oNewFile;
		// device type 0 is a mobile device
		if(CScreenUtils.GetDeviceType() == CScreenUtils.MOBILE_DEVICE)
		{
			oNewFile = new File(CDataSync.getStrLocalLessonDirectory() 
					+ strLesson.toLowerCase() + "/" + JallatroApp.oContext.getString(R.string.LESSON_FILE_NAME));
		}
		else
		{
			oNewFile = new File(CDataSync.getStrLocalLessonDirectory() 
					+ strLesson.toLowerCase() + "/" + JallatroApp.oContext.getString(R.string.LESSON_FILE_NAME));
		}
		// The path is the LESSON_FILE_NAME copy that PrepareLesson wrote. delete() just returns
		// false if the file is already gone.
		oNewFile.delete();
	}
	
	/**
	 * Maps 2 to "In Progress" and 3 to "Complete". Any other value, such as 0, 1 or a negative
	 * number, gives "Not Started".
	 */
	public static String GetExamStatusString(int iStatusId)
	{
		String strStatus = null;
		switch (iStatusId) 
		{
			case 2:
				strStatus = "In Progress";
				break;
			case 3:
				strStatus = "Complete";
				break;
			default:
				strStatus = "Not Started";
				break;
		}
		return strStatus;
	}
	
	public static String GetLessonLMSIDFromFileName(String strFile)
	{
		String strLMSID = null;
		if (strFile == null) return null;
		Log.d(TAG,"File name is " + strFile);
		// Splits on a literal dot and keeps the first piece: "abc.htm" gives "abc", "a.b.htm"
		// gives "a", and a name with no dot comes back whole.
		String[] strParts = strFile.split("\\.");
		Log.d(TAG,"Only Filename is " + strParts[0]);
		strLMSID = strParts[0];
		return strLMSID;
	}
	
	public static Boolean CheckLessonExist(String strLessonGUID) 
	{
		// Both the folder and the file name use the lower-cased GUID, so "ABC" is looked up as
		// abc/abc.htm inside the lesson directory.
		File oLesson = new File(CDataSync.getStrLocalLessonDirectory() 
				+ strLessonGUID.toLowerCase() + "/" + strLessonGUID.toLowerCase()  + ".htm");
		boolean bStatus = oLesson.exists();
		Log.d(TAG, "File Path: " + oLesson.getAbsolutePath());
		return bStatus;
	}
	
	// provides a reference to the lesson directory in storage.
	public static File GetLesson(String strLessonGUID)
	{
		File oLesson=null;
		try
		{
			// Returns the folder whether or not it exists. The catch is reached only when
			// toLowerCase fails, for example on a null GUID, and then null is returned.
			oLesson = new File(CDataSync.getStrLocalLessonDirectory() 
					+ strLessonGUID.toLowerCase() + "/");
		}
		catch(Exception e) {
			Log.d(TAG, e+"");
		}
		return oLesson;
	}
	
	public static long getLessonExistTime(String strLessonGUID)
	{
		File oLesson = new File(CDataSync.getStrLocalLessonDirectory() 
				+ strLessonGUID.toLowerCase() + "/" + strLessonGUID.toLowerCase()  + ".htm");
		
		// File.lastModified returns 0 when the file does not exist, so 0 also means "not
		// downloaded".
		return oLesson.lastModified();
	}
	
	public static long getExamExistTime(String strExamGUID)
	{
		File oExam = new File(CDataSync.getStrLocalExamsDirectory() 
				+ strExamGUID.toLowerCase()+ "/content/exam_" + strExamGUID.toLowerCase()  + ".json");
		
		// The path matches CheckExamExist and GetExam. A missing exam file gives 0.
		return oExam.lastModified();
	}
	
	public static Boolean CheckExamExist(String strExamGUID) 
	{
		File oExam = new File(CDataSync.getStrLocalExamsDirectory() 
				+ strExamGUID.toLowerCase()+ "/content/exam_" + strExamGUID.toLowerCase()  + ".json");
		boolean bStatus = oExam.exists();
		Log.d(TAG, "File Path: " + oExam.getAbsolutePath());
		return bStatus;
	}
	
	public static File GetExam(String strExamGUID)
	{
		File oExam;
		oExam = new File(CDataSync.getStrLocalExamsDirectory() 
				+ strExamGUID.toLowerCase()+ "/content/exam_" + strExamGUID.toLowerCase()  + ".json");
		// No existence check here; pair this with CheckExamExist.
		return oExam;
	}

	@Deprecated
	public static void MakeLessonRead(String strLessonGUID) 
	{
		// The token pairs the open and the close of the database, and the label names the caller.
		String strToken = CDataSync.GetDBToken("CLessonManager.MakeLessonRead");
		CDataSync.OpenRDB(strToken);
		ContentValues oValues = new ContentValues();
		oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_GUID), strLessonGUID);
		oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATE_LAUNCHED_ON), 
				CDateUtils.GenerateTimeStamp());
		// Works as an upsert. The row for the GUID gets a new launch timestamp, and when no row
		// was updated the same values are inserted as a new row.
		int i = m_oDB.update(JallatroApp.oContext.getString(R.string.TABLE_LESSON_SEEN_DATA), 
				oValues, JallatroApp.oContext.getString(R.string.COLUMN_GUID) + "=?", new String[]{strLessonGUID});
		if(i==0)
		{
			m_oDB.insert(JallatroApp.oContext.getString(R.string.TABLE_LESSON_SEEN_DATA), null, oValues);
		}
		CDataSync.CloseRDB(strToken);
	}
	
	public static boolean CheckReDownloadDate(JSONObject oTagData,File image)
	{
		
		// optString with a null default returns null when the key is absent, so records without
		// bReDownload never request a download.
		if(image != null && image.exists() && oTagData.optString("bReDownload", null)!=null)
		{
			if(image.isDirectory())
			{
				// For a lesson folder, the comparison uses the .htm named after the lesson GUID
				// inside it.
				image = new File(image.getPath()+"/"+oTagData.optString("GUID").toLowerCase()+ ".htm");
			}
			Date dRePub = CDateUtils.ConvertPurchaseDate(oTagData.optString("bReDownload"));
			// Both sides are milliseconds. A re-publish time of 2000 against a file time of 1000
			// returns true, and equal values return false.
			if(dRePub.getTime() > image.lastModified())
			{  
				
				return true;
			}    
		}
		return false;
	}
	
	// escapes single quotes so the value can be used inside a quoted SQL literal.
	private static String EscapeSqlLiteral(String strValue)
	{
		// Doubles each single quote, so it's becomes it''s inside the literal. Null passes
		// through, and the string concatenation then writes the word null into the query.
		return strValue == null ? null : strValue.replace("'", "''");
	}
	
	@Deprecated
	public static String GetLessonTimestamp(String strGUID)
	{
		// Returns the launch timestamp from the first matching row, or null when the GUID has no
		// row. The cursor and the database are closed on both branches.
		Log.d(TAG, "Getting lesson timestamp for " + strGUID);
		String strToken = CDataSync.GetDBToken("CLessonManager.GetLessonTimestamp");
		CDataSync.OpenRDB(strToken);
		Cursor oCursor = CDataSync.QueryMasterDB("select * from " + JallatroApp.oContext.getString(R.string.TABLE_LESSON_SEEN_DATA)
				+ " where " + JallatroApp.oContext.getString(R.string.COLUMN_GUID) + "='" + EscapeSqlLiteral(strGUID) + "'");
		String strTimestamp = null;
		if(oCursor.getCount() == 0)
		{
			Log.d(TAG,"LEsson timestamp not found for " + strGUID);
			oCursor.close();
			CDataSync.CloseRDB(strToken);
		}
		else
		{
			oCursor.moveToFirst();
			strTimestamp = oCursor.getString(oCursor.getColumnIndex(
					JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATE_LAUNCHED_ON)));
			oCursor.close();
			CDataSync.CloseRDB(strToken);
		}
		return strTimestamp;
	}
	
	public static CExamData GetExamMetaData(String strExamVarGUID)
	{
		Log.d(TAG, "Getting exam timestamp for " + strExamVarGUID);
		// Locking CDataSync.class puts this read in order with any other code that synchronises on
		// that class.
		synchronized (CDataSync.class)
		{
			String strToken = CDataSync.GetDBToken("CLessonManager.GetExamLastLaunchDate");
			CDataSync.OpenRDB(strToken);
			Cursor oCursor = CDataSync.QueryMasterDB("select * from " + JallatroApp.oContext.getString(R.string.TABLE_EXAM_ATTEMPTS)
					+ " where " + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + " = '" + EscapeSqlLiteral(strExamVarGUID)  + "'");
			CExamData oExamData = null;
			if(oCursor.getCount() == 0)
			{
				Log.d(TAG,"exam timestamp not found for " + strExamVarGUID);
				oCursor.close();
				CDataSync.CloseRDB(strToken);
			}
			else
			{
				oCursor.moveToFirst();
				String strTimestamp = oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATE_LAUNCHED_ON)));
				Log.d(TAG, "BEFORE CONVERSION TIMESTAMP : -- > "+strTimestamp);
				try {
					  // Fractional seconds are cut at the first dot, so a value ending in
					  // ":30.250" ends in ":30". Then "+0000" is added, so GetSmartDate reads the
					  // time as UTC.
					  if(strTimestamp.contains("."))
						strTimestamp = strTimestamp.substring(0, strTimestamp.indexOf('.'));
					  strTimestamp = CDateUtils.GetSmartDate(strTimestamp + "+0000");
				} catch (Exception e) {
					// Any failure, including a null column value, leaves the date null and reports
					// the exception. The CExamData is still built with the other fields.
					strTimestamp = null;
					CCommon.TrackExceptionOnGoogle(e, true);
				}  // stored timestamp is treated as UTC
				Log.d(TAG, "AFTER CONVERSION TIMESTAMP : -- > "+strTimestamp);
				oExamData = new CExamData();
				oExamData.setExamVarGUID(strExamVarGUID);
				oExamData.setExamStatus(oCursor.getInt(oCursor.getColumnIndex
						(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_STATUS_ID))));
				oExamData.setExamLastModifiedDate(strTimestamp);
				// Arguments in order: attempted question count, total question count, score and
				// total marks, each read as an int from the same row.
				oExamData.SetTotalScore(oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPTED_QUEST_COUNT))), 
						oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_TOTAL_QUEST_COUNT))), 
						oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_SCORE))), 
						oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_TOTAL_MARKS))));
				oCursor.close();
				CDataSync.CloseRDB(strToken);
			}
			return oExamData;
		}
	}

	/**
	 * Starts from LESSON_EXAM_READY and switches to NOT_AVAILABLE_YET, DATA_EXPIRED or
	 * DATA_NOT_AVAILABLE_YET. Lessons are found by GUID in the lesson module mapping, and exams by
	 * variant GUID in the exam course-group mapping. With bAddMessage, oReturnData holds a
	 * formatted message from oContext's resources. Without it, oReturnData holds the raw date
	 * string or null.
	 */
	public static CError CheckLessonExamAvailableAndLaunchable (String strGUID, Boolean bIsLesson, Context oContext, Boolean bAddMessage)
	{
		// The current time is taken once, and both availability dates are compared against it.
		Date oToday = CTimeSync.GetTime();
		CError oError = new CError();
		oError.iReturnValue = JallatroApp.oContext.getResources().getInteger(R.integer.LESSON_EXAM_READY);
		Resources oResources = null;
		if(bAddMessage)
		{
			// Resources are loaded only when messages are needed, so oContext is not used when
			// bAddMessage is false.
			oResources = oContext.getResources();
		}
		String strToken = CDataSync.GetDBToken("CLessonManager.CheckExamAvailableAndLaunchable");
		CDataSync.OpenRDB(strToken);
		Cursor oQueryData;
		if(bIsLesson)
		{
			oQueryData = CDataSync.QueryMasterDB("select * from " 
					+ JallatroApp.oContext.getString(R.string.TABLE_BRINOTIX_LESSON_MODULE_MAPPING) 
					+ " where " + JallatroApp.oContext.getString(R.string.COLUMN_GUID) + "='" + EscapeSqlLiteral(strGUID) + "'");			
		}
		else
		{
			oQueryData = CDataSync.QueryMasterDB("select * from " 
					+ JallatroApp.oContext.getString(R.string.TABLE_EXAM_COURSEGROUP_MAPPING) 
					+ " where " + JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + "='" + EscapeSqlLiteral(strGUID) + "'");
		}
		// the cursor may already be closed
		if(!oQueryData.isClosed() && oQueryData.getCount() == 0)
		{
			if(bAddMessage)
			{
				if(bIsLesson)
				{
					oError.oReturnData = oResources.getString(R.string.error_lesson_data_unavailable);
				}
				else
				{
					oError.oReturnData = oResources.getString(R.string.error_exam_data_unavailable);
				}
			}
			else
			{
				oError.oReturnData = null;
			}
			oError.iReturnValue = JallatroApp.oContext.getResources().getInteger(R.integer.LESSON_EXAM_DATA_NOT_AVAILABLE_YET);
			oQueryData.close();
		}
		else
		{
			// Only the first matching row is read, even if several rows share the GUID.
			oQueryData.moveToFirst();
			// Uri.decode turns the stored percent-encoded dates back into plain text before they
			// are parsed and put into messages.
			String strDateAvailableStart = Uri.decode(oQueryData.getString(
					oQueryData.getColumnIndex(
							JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_START))));
			String strDateAvailableEnd = Uri.decode(oQueryData.getString(
					oQueryData.getColumnIndex(
							JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_END))));
			String strDataAvailable = 	oQueryData.getString(
						oQueryData.getColumnIndex(
								JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATA_AVAILABLE)));
			Log.d(TAG,"Boolean bDAtaavailable is " + strDataAvailable);
			// parseBoolean is true only for "true" in any letter case. Null or any other text
			// counts as data not available.
			Boolean bDataAvailable = Boolean.parseBoolean(strDataAvailable);
			
			// When both dates are blank, the data flag is not checked and the result stays
			// LESSON_EXAM_READY.
			if(CStringUtils.IsBlank(strDateAvailableEnd) && CStringUtils.IsBlank(strDateAvailableStart))
			{
				Log.d(TAG,"SD " + strDateAvailableStart + " ed:" + strDateAvailableEnd + " are blank!!");
				oQueryData.close();
			}
			else
			{
				Date oStartDate = null;
				Date oEndDate = null;
				
				oQueryData.close();
				if(!CStringUtils.IsBlank(strDateAvailableStart))
				{
					oStartDate = CStringUtils.ParseTFDateFormat(strDateAvailableStart);
				}
				if(!CStringUtils.IsBlank(strDateAvailableEnd))
				{
					oEndDate = CStringUtils.ParseTFDateFormat(strDateAvailableEnd);
				}
				// Checks run in order: not yet released, then expired, then the data flag. A
				// record with a future start date and a false flag reports NOT_AVAILABLE_YET. A
				// start equal to now is not "after", so the item counts as released.
				if(oStartDate != null && oStartDate.after(oToday))
				{
					oError.iReturnValue = JallatroApp.oContext.getResources().getInteger(R.integer.LESSON_EXAM_NOT_AVAILABLE_YET);
					if(bAddMessage)
					{
						if(bIsLesson)
						{
							oError.oReturnData = oResources.getString(R.string.error_lesson_not_released, strDateAvailableStart);
						}
						else
						{
							oError.oReturnData = oResources.getString(R.string.error_exam_not_released, strDateAvailableStart);
						}
					}
					else
					{
						// Without messages the caller gets the decoded start date text, so it can
						// format its own wording.
						oError.oReturnData = strDateAvailableStart;
					}
				}
				else if(oEndDate != null && oEndDate.before(oToday))
				{
					oError.iReturnValue = JallatroApp.oContext.getResources().getInteger(R.integer.LESSON_EXAM_DATA_EXPIRED);
					if(bAddMessage)
					{
						if(bIsLesson)
						{
							oError.oReturnData = oResources.getString(R.string.error_lesson_expired, strDateAvailableEnd);
						}
						else
						{
							oError.oReturnData = oResources.getString(R.string.error_exam_expired, strDateAvailableEnd);
						}
					}
					else
					{
						oError.oReturnData = strDateAvailableEnd;
					}
				}
				else if(!bDataAvailable)
				{
					if(bAddMessage)
					{
						if(bIsLesson)
						{
							oError.oReturnData = oResources.getString(R.string.error_lesson_data_unavailable);
						}
						else
						{
							oError.oReturnData = oResources.getString(R.string.error_exam_data_unavailable);
						}
					}
					else
					{
						oError.oReturnData = null;
					}
					oError.iReturnValue = JallatroApp.oContext.getResources().getInteger(R.integer.LESSON_EXAM_DATA_NOT_AVAILABLE_YET);
				}
			}
		}
		// The database is released on every path. Each branch above closes its own cursor.
		CDataSync.CloseRDB(strToken);
		return oError;
	}
}
