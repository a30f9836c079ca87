/*
 * Shows one concept's lessons and exams as a list built from the JSON passed in the "Concept"
 * extra, and offers buttons to buy the course group or the concept's module. onCreate reads the
 * master database to decide which buy buttons to show, then ParseConcept filters the exams by
 * expiry and visibility and adds every row through AddLessonRow and UpdateItemData. A row's first
 * button either downloads the item, warns that it must be bought, or opens the lesson or exam
 * player; an exam intent is held in _oDelayedExam until its file exists. Download and
 * purchase-cache callbacks are registered by their method name as a string, so renaming those
 * public methods means changing those strings too.
 */
package com.brinotix.panels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvovia.JallaTroApp.Analytics;
import com.brinotix.engine.CCachePurchaseThread;
import com.brinotix.engine.CLessonManager;
import com.brinotix.engine.CPurchaseManager;
import com.brinotix.engine.DownloadLessonExam;
import com.brinotix.engine.data.CExamData;
import com.brinotix.panels.tree.CConceptsAndExamsAdapter;
import com.brinotix.panels.tree.CLessonExamItem;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.jallatro.sync.DownloadURLtoFile;
import com.jallatro.testcentermobileapp.NewReportUI;
import com.utils.CStringUtils;
import com.utils.CTimeSync;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CConceptsAndExamsList extends Activity {

	private ProgressDialog m_oProgress;
	/**
	 * Parsed from the "Concept" extra in onCreate and read only by ParseConcept.
	 */
	private JSONObject m_oConcept;
	private ListView m_oListView;
	private CConceptsAndExamsAdapter m_oLessonAdapter;
	final private String TAG = "CConceptList";
	/**
	 * Used for lesson, exam and report launches alike, so onActivityResult treats all three the
	 * same way.
	 */
	private final int INDEX_REQUEST_CODE = 36;
	/**
	 * Kept as the raw string extra; Integer.parseInt is applied to it in several places and it is
	 * joined straight into a SQL query, so it has to hold a plain integer.
	 */
	private String _strCourseGroup;
	private String _strConceptName;
	private Activity _oContext;
	/**
	 * Set only when a Start or Continue button is clicked; onActivityResult reads it to refresh
	 * the list after the launched screen returns.
	 */
	private CLessonExamItem _oLastClickedItem;
	private DownloadLessonExam _oExamDownloader;
	/**
	 * Exam player intent waiting for its exam file; it is cleared on success, failure and cancel
	 * so it cannot be launched twice.
	 */
	private Intent _oDelayedExam;
	private View _mcLockCurtain;
	
	
	/**
	 * Handles the first button of every row, and chooses its action from the button's current text
	 * rather than from the item's state.
	 */
	private android.view.View.OnClickListener m_obtnFirstButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String strLesson;
			Log.d(TAG, "First button clicked");

			// The button's tag must be the row's CLessonExamItem, or this cast fails.
			CLessonExamItem oItem = (CLessonExamItem)v.getTag();
			Button btn = (Button)v;
			Intent oIntent;

			Log.d(TAG, "guid "+oItem.strGUID+" islesson "+oItem.bIsLesson);
			String strTitle = btn.getText().toString(); 
			// The download label is matched case-insensitively as a substring, while Start and
			// Continue below must match exactly.
			if( strTitle.toLowerCase().contains(CConceptsAndExamsAdapter.TITLE_DOWNLOAD.toLowerCase()) )
			{
				Log.d(TAG, "Will download "+oItem.strGUID+">> "+oItem.bIsLesson);
				DownloadLessonExam oDownloadLessonExam = new DownloadLessonExam(oItem.bIsLesson);

				oDownloadLessonExam.SetContext(_oContext);
				try {
					// The success signal calls LessonOrExamDownloaded, which redraws the list; if
					// registration throws, the download still runs but the row is not refreshed by
					// it.
					oDownloadLessonExam.oSuccessSignal.add(_oContext, "LessonOrExamDownloaded");
				} catch (Exception e) {
					Log.e(TAG, "Error adding the signal for downloading the exam or lesson");
				}
				oDownloadLessonExam.execute(oItem.strGUID); //pass in lesson guid
			}
			else if( strTitle.equals(CConceptsAndExamsAdapter.TITLE_START) || strTitle.equals(CConceptsAndExamsAdapter.TITLE_CONTINUE) )
			{
				// Remembered before any gate check so onActivityResult can refresh this item
				// later.
				_oLastClickedItem = oItem;
				//Start Lesson or Exam player
				
				JSONObject oData = oItem.oData;
				strLesson = oData.optString("LessonFileName");

				// if demo, then, get purchased info
				// if purchased, then get that lesson/exam
				// else, alert popup
				if(	!(JallatroApp.oContext.getResources().getBoolean(R.bool.EXPLORE_UNPURCHASED_ITEMS))//if its not expl vsn
						&& 
						(!oItem.bPurchased)//AND item is unpurchased	
				 )//then dont let unpurchased items be launched
				{
					// Exam data has no LessonFileName key, so optString returns an empty string;
					// an empty name is how this code tells an exam from a lesson.
					if(strLesson != null && strLesson.length() == 0)//if Exam
					{
						CCommon.ShowOKAlert(R.string.module_title_purchase, R.string.msg_exam_on_purchase, null, _oContext);
					}
					else
					{
						CCommon.ShowOKAlert(R.string.module_title_purchase, R.string.msg_lesson_on_purchase, null, _oContext);
					}
					
				}
				else//if purchased
				{
					Log.d(TAG, "lesson is "+strLesson);

					CError oError;
					// Exams are checked by ExamVariantGUID and lessons by GUID, the same keys
					// UpdateItemData uses for strGUID.
					if( strLesson.length() == 0 )//This means Exam
					{
						oError = CLessonManager.CheckLessonExamAvailableAndLaunchable(oData.optString("ExamVariantGUID"),false, _oContext, true);
					}
					else//Lesson
					{
						oError = CLessonManager.CheckLessonExamAvailableAndLaunchable(oData.optString("GUID"),true, _oContext, true);
					}

					// Any result other than LESSON_EXAM_READY shows oReturnData as the error text
					// and launches nothing.
					if(oError.iReturnValue != JallatroApp.oContext.getResources().getInteger(R.integer.LESSON_EXAM_READY))
					{
						CCommon.ShowOKAlert(R.string.Alert_title_Error, (String) oError.oReturnData, null, _oContext);	
					}
					else if(strLesson.length() == 0)//This means Exam
					{
						// set the data, and call the exam file.
						oIntent = new Intent(getApplicationContext(), CTestPlayerAngular.class);
						// The same exam values go both to shared preferences and, below, to the
						// intent extras.
						CNamePairDB.setStringToSharedPref(CConceptsAndExamsList.this, "strDirective", "LaunchExamPlayer");
						Log.d(TAG, "Launching exam with guid "+oData.optString("ExamVariantGUID"));
						CNamePairDB.setStringToSharedPref(CConceptsAndExamsList.this, "strVariantGUID", oData.optString("ExamVariantGUID"));
						CNamePairDB.setStringToSharedPref(CConceptsAndExamsList.this, "iExamID", "13009");
						CNamePairDB.setStringToSharedPref(CConceptsAndExamsList.this, "strTotalQuestions", oData.optString("iTotalQuestionCount"));
						CNamePairDB.setStringToSharedPref(CConceptsAndExamsList.this, "strTimeLimit", oData.optString("iTimeLimit"));
						CNamePairDB.setStringToSharedPref(CConceptsAndExamsList.this, "strTotalPoints", oData.optString("iTotalPoints"));
						CNamePairDB.setStringToSharedPref(CConceptsAndExamsList.this, "iCourseGrpID", _strCourseGroup);
						CNamePairDB.setStringToSharedPref(CConceptsAndExamsList.this, "strExamName", Uri.decode(oData.optString("ExamTypeName")));
						
						oIntent.putExtra("strDirective", "LaunchExamPlayer");
						Log.d(TAG, "Launching exam with guid "+oData.optString("ExamVariantGUID"));
						oIntent.putExtra("strVariantGUID", oData.optString("ExamVariantGUID"));
						oIntent.putExtra("strGUID", oData.optString("GUID"));
						oIntent.putExtra("strTotalQuestions", oData.optString("iTotalQuestionCount"));
						oIntent.putExtra("strTimeLimit", oData.optString("iTimeLimit"));
						oIntent.putExtra("strTotalPoints", oData.optString("iTotalPoints"));
						oIntent.putExtra("iCourseGrpID", _strCourseGroup);
						oIntent.putExtra("strExamName", Uri.decode(oData.optString("ExamTypeName")));
						// The exam is launched once its file is available
						_oDelayedExam = oIntent;
						DownloadExam(oData.optString("ExamVariantGUID"));
						 Bundle item_params = new Bundle(); 
							item_params.putString("item_id",oData.optString("ExamVariantGUID"));
							item_params.putString("item_name", oData.optString("ExamTypeName"));
							item_params.putString("item_category", "BrinoTix Exam");
							// bFree is lowercased before parsing, so "True" gives true, and a
							// missing key falls back to "false".
							item_params.putBoolean(Analytics.Param.isFree,Boolean.parseBoolean(oData.optString("bFree","false").toLowerCase()));
						 // Log a "view_test" event with the parameters.
		                    FirebaseAnalytics mFirebaseAnalytics;
		                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(CConceptsAndExamsList.this);
		                    mFirebaseAnalytics.logEvent(Analytics.Event.view_test, item_params);
					}
					else
					{
						//Lesson
						oIntent = new Intent(getApplicationContext(), CLessonPlayer.class);
						oIntent.putExtra("strLessonGUID", oData.optString("GUID"));
						oIntent.putExtra("LessonFileName", oData.optString("LessonFileName"));
						
						oIntent.putExtra("isFree", Boolean.parseBoolean(oData.optString("bFree","false").toLowerCase()));
						oIntent.putExtra("LessonName", _strConceptName);
						startActivityForResult(oIntent, INDEX_REQUEST_CODE);
					}
				}
			}
		}
	};

	/**
	 * Opens the report screen for the row's exam variant; the result returns to onActivityResult
	 * through the shared request code.
	 */
	private android.view.View.OnClickListener m_obtnReportClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "REports clicked");

			CLessonExamItem oItem = (CLessonExamItem)v.getTag();
			JSONObject oData = oItem.oData;

			Log.d(TAG, "guid "+oItem.strGUID+" islesson "+oItem.bIsLesson);
			Intent oIntent = new Intent(getApplicationContext(), NewReportUI.class);
			// Throws NumberFormatException if the CourseGroup extra is not numeric.
			oIntent.putExtra("iCourseGrpID", Integer.parseInt(_strCourseGroup));
			oIntent.putExtra("iYearID", oData.optInt("iYearID"));
			oIntent.putExtra("strVarGUID", oData.optString("ExamVariantGUID"));
			oIntent.putExtra("bSync", false);
			_oContext.startActivityForResult(oIntent, INDEX_REQUEST_CODE);
		}
	};
	
	/**
	 * Swaps a row between its progress layer and its buttons layer; INVISIBLE hides a layer while
	 * keeping its layout space, so the row does not change height.
	 */
	private void ShowDownloadMode(CConceptsAndExamsAdapter.ViewHolder oHolder, Boolean bShow)
	{
		Log.d(TAG, "Showing download mode "+bShow);
		if( bShow ) {
			oHolder.oDownloadProgressLayer.setVisibility(View.VISIBLE);
			oHolder.oButtonsLayer.setVisibility(View.INVISIBLE);
		} else {
			oHolder.oDownloadProgressLayer.setVisibility(View.INVISIBLE);
			oHolder.oButtonsLayer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The downloader's tag is the row view, and that view's tag is its ViewHolder; a progress of
	 * 42 shows "42%" and sets the bar to 42.
	 */
	public void  InlineDownloadProgress(DownloadURLtoFile oDownloader, Integer iProgress) {
		View v = (View)oDownloader.GetTag();
		Log.d(TAG, "Progress is "+iProgress);
		
		CConceptsAndExamsAdapter.ViewHolder oHolder = (CConceptsAndExamsAdapter.ViewHolder)v.getTag();
		oHolder.txtProgress.setText(iProgress+"%");
		oHolder.oProgress.setProgress(iProgress);
	}
	
	/**
	 * Redraws every row so the adapter can show the new state of the downloaded item.
	 */
	public void LessonOrExamDownloaded(DownloadURLtoFile oDownloader, File oFile) {
		m_oLessonAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A null static app context means the process was restarted and app state is gone, so this
		// screen closes and the main app is started instead.
		if(com.jallatro.integratedtfmobileapp.JallatroApp.oContext== null) {
			//app state was cleared, so restart through the main app
			Log.d(Class.class.getName(), "Memory cleared !! ");
			com.jallatro.integratedtfmobileapp.JallatroApp.init(this);
			finish();
			// Records a restart flag and which screen was showing before handing control to the
			// main app.
			CNamePairDB.setBoolToSharedPref(this, "bRestart", true);
			CNamePairDB.setIntToSharedPref(this, "iCallingApp", Consts.ActivityNames.SBExamLEssonList.value());
			
			Intent intent = new Intent(getApplicationContext(),JallatroApp.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);		
		} 
		else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.small_master_topic_list);
			_oContext =this;

			_strCourseGroup = getIntent().getStringExtra("CourseGroup");
			_strConceptName = getIntent().getStringExtra("Title");
			String strGUID = getIntent().getStringExtra("GUID");
			m_oLessonAdapter = new CConceptsAndExamsAdapter(this);
			m_oLessonAdapter.SetListeners(m_obtnFirstButtonClickListener, m_obtnReportClickListener);
			TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
			txtTitle.setText(_strConceptName);

			TextView txtLevel = (TextView)findViewById(R.id.txtLevel);
			txtLevel.setText(getResources().getString(R.string.level_text_concepts));
			// The token opens the database for the queries below; it is closed with the same token
			// once both cursors are closed.
			String strToken = CDataSync.GetDBToken("CConceptAndExamList.onCreate");
			CDataSync.OpenRDB(strToken);

			String strPurchase2String="";
			String strProducts = "";
			
			//Find if coursegroup can be bought
			Boolean bShowCoursewareBuyButton = CPurchaseManager.CheckBrinoTixCoursegroupCanBeBought(Integer.parseInt(_strCourseGroup));
			Log.d(TAG, "coursegroup can be bought is "+bShowCoursewareBuyButton);
			
			Boolean bShowBuyModuleButton;
			
			// escape quotes so the GUID stays inside the SQL string literal
			String strSafeGUID = strGUID == null ? null : strGUID.replace("'", "''");
			String strMappingQuery = "select * from tblModuleConceptsMapping where ConceptGUID='"+strSafeGUID+"'"; 
			Cursor oPurchaseCursor = CDataSync.QueryMasterDB(strMappingQuery);
		
			// Only the first mapping row is used, so a concept mapped to several modules is judged
			// by the first one returned.
			if(oPurchaseCursor.getCount()>0)
			{
				oPurchaseCursor.moveToFirst();

				// checking module purchase status
				bShowBuyModuleButton = !CPurchaseManager.CheckPurchasedModule(oPurchaseCursor.getString(oPurchaseCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_GUID))));		
				// if module not purchased find the module name and create a buy button
				if(bShowBuyModuleButton)
				{
					// Finds the purchasable product for this concept's module, keeping only
					// product ids that appear exactly once among purchasable products of the
					// course group; a product id listed twice has a count of 2 and is left out.
					// "Count" here is a column alias.
					String strPurchaseQuery = "select A.* from " +
							"tblBrinotixProductsForPurchase A inner join tblModuleConceptsMapping B on A.ModuleID=B.ModuleID" +
							" where B.ConceptGUID='"+strSafeGUID+
							"' and A.product_id in (" +
							"select product_id " +
							"Count from tblBrinotixProductsForPurchase " +
							"where course_group_id="+_strCourseGroup+
							" and CanBePurchased='1' " +
							"group by product_id having count(product_id)=1)";
					Cursor oNameCursor = CDataSync.QueryMasterDB(strPurchaseQuery);
					// With no single matching product there is nothing to buy, so the module
					// button is hidden rather than shown with no product.
					if(oNameCursor.getCount()>0)
					{
						oNameCursor.moveToFirst();
						// module name and its unique product id
						strPurchase2String = "Buy "+oNameCursor.getString(oNameCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_NAME)));
						strProducts = oNameCursor.getString(oNameCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID)));
					}
					else
					{
						Log.e(TAG, "ERror in finding the module name data base query");
						bShowBuyModuleButton = false;
					}
					
					oNameCursor.close();
				
				}
			}
			else
			{
				bShowBuyModuleButton = false;
				Log.w(TAG, "Coursegroup "+strGUID+" is not mapped to any module GUID");
				
			}
			
			Log.d(TAG, "Showmodule button is "+bShowBuyModuleButton);
			// Filled by GetProductIDForCourseGroup with display names as keys and product ids as
			// values.
			HashMap<String, Integer> oCourseMap = new HashMap<String,Integer>();

			oPurchaseCursor.close();
			CDataSync.CloseRDB(strToken);			
			
			View oButtonsSeperator = findViewById(R.id.ButtonsSeperator);
			LinearLayout oButtons = (LinearLayout)findViewById(R.id.oPurchaseButtons);
			
			Button obtnBuy1 = (Button)findViewById(R.id.btnBuy1);
			Button obtnBuy2 = (Button)findViewById(R.id.btnBuy2);
			
			// With neither button needed, the whole purchase bar is removed from the layout.
			if( !(bShowBuyModuleButton) && !(bShowCoursewareBuyButton) )
			{
				oButtons.setVisibility(View.GONE);
			}
			else
			{
				//to show coursegroup  button
				if(bShowCoursewareBuyButton)
				{
					obtnBuy1.setVisibility(View.VISIBLE);
					
					obtnBuy1.setText("Buy "+getIntent().getStringExtra("CourseGroupName"));
					
					CPurchaseManager.GetProductIDForCourseGroup(Integer.parseInt(_strCourseGroup), oCourseMap);
					obtnBuy1.setTag(oCourseMap);

					obtnBuy1.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Each key of the map becomes one choice in the dialog; HashMap gives
							// no fixed key order, so the choices can appear in any order.
							final HashMap<String, Integer> oMap = (HashMap<String, Integer>) v.getTag();
							AlertDialog.Builder adb = new AlertDialog.Builder(_oContext);
							adb.setTitle(getText(R.string.btn_label_select_courseware_to_buy));
							adb.setNegativeButton(R.string.btn_label_cancel, null);
							final ArrayAdapter<String> oAdapter = new ArrayAdapter<String>(_oContext,R.layout.list_item_generic,R.id.label);
							for(String str: oMap.keySet()) {
								oAdapter.add(str);
							}
							adb.setAdapter(oAdapter, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									String str = oAdapter.getItem(which);
									Integer iProductID = oMap.get(str);
									// The chosen name is mapped back to its product id, which is
									// passed as a string.
									CPurchaseManager.BuyCourse(""+iProductID, _oContext);
								}
							});
							adb.show();
						}
						
					});
					
				}
				else
				{
					obtnBuy1.setVisibility(View.GONE);
				}
				
				//for module button
				if(bShowBuyModuleButton)
				{
					obtnBuy2.setVisibility(View.VISIBLE);
					obtnBuy2.setText(strPurchase2String);
					// The module's product id travels in the button's tag and is read back when it
					// is clicked.
					obtnBuy2.setTag(strProducts);
					obtnBuy2.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							String strCourseID = (String) v.getTag();
							CPurchaseManager.BuyCourse(strCourseID, _oContext);
						}
					});
					
				}
				else
				{
					obtnBuy2.setVisibility(View.GONE);
				}
				
				// check to show both button
				if(bShowBuyModuleButton && bShowCoursewareBuyButton)
				{
					oButtonsSeperator.setVisibility(View.VISIBLE);
				}
				else
				{
					oButtonsSeperator.setVisibility(View.GONE);
				}
			}

			Button oHomeButton = (Button)findViewById(R.id.btnHome);
			oHomeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This result code is passed on by onActivityResult on each screen that
					// handles it, closing the chain back to home.
					setResult(Consts.ResponseCode.RESULT_NAVIGATE_HOME.value());
					finish();

				}
			});


			Button oBackButton = (Button)findViewById(R.id.btnBack);
			oBackButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});

			try
			{
				// If the extra is missing or is not valid JSON, m_oConcept stays null;
				// ParseConcept then fails inside its own catch and the list stays empty.
				m_oConcept = new JSONObject(getIntent().getStringExtra("Concept"));
				m_oListView = (ListView)findViewById(R.id.oTopicListView);
				m_oListView.setAdapter(m_oLessonAdapter);
				m_oListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}    		
			catch (Exception e)
			{
				Log.d(TAG, "Exception while initialising topic list");
			}

			// The course group expiry string is handed on to UpdateItemData for every row.
			ParseConcept(getIntent().getStringExtra("CGExpiryDate"));
		}
	}

	/**
	 * Uses the exam file if it already exists, calling ExamDownloaded at once with a null
	 * downloader; otherwise it downloads the file and launches the parked intent only when the
	 * success signal fires.
	 */
	private void DownloadExam(String strVarientGUID) {
		//Use the cached exam file if it exists, otherwise download it first
		File oLesson = CLessonManager.GetExam(strVarientGUID);
		if( oLesson.exists() ) {
			ExamDownloaded(null, oLesson);
		} else {
			_oExamDownloader = new DownloadLessonExam(false);
			_oExamDownloader.SetContext(this);
			try {
				_oExamDownloader.oSuccessSignal.add(this, "ExamDownloaded");
				_oExamDownloader.oCancelSignal.add(this, "ExamDownloadCancelled");
				_oExamDownloader.oFailureSignal.add(this, "ExamDownloadFailed");
				_oExamDownloader.oProgressSignal.add(this, "ExamDownloadProgress");
				// The second argument marks this download as an exam.
				_oExamDownloader.execute(strVarientGUID, JallatroApp.oContext.getString(R.string.TYPE_EXAM));
			} catch (Exception e) {
				Log.e(TAG, "Exception in Downloading exam "+strVarientGUID);
			}
		}
	}
	
	/**
	 * Dropping the pending intent means a later exam click has to build a new one.
	 */
	public void ExamDownloadCancelled(DownloadURLtoFile oDownloader, Integer iErrorCode) {
		CCommon.ShowOKAlert(R.string.Alert_title_Error, R.string.error_exam_download, null, this);
		_oDelayedExam = null;
	}
	
	public void ExamDownloadFailed(DownloadURLtoFile oDownloader, Integer iErrorCode) {
		CCommon.ShowOKAlert(R.string.Alert_title_Error, R.string.error_exam_download, null, this);
		_oDelayedExam = null;
	}

	public void ExamDownloadProgress(DownloadURLtoFile oDownloader, Integer iProgress) {
		
	}
	
	
	/**
	 * Needs _oDelayedExam to have been set by the Start or Continue handler before the download
	 * began.
	 */
	public void ExamDownloaded(DownloadURLtoFile oDownloader, File oFile) {
		startActivityForResult(_oDelayedExam, INDEX_REQUEST_CODE);
		_oDelayedExam = null;
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "Activity result "+requestCode);
		// Lessons, exams and reports all return here under the same request code.
		if( requestCode == INDEX_REQUEST_CODE ) {
			// Passes the navigate-home result up to the previous screen and closes this one.
			if(resultCode == Consts.ResponseCode.RESULT_NAVIGATE_HOME.value()){
				setResult(resultCode);
				finish();
			} else {
				Log.d(TAG, "Updating exam");
				if(_oLastClickedItem != null) {
					JSONObject oData = _oLastClickedItem.oData;
					Boolean bIsLesson = _oLastClickedItem.bIsLesson;
					String strExamVarGUID;
					String strLaunchStatus;
					String strReportsStatus;
					Log.d(TAG, "Updating last seen for lesson");
					// For an exam this works out a status label and a reports flag (status 3 gives
					// "1", anything else "0") that are only logged; the row refresh itself comes
					// from notifyDataSetChanged.
					if( !bIsLesson )
					{
						strExamVarGUID = oData.optString("ExamVariantGUID");
						
						//check exam status
						CExamData oExamData = CLessonManager.GetExamMetaData(strExamVarGUID);
						Log.d(TAG, "Gettin data for exam "+strExamVarGUID+" >> "+oExamData);
						if( oExamData != null )
						{
							strLaunchStatus = CLessonManager.GetExamStatusString(oExamData.getExamStatus());
							if(oExamData.getExamStatus() == 3)
							{
								strReportsStatus = "1";
							}
							else
							{
								strReportsStatus = "0";
							}
							oExamData.getExamLastModifiedDate();
							Log.d(TAG, strLaunchStatus + " >> ESNL >> " + strReportsStatus);
						}
						else
						{
							strLaunchStatus = "Not Seen";
							strReportsStatus = "0";
							Log.d(TAG, strLaunchStatus + " >> ES >> " + strReportsStatus);
						}
					}
					m_oLessonAdapter.notifyDataSetChanged();
				}
			}
		} else if(requestCode == JallatroApp.oContext.getResources().getInteger(R.integer.REQ_CODE_PURCHASE) && resultCode == RESULT_OK) {
			Log.d(TAG, "RELOADING ACTIVITY");
			
			CCachePurchaseThread oCachePurchases = new CCachePurchaseThread();
			oCachePurchases.init();
			try {
				oCachePurchases.oCompletionSignal.add(this, "LessonExamPurchasesCached");
			} catch (Exception e) {
				Log.e(TAG, "Error adding completion signal "+e);
			}
			oCachePurchases.execute(_strCourseGroup);
		}
	}
	
	/**
	 * Stores the new purchase map where UpdateItemData reads it through
	 * CheckCachedLessonExamPurchase, then restarts this activity with its original intent so every
	 * row is rebuilt.
	 */
	public void LessonExamPurchasesCached(HashMap<String, String> oLessonExamPurchaseMap) {
		CMasterModuleDisplay.SetCachedLessonExamPurchase(oLessonExamPurchaseMap);
		finish();
		startActivity(getIntent());
	}
	
	/**
	 * Expects lessons under Lessons[0].Lesson, each labelled "Concept Builder", and exams under
	 * Exams[0].Exam; any exception ends parsing, but rows already added stay in the list.
	 */
	private void ParseConcept(String CGExpiryDate)
	{
		Date oToday = CTimeSync.GetTime();
		try
		{
			JSONArray oLessonArray = null;
			// first concept builder
			JSONArray oLessonsArray = (JSONArray) m_oConcept.opt("Lessons");
			if (oLessonsArray != null)
			{
				JSONObject oLessons = oLessonsArray.optJSONObject(0);
				if (oLessons != null)
				{					
					oLessonArray = oLessons.optJSONArray("Lesson");
				}
			}
			if (oLessonArray != null)
			{
				int iLength = oLessonArray.length();
				for (int i = 0; i < iLength; i++)
				{
					JSONObject oLesson = oLessonArray.optJSONObject(i);
					if (oLesson != null)
					{						
						AddLessonRow( "Concept Builder", oLesson, CGExpiryDate);
					}
				}
			}
			JSONArray oExamsArray = m_oConcept.optJSONArray("Exams");
			if (oExamsArray != null)
			{
				JSONObject oExams = oExamsArray.optJSONObject(0);
				HashMap<String, Integer> oExamTypeCountMap = new HashMap<String, Integer>();
				// The expected format is day-month-year, a comma, then 12-hour time and an AM/PM
				// marker.
				DateFormat oDateFormat = new SimpleDateFormat("dd-MMM-yyyy', 'HH:mm:ss' 'a", Locale.US);
				if (oExams != null)
				{
					//first get all exams
					JSONArray oExamArray= (JSONArray)oExams.get("Exam");
					int iLength = oExamArray.length();
					for (int i = 0; i < iLength; i++)
					{
						JSONObject oExam = (JSONObject)oExamArray.opt(i);
						if (oExam != null)
						{
							String strExamType = Uri.decode(oExam.getString("ExamTypeName"));
							
							String strExamAvailabilityEnd = Uri.decode(oExam.getString("dtAvailabilityEnd"));
							// An exam whose availability has ended is skipped; this check uses the
							// device clock, while the visibility check below uses
							// CTimeSync.GetTime().
							if (strExamAvailabilityEnd.length() != 0) 
							{
								Date exmEXPIRY = oDateFormat.parse(strExamAvailabilityEnd);
								Date now = new Date();
								if (now.after(exmEXPIRY)) {
									//Exam Expired, so don't let this exam show up
									continue;
								}
							}
							
							String strDateAvailableStart = Uri.decode(oExam.optString("dtVisibilityStart"));
							String strDateAvailableEnd = Uri.decode(oExam.optString("dtVisibilityEnd"));

							Date oStartDate = null;
							if (!CStringUtils.IsBlank(strDateAvailableStart))
							{
								oStartDate = CStringUtils.ParseTFDateFormat(strDateAvailableStart);
							}
							Date oEndDate = null;
							if (!CStringUtils.IsBlank(strDateAvailableEnd))
							{
								oEndDate = CStringUtils.ParseTFDateFormat(strDateAvailableEnd);
							}

							// An exam is listed when start ≤ today ≤ end, and a missing bound
							// leaves that side open.
							if ((oStartDate == null || !oStartDate.after(oToday)) && (oEndDate == null || !oEndDate.before(oToday)))
							{
								//diffreentiate each exam type
								int iCount;
								
								// Numbers exams per type in list order; for types A, B, A the rows
								// read "A 1", "B 1", "A 2", and skipped exams do not use up a
								// number.
								if (!oExamTypeCountMap.containsKey(strExamType))
								{
									oExamTypeCountMap.put(strExamType, 1);
									iCount = 1;
								}
								else
								{
									iCount = oExamTypeCountMap.get(strExamType);
								}
								
								String strExamNameWithIndex = strExamType + " " + iCount;
								AddLessonRow(strExamNameWithIndex, oExam, CGExpiryDate);
								oExamTypeCountMap.put(strExamType, iCount + 1);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error while creating table " + e);
		}
	}
	
	
 	/**
 	 * Each row keeps the raw JSON in oData, which the click handlers read later.
 	 */
 	private void AddLessonRow(String strLessonName, JSONObject oTagData, String CGExpiryDate) {
 		CLessonExamItem oItem = new CLessonExamItem();
 		oItem.strTitle = strLessonName;
 		oItem.oData = oTagData;
 		
 		UpdateItemData(oItem, oTagData,CGExpiryDate);
        m_oLessonAdapter.add(oItem);
 	}
 	 
 	/**
 	 * Once the course group has expired, every item is marked neither free nor purchased;
 	 * otherwise bFree comes from a case-insensitive "true" and the purchase state from the cached
 	 * purchase map.
 	 */
 	private void UpdateItemData(CLessonExamItem oItem, JSONObject oTagData, String CGExpiryDate)
 	{
 		DateFormat oDateFormat = new SimpleDateFormat("dd-MMM-yyyy', 'HH:mm:ss' 'a", Locale.US);
 		String CGEXPIRY = CGExpiryDate;
 		try
 		{
 			// If the expiry string cannot be parsed, the catch leaves the item's flags and GUID
 			// unset, but AddLessonRow still adds the row.
 			Date CGEXPIRYDATE= oDateFormat.parse(CGEXPIRY);
 			Date now = new Date();
 			if (now.after(CGEXPIRYDATE))
 			{
 				// course group expired: nothing is free or purchased
 				Log.d("~~~ CG EXPIRY ~~~", " Course Group Expired " +CGEXPIRYDATE);
 				Log.d(TAG, "free is "+oTagData.optString("bFree"));
 				oItem.bFree = java.lang.Boolean.valueOf("False");
 				// An item counts as a lesson only when its JSON has a LessonFileName key, even an
 				// empty one.
 				oItem.bIsLesson = oTagData.has("LessonFileName");
 				if( oItem.bIsLesson ) {
 					oItem.strGUID = oTagData.optString("GUID");
 				} else {
 					oItem.strGUID = oTagData.optString("ExamVariantGUID");
 				}
 				oItem.bPurchased = java.lang.Boolean.valueOf("False");
 			}
 			else
 			{
 				Log.d(TAG, "free is "+oTagData.optString("bFree"));
 				oItem.bFree = "true".equals(oTagData.optString("bFree").toLowerCase());
 				oItem.bIsLesson = oTagData.has("LessonFileName");
 				if( oItem.bIsLesson ) {
 					oItem.strGUID = oTagData.optString("GUID");
 				} else {
 					oItem.strGUID = oTagData.optString("ExamVariantGUID");
 				}
 				oItem.bPurchased = CMasterModuleDisplay.CheckCachedLessonExamPurchase(oItem.strGUID);
 			}

 			Log.d(TAG, "Adding "+oItem.strTitle+" >> "+oTagData);
 			Log.d(TAG, "Buy status is "+CMasterModuleDisplay.CheckCachedLessonExamPurchase(oTagData.optString("GUID")));
 		}
 		catch (ParseException e)
 		{
 			e.printStackTrace();
 		}
 	}
}
