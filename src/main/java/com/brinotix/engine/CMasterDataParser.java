/*
 * Turns JSON course data into a flat, indented list of CListItemData rows for display, and saves
 * lesson bookmarks to a local SQLite table. A single shared instance is built by init, which must
 * run before getInstance, GetContext or any other call. LoadData parses raw JSON strings into the
 * module list and fires sigDataLoaded. Callers then pass a module object to ParseModules, which
 * adds a row for the module, one per topic and one per exam visible today; topic concepts are
 * walked only to work out a purchase flag. Instance fields carry state between these nested calls,
 * so one parse must finish before another starts, and parse errors are logged rather than thrown.
 */
package com.brinotix.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.examfunda.apex.R;
import com.paulm.jsignal.Signal;
import com.brinotix.engine.data.CListItemData;
import com.brinotix.engine.data.CMasterModuleData;
import com.brinotix.engine.data.db.CDBUserData;
import com.brinotix.panels.CMasterModuleDisplay;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.utils.CStringUtils;
import com.utils.CTimeSync;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMasterDataParser {

	private CMasterModuleData	m_oData;
	/**
	 * Set only by init; each call replaces it, dropping any modules and parse state held by the
	 * previous instance.
	 */
	private static CMasterDataParser 	m_oInstance;
	private Context 				m_oContext;

    /**
     * Dispatched with no arguments, and only after every string given to LoadData has parsed.
     */
    public Signal sigDataLoaded;
    public Signal sigDataLoadingError;

	/**
	 * Both are opened once in local_init; BookmarkLesson writes through m_oDataBase.
	 */
	private CDBUserData	m_oUserDataTable;
	private SQLiteDatabase m_oDataBase;
	
	private CGetExamData 				m_oExamData;
	/**
	 * One parsed JSONObject per string given to LoadData, in the same order.
	 */
	private List<JSONObject>			m_arrModulesList;

	private boolean m_bIncludeModuleTest;

	private final String ns = null;

	static String TAG = "CMasterDataParser";

    /**
     * These initializers run once, when init constructs the instance, so strCurrentDate holds the
     * creation time and not the time of any later call.
     */
    Calendar c = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss a");
    String strCurrentDate = sdf.format(c.getTime());

	/**
	 * Must run before getInstance, because getInstance returns null until the first call.
	 */
	public static void init(Context oContext)
	{
		m_oInstance = new CMasterDataParser();
		m_oInstance.local_init(oContext);
		
	}
	
	/**
	 * Dereferences the shared instance, so calling this before init throws NullPointerException.
	 */
	public static Context GetContext()
	{
		return m_oInstance.m_oContext;
	}
	
	public static CMasterDataParser getInstance()
	{
		return m_oInstance;
	}
	
	private void local_init(Context oContext)
	{
        m_oContext = oContext;
        // The signals exist before LoadData can dispatch them; sigDataLoadingError is created with
        // Error as its value class.
        sigDataLoaded 			= new Signal();
		sigDataLoadingError 	= new Signal(Error.class);
		
        m_oUserDataTable = new CDBUserData(m_oContext);
        m_oDataBase = m_oUserDataTable.getWritableDatabase();
	}
	
	/**
	 * Each string must be JSON object text. If one fails, the catch logs it, no signal fires, and
	 * the list keeps the objects parsed before it. For example, a valid string followed by "bad"
	 * leaves one object and no dispatch, while an empty list dispatches with no modules.
	 */
	public void LoadData(ArrayList<String> arrFiles)
	{
		// Clearing first also empties the old list object for any caller that still holds it from
		// getM_arrModulesList.
		if(m_arrModulesList != null)
			m_arrModulesList.clear();
		
		m_arrModulesList = new ArrayList<JSONObject>();
		try
		{
			for(int i=0 ; i < arrFiles.size(); i++)
			{
				String result = arrFiles.get(i);
				JSONObject oData = new JSONObject(result);
				
				m_arrModulesList.add(oData);
			}
			Log.d(TAG,"dispatching the signal !!!");
			sigDataLoaded.dispatch();
		}
		catch(Exception e)
		{
			Log.e(TAG,"Error: " + e);
		}
	}
	
	
	/**
	 * Column and table names come from string resources read through JallatroApp.oContext, not
	 * through m_oContext.
	 */
	public void BookmarkLesson(int iFunctionID, String strParagraph, String strLessonGUID, String strYear, int iModuleID,String strCourseGroupID)
	{
		ContentValues oValue = new ContentValues();
		oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_PARAGRAPH_GUID), strParagraph);
		oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_LESSON_GUID), strLessonGUID);
		oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_YEAR), strYear);
		oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID), iModuleID);
		oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_COURSE_GROUP), strCourseGroupID);
		
		// SQLiteDatabase.insert returns -1 on failure, and that value is only logged here.
		long iInsertID = m_oDataBase.insert(JallatroApp.oContext.getString(R.string.TABLE_NAME), null, oValue);
		
		Log.d(TAG,"Insert id is " + iInsertID);
	}

	/**
	 * Walks UserBrinoTixData.Exams[0].Exam[#].LastAttempt[0] and then
	 * UserBrinoTixData.Lessons[0].Lesson[#]. A missing LastAttempt is logged with that exam's
	 * ExamScheduleGUID and the loop moves on, but a missing outer level ends the whole walk.
	 */
	private void ParseModuleUserData(JSONObject oModuleUserData) 
	{
		try
		{
			JSONObject oUserBrinotixData = (JSONObject)oModuleUserData.get("UserBrinoTixData");
			JSONObject oTemp = (JSONObject)((JSONArray)oUserBrinotixData.get("Exams")).get(0);
			JSONArray oExamArray = (JSONArray)oTemp.get("Exam");
			JSONObject oLASTATTEMPT;
	//		UserBrinoTixData.Exams.[0].Exam.[#].LastAttempt.[0]
			for(int i=0 ; i< oExamArray.length(); i++)
			{
				JSONObject oExam = (JSONObject)oExamArray.get(i);
				try 
				{
					oLASTATTEMPT = (JSONObject)((JSONArray)oExam.get("LastAttempt")).get(0);
				}
				catch(Exception e)
				{
					Log.e(TAG,"Error parsing in Exam " + oExam.optString("ExamScheduleGUID"));
				}
			}
			
			JSONArray oLessonArray = (JSONArray)((JSONObject)((JSONArray)oUserBrinotixData.get("Lessons")).get(0)).get("Lesson");
	//		UserBrinoTixData.Lessons.[0].Lesson.[#]
			for(int i=0 ; i< oLessonArray.length(); i++)
			{
				JSONObject oLesson = (JSONObject)oLessonArray.get(i);
			}
		}
		catch(Exception e)
		{
			Log.e(TAG,"Error parsing the user module data " + e);
		}
	}


	/**
	 * Depth works by equality: each level passes nIndent + 1. With nIndent 0 and nMaxDepth 1, only
	 * the module row is added, because ParseTopics and ParseExams receive 1 and return at once.
	 */
	public void ParseModules(JSONObject oData,int nIndent, int nMaxDepth, ArrayList<CListItemData> arrList, String CGExpiryDate) 
	{
		
		if(nIndent == nMaxDepth)
			return;
		try
		{
			JSONObject oModuleData = oData.optJSONObject("ModuleData");
			// Falls back to RankBoosterModuleData. If neither key exists, oModuleData is null, the
			// next line throws, and the catch adds nothing.
			if(oModuleData == null){ oModuleData = oData.optJSONObject("RankBoosterModuleData"); }
			
			  JSONArray oModuleArray = oModuleData.getJSONArray("Module");
			  Log.d(TAG,"Calling parse module >>>");
			  ParseModule(oModuleArray, nIndent, nMaxDepth,arrList,CGExpiryDate);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "Error parsing module data " + e);
		}
	}
	
	/**
	 * Set per module in ParseModule and read later by getExamInData when it builds the Module Test
	 * row.
	 */
	private Boolean bBuyable;
	private Boolean bBought;
	private String _strModuleGUID;
	/**
	 * Running "everything purchased" flag for the current topic. It is reset to true per topic,
	 * and once it turns false no further purchase lookups are made.
	 */
	private boolean bTopiciImportanceLevelID;

	/**
	 * Adds the topics of a module to the list. For each topic a flag is kept that stays true only
	 * while all checked exams and lessons of the topic and its concepts are purchased; the result
	 * is stored in the topic as "bTopicImportanceLevelID".
	 * 
	 * @param oModule
	 * @param nIndent
	 * @param nMaxDepth
	 * @param arrList
	 * @param CGExpiryDate
	 */
	private void ParseTopics(JSONObject oModule, int nIndent, int nMaxDepth, ArrayList<CListItemData> arrList, String CGExpiryDate) 
	{
		if(nIndent == nMaxDepth)
			return;
		
		try
		{
			JSONArray oTopicsArray = oModule.getJSONArray("Topics");
			JSONObject oTopics = oTopicsArray.getJSONObject(0);
			JSONArray oTopicArray = oTopics.getJSONArray("Topic");
			
			// CGExpiryDate must match this US-locale pattern. A null or mismatched string throws,
			// the catch at the end runs, and no topic rows are added.
			DateFormat oDateFormat = new SimpleDateFormat("dd-MMM-yyyy', 'HH:mm:ss' 'a", Locale.US);
			Date CGEXPIRY = oDateFormat.parse(CGExpiryDate);
			Date oEndDate = new Date();
			// Expiry is only logged; topics are listed whether or not the course group has
			// expired.
			if(oEndDate.after(CGEXPIRY))
			{
				Log.d("~~ DATE CS EXPIRY ~~", " Course Group Expired " + CGEXPIRY);
			}
			for(int i=0 ; i < oTopicArray.length(); i++)
			{
				JSONObject oTopic = oTopicArray.getJSONObject(i);
				
				  // Topic rows always use indent 1, whatever nIndent is, and are never marked
				  // buyable or bought.
				  CListItemData oItem = new CListItemData(oTopic.optString("Name"), 1, oTopic,false,false,oTopic.optString("GUID") );
				  Consts.FreeStatus oFreeStatus = CPurchaseManager.CheckFreeStatusForTopic(oTopic.optString("GUID"));
				  oItem.SetFreeStatus(oFreeStatus);
				  Log.d(TAG,"Free status for Topic " +oTopic.optString("Name")+" >> "+oTopic.optString("GUID") + " is " + oFreeStatus );
				  arrList.add(oItem);
				  // The order matters: reset the flag, check the topic's own exams, then its
				  // concepts, and only then store the result on the topic JSON.
				  bTopiciImportanceLevelID = true;
				  ParseExamsImpLeved(oTopic,nIndent + 1, nMaxDepth, arrList);
				  ParseConceptsNoAdd(oTopic,nIndent + 1, nMaxDepth, arrList);
				  // With org.json, accumulate on a key that already exists turns its value into an
				  // array, so parsing the same topic object twice yields an array such as
				  // [true,false].
				  oTopic.accumulate("bTopicImportanceLevelID", bTopiciImportanceLevelID);
				
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error parsing topics " + e);
		}
		
	}

	/**
	 * Returns true as soon as a concept has a non-empty Exams[0].Exam or a first Lesson. For
	 * example, Exams:[{Exam:[]}] with one lesson returns true through the lesson check. A concept
	 * with no Exams key throws, so the whole topic returns false, even if later concepts have
	 * content.
	 */
	private boolean ParseConceptsNoAddCheckExist(JSONObject oTopic)
	{
		try
		{
			JSONArray oConceptsArray = oTopic.getJSONArray("Concepts");
			JSONArray oConceptArray = oConceptsArray.getJSONObject(0).getJSONArray("Concept");
			
			for(int j=0 ; j < oConceptArray.length() ; j++)
			{
				JSONObject oConcept = oConceptArray.getJSONObject(j);
				
				JSONArray oExamsArray  = oConcept.getJSONArray("Exams");
         		 JSONObject oExams = oExamsArray.optJSONObject(0);
				if(oExams != null)
				{
					Log.e(TAG,"No Exams found for " + oExamsArray);
      		
				JSONArray oExamArray = oExams.getJSONArray("Exam") ;
				
				if(oExamArray.length() > 0)
				{
					return true;
				}
				
				}
			JSONObject oLesson;
			JSONObject oLessons;
			JSONArray oLessonsArray = oConcept.optJSONArray("Lessons");
			if(oLessonsArray != null)
			{
				oLessons = oLessonsArray.getJSONObject(0);
				if(oLessons != null)
				{
					JSONArray oLessonArray = oLessons.getJSONArray("Lesson");
					if(oLessonArray != null)
					{
						oLesson = oLessonArray.getJSONObject(0);
						if(oLesson != null)
						{
							return true;
						}
					}
				}
			}
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error parsing concepts " + e);
		}
		
		return false;
		
	}


	/**
	 * Adds no rows; it only narrows bTopiciImportanceLevelID. A topic with no concepts, or with no
	 * Concepts key (caught below), counts as not purchased.
	 */
	private void ParseConceptsNoAdd(JSONObject oTopic, int nIndent, int nMaxDepth, ArrayList<CListItemData> arrList) 
	{
		try
		{
			JSONArray oConceptsArray = ((JSONObject)oTopic.getJSONArray("Concepts").get(0)).getJSONArray("Concept");
			 
			  if(oConceptsArray.length()==0)
			  {
				  bTopiciImportanceLevelID = false;  
			  }
			for(int j=0 ; j < oConceptsArray.length() ; j++)
			{
				JSONObject oConcept = oConceptsArray.getJSONObject(j);
				
				if(!bTopiciImportanceLevelID)
				{
					break;
				}
				// Exams are checked before lessons, and the loop exits at the next concept once
				// the flag is false.
				ParseExamsImpLeved(oConcept, nIndent + 1, nMaxDepth, arrList);
			  ParseLessonsImpLeved(oConcept, nIndent + 1, nMaxDepth, arrList);
			  
			 }
			
			
		}
		catch(Exception e)
		{
			bTopiciImportanceLevelID = false;
			Log.e(TAG, "Error parsing concepts " + e);
			return ;
		}
	}
	
	/**
	 * Only the first lesson of each concept is checked. A concept without Lessons makes
	 * olessonsArray null; the resulting exception is caught and the flag stays as it was.
	 */
	private void ParseLessonsImpLeved(JSONObject oConcept, int nIndent, int nMaxDepth, ArrayList<CListItemData> arrList) 
	{
		try
		{
			JSONArray olessonsArray = oConcept.optJSONArray("Lessons"); 
			 JSONObject olessons = olessonsArray.getJSONObject(0); 
			 JSONArray oLessonsArray = olessons.getJSONArray("Lesson");
			 
			 JSONObject oLesson = oLessonsArray.getJSONObject(0); 
			 if(bTopiciImportanceLevelID){
			bTopiciImportanceLevelID = CMasterModuleDisplay.CheckCachedLessonExamPurchase(oLesson.optString("GUID"));
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error parsing concepts " + e);
		}
	}
	/**
	 * Checks every exam's ExamVariantGUID in order and stops at the first one not purchased. A
	 * missing Exams key is caught and leaves the flag unchanged.
	 */
	private void ParseExamsImpLeved(JSONObject oConcept, int nIndent, int nMaxDepth, ArrayList<CListItemData> arrList) {
		try
		{
		
          JSONArray oExamsArray = oConcept.getJSONArray("Exams");
          JSONObject oExams = oExamsArray.optJSONObject(0);
          if(oExams != null)
			{
        		
  				JSONArray oExamArray = oExams.getJSONArray("Exam") ;
  				for(int i=0 ; i < oExamArray.length(); i++)
    			{
  					JSONObject oExam = oExamArray.getJSONObject(i);
  					
  					if(bTopiciImportanceLevelID){
    			bTopiciImportanceLevelID = CMasterModuleDisplay.CheckCachedLessonExamPurchase(oExam.optString("ExamVariantGUID"));
  					}
    			if(!bTopiciImportanceLevelID)
    			{
    				break;
    			}
    			}
  				
			}
          
          else{
        	  Log.e(TAG,"No Exams found for " + oExamsArray);
          }
		}
			catch(Exception e)
			{
				Log.e(TAG, "Error parsing concepts " + e);
			}
	}
	/**
	 * Adds one row per lesson at nIndent. Each row's data is the concept JSON, not the lesson, and
	 * each lesson also updates the purchase flag.
	 */
	private void ParseLessons(JSONObject oConcept, int nIndent,
			int nMaxDepth, ArrayList<CListItemData> arrList) 
	{
		if(nIndent == nMaxDepth)
			return;
		
		try
		{
		Object ss = oConcept.optJSONArray("Lessons");
		 JSONObject olessons = ((JSONArray) ss).getJSONObject(0); 
			 JSONArray oLessonsArray = olessons.getJSONArray("Lesson");
				for(int j=0 ; j < oLessonsArray.length(); j++)
				{
					JSONObject oLesson = oLessonsArray.getJSONObject(j);
					CListItemData oItem = null;
					
					  {
						  if(bTopiciImportanceLevelID)bTopiciImportanceLevelID = CMasterModuleDisplay.CheckCachedLessonExamPurchase(oLesson.optString("GUID"));
						 
	      			  oItem = new CListItemData(oLesson.optString("Name"), nIndent, oConcept,false,false,oLesson.optString("GUID"));
	      			  arrList.add(oItem);
					  }
			  
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error parsing concepts " + e);
		}
		
		
	}
	
	private void ParseModule(JSONArray oModuleArray, int nIndent, int nMaxDepth,ArrayList<CListItemData> arrList,String CGExpiryDate) 
	{
		
		if(nIndent == nMaxDepth)
			return;
		
		try {
			// Only the first module in the array is used.
			JSONObject oModule = oModuleArray.getJSONObject(0);
			// A product ID above zero marks the module as buyable. Only then is the purchase check
			// made, giving item type 0 when bought and 2 when not.
			if(CPurchaseManager.GetProductIDForModuleGUID(oModule.optString("GUID")) > 0)
			{ 
				bBuyable = true;
				bBought = CPurchaseManager.CheckPurchasedModule(oModule.optString("GUID"));
			  }else
			 { 
				 bBuyable = false;
				 bBought = false;
			 }

			Log.d(TAG, oModule.optString("Name") + " with guid " + oModule.optString("GUID") + " buyable " + bBuyable + " bought : " + bBought);
			
			  CListItemData oItem = null;
			 
			  if(bBuyable)
			  {
				  if(bBought)
				  {
					  oItem = new CListItemData(oModule.optString("Name"), nIndent, oModule,bBuyable,bBought,oModule.optString("GUID") );
					  			   oItem.SetItemType(0);
				  }
				  else
				  {
					   oItem = new CListItemData(oModule.optString("Name"), nIndent, oModule,bBuyable,bBought,oModule.optString("GUID"));
					   oItem.SetItemType(2);
				  }
			  }
			  else
			  {
					// A module that is not for sale is listed only if it has some content.
					// Otherwise the return skips the module together with its topics and exams. If
					// the check throws, the catch skips the module as well.
					if(topicExamLessonExist(oModule))
					{ oItem = new CListItemData(oModule.optString("Name"), nIndent, oModule, bBuyable, bBought, oModule.optString("GUID")); oItem.SetItemType(0); }
					else
					{ return; }
			  }
			// Must be set before ParseExams, because getExamInData reads it to find or build this
			// module's Module Test row.
			_strModuleGUID = oModule.optString("GUID");    
			  Consts.FreeStatus oFreeStatus = CPurchaseManager.CheckFreeStatusForModule(oModule.optString("GUID"));
			  Log.d(TAG,"Free status for module " +oModule.optString("GUID") + " is " + oFreeStatus );
			  oItem.SetFreeStatus(oFreeStatus);
			  arrList.add(oItem);
			  
			  // The module row comes first, then its topic rows, then its own exam rows.
			  ParseTopics(oModule, nIndent + 1, nMaxDepth, arrList, CGExpiryDate);
			  ParseExams(oModule, nIndent + 1, nMaxDepth, arrList);
			
		} catch (Exception e) {

		e.printStackTrace();	
		Log.e(TAG, "Error parsing module JSON >> " + e);
			
		}
		
	}
	
	/**
	 * True if the module has a non-empty Exams[0].Exam, or any topic has concept content or a
	 * non-empty Exams[0].Exam of its own. It throws JSONException when the module lacks Exams or
	 * Topics, or when Topics is empty.
	 */
	private boolean topicExamLessonExist(JSONObject oModule) throws JSONException
	{
		 JSONArray oExamsArray = oModule.getJSONArray("Exams");
		 JSONObject oExams = oExamsArray.optJSONObject(0);
		if(oExams != null)
		{
		JSONArray oExamArray = oExams.getJSONArray("Exam") ;
		if(oExamArray.length() > 0){
			return true;
		}
		}
		oExamsArray  = oModule.getJSONArray("Topics");
		JSONObject oTopics = oExamsArray.getJSONObject(0);
		if(oTopics !=null)
		{
			 JSONArray oTopicArray = oTopics.getJSONArray("Topic");
			 for(int j=0 ; j < oTopicArray.length() ; j++)
				{
				  JSONObject oConcept = oTopicArray.getJSONObject(j);
					if(ParseConceptsNoAddCheckExist(oConcept))
					{
						return true;
					}else{
							JSONArray oExamsArray1  = oConcept.optJSONArray("Exams");
							if(oExamsArray1 != null)
							{
		         		 JSONObject oExams1 = oExamsArray1.optJSONObject(0);
							if(oExams1 != null)
							{
							JSONArray oExamArray1 = oExams1.getJSONArray("Exam") ;
							if(oExamArray1.length() > 0){
								return true;
							}
							}
							}
						
					}
				}
		}
		
		return false;
	}

	private void ParseExams(JSONObject oModule, int nIndent, int nMaxDepth,ArrayList<CListItemData> arrList)
	{
		if(nIndent == nMaxDepth)
			return;
		
		// Today's date comes from CTimeSync and is fetched once for all exams of the module.
		Date oToday = 	CTimeSync.GetTime();	
		
		
	
		try
		{
			JSONArray       oExamsArray  = oModule.getJSONArray("Exams");
         	JSONObject oExams = oExamsArray.optJSONObject(0);
			if(oExams == null)
			{ Log.e(TAG,"No Exams found for " + oExamsArray);	}
			else
			{
			JSONArray oExamArray = oExams.getJSONArray("Exam") ;
			for(int i=0 ; i < oExamArray.length(); i++)
			{
				JSONObject oExam = oExamArray.getJSONObject(i);
				// get and getString throw when dtVisibilityStart or ExamTypeName is missing. The
				// outer catch then runs, so the module's remaining exams are skipped too.
				Log.v(TAG,"Adding " + oExam.getString("ExamTypeName") + " whose dtVisibilityStart: " + oExam.get("dtVisibilityStart").toString() );
					if(bTopiciImportanceLevelID){
				bTopiciImportanceLevelID = CMasterModuleDisplay.CheckCachedLessonExamPurchase(oExam.optString("ExamVariantGUID"));
					}
				CListItemData oListItem  
					= new CListItemData(oExam.getString("ExamTypeName"), nIndent, oExam,false,false,oExam.optString("GUID") );
				
				// Names are URL-decoded before the compare, so an encoded name such as
				// "Module%20Test" also matches.
				if("Module Test".equals(Uri.decode(oExam.getString("ExamTypeName"))))
				{
					oListItem.iExamFlag = CListItemData.EXAM_TYPE.MODULE_TEST;
				}
				else if("Topic Test".equals(Uri.decode(oExam.getString("ExamTypeName"))))
				{
					oListItem.iExamFlag = CListItemData.EXAM_TYPE.TOPIC_TEST;
				}
                 String strDateAvailableStart = Uri.decode(oExam.optString("dtVisibilityStart"));
                 String strDateAvailableEnd = Uri.decode(oExam.optString("dtVisibilityEnd"));
                 
                 Date oStartDate=null,oEndDate=null;
                 if(!CStringUtils.IsBlank(strDateAvailableStart))
                          oStartDate = CStringUtils.ParseTFDateFormat(strDateAvailableStart);
                 if(!CStringUtils.IsBlank(strDateAvailableEnd))
                          oEndDate = CStringUtils.ParseTFDateFormat(strDateAvailableEnd);     
                 // Both ends are inclusive, and a blank end means no limit. For example, with
                 // start blank and end yesterday the exam is hidden; with start today and no end
                 // it is shown.
                 if((oStartDate == null || ((oStartDate != null)&&(!oStartDate.after(oToday))))
                                  &&(oEndDate == null || ((oEndDate != null)&&(!oEndDate.before(oToday)))))
                 {
					if(oListItem.iExamFlag == CListItemData.EXAM_TYPE.MODULE_TEST)
					{  
						// Module tests are merged into one shared row, while topic tests and other
						// exams get a row each. A null result is skipped.
						oListItem = getExamInData((JSONObject)oListItem.oData,arrList);
					}
					if(oListItem != null)
						arrList.add(oListItem);
					
					
                 }

			}
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "Error parsing exam " + e);
		}
	}
	
	/**
	 * Collects the module test exams of the current module into one "Module Test" list item.
	 * An existing item for the module is taken out of the list and returned with the exam added,
	 * otherwise a new item is created.
	 * @param arrList 
	 */
	@Nullable
	private CListItemData getExamInData(JSONObject oData, ArrayList<CListItemData> arrList) {
		String defaultModuleTestJSONString = "{\"Concepts\":[{\"Concept\":[{\"Exams\":[{\"Exam\":[]}],\"Lessons\":[{\"Lesson\":[]}],\"Name\":\"Module Test\"}]}],\"ModuleGUID\":\"---\",\"isModuleTest\":\"true\"}";
		// The template's "---" becomes the current module's GUID, which is how an existing row is
		// matched below.
		defaultModuleTestJSONString = defaultModuleTestJSONString.replace("---", _strModuleGUID );
		CListItemData oTopicItem = null;
		try
		{
			JSONObject optModuleDisplayJSONObj = new JSONObject(defaultModuleTestJSONString);
			//Check if a module test item for this module is already in the list
			Boolean isExamAlreadyPresent = false;
			// Every row built by this class holds a JSONObject, so the cast works for this list.
			// Breaking straight after remove avoids a ConcurrentModificationException from the
			// for-each iterator.
			for (CListItemData cListItemData : arrList) {
				Object oTopicData = cListItemData.oData;
				if( ((JSONObject) oTopicData).optString("isModuleTest")!= null && ((JSONObject) oTopicData).optString("isModuleTest").equalsIgnoreCase("true") ){
					if( ((JSONObject) oTopicData).optString("ModuleGUID")!= null && ((JSONObject) oTopicData).optString("ModuleGUID").equalsIgnoreCase(_strModuleGUID) )
					{
						oTopicItem = cListItemData;
						optModuleDisplayJSONObj = (JSONObject) oTopicData;
						// The row is removed and later re-added by ParseExams, so it moves to the
						// end. For example, exams A (Module Test), B (Topic Test) and C (Module
						// Test) end as B, then one Module Test row holding A and C.
						arrList.remove(cListItemData);
						isExamAlreadyPresent = true; break;
					}
				}
			}
			
			//If it doesnt exist create a new module test item holding the exam
			if(!isExamAlreadyPresent)
			{
				optModuleDisplayJSONObj.optJSONArray("Concepts")
				.optJSONObject(0).optJSONArray("Concept")
				.optJSONObject(0).getJSONArray("Exams")
				.optJSONObject(0).getJSONArray("Exam")
				.put(oData);

				// A new row uses indent 1, the current module's buyable and bought values, and no
				// free content.
				oTopicItem = new CListItemData("Module Test", 1, optModuleDisplayJSONObj,bBuyable,bBought,_strModuleGUID);
				oTopicItem.SetFreeStatus(Consts.FreeStatus.NoFreeContent); 
			}else{
				//If it exists add the exam to the existing item's data
				optModuleDisplayJSONObj.optJSONArray("Concepts")
				.optJSONObject(0).optJSONArray("Concept")
				.optJSONObject(0).getJSONArray("Exams")
				.optJSONObject(0).getJSONArray("Exam")
				.put(oData);
				
				oTopicItem.oData = optModuleDisplayJSONObj;
			}
		}
		catch(JSONException oEx)

		{
			oEx.printStackTrace();
			// Any JSONException returns null, so ParseExams adds nothing for this exam.
			oTopicItem = null;
		}


		return oTopicItem;
	}

	public JSONObject GetData(String strKey) 
	{
		return null;
	}
	
	public void trace(String strMessage)
	{
		// Logs at verbose level under the fixed tag "DataParser" rather than TAG.
		Log.v("DataParser", strMessage);
	}

	/**
	 * @return the m_arrModulesList
	 */
	public List<JSONObject> getM_arrModulesList() {
		// Returns the live list, not a copy. A caller's reference is emptied by the next LoadData
		// or ClearModuleList, and LoadData then swaps in a new list object.
		return m_arrModulesList;
	}

	public void ClearModuleList() 
	{
		// The list is null until the first LoadData. Clearing keeps the same list object, unlike
		// LoadData.
		if(m_arrModulesList!=null)
		{
			m_arrModulesList.clear();
		}
	}

}
