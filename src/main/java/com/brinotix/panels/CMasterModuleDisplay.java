/*
 * Shows one course group's modules as a tree and lets the user open lessons and exams, buy
 * content, and review exam reports. Loading runs as a chain of callbacks: onCreate calls
 * UpdateData, which caches purchases. LessonExamPurchasesCached then starts decryption,
 * FilesDecrypted asks the shared parser to load the modules, and UpdateLeftTree builds the tree
 * and closes the progress dialog. Picking a topic opens CTopicList on phones; on tablets,
 * SelectTopic fills the right-hand list through AddConceptTable and AddRowDataToTable. Exam
 * launches are stored as pending intents and started by the download callbacks. onActivityResult
 * either reloads the screen after a purchase or refreshes the last launched row.
 */
package com.brinotix.panels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvovia.JallaTroApp.Analytics;
import com.brinotix.components.CLayoutConceptFilterStars;
import com.brinotix.engine.CCachePurchaseThread;
import com.brinotix.engine.CDecryptionThread;
import com.brinotix.engine.CLessonManager;
import com.brinotix.engine.CMasterDataParser;
import com.brinotix.engine.CPurchaseManager;
import com.brinotix.engine.DownloadLessonExam;
import com.brinotix.engine.data.CExamData;
import com.brinotix.engine.data.CListItemData;
import com.brinotix.engine.data.db.TBLLessonSeenData;
import com.brinotix.panels.tree.CNewTreeAdapter;
import com.brinotix.panels.tree.CTabletLessonExamRowAdapter;
import com.brinotix.brinotix;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.iconlibrary.FaIconCheckbox;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.jallatro.sync.DownloadURLtoFile;
import com.jallatro.testcentermobileapp.NewReportUI;
import com.utils.CDateUtils;
import com.utils.CScreenUtils;
import com.utils.CStringUtils;
import com.utils.CTimeSync;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;

/**
 * A single activity instance serves both phone and tablet layouts; the tablet-only fields (concept
 * list, adapter, topic title) stay null on phones, and SelectTopic returns before touching them on
 * a phone.
 */
public class CMasterModuleDisplay extends Activity
{
	private static final String TAG = "MasterModuleDisplay";

	private ListView treeView;
	private View llMainContentPanel;
	private TextView ErrorListView;
	/**
	 * Created in UpdateLeftTree. SelectTopic marks the chosen topic on it, so SelectTopic must not
	 * run before the tree exists.
	 */
	private CNewTreeAdapter _oLeftSideTreeAdapter;
	/**
	 * Rebuilt on every UpdateLeftTree. SelectTopic asks it for a topic's parent node to build the
	 * "Module: Topic" heading.
	 */
	private TreeStateManager<CListItemData> manager;
    private final Set<CListItemData> selected = new HashSet<CListItemData>();
    /**
     * Set by SelectTopic. It is passed to the lesson player as LessonName, and as SelectedConcept
     * when the activity reloads after a purchase, so the same topic is selected again.
     */
    private String m_strSelectedTopicName;
    /**
     * Static, so every instance and the static check method share one map. Its keys are lesson
     * GUIDs and exam variant GUIDs; only key presence is tested, never the values.
     */
    private static HashMap<String, String> _oLessonExamPurchaseMap;
    /**
     * The map's hashCode, taken when purchases are cached. onActivityResult compares it with the
     * current hashCode after the topic list returns, to detect purchases made there.
     */
    private int _iLessonExamPurchaseMapSignature;
    /**
     * Built when a bought exam is clicked and started later by ExamDownloaded. It is set to null
     * once started, cancelled, or failed, so a stale intent is never launched twice.
     */
    private Intent _oDelayedExam;
    /**
     * Same pattern as the pending exam, but for the report screen; ExamDownloadedReport consumes
     * it.
     */
    private Intent _oDelayedExamReport;
    
    /**
     * Request code for the phone topic screen. onActivityResult uses it to decide whether to
     * compare purchase signatures.
     */
    private final int TOPICLIST_REQUEST_CODE = 33;
    /**
     * Used both for exam launches and for report launches. onActivityResult treats both alike when
     * it refreshes the last launched row.
     */
    private final int TESTCENTER_REQUEST_CODE = 43;
    
    /**
     * Shown, non-cancelable, in UpdateData and dismissed only at the end of UpdateLeftTree.
     */
    private ProgressDialog m_oProgress;
    private Activity m_oActivity;
    private Button m_oHomeButton;
    private String _strCourseGroup;
    private String _strCourseGroupName;
    /**
     * Read from the PurchaseRefresh extra. The back button and onBackPressed return it to the
     * caller in the result intent.
     */
    private boolean m_bRefreshPurchaseUponExit;
    
    Calendar c = Calendar.getInstance();
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss a");
	String strCurrentDate = sdf.format(c.getTime());
	
    private Context m_oContext;

    
    public static void init(Context oContext)
    {
    }
    
    /**
     * Replaces the shared map without touching the signature field, so a later signature
     * comparison sees the replacement as a change unless the hash codes happen to match.
     */
    public static void SetCachedLessonExamPurchase(HashMap<String, String> oMap)
    {
    	_oLessonExamPurchaseMap = oMap;
    }
    
    /**
     * Returns true only when the map exists and contains the GUID as a key. A null map logs a
     * warning and counts as not bought, so rows show as locked until caching finishes.
     */
    public static Boolean CheckCachedLessonExamPurchase(String strGUID)
    {
    	if (_oLessonExamPurchaseMap == null)
    		Log.w(TAG, "Lesson map is null while checking the cached purchases");
    	
    	return (_oLessonExamPurchaseMap != null) ? _oLessonExamPurchaseMap.containsKey(strGUID) : false;
    }

    private HashMap<TableRow, JSONObject> m_oRowDataMap = new HashMap<TableRow, JSONObject>();
    /**
     * Tablet only. It holds the header, lesson, exam and separator rows that AddRowDataToTable
     * builds.
     */
    private CTabletLessonExamRowAdapter m_oConceptListAdapter;
    private ListView m_oConceptListView;
    /**
     * The row whose lesson or exam was launched last. onActivityResult rewrites its status columns
     * in place instead of rebuilding the list.
     */
    private CConceptListItem _oLastLaunchedLessonExam;
    private TextView m_txtTopicTitle;
    /**
     * Position in the tree that the filter checkboxes replay a click on. It starts at 1 and is
     * updated on each tree click.
     */
    private int mActivePosition = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	// requestWindowFeature must run before setContentView, which is why it comes ahead of both
    	// branches.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// Static app state is gone (the process was restarted), so this reinitialises, records
    	// this screen as the caller, and relaunches JallatroApp. The rest of onCreate is skipped.
    	if (JallatroApp.oContext == null)
    	{
			// After relaunching, this instance does no further setup; every field below stays
			// unset.
			Log.d(Class.class.getName(), "Memory cleared !! ");
			JallatroApp.init(this);
		    finish();
		    CNamePairDB.setBoolToSharedPref(this, "bRestart", true);
			CNamePairDB.setIntToSharedPref(this, "iCallingApp", Consts.ActivityNames.SBModuleList.value());
			Intent i = new Intent(getApplicationContext(), JallatroApp.class);
		    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(i);
    	}
    	else
    	{
    		
    		// A reloaded instance (see onActivityResult) gets PurchaseRefresh set to true here, so
    		// the caller is told to refresh purchases when this screen closes.
    		m_bRefreshPurchaseUponExit = getIntent().getBooleanExtra("PurchaseRefresh", false);
    		 

    		Log.d(TAG, "REloaded....refresh purchase upon exit is " + m_bRefreshPurchaseUponExit);
    		
	    	m_oContext = this;
	    	m_oActivity = this;
	    	setContentView(R.layout.master_module_display_layout);
	    	
	    	// Kept for SelectTopic, which stores it in shared preferences as CourseGroupName
	    	// before opening the phone topic screen.
	    	_strCourseGroupName = getIntent().getStringExtra("Title");
		    ErrorListView = (TextView) findViewById(R.id.ErrorListView);
		    llMainContentPanel = findViewById(R.id.llMainContentPanel);
	    	treeView = (ListView) findViewById(R.id.mainTreeView);
	    	
	    	treeView.setDividerHeight(0);// remove the line between the rows
	
	    	
	    	Log.d(TAG, "Device type is " + CScreenUtils.GetDeviceType());
	    	
	    	TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
	    	txtTitle.setText(Html.fromHtml(getIntent().getStringExtra("Title")));
	    	
	    	
	    	
	        m_oHomeButton = (Button) findViewById(R.id.btnHome);
	        m_oHomeButton.setOnClickListener(new View.OnClickListener()
	        {
				
				@Override
				public void onClick(View v)
				{
		    		// The caller handles RESULT_NAVIGATE_HOME. onActivityResult here also forwards
		    		// the same code when a child screen returns it, so the whole stack unwinds.
		    		setResult(Consts.ResponseCode.RESULT_NAVIGATE_HOME.value());
		    		finish();
				}
			});
    	
	        Button oBackButton = (Button) findViewById(R.id.btnBack);
	        oBackButton.setOnClickListener(new View.OnClickListener()
	        {
				
				@Override
				public void onClick(View v)
				{
					Log.d(TAG, "SEtting result purchase refresh is " + m_bRefreshPurchaseUponExit);
					// Same result as onBackPressed. Both paths must stay in step so the caller
					// always learns whether purchases changed.
					Intent i = new Intent();
		            i.putExtra("PurchaseRefresh", m_bRefreshPurchaseUponExit);
		            setResult(RESULT_OK, i);
					finish();
				}
        	});
		    
		    ///////////////////////////////////////////////
	        // Rating filter code
		    ///////////////////////////////////////////////
		    try
		    {
	        // The star filter views exist only in layouts that include oViewFilterStar. Without
	        // them, the singleton's buttons are not assigned here.
	        if (findViewById(R.id.oViewFilterStar) != null)
	        {
	        	// The singleton keeps the filter buttons so that SelectTopic and AddConceptTable
	        	// can read their checked state later without holding views of their own.
	        	CLayoutConceptFilterStars oLayoutConceptFilterStars = CLayoutConceptFilterStars.getInstance();
	        	oLayoutConceptFilterStars.btnFiveStar = (FaIconCheckbox) findViewById(R.id.btnFiveStar);
	        	oLayoutConceptFilterStars.btnThreeStar = (FaIconCheckbox) findViewById(R.id.btnThreeStar);
	        	oLayoutConceptFilterStars.btnOneStar = (FaIconCheckbox) findViewById(R.id.btnOneStar);
		    	oLayoutConceptFilterStars.btnImpExamVisible = (CheckBox) findViewById(R.id.btnShowImpExams);
		    	CompoundButton.OnCheckedChangeListener oChecklist = new CompoundButton.OnCheckedChangeListener()
				{
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						// The text color only shows the checked state; filtering happens through
						// the replayed click below.
						if (isChecked)
							buttonView.setTextColor(buttonView.getResources().getColor(R.color.white));
						else
							buttonView.setTextColor(buttonView.getResources().getColor(R.color.exam_group_title));
						
						// Simulates a tree click at mActivePosition so the tree's click listener
						// runs SelectTopic again and rebuilds the right-hand list with the new
						// filter state. If that position holds a level-0 or level-2 item, the
						// listener ignores it and the list is not rebuilt.
						treeView.performItemClick(
							    treeView.getAdapter().getView(mActivePosition, null, null), 
							    mActivePosition,
							    treeView.getAdapter().getItemId(mActivePosition)
							    );
					}
				};
		    	
		    	oLayoutConceptFilterStars.btnFiveStar.setOnCheckedChangeListener(oChecklist);
		    	oLayoutConceptFilterStars.btnThreeStar.setOnCheckedChangeListener(oChecklist);
		    	oLayoutConceptFilterStars.btnOneStar.setOnCheckedChangeListener(oChecklist);
		    	oLayoutConceptFilterStars.btnImpExamVisible.setOnCheckedChangeListener(oChecklist);
	            
		    	// The match ignores case. With the checkbox GONE, AddConceptTable does not apply
		    	// its "concept practice" filter at all.
		    	if (txtTitle.getText().toString().toLowerCase().contains("cat crash course"))
		    		oLayoutConceptFilterStars.btnImpExamVisible.setVisibility(View.VISIBLE);
		    	else
		    		oLayoutConceptFilterStars.btnImpExamVisible.setVisibility(View.GONE);
	        }
		    }
		    catch (Exception ex)
		    {
		    	// Any failure in the filter setup is only printed, and the rest of onCreate still
		    	// runs.
		    	ex.printStackTrace();
		    }
		    
	        {
	            Button oCourseGroupBuy = (Button) findViewById(R.id.btnBuy);
	            Log.d(TAG, "Buy button is " + oCourseGroupBuy);
	            oCourseGroupBuy.setText(Html.fromHtml("Buy " + getIntent().getStringExtra("Title")));

	             
	            // Integer.parseInt throws NumberFormatException when the CourseGroup extra is
	            // missing or not a decimal number.
	            int iCourseGroup = Integer.parseInt(getIntent().getStringExtra("CourseGroup"));
	            Boolean bShowBuyButton = CPurchaseManager.CheckBrinoTixCoursegroupCanBeBought(iCourseGroup);
	            
	            // Partner builds never show the course-group buy button, whatever the purchase
	            // manager returns.
	            bShowBuyButton &= !getResources().getBoolean(R.bool.bPartner);
	            
	            oCourseGroupBuy.setVisibility( (bShowBuyButton) ? View.VISIBLE : View.GONE);

	            oCourseGroupBuy.setOnClickListener(new View.OnClickListener()
		    	{
					
					@Override
					public void onClick(View v)
					{
						// The token from GetDBToken is used both to open and to close the
						// database, so every OpenRDB here is paired with a CloseRDB on the same
						// token.
						String strToken = CDataSync.GetDBToken("brinotix.BuyClickListener");
						CDataSync.OpenRDB(strToken);
						
						// _strCourseGroup is assigned by UpdateData at the end of onCreate, so it
						// is set by the time the user can click.
						Integer iCourseGroup = Integer.parseInt(_strCourseGroup);

						final HashMap<String, Integer> oMap = new HashMap<String, Integer>();

						// given course group we get mapping of name of course to corresponding product id
						Integer iProductID = CPurchaseManager.GetProductIDForCourseGroup(iCourseGroup, oMap);
						
						if (iProductID != -1)
						{
							AlertDialog.Builder adb = new AlertDialog.Builder(m_oContext);
						    adb.setTitle(getText(R.string.btn_label_select_courseware_to_buy));
						    adb.setNegativeButton(getText(R.string.btn_label_cancel), null);
						    
						    final ArrayAdapter<String> oAdapter = new ArrayAdapter<String>(m_oContext,
						    																R.layout.list_item_generic, 
						    																R.id.label );
						    
						    // HashMap key order is unspecified, so the order of the listed names
						    // is not fixed.
						    Iterator<String> oKeyIterator = oMap.keySet().iterator();
						    while (oKeyIterator.hasNext()) 
						    {
						    	oAdapter.add(oKeyIterator.next());
						    }

						    adb.setAdapter( oAdapter, new DialogInterface.OnClickListener() 
						    {

				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                        // The clicked index is turned back into a product ID
				                        // through the displayed name. Two products with the same
				                        // name would already have collapsed into one map entry.
				                        String str = oAdapter.getItem(which);
				                        Integer iProductID = oMap.get(str);
				                        CPurchaseManager.BuyCourse(iProductID + "", m_oActivity);
				                    }
				                }
				            );

				            adb.show();
						}
						CDataSync.CloseRDB(strToken);
					}
				});
	       }
	    	
			// On tablets (device type 1), we implement the master detail display
	    	if (CScreenUtils.GetDeviceType() == CScreenUtils.TABLET_DEVICE)
			{
	    		m_oConceptListView = (ListView)findViewById(R.id.oList);
	    		m_oConceptListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    		m_oConceptListAdapter = new CTabletLessonExamRowAdapter(getLayoutInflater(), getApplicationContext());
	    		m_oConceptListAdapter.SetOnClickListener(new View.OnClickListener()
	    		{
					
					@Override
					public void onClick(View v)
					{
						// Each report button carries its row's exam JSON as its view tag. That is
						// how the listener knows which variant was clicked.
						JSONObject oData = (JSONObject) v.getTag();

						String strVarientGUID = oData.optString("ExamVariantGUID");
						Log.d(TAG, "Will launch report with variant " + strVarientGUID);
						
			    		// The intent is prepared first and started by ExamDownloadedReport. That
			    		// callback runs either right away when the file is present, or after a
			    		// download succeeds.
			    		_oDelayedExamReport = new Intent(getApplicationContext(), NewReportUI.class);
			    		_oDelayedExamReport.putExtra("iCourseGrpID", Integer.parseInt(_strCourseGroup));
			            _oDelayedExamReport.putExtra("iYearID", oData.optInt("iYearID", 0));
			            _oDelayedExamReport.putExtra("strVarGUID", strVarientGUID);
			            _oDelayedExamReport.putExtra("bSync", false);

			            // When the exam file is already on disk, the report opens immediately with
			            // no network use. Otherwise the download's success callback opens it.
			            File oExam = CLessonManager.GetExam(strVarientGUID);
	            		if (oExam.exists())
	            		{
	            			ExamDownloadedReport(null, null);
	            		}
	            		else
	            		{
	            			// the exam file is not found locally, download it again
	            			downloadCall("ExamDownloadedReport", "ExamDownloadFailed", "ExamDownloadCancelled", strVarientGUID);
	            		}
					}
				});
	    		
	    		m_oConceptListView.setDividerHeight(0);// removes the line between rows
	    		m_oConceptListView.setAdapter(m_oConceptListAdapter);
	    		m_oConceptListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    		{
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						Log.d(TAG, "List item clicked");

						// oTagData is null for header and separator rows; those clicks are only
						// logged.
						CConceptListItem oItem = (CConceptListItem) m_oConceptListAdapter.getItem(position);
						JSONObject oData = (JSONObject)oItem.oTagData;
						
					
						if (oData == null)
						{
							Log.e(TAG, "Data is null for " + oItem.strColumn1);
						}
						else
						{
							Log.d(TAG, "Data is " + oData);
							
							String strLesson = oData.optString("LessonFileName", "");
							CError oError;
							// An empty LessonFileName marks an exam. For example,
							// {"LessonFileName":"", "ExamVariantGUID":"X"} is checked by variant
							// GUID X, while a row with a lesson file is checked by its GUID.
							if (strLesson.length() == 0)
								oError = CLessonManager.CheckLessonExamAvailableAndLaunchable(oData.optString("ExamVariantGUID"), false, m_oActivity, true);
							else
								oError = CLessonManager.CheckLessonExamAvailableAndLaunchable(oData.optString("GUID"), true, m_oActivity, true);
								
							// Any result other than the LESSON_EXAM_READY resource value shows the
							// message carried in oReturnData, and nothing is launched.
							if (oError.iReturnValue != JallatroApp.oContext.getResources().getInteger(R.integer.LESSON_EXAM_READY))
							{
								CCommon.ShowOKAlert(R.string.Alert_title_Information, (String)oError.oReturnData, null, m_oActivity);
							}
							else
							{
									Log.d(TAG, "lesson is " + strLesson);
									
									view.getTag();
									
									// Only bought rows launch. Clicking an unbought row does
									// nothing here.
									if (oItem.bIsBought)
									{
										if (strLesson==null || strLesson.length() == 0)
										{
											Intent i = new Intent(getApplicationContext(), CTestPlayerAngular.class);
											// The same launch values go both into shared
											// preferences and into the intent extras below.
											// ExamForceLoad later reads strVariantGUID back from
											// preferences.
											CNamePairDB.setStringToSharedPref(CMasterModuleDisplay.this, "strDirective", "LaunchExamPlayer");
											Log.d(TAG, "Launching exam with guid " + oData.optString("ExamVariantGUID"));
					        				CNamePairDB.setStringToSharedPref(CMasterModuleDisplay.this, "strVariantGUID", oData.optString("ExamVariantGUID"));
											CNamePairDB.setStringToSharedPref(CMasterModuleDisplay.this, "iExamID", "13009");
											CNamePairDB.setStringToSharedPref(CMasterModuleDisplay.this, "strTotalQuestions", oData.optString("iTotalQuestionCount"));
											CNamePairDB.setStringToSharedPref(CMasterModuleDisplay.this, "strTimeLimit", oData.optString("iTimeLimit"));
											CNamePairDB.setStringToSharedPref(CMasterModuleDisplay.this, "strTotalPoints", oData.optString("iTotalPoints"));
											CNamePairDB.setStringToSharedPref(CMasterModuleDisplay.this, "iCourseGrpID", _strCourseGroup);
											CNamePairDB.setStringToSharedPref(CMasterModuleDisplay.this, "strExamName", Uri.decode(oData.optString("ExamTypeName")));
											
											
											i.putExtra("strDirective", "LaunchExamPlayer");
											Log.d(TAG, "Launching exam with guid " + oData.optString("ExamVariantGUID"));
											i.putExtra("strVariantGUID", oData.optString("ExamVariantGUID"));
							            	i.putExtra("strGUID", oData.optString("GUID"));
											i.putExtra("strTotalQuestions", oData.optString("iTotalQuestionCount"));
											i.putExtra("strTimeLimit", oData.optString("iTimeLimit"));
											i.putExtra("strTotalPoints", oData.optString("iTotalPoints"));
											i.putExtra("iCourseGrpID", _strCourseGroup);
											i.putExtra("strExamName", Uri.decode(oData.optString("ExamTypeName")));
											
					            			// The intent is only stored here. DownloadExam decides
					            			// whether it starts at once or after a download.
					            			_oDelayedExam = i;
					            			_oLastLaunchedLessonExam = oItem;
					            			// bReDownload is the republish date string, or null
					            			// when the exam has none. DownloadExam compares that
					            			// date with the cached file's time.
					            			DownloadExam(oData.optString("ExamVariantGUID"), oData.optString("bReDownload",null));

					            			
					            			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(CMasterModuleDisplay.this);
					            			Bundle bundle = new Bundle();
					            			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, oData.optString("ExamVariantGUID"));
					            			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, oData.optString("ExamTypeName"));
					            			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "BrinoTix Exam");
					            			// bFree is read as a string and lower-cased, so "True"
					            			// and "true" both count as free; any other value,
					            			// including a missing one, gives false.
					            			bundle.putBoolean(Analytics.Param.isFree, Boolean.parseBoolean(oData.optString("bFree", "false").toLowerCase()));
                       
					            			mFirebaseAnalytics.logEvent(Analytics.Event.view_test, bundle);

										}
										else
										{
	                                        _oLastLaunchedLessonExam = oItem;
											Intent i = new Intent(getApplicationContext(), CLessonPlayer.class);
											i.putExtra("strLessonGUID", oData.optString("GUID"));
											i.putExtra("LessonFileName", oData.optString("LessonFileName"));
											i.putExtra("LessonName", m_strSelectedTopicName);
	               
											i.putExtra("isFree", Boolean.parseBoolean(oData.optString("bFree", "false").toLowerCase()));
											i.putExtra("bReDownload",oData.optString("bReDownload", null));
						
											// Request code 37 marks a lesson launch.
											// onActivityResult uses it to refresh the lesson row's
											// seen status.
											startActivityForResult(i, 37);

										}
									}
							}
						}
					}
				});
	    		
	    		m_txtTopicTitle = (TextView)findViewById(R.id.txtTopicTitle);
			}
	    	
	    	
	    	
	    	// Starts the loading chain. The tree appears only when UpdateLeftTree runs, at the end
	    	// of the chain.
	    	UpdateData();
    	}

    }
    
    /**
     * Builds a buy dialog for one lesson or exam. It offers the product of the first module that
     * contains the item, plus the course-group products when those can be bought.
     */
    private void ShowLessonExamBuyPopup(String strGUID, boolean bIsLesson)
    {
    	String strToken = CDataSync.GetDBToken("CMasterModuleDisplay.onCreate2");
    	CDataSync.OpenRDB(strToken);

    	// escape quotes so the GUID cannot break out of the SQL literal
    	String strSafeGUID = String.valueOf(strGUID).replace("'", "''");

        Cursor oCursor;
        // Lessons are looked up by GUID and exams by variant GUID. Only the first mapped module is
        // used, even when the item belongs to several.
        if (bIsLesson)
        	oCursor = CDataSync.QueryMasterDB("select * from tblLessonModuleMapping where GUID='" + strSafeGUID + "' group by module_guid");
        else
        	oCursor = CDataSync.QueryMasterDB("select * from tblExamCourseGroupMapping where ExamVariantGUID='" + strSafeGUID + "' group by module_guid");
        	
        
        final HashMap<String, Integer> oCourseMap = new HashMap<String, Integer>();
        
        if (oCursor.getCount() > 0)
        {
            oCursor.moveToFirst();
            String strModuleGUID = oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_GUID)));
			// The module's product ID is then looked up in the products table; the product's name
			// becomes the dialog label.
			int iModuleCourse = CPurchaseManager.GetProductIDForModuleGUID(strModuleGUID);

			Cursor oModuleCourseName = CDataSync.QueryMasterDB("select * from " + JallatroApp.oContext.getString(R.string.TABLE_BRINOTIX_PRODUCTS_FOR_PURCHASE) +
			                									" where " + JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + "=" + iModuleCourse);

	        // When the product table has no row for that ID, the module's product is left out, and
	        // only course-group products (if any) are offered.
	        if (oModuleCourseName.getCount() > 0)
	        {
	        	// offer the product of the module this lesson or exam belongs to
   	            oModuleCourseName.moveToFirst();
	            oCourseMap.put(oModuleCourseName.getString(oModuleCourseName.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_NAME))), iModuleCourse);
	        }
	        oModuleCourseName.close();

        }
        else
        {
        	Log.e(TAG, "No module was assigned to this " + ((bIsLesson) ? "lesson" : "exam") + " " + strGUID);
        }
        
        oCursor.close();

        // also offer the course group products when the course group can be bought
		if (CPurchaseManager.CheckBrinoTixCoursegroupCanBeBought(Integer.parseInt(_strCourseGroup)))
			CPurchaseManager.GetProductIDForCourseGroup(Integer.parseInt(_strCourseGroup), oCourseMap);

        CDataSync.CloseRDB(strToken);

        // The dialog is shown even when oCourseMap is empty; in that case the list has no entries
        // and only the cancel button is usable.
        AlertDialog.Builder adb = new AlertDialog.Builder(m_oContext);
	    adb.setTitle(getText(R.string.btn_label_select_courseware_to_buy));
	    adb.setNegativeButton(getText(R.string.btn_label_cancel), null);
	    
	    final ArrayAdapter<String> oAdapter = new ArrayAdapter<String>(m_oContext, R.layout.list_item_generic, R.id.label);

	    Iterator<String> oKeyIterator = oCourseMap.keySet().iterator();
	    while (oKeyIterator.hasNext()) 
	    {
	    	oAdapter.add(oKeyIterator.next());
	    }

	    adb.setAdapter( oAdapter, new DialogInterface.OnClickListener() 
	    {
	        	
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	String str = oAdapter.getItem(which);
	            Integer iProductID = oCourseMap.get(str);
	            CPurchaseManager.BuyCourse(iProductID + "", m_oActivity);
            }
	        }
	    );

        adb.show();
    }    
    
    /**
     * Launches the cached exam unless a newer republish date calls for a fresh download. For
     * example, if the file was last written on 1 March and strRePublish parses to 5 March, a
     * download starts when the network is up. With no network, the cached file is used.
     */
    private void DownloadExam(String strVarientGUID, String strRePublish)
    {
        File oExam = CLessonManager.GetExam(strVarientGUID);
        if (oExam.exists())
        {
			if (strRePublish != null)
			{
				Date dRePub = CDateUtils.ConvertPurchaseDate(strRePublish);
				if (dRePub.getTime() > oExam.lastModified())
				{
					if (CCommon.isNetworkAvailable(getApplicationContext()) == true)
					{
						// Failure and cancel both go to ExamForceLoad, so a failed re-download
						// still opens the older local copy.
						downloadCall("ExamDownloaded", "ExamForceLoad", "ExamForceLoad", strVarientGUID);
						return;
					}
				}
			}
			// The file is already present, so the pending exam intent starts right away.
			ExamDownloaded(null, oExam);
        }
        else
        {
            // No local file exists, so failure or cancel clears the pending intents instead of
            // opening anything.
            downloadCall("ExamDownloaded", "ExamDownloadFailed", "ExamDownloadCancelled", strVarientGUID);
        }
    }

	/**
	 * Downloads an exam by variant GUID. The three strings are the names of this activity's
	 * handler methods (ExamDownloaded, ExamDownloadFailed, and so on), so renaming one of those
	 * methods means changing the strings passed here.
	 */
	private void downloadCall(String StrSuccessSignal, String StrFailureSignal, String StrCancelSignal, String strVarientGUID)
	{
		DownloadLessonExam oExamDownloader = new DownloadLessonExam(false);
		oExamDownloader.SetContext(this);
		try
		{
			
			oExamDownloader.oSuccessSignal.add(this, StrSuccessSignal);
			oExamDownloader.oFailureSignal.add(this, StrFailureSignal);
			oExamDownloader.oCancelSignal.add(this, StrCancelSignal);
			
			// The downloader receives the GUID and the exam type string from resources, so it
			// treats the GUID as an exam, not a lesson.
			oExamDownloader.execute(new String[]{strVarientGUID, JallatroApp.oContext.getString(R.string.TYPE_EXAM)});
		}
		catch (Exception e)
		{
			// If setup throws, it is only logged. The pending intent stays set and nothing
			// launches it.
			Log.e(TAG, "Exception in Downloading exam " + strVarientGUID);
		}
	}
    
    
    @Override
    public void onBackPressed()
    {
    	Log.d(TAG, "BACK BUTTON PRESSED");
    	Intent i = new Intent();
        i.putExtra("PurchaseRefresh", m_bRefreshPurchaseUponExit);
        setResult(RESULT_OK, i);
    	finish();
    }

    /**
     * A cancelled download drops both pending intents, so a later callback cannot start a stale
     * exam or report.
     */
    public void ExamDownloadCancelled(DownloadURLtoFile oDownloader, Integer iErrorCode)
    {
    	_oDelayedExam = null;
    	_oDelayedExamReport = null;
    }

    /**
     * If the new orientation differs from the current resource configuration, the new value is
     * overwritten with the current orientation and the superclass is not called. Otherwise the
     * change is passed on normally.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d(TAG, "Configuration changed");
        Configuration oConfig = getResources().getConfiguration();
        if(newConfig.orientation != oConfig.orientation)
    	newConfig.orientation = oConfig.orientation;
        else
        	super.onConfigurationChanged(newConfig);
    }
    
    /**
     * The variant GUID is read back from shared preferences, where the list click stored it,
     * because this callback receives no GUID. The file on disk is then launched whatever its age.
     */
    public void ExamForceLoad(DownloadURLtoFile oDownloader, Integer iErrorCode)
    {
    	File oExam = CLessonManager.GetExam(CNamePairDB.getStringFromSharedPref(this, "strVariantGUID"));
    	ExamDownloaded(null, oExam);
    }
    
    public void ExamDownloadFailed(DownloadURLtoFile oDownloader, Integer iErrorCode)
    {
    	// A NoNetwork error shows no alert and leaves the pending intents in place. Any other
    	// error shows the error alert and clears them.
    	if (iErrorCode != CError.Error.NoNetwork.value())
    	{
	        CCommon.ShowOKAlert(R.string.Alert_title_Error, R.string.msg_exam_download_error, null, this);
	        _oDelayedExam = null;
	        _oDelayedExamReport = null;
    	}
    }
    
    /**
     * The file argument is ignored; the pending exam intent carries everything needed. Clearing it
     * after the start makes a second success callback a no-op.
     */
    public void ExamDownloaded(DownloadURLtoFile oDownloader, File oFile)
    {
    	if (_oDelayedExam == null)
    		return;
    	startActivityForResult(_oDelayedExam, TESTCENTER_REQUEST_CODE);
    	_oDelayedExam = null;
    }

    public void ExamDownloadedReport(DownloadURLtoFile oDownloader, File oFile)
    {
    	if (_oDelayedExamReport == null)
    		return;
    	// Started with the exam request code, so onActivityResult refreshes the last launched row
    	// afterwards as well.
    	startActivityForResult(_oDelayedExamReport, TESTCENTER_REQUEST_CODE);
		_oDelayedExamReport = null;
    }
    
    
    /**
     * First step of the loading chain. It stores the course group, shows the blocking progress
     * dialog, and starts purchase caching for that group; LessonExamPurchasesCached receives the
     * result.
     */
    private void UpdateData()
    {
    	try
    	{

    	    _strCourseGroup = this.getIntent().getStringExtra("CourseGroup"); 

	    	m_oProgress = new ProgressDialog(this);
	    	m_oProgress.setMessage("Loading please wait...");
	    	m_oProgress.setCancelable(false);
	    	m_oProgress.show();
	    	
	    	// update the purchases and cache them to the signal handler
	    	Log.d(TAG, "Updating purchase map");
	    	CCachePurchaseThread oCachePurchases = new CCachePurchaseThread();
	    	oCachePurchases.init();
	    	
	    	try
    		{
    			// Registered by method name. If registration fails, the thread still runs, but
    			// nothing continues the chain and the dialog stays up.
    			oCachePurchases.oCompletionSignal.add(this, "LessonExamPurchasesCached");
    		}
    		catch (Exception e)
    		{
    			Log.e(TAG, "Error adding completion signal " + e);
    		}
	    	oCachePurchases.execute(new String[]{_strCourseGroup});
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "Error in onCreate " + e.toString());
    	}
	    
    }
    
    /**
     * Shown when module decryption fails. Pressing OK closes the activity, because there is no
     * data to display.
     */
    public void FilesDecryptionFailed()
    {
    	CCommon.ShowOKAlert(R.string.Alert_title_Error, R.string.msg_error_loading_data, new DialogInterface.OnClickListener()
    	{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
				finish();
			}
		},
		null);
    }
    
    /**
     * The course group's expiry timestamp from the launching intent. UpdateLeftTree passes it to
     * module parsing, and AddRowDataToTable uses it to lock every row once it has passed.
     */
    String CGExpiryDate; 
    
    /**
     * Second step of the chain. It stores the fresh purchase map in the shared static, records its
     * signature, and decrypts the modules named in the ModulesList extra.
     */
    public void LessonExamPurchasesCached(HashMap<String, String> oLessonExamPurchaseMap)
    {
    	_oLessonExamPurchaseMap = oLessonExamPurchaseMap;
    	// HashMap.hashCode adds up the hashes of all entries. A purchase added in the topic list
    	// therefore almost always changes this value, which is what onActivityResult relies on.
    	_iLessonExamPurchaseMapSignature = _oLessonExamPurchaseMap.hashCode();
    	try
    	{
    		Intent i = getIntent();
	    	ArrayList<String> arrModules = i.getStringArrayListExtra("ModulesList");
	    	
	    	CGExpiryDate = i.getStringExtra("CGExpiryDate");
	
	    	CDecryptionThread oThread = new CDecryptionThread();
	    	oThread.init();
	    	
	    	oThread.oSuccessSignal.add(this, "FilesDecrypted");
	    	oThread.oFailSignal.add(this, "FilesDecryptionFailed");
	    	
	    	oThread.execute(arrModules);
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "Error in LessonExamPurchasesCached " + e.toString());
    	}
    }
    
    /**
     * Third step. The handler is registered before LoadData so that the data-loaded signal reaches
     * UpdateLeftTree; clearing the module list first keeps earlier modules out of the new tree.
     */
    public void FilesDecrypted(ArrayList<String> arrModules)
    {
    	try
    	{
    		CMasterDataParser.getInstance().ClearModuleList();
    		CMasterDataParser.getInstance().sigDataLoaded.add(this, "UpdateLeftTree");
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "Exception in adding updatelefttree signal");
    	}
    	Log.d(TAG, "Files decrypted");
    	CMasterDataParser.getInstance().LoadData(arrModules); 
    }

    protected void onRestart()
    {
    	Log.d(Class.class.getName(), "on restart called");
       super.onRestart();
    }

    protected void onResume()
    {
    	Log.d(Class.class.getName(), "on resume called");
       super.onResume();
    }
    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only the pending exam is cleared here; the pending report intent and the static purchase
		// map stay as they are.
		_oDelayedExam = null;
	}    
    
    /**
     * Last step of the chain. It flattens the parsed modules, keeps the non-exam items for the
     * tree, picks the default topic, attaches the adapters and listeners, and dismisses the
     * progress dialog.
     */
    public void UpdateLeftTree()
    {
    	// The parser is a shared instance. Removing all its handlers stops it from calling this
    	// activity again on a later load.
    	CMasterDataParser.getInstance().sigDataLoaded.removeAll();
    	String strToken = CDataSync.GetDBToken("CMasterModuleDisplay.UpdateLeftTree");
    	CDataSync.OpenRDB(strToken);

    	Log.d(TAG, "Updating left tree");
    	ArrayList<CListItemData> arrTempList = new ArrayList<CListItemData>();
        final ArrayList<CListItemData> arrLeftSideList = new ArrayList<CListItemData>();
        
        ArrayList<JSONObject> arrModules = (ArrayList<JSONObject>) CMasterDataParser.getInstance().getM_arrModulesList();
        
        {
        	int iLength = arrModules.size();
        	for (int j=0; j<iLength; j++)
        	{
        		// Each module is parsed from indent 0 down to LEVEL_NUMBER into one flat list, in
        		// tree order. The tree builder relies on that order.
        		CMasterDataParser.getInstance().ParseModules(arrModules.get(j), 0, LEVEL_NUMBER, arrTempList , CGExpiryDate);
        		Log.d(TAG, "Parsed module " + (j+1) + "/" + arrModules.size());
        	}
        	/////////////////////////
        	iLength = arrTempList.size();
        	// only the items that are not exams go into the left tree
        	for (int i=0; i<iLength; i++)
        	{
        		// Exam entries are left out of the tree; the right-hand list shows exams.
        		if (arrTempList.get(i).iExamFlag == CListItemData.EXAM_TYPE.NO_EXAM)
        			arrLeftSideList.add(arrTempList.get(i));
        	}
        }

        this.manager = new InMemoryTreeStateManager<CListItemData>();
        final TreeBuilder<CListItemData> treeBuilder = new TreeBuilder<CListItemData>(this.manager);
        
        
        {
            CListItemData oDefaultSelectedConcept = null;
            int iLength = arrLeftSideList.size();
            // Set by onActivityResult before a purchase reload, so the user returns to the topic
            // they had open.
            String strDefaultSelectedConcept = this.getIntent().getStringExtra("SelectedConcept");
            Log.d(TAG, "TO BE selected concept is " + m_strSelectedTopicName);
            try
            {
	            for (int i=0; i<iLength; i++)
	            {
	            	// Only level-1 items are candidates. For example, with SelectedConcept
	            	// "Algebra" and level-1 items "Geometry" then "Algebra", "Geometry" is picked
	            	// and reset to null, and then "Algebra" is kept. If nothing matches, no topic
	            	// is preselected.
	            	if (oDefaultSelectedConcept == null && arrLeftSideList.get(i).nIndent == LEVEL_NUMBER-1)
	            	{
	            		// pick the first concept, or the one passed as SelectedConcept when the activity was reloaded
	            		oDefaultSelectedConcept = arrLeftSideList.get(i);
	            		if ( !CStringUtils.IsBlank(strDefaultSelectedConcept) && 
	            			 !oDefaultSelectedConcept.strLabel.equals(strDefaultSelectedConcept))
	            		{
	            			oDefaultSelectedConcept = null;
	            		}
	            	}
	            	
            		// Items are added in list order with their indent as the level; each node's
            		// parent is the nearest earlier node at a shallower level.
            		treeBuilder.sequentiallyAddNextNode(arrLeftSideList.get(i), arrLeftSideList.get(i).nIndent);
	            }
	            Log.d(TAG, "All rows added " + iLength);
	            
	            // An empty list hides the main panel and shows the error text instead.
	            if (iLength == 0)
	            {
	            	ErrorListView.setVisibility(View.VISIBLE);
	            	if (llMainContentPanel != null)
	            		llMainContentPanel.setVisibility(View.GONE);
	            }
	            else
	            {
	            	ErrorListView.setVisibility(View.GONE);
	            }
	
	
	            this._oLeftSideTreeAdapter = new CNewTreeAdapter(this, null, manager, LEVEL_NUMBER);
	            _oLeftSideTreeAdapter.SetBuyListener(new View.OnClickListener()
	    		{
					
					@Override
					public void onClick(View v)
					{
						Log.d(TAG, "Clicked 0on buy");
						
			            // Each buy button is tagged with its module GUID under key_tag_data; the
			            // GUID is resolved to a product ID at click time.
			            String strGUID = (String)v.getTag(R.string.key_tag_data);
			            Integer iProductID = CPurchaseManager.GetProductIDForModuleGUID(strGUID);
				        
			            if(iProductID == -1)
				        {
				        	Log.e(TAG, "No product found for module " + strGUID);
				        }
				        else {
					        String strProductID = iProductID.toString();
					        CPurchaseManager.BuyCourse(strProductID, m_oActivity);
			            }

					}
				});
	            treeView.setAdapter(this._oLeftSideTreeAdapter);	
            } catch (Exception e) {
            	Log.e(TAG, "Exception catched " + e);
            }
            Log.d(TAG, "SSS");
            
            treeView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Recorded before anything else, so the filter checkboxes can replay this
					// click later.
					mActivePosition = position;
					CListItemData oItem = arrLeftSideList.get(position);

			    	// With LEVEL_NUMBER 2, only indent 1 (topics) opens anything; course-group (0)
			    	// and deepest (2) items just log their buy state.
			    	if (oItem.nIndent == 0 || oItem.nIndent == LEVEL_NUMBER)
			    	{
			    		// level 0 is course group
			    		// selecting level 0 or the last level does not open anything
			    		Log.d(TAG, "Ignoring the selection " + oItem.IsBuyable() + " >>" + oItem.IsBought());
			    		if (oItem.IsBuyable() && !oItem.IsBought())
			    		{
			    			Log.d(TAG, "buy shifted...");
			    		}
			    		else
			    		{
			    			Log.d(TAG, "already bought or not buyable ignoring");
			    		}
			    	}
			    	else
			    		SelectTopic(oItem, CGExpiryDate);
				}
			});
            
            // on a tablet, preselect the default concept
            if (CScreenUtils.GetDeviceType() == CScreenUtils.TABLET_DEVICE && oDefaultSelectedConcept != null)
            	SelectTopic(oDefaultSelectedConcept, CGExpiryDate);
        
        }
        
    	// The database stays open for the whole tree build, including the preselected topic's
    	// list, and closes only here.
    	CDataSync.CloseRDB(strToken);
    	
    	
        m_oProgress.dismiss();
    }

    /**
     * Depth of the left tree. Topics sit at LEVEL_NUMBER - 1, and both UpdateLeftTree and the
     * click listener depend on it.
     */
    private static final int LEVEL_NUMBER = 2;

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "Activity result " + requestCode + " >> " + resultCode);
		
		// After a successful purchase, the activity restarts with the same intent plus
		// PurchaseRefresh and SelectedConcept. The new instance then reloads purchases and reopens
		// the same topic.
		if(requestCode == JallatroApp.oContext.getResources().getInteger(R.integer.REQ_CODE_PURCHASE))
		{
			if(resultCode == Activity.RESULT_OK)
			{
				Log.d(TAG, "Reloading activity...purchase success");
				getIntent().putExtra("PurchaseRefresh", true);
				brinotix.setRefreshPurchase(true);
				getIntent().putExtra("SelectedConcept", m_strSelectedTopicName);
				Log.d(TAG, "selected concept is " + m_strSelectedTopicName);
				finish();
				startActivity(getIntent());
			}
			else
			{
				Log.d(TAG, "Purchase failed------------------------");
			}
		}
		else if (resultCode == Consts.ResponseCode.RESULT_NAVIGATE_HOME.value())
		{
			// this basically implies exit the app
			setResult(resultCode);
			finish();
		}
		else
		{
			// we need to check whether some lesson/exam purchases were added and if so, reload our app to use the new view
			if (requestCode == TOPICLIST_REQUEST_CODE && _oLessonExamPurchaseMap != null)
			{
				// A changed signature means purchases were made on the phone topic screen. The
				// activity then reloads with PurchaseRefresh set, and the return skips the row
				// refresh below.
				if (_iLessonExamPurchaseMapSignature != _oLessonExamPurchaseMap.hashCode())
				{
					Log.d(TAG, "Purchase signature is modified...reloading");
					getIntent().putExtra("PurchaseRefresh", true);
					brinotix.setRefreshPurchase(true);
					finish();
					startActivity(getIntent());
					return;
				}
				else
				{
					Log.d(TAG, "Purchase signature is not modified");
				}
				
			}
			
			// if returning back from a lesson or exam launch, we reload the cached data
			if ( (requestCode == 37 ||	requestCode == TESTCENTER_REQUEST_CODE) && _oLastLaunchedLessonExam != null)
			{
				JSONObject oData = (JSONObject) _oLastLaunchedLessonExam.oTagData;
				// Here, the presence of the LessonFileName key decides the type, even if its value
				// is empty.
				Boolean bIsLesson = oData.has("LessonFileName");
				
				Log.d(TAG, "Updating last seen for lesson");
				if (bIsLesson)
				{
					// Lesson GUIDs are lower-cased for the seen-data lookup, the same way
					// AddConceptTable looks them up when it builds rows.
					TBLLessonSeenData model = TBLLessonSeenData.getLessonSeenData(oData.optString("GUID").toLowerCase());
					
					String strTimeToConvert = model == null ? null : CDateUtils.GetSmartDate(model.dateLaunchedOn);
					String strLaunchStatus;
					if (strTimeToConvert == null)
					{
		            	strTimeToConvert = "-";
		            	strLaunchStatus = "Not Seen";
					}
					else
						strLaunchStatus = "Seen";
					
					_oLastLaunchedLessonExam.strColumn2 = strLaunchStatus;
					_oLastLaunchedLessonExam.strColumn3 = strTimeToConvert;
				}
				else
				{
					String strExamVarGUID = oData.optString("ExamVariantGUID");

					CExamData oExamData = CLessonManager.GetExamMetaData(strExamVarGUID);
					String strLaunchStatus;
					String strTimeToConvert;
					String strReportStatus;
					
					Log.d(TAG, "Gettin data for exam " + strExamVarGUID + " >> " + oExamData);
					if (oExamData != null)
					{
						// this basically means that the user has seen this exam atleast once by opening it
						strLaunchStatus = CLessonManager.GetExamStatusString(oExamData.getExamStatus());
						strTimeToConvert = oExamData.getExamLastModifiedDate();
						// a report is available for exam status 3
						strReportStatus = (oExamData.getExamStatus() == 3) ? "1" : "0";
						Log.d(TAG, strLaunchStatus + " >> ESNL >> " + strReportStatus);
					}
					else
					{
						strLaunchStatus = "Not Seen";
						strTimeToConvert = "-";
						strReportStatus = "0";
						Log.d(TAG, strLaunchStatus + " >> ES >> " + strReportStatus);
					}
					
					
					_oLastLaunchedLessonExam.strColumn2 = strLaunchStatus;
					_oLastLaunchedLessonExam.strColumn3 = strTimeToConvert;
					_oLastLaunchedLessonExam.strColumn4 = strReportStatus;
				}
				
				// Only the changed row's fields were edited; this redraw makes them visible
				// without rebuilding the list.
				m_oConceptListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
    /**
     * Shows one topic. On a phone, the topic is handed to CTopicList through shared preferences.
     * On a tablet, the right-hand list is rebuilt from the topic's first Concepts entry, then the
     * topic's own exams are added, with filters applied along the way.
     */
    private void SelectTopic(CListItemData oData, String CGExpiryDate)
    {
    	JSONObject oTopic = (JSONObject) oData.oData;
		
		Log.v("TabData", oTopic.toString());
		m_strSelectedTopicName = oData.strLabel;
		
		this._oLeftSideTreeAdapter.SetSelectedTopic(oData);

    	try
    	{
    		// device type 0 is a phone: open the topic in its own screen
    		if (CScreenUtils.GetDeviceType() == CScreenUtils.MOBILE_DEVICE)
    		{
				Intent i = new Intent(getApplicationContext(), CTopicList.class);
				
				CNamePairDB.setStringToSharedPref(this, "Topic", oTopic.toString());
				CNamePairDB.setStringToSharedPref(this, "Title", Uri.decode(oTopic.optString("Name")));
				CNamePairDB.setStringToSharedPref(this, "CourseGroup", _strCourseGroup);
				CNamePairDB.setStringToSharedPref(this, "CourseGroupName", _strCourseGroupName);
				CNamePairDB.setStringToSharedPref(this, "CGExpiryDate", CGExpiryDate);
				
				startActivityForResult(i, TOPICLIST_REQUEST_CODE);
				return;
    		}
    	}
    	catch (OutOfMemoryError e)
    	{
			CCommon.ShowOKAlert(R.string.Alert_title_Information, "Your device is running out of memory!", new DialogInterface.OnClickListener()
	        {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Log.d(Class.class.getName(), "Memory cleared !! ");
					JallatroApp.init(m_oContext);
				    finish();
				    CNamePairDB.setBoolToSharedPref(CMasterModuleDisplay.this, "bRestart", true);
				    CNamePairDB.setIntToSharedPref(CMasterModuleDisplay.this, "iCallingApp", Consts.ActivityNames.SBModuleList.value());
					Intent i = new Intent(getApplicationContext(), JallatroApp.class);
				    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    startActivity(i);
				}
	        }, m_oActivity);
			return;
    	}

		
    	// Stored here because AddConceptTable reads the expiry back from preferences for every row
    	// it adds.
    	CNamePairDB.setStringToSharedPref(this, "CGExpiryDate", CGExpiryDate);
		
    	String strToken = CDataSync.GetDBToken("CMasterModuleDisplay.SelectTopic");
    	CDataSync.OpenRDB(strToken);
    	
		// The list is scrolled to the top and cleared, so rows from the previous topic never mix
		// with the new ones.
		m_oConceptListView.smoothScrollToPosition(0);
		m_oConceptListAdapter.removeAll();

		// The topic's parent in the tree is its module. For example, module "Algebra" and topic
		// "Linear Equations" give the heading "Algebra: Linear Equations".
		CListItemData oTopicofModule = manager.getParent(oData);
		
		m_txtTopicTitle.setText(oTopicofModule.strLabel + ": " + oData.strLabel);

		try
		{
			// Only the first element of the Concepts array is read; its Concept array holds the
			// concepts shown in order.
			JSONObject oConcepts = ((JSONArray)oTopic.get("Concepts")).optJSONObject(0);
			
			if (oConcepts != null)
			{
				// This flag is a static on CConceptListItem. The rows read it, AddConceptTable
				// reads it too, and the loop below can switch it off.
				CConceptListItem.bIsRatingEnabled  = oTopic.optBoolean("bTopicImportanceLevelID", false); 
				if (CConceptListItem.bIsRatingEnabled)
				{
		        	findViewById(R.id.oViewFilterStar).setVisibility(View.VISIBLE);
				}
				else
				{
		        	findViewById(R.id.oViewFilterStar).setVisibility(View.GONE);
				}
				
        		JSONArray oConceptArray = (JSONArray)oConcepts.get("Concept");
        		int iLength = oConceptArray.length();
     			
        		for (int i=0;i<iLength;i++)
        		{
					JSONObject oConcept = (JSONObject)oConceptArray.get(i);

					// check the rating system
					if (CConceptListItem.bIsRatingEnabled)
					{
						String striImportanceLevelID = oConcept.optString("iImportanceLevelID", null);
						if (striImportanceLevelID != null)
						{
							
							// Levels 5, 3 and 1 map to the five-, three- and one-star filters, and
							// any other level is always skipped. For example, "4" hides the
							// concept even when every filter is checked, while a non-numeric level
							// throws, and the outer catch drops all the remaining concepts.
							switch (Integer.parseInt(striImportanceLevelID))
							{
							case 5:
								// if five star filter is unchecked, we should ignore this concept while displaying
								if (!CLayoutConceptFilterStars.getInstance().btnFiveStar.isChecked())
									continue;
								break;
							case 3:
								if (!CLayoutConceptFilterStars.getInstance().btnThreeStar.isChecked())
   								    continue;
								break;
							case 1:
   							    if (!CLayoutConceptFilterStars.getInstance().btnOneStar.isChecked())
								    continue;
   							    break;
							default:
								continue;
							}
						}
						else if (CConceptListItem.bIsRatingEnabled)
						{
							// a concept without rating in a rated topic: ignore the rating for the current topic
							CConceptListItem.bIsRatingEnabled = false;
							findViewById(R.id.oViewFilterStar).setVisibility(View.GONE);
						}
					}
					
					AddConceptTable(oConcept, false);
        		}
			}
			else
			{
				findViewById(R.id.oViewFilterStar).setVisibility(View.GONE);
			}
			
		  	// add the exams found at topic level
		    AddConceptTable((JSONObject)oData.oData , true);
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error is " + e);
		}
		CDataSync.CloseRDB(strToken);
    }
    
    /**
     * Appends one concept's rows: a header (unless it is a topic test), one "Concept Builder" row
     * per lesson, one row per visible exam, and a closing separator. Any JSON error ends the rows
     * for this concept at the catch, and the separator is then left out.
     */
    private void AddConceptTable(JSONObject oConcept, boolean isConceptTest)
    {
    	JSONObject oLessons = null;
    	
		// The visibility window is checked against this synchronized time, while the availability
		// end below is checked against the device clock.
		Date oToday = CTimeSync.GetTime();
		
		JSONArray oLessonArray = null;

		ViewGroup.LayoutParams oListParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		ViewGroup.LayoutParams oSeparatorParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels);

		LayoutInflater mInflater = (LayoutInflater)m_oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try
        {
        	// Lessons is read as an array whose first element holds the Lesson array. If that
        	// first element is null, oLessonArray stays null, so both the header and the lesson
        	// rows are skipped.
        	JSONArray oLessonsArray = (JSONArray) oConcept.opt("Lessons");
        	if (oLessonsArray == null || oLessonsArray.length() == 0)
        	{
        		oLessonArray =  new JSONArray();
        	}
        	else
        	{
	        	try
	        	{
					oLessons = (JSONObject)oLessonsArray.opt(0);
					
					if (oLessons != null)
						oLessonArray = (JSONArray) oLessons.get("Lesson");
	        	}
	        	catch (Exception e)
	        	{
	        		oLessonArray =  new JSONArray();
	        	}
        	}

        	if (oLessonArray != null)
        	{
                // create a header for this concept
        		if (!isConceptTest)
        			AddRowDataToTable(Uri.decode(oConcept.getString("Name")), null, oConcept.optString("iImportanceLevelID", null), null, null, CNamePairDB.getStringFromSharedPref(this, "CGExpiryDate"));
        		
        		int iLength = oLessonArray.length();
        		
        		for (int i=0; i<iLength; i++)
				{
        			oLessons = (JSONObject) oLessonArray.opt(i);
        			
					// table row
					if (oLessons != null)
					{
	        			Log.d(TAG, "ADding concept builder ");

						TBLLessonSeenData model = TBLLessonSeenData.getLessonSeenData(oLessons.optString("GUID").toLowerCase());
						
						String strTimeToConvert = model == null ? null : CDateUtils.GetSmartDate(model.dateLaunchedOn);
						String strLaunchStatus;
						if (strTimeToConvert == null)
						{
			            	strTimeToConvert = "-";
			            	strLaunchStatus = "Not Seen";
						}
						else
							strLaunchStatus = "Seen";
						
						// Column 4 is "-" for lessons, since lessons have no report.
						AddRowDataToTable("Concept Builder", strLaunchStatus, strTimeToConvert, "-", oLessons, CNamePairDB.getStringFromSharedPref(this, "CGExpiryDate"));
					}
				}
			}
			
			
			Log.d(TAG, "Checkpoint1");

			JSONArray oExamsArray = (JSONArray) oConcept.opt("Exams");
			
			JSONObject oExams = null;
			
			if (oExamsArray != null)
			{
				Log.d(TAG, "Checkpoint2");
				try
				{
					// Only the first element of the Exams array is used; its Exam array lists the
					// exams.
					oExams = (JSONObject)oExamsArray.opt(0);
				}
				catch (Exception e)
				{
					Log.e(TAG, "There was an error finding 0th item in the examarray " + oExamsArray);
				}
			}
			else
			{
				Log.w(TAG, "Exam tab was null for concept with data " + oConcept);
			}
			
			
			
			if (oExams != null)
			{
		    	Log.d(TAG, "Checkpoint4");
				JSONArray oExamArray = (JSONArray)oExams.get("Exam");
				int iLength = oExamArray.length();

			    // Counts the shown exams of each type to number them. For example, three "Mock
			    // Test" exams where the second has expired come out as "Mock Test 1" and "Mock
			    // Test 2".
			    HashMap<String, Integer> oExamMap = new HashMap<String, Integer>();
				
				for (int i=0;i<iLength;i++)
				{
					JSONObject oExam = (JSONObject)oExamArray.opt(i);

					if (oExam != null)
					{
						String strExamType = Uri.decode(oExam.getString("ExamTypeName"));

						// The "concept practice" filter applies only when rating is on for this
						// topic and the important-exams checkbox is visible; unchecking it hides
						// every exam whose type name contains that phrase.
						if (CConceptListItem.bIsRatingEnabled && CLayoutConceptFilterStars.getInstance().btnImpExamVisible.getVisibility() != View.GONE)
						{
							if (CLayoutConceptFilterStars.getInstance().btnImpExamVisible.isChecked() == false)
							{
								// so bydefault they wont be visible. pass
								if (strExamType.toLowerCase().contains("concept practice"))
									continue;
							}
						}
						
						String strExamVarGUID = oExam.optString("ExamVariantGUID");
						
						// getString throws when dtAvailabilityEnd is missing, which ends this
						// concept's rows at the outer catch. An empty value means there is no
						// expiry.
						String strExamAvailabilityEnd = Uri.decode(oExam.getString("dtAvailabilityEnd"));
						if (strExamAvailabilityEnd.length() != 0)
						{
							Date exmEXPIRY = CDateUtils.ParseSBTimeStamp(strExamAvailabilityEnd);
							Date today = new Date();
						    if (today.after(exmEXPIRY))// means that the exam is expired by now
		                    {
						    	continue;// we dont show this exam and go to next one
		                    }
						    
						}
						
						String strDateAvailableStart = Uri.decode(oExam.get("dtVisibilityStart").toString());
						String strDateAvailableEnd = Uri.decode(oExam.get("dtVisibilityEnd").toString());
						
						Date oStartDate = null;
						Date oEndDate = null;
						
 						if (!CStringUtils.IsBlank(strDateAvailableStart))
							oStartDate = CStringUtils.ParseTFDateFormat(strDateAvailableStart);
						if (!CStringUtils.IsBlank(strDateAvailableEnd))
							oEndDate = CStringUtils.ParseTFDateFormat(strDateAvailableEnd);

						// For example, a start date of tomorrow or an end date of yesterday hides
						// the exam, while blank start and end dates always show it.
						if ( (oStartDate != null && oStartDate.after(oToday)) ||
						     (oEndDate != null   && oEndDate.before(oToday)) )
						{
							// we only display the exam if today is between start and end date
						}
						else
						{
							Log.d(TAG, "Found Exam id " + oExam.optString("ExamVariantGUID"));
							String strLastSeenDate = "-";
							CExamData oExamData = CLessonManager.GetExamMetaData(strExamVarGUID);
							String strLaunchStatus;
							String strReportStsus;
							if (oExamData != null)
							{
								strLaunchStatus = CLessonManager.GetExamStatusString(oExamData.getExamStatus());
								strLastSeenDate = oExamData.getExamLastModifiedDate();
								// a report is available for exam status 3
								strReportStsus = (oExamData.getExamStatus() == 3) ? "1":"0";
							}
							else
							{
								strLaunchStatus = "Not Seen";
								strReportStsus = "0";
							}
		
		
							Log.d(TAG, "Report status is " + strReportStsus);
							
							if (!oExamMap.containsKey(strExamType))
								oExamMap.put(strExamType, 0);
							oExamMap.put(strExamType, oExamMap.get(strExamType)+1);

							String strExamNameWithIndex = strExamType.toString() + " " + String.valueOf(oExamMap.get(strExamType))  ;
							
							
							
							// The "Topic Test" header is added just before the first exam that is
							// actually shown. A topic whose exams are all hidden therefore gets no
							// header.
							if (isConceptTest)
							{
								AddRowDataToTable("Topic Test", null, null, null, null, CNamePairDB.getStringFromSharedPref(this, "CGExpiryDate"));
								isConceptTest = false;
							}
							
							AddRowDataToTable(strExamNameWithIndex, strLaunchStatus, strLastSeenDate, strReportStsus, oExam, CNamePairDB.getStringFromSharedPref(this, "CGExpiryDate"));
						}
					}
				}
			}

			Log.d(TAG, "Checkpoint5");

			// add an empty row as a separator	
			AddRowDataToTable(null, null, null, null, null, CNamePairDB.getStringFromSharedPref(this, "CGExpiryDate"));
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error while creating table " + e);
		}
    }
    
    /**
     * Classifies and appends one row. A null column 1 gives a separator (type 2) and a null column
     * 2 gives a header (type 1). Otherwise it is a content row: type 4 (locked) when the course
     * group has expired or the item is not bought, and type 0 when it is bought.
     */
    private void AddRowDataToTable(String strColumn1, String strColumn2, String strColumn3, String strColumn4, JSONObject oTagData, String CGExpiryDate)
    {
    	Log.d(TAG, "Adding row " + strColumn1);
    	CConceptListItem oItem = new CConceptListItem();
    	oItem.strColumn1 = strColumn1;
    	oItem.strColumn2 = strColumn2;
    	oItem.strColumn3 = strColumn3;
    	oItem.strColumn4 = strColumn4;
    	oItem.oTagData = oTagData;
    	
    	Log.d(TAG, "Adding row with data " + oTagData);
    	
    	if (oItem.strColumn1 == null)
    	{
    		oItem.iType = 2;
    	}
    	else if (oItem.strColumn2 == null)
    	{
    		oItem.iType = 1;
    	}
    	else
    	{
    		try
			{
				
				// If the expiry string fails to parse, or the tag data is null, the catch only
				// prints the error. The row is still added, with the type and flags
				// CConceptListItem starts with.
				Date CGEXPIRY = CDateUtils.ParseSBTimeStamp(CGExpiryDate);
				Date today = new Date();
				
				
				   if (today.after(CGEXPIRY))// means that the course group is expired by now
	                {
					    oItem.iType = 4;
	                    oItem.bIsBought = Boolean.valueOf("False");
	                    oItem.bIsFree = Boolean.valueOf("False");
	                }
				   else
				   {
			    		// Lessons are recognised by the LessonFileName key. Their purchase and
			    		// file lookups use GUID, while those of exams use ExamVariantGUID.
			    		Boolean bIsLesson = oTagData.has("LessonFileName");
			    		Boolean bIsBought;
			    		File oLesson;
			    		if (bIsLesson)
			    		{
			    			bIsBought = CheckCachedLessonExamPurchase(oTagData.optString("GUID"));
			    			oLesson = CLessonManager.GetLesson(oTagData.optString("GUID"));
			    			oItem.bIsNewContent = CLessonManager.CheckReDownloadDate(oTagData, oLesson); 
			    		}
			    		else
			    		{
			    			bIsBought = CheckCachedLessonExamPurchase(oTagData.optString("ExamVariantGUID"));
			    			File oExam = CLessonManager.GetExam(oTagData.optString("ExamVariantGUID"));
							oItem.bIsNewContent = CLessonManager.CheckReDownloadDate(oTagData, oExam); 
						}
			    		
			    		Log.i(TAG, strColumn1 + " bought status is " + bIsBought);
			    		
			    		if (bIsBought)
			    		{
			    			oItem.iType = 0;// normal view
			    		}
			    		else
			    		{
			    			// A locked row never shows new content, even when a newer republish
			    			// date exists.
			    			oItem.bIsNewContent = false;
			    			oItem.iType = 4;
			    		}
	
			    		// A bought item with new content that was seen or completed is relabelled.
			    		// For example, "Seen" becomes "Updated", while "Not Seen" also contains
			    		// "seen" and so becomes "Updated" as well.
			    		if (oItem.bIsNewContent && 
			    			(oItem.strColumn2.toLowerCase().contains("seen") || oItem.strColumn2.toLowerCase().contains("complete")))
			    		{
			    			oItem.strColumn2 = "Updated";
			    		}
			    		
			    		oItem.bIsBought = bIsBought;
			    		// optBoolean accepts a real boolean or the strings "true"/"false" ignoring
			    		// case, and gives false when the key is absent.
			    		oItem.bIsFree = oTagData.optBoolean("bFree");
				   }
			}
			catch (Exception e)
			{    
				e.printStackTrace();
			}
    		
    		
    	}
    	m_oConceptListAdapter.add(oItem);
    }
    

    static class ConceptBuilderTableTag
    {
    	TextView oLabel;
    	TableLayout oTable;
    }
}
