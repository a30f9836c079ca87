/*
 * Shows the concepts of one topic as a selectable list, built from a topic JSON string and
 * course-group values read from shared preferences. onCreate wires the header buttons, the list
 * and the star filter, then calls ParseTopic, which fills the adapter with one row per concept
 * plus an optional "Topic Test" row. Each star checkbox change reruns ParseTopic, so the list is
 * rebuilt from m_oTopic every time the filter changes. Tapping a row opens CConceptsAndExamsList
 * for a result, and a navigate-home result is passed back up by finishing this screen. The filter
 * views live in the shared CLayoutConceptFilterStars instance, which onDestroy releases.
 */
package com.brinotix.panels;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.brinotix.components.CLayoutConceptFilterStars;
import com.brinotix.engine.CPurchaseManager;
import com.brinotix.panels.tree.CConceptAdapter;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.iconlibrary.FaIconCheckbox;
import com.jallatro.integratedtfmobileapp.JallatroApp;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTopicList extends Activity 
{
	private final String TAG = "CTopicList";
    private CConceptAdapter m_oConceptListAdapter;
    private ListView m_oListView;
    /**
     * Request code for CConceptsAndExamsList; onActivityResult only reacts to results that carry
     * this code.
     */
    private final int CONCEPT_EXAM_REQUEST_CODE = 35;
    private String _strCourseGroup;
    /**
     * Parsed "Topic" preference; it stays null if parsing fails in onCreate, and then
     * ParseTopicInternal only logs an error and builds no rows.
     */
    private JSONObject m_oTopic;
    /**
     * When true, the important-exam checkbox is shown in the filter bar; otherwise it is hidden.
     */
    private boolean isMHCET;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// The window feature must be requested before any content view is set, so it comes ahead
    	// of super.onCreate and setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        //restart of the application since the memory has been cleared
    	if(JallatroApp.oContext == null)
    	{
    		// A null app context means the process was restarted with this screen on top. A
    		// restart flag and this screen's id are stored, the app entry is started with
    		// CLEAR_TOP, and this instance finishes without building its UI.
    		Log.d(Class.class.getName(), "Memory cleared !! ");
    		JallatroApp.init(CTopicList.this);
    		finish();
    		CNamePairDB.setBoolToSharedPref(this, "bRestart",true);
    		CNamePairDB.setIntToSharedPref(this, "iCallingApp", Consts.ActivityNames.SBTopicList.value());
    		Intent i = new Intent(getApplicationContext(), JallatroApp.class);
    	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    	    startActivity(i);
    	    return;
    	}
    	
        setContentView(R.layout.small_master_topic_list);
        
        //hide purchase buttons
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.oPurchaseButtons);
        linearLayout.setVisibility(View.GONE); 
        
        //set the correct level text of topic list
        ((TextView)findViewById(R.id.txtLevel)).setText(R.string.level_text_topics);
        
        //set the title
        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
    	txtTitle.setText(CNamePairDB.getStringFromSharedPref(this,"Title"));
    	
    	//go back to the home page when home button is clicked
        Button oHomeButton = (Button ) findViewById(R.id.btnHome);
        oHomeButton.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
        	public void onClick(View v) 
        	{
        		// Returning the home result lets a parent that checks for it, as onActivityResult
        		// here does, finish in turn.
        		setResult(Consts.ResponseCode.RESULT_NAVIGATE_HOME.value());
        		finish();
        	}
        });
        
        //go back to the previous page when the back button is clicked
        Button oBackButton = (Button) findViewById(R.id.btnBack);
        oBackButton.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
        	public void onClick(View v) 
        	{
        		finish();
        	}
        });
        
        // The adapter is created before the try block, so ParseTopic, called after it, has an
        // adapter even when the topic JSON fails to parse.
        m_oConceptListAdapter = new CConceptAdapter(getLayoutInflater(),getApplicationContext());
        
        //Get the Course Group 
        _strCourseGroup = CNamePairDB.getStringFromSharedPref(this, "CourseGroup");

        isMHCET = CNamePairDB.getBoolFromSharedPref(this, "isMHCET", false);
        
        
        try 
        {
	        // A missing or malformed "Topic" string throws here, which skips the list and filter
	        // setup; the catch below only logs it.
	        String strTopic = CNamePairDB.getStringFromSharedPref(this, "Topic");       
	        m_oTopic = new JSONObject(strTopic);          
	        
            //Initialize the list
    	    m_oListView = (ListView)findViewById(R.id.oTopicListView);
            m_oListView.setDividerHeight(0);
    	    m_oListView.setAdapter(m_oConceptListAdapter);
    	    
    	    //single choice list
    	    m_oListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
    	    m_oListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    	    {
    	    	@Override
    	    	public void onItemClick(AdapterView<?> parent, View view,
    	    	        int position, long id) 
    	    	{
    	    		JSONObject oConcept;
    	    		// Rows of type 3 are not opened. Rows from AddConceptRow carry type 5 and hold
    	    		// either a concept object or, for the Topic Test row, the whole topic.
    	    		CConceptListItem oItem = (CConceptListItem)m_oConceptListAdapter.getItem(position);
    	
    	    		if(oItem.iType != 3)
    	    		{    		
    		    		oConcept = (JSONObject)oItem.oTagData;
    		    		startTopicConcept(oConcept); // this calls the concept and exams list
    	    		}
    	    	}
    	    });

    	    
    	    //set up the filter stars
    	    try 
    	    {
    	    	// The filter bar is optional in the layout; without it, no checkbox references are
    	    	// stored in the shared filter instance.
    	    	if (this.findViewById(R.id.oViewFilterStar) != null) 
    	    	{    	    		
    	    		// The checkbox and scroll views are stored on the shared instance so that
    	    		// ParseTopicInternal can read the checked states through it.
    	    		CLayoutConceptFilterStars oLayoutConceptFilterStars = CLayoutConceptFilterStars.getInstance();
    	    		oLayoutConceptFilterStars.btnFiveStar = (FaIconCheckbox) this.findViewById(R.id.btnFiveStar);
    	    		oLayoutConceptFilterStars.btnThreeStar = (FaIconCheckbox) this.findViewById(R.id.btnThreeStar);
    	    		oLayoutConceptFilterStars.btnOneStar = (FaIconCheckbox) this.findViewById(R.id.btnOneStar);
    	    		oLayoutConceptFilterStars.btnImpExamVisible = (CheckBox) findViewById(R.id.btnShowImpExams);
    	    		
    	    		oLayoutConceptFilterStars.objScroll = (HorizontalScrollView)findViewById(R.id.horizontalScrollView); 
    	    		
    	    		View.OnClickListener objViewScroll = new View.OnClickListener() 
    	    		{    	        
    	    			@Override
    	    			public void onClick(View v) 
    	    			{    	               
    	    				// The arrow buttons jump the filter bar to its left or right end
    	    				// rather than scrolling it by a step.
    	    				switch (v.getId()) 
    	    				{
    	    				case R.id.btnShiftBack:
    	    					CLayoutConceptFilterStars.getInstance().objScroll.fullScroll(View.FOCUS_LEFT);
    	    					break;
    	    				case R.id.btnShiftForward:
    	    					CLayoutConceptFilterStars.getInstance().objScroll.fullScroll(View.FOCUS_RIGHT);
    	    					break;
    	                     default:
    	                        break;
    	    				}
    	    			}
    	    		};
    	         
    	    		findViewById(R.id.btnShiftBack).setOnClickListener(objViewScroll);
    	    		findViewById(R.id.btnShiftForward).setOnClickListener(objViewScroll);
    	    		
    	    		CompoundButton.OnCheckedChangeListener oChecklist = new CompoundButton.OnCheckedChangeListener()
    	    		{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
						{
							// Checked boxes get white text and unchecked ones get the exam group
							// title colour; then the whole list is rebuilt with the new filter.
							if(isChecked) 
							{
								buttonView.setTextColor(buttonView.getResources().getColor(R.color.white));								
							} 
							else 
							{
								buttonView.setTextColor(buttonView.getResources().getColor(R.color.exam_group_title));
							}
							
							ParseTopic(CNamePairDB.getStringFromSharedPref(CTopicList.this, "CGExpiryDate"));
						}
    	    		};    
    	    		
    	    		// One listener serves all four checkboxes, so toggling any of them, the
    	    		// important-exam box included, rebuilds the list.
    	    		oLayoutConceptFilterStars.btnFiveStar.setOnCheckedChangeListener(oChecklist);
    	            oLayoutConceptFilterStars.btnThreeStar.setOnCheckedChangeListener(oChecklist);
    	            oLayoutConceptFilterStars.btnOneStar.setOnCheckedChangeListener(oChecklist);   
    	            oLayoutConceptFilterStars.btnImpExamVisible.setOnCheckedChangeListener(oChecklist);
    	            
    	            //show / hide the important exam filter
    	            if(isMHCET)
    	            	oLayoutConceptFilterStars.btnImpExamVisible.setVisibility(View.VISIBLE);
    	            else
    	            	oLayoutConceptFilterStars.btnImpExamVisible.setVisibility(View.GONE);


    	            //hide / show the filter stars depending on the scroll direction
    	    		if (m_oListView instanceof ObservableListView) 
    	    		{		    	          
    	    			((ObservableListView) m_oListView).setScrollViewCallbacks(new ObservableScrollViewCallbacks() 
    	    			{
    	    				@Override public void onDownMotionEvent() {}				
    	    				@Override public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {}  
    	    				@Override
    		    			public void onUpOrCancelMotionEvent(ScrollState scrollState) 
    		    			{
    		    				// The span of visible rows is measured as last minus first
    		    				// position, so rows 10 to 18 on screen give 8.
    		    				int totalVisibleScreen = m_oListView.getLastVisiblePosition() - m_oListView.getFirstVisiblePosition();  //Items visible on Screen......
    		    				int totalCount = m_oListView.getCount();   
    		    				
    		    				// Lists of fewer than 7 rows never toggle the filter bar. Example:
    		    				// 20 rows with a span of 8 give a threshold of 9.6, so an UP state
    		    				// hides the bar and a DOWN state shows it again, as long as rating
    		    				// is enabled.
    		    				if (totalCount >= 7) 
    		    				{
    		    					if (scrollState == ScrollState.UP) 
    	    						{
    			    					// The visibility check avoids setting GONE again when the
    			    					// bar is already hidden.
    			    					if (totalCount > totalVisibleScreen*1.2 &&  findViewById(R.id.oViewFilterStar).getVisibility() != View.GONE && CConceptListItem.bIsRatingEnabled) 
    			    					{
    			    						findViewById(R.id.oViewFilterStar).setVisibility(View.GONE);
    			    					}
    	    						}
    	    						else if (scrollState == ScrollState.DOWN) 
    	    						{
    	    							if (totalCount >= totalVisibleScreen*1.2 &&  findViewById(R.id.oViewFilterStar).getVisibility() != View.VISIBLE && CConceptListItem.bIsRatingEnabled) 
    			    					{    			    						
    			    						findViewById(R.id.oViewFilterStar).setVisibility(View.VISIBLE);
    			    					}
    	    						}
    	    					} 
    	    				}		    			
    	    			});
    	    		}
    	    	}
    	    }
    	    catch (Exception ex) 
    	    {
    	    	ex.printStackTrace();
    	    }
    	    
        }
        catch(Exception e)
        {
        	// Setup failures are only logged. ParseTopic below still runs, and with m_oTopic null
        	// it just logs that the data is empty.
        	Log.d(TAG, "Exception while initialising topic list");
        }
        
        //get the course group expiry date
    	String CGExpiryDate = CNamePairDB.getStringFromSharedPref(this, "CGExpiryDate");  
        
        //parse the topic
        ParseTopic(CGExpiryDate);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);		
		// Only a navigate-home result from the concept screen is forwarded; any other result
		// leaves this list open.
		if ((requestCode == CONCEPT_EXAM_REQUEST_CODE) &&
			(resultCode == Consts.ResponseCode.RESULT_NAVIGATE_HOME.value())) 
		{
    		setResult(resultCode);
			finish();
		}
	}
    
    @Override
    protected void onDestroy() 
    {
    	CLayoutConceptFilterStars oStars = CLayoutConceptFilterStars.getInstance();
    	// The shared filter instance may already point at views of a newer instance of this
    	// screen. The references are cleared only while they still belong to this one, so a
    	// destroyed screen's views are not kept alive.
    	if (oStars.btnFiveStar != null && oStars.btnFiveStar == findViewById(R.id.btnFiveStar)) 
    	{
    		oStars.btnFiveStar = null;
    		oStars.btnThreeStar = null;
    		oStars.btnOneStar = null;
    		oStars.btnImpExamVisible = null;
    		oStars.objScroll = null;
    	}
    	super.onDestroy();
    }
    
    @Override
    protected void onStart() 
    {
        super.onStart();
        System.gc();
    }
       
    private void ParseTopic(final String CGExpiryDate)
    {	
    	// Activity.runOnUiThread runs the action at once when called on the UI thread and posts it
    	// otherwise. Both callers here run on the UI thread, so the rebuild happens synchronously.
    	this.runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {   
            	ParseTopicInternal(CGExpiryDate);
            }
       });
    	
    	return;
    }
    
    private void   ParseTopicInternal(String CGExpiryDate){    	  
        try 
        {       	
        	if(m_oTopic == null)
        	{
        		Log.e(TAG, "Topic list data is empty");
        	}
        	else
        	{	           	      
	            // The adapter is emptied first because each filter change calls this again;
	            // without it, rows would be appended twice.
	            m_oConceptListAdapter.removeAll();
	            
	            // Only the first entry of "Concepts" is read, and its "Concept" array holds the
	            // rows. A missing "Concepts" key throws and ends the rebuild after the adapter has
	            // already been cleared.
	            JSONArray oConceptsArray = (JSONArray) m_oTopic.get("Concepts");
	            JSONObject oConcepts = oConceptsArray.optJSONObject(0);
	            if(oConcepts != null )
	            {
		            JSONArray oConceptArray = (JSONArray)oConcepts.get("Concept");
		            
		            //show filter stars if rating is enabled
		            CConceptListItem.bIsRatingEnabled = m_oTopic.optBoolean("bTopicImportanceLevelID",false);	             
		            // The topic flag sets the starting state; the checks below can still switch
		            // rating off.
		            if(CConceptListItem.bIsRatingEnabled)
		        	   findViewById(R.id.oViewFilterStar).setVisibility(View.VISIBLE);
		            else
		        	   findViewById(R.id.oViewFilterStar).setVisibility(View.GONE);
		            
		            int iLength = oConceptArray.length();
		            // A module test with exactly one concept skips this list: the concept screen
		            // opens directly and this screen finishes.
		            if(iLength == 1 && m_oTopic.optBoolean("isModuleTest", false))
		            {
		            	JSONObject oConcept  = (JSONObject)oConceptArray.get(0);
		            	startTopicConcept(oConcept);
		            	finish();
		            	return;
		            }
		            		            
		            // A single concept needs no filtering, so rating and the filter bar are turned
		            // off.
		            if(iLength == 1 )
		            {
		            	CConceptListItem.bIsRatingEnabled = false;
		            	findViewById(R.id.oViewFilterStar).setVisibility(View.GONE);
		            }
		            
		            // A concept without an importance level turns the star filter off for the whole list.
		            for(int i=0; CConceptListItem.bIsRatingEnabled && i < iLength; i++)
		            {
		            	// The null fallback comes back when the field is missing, so one concept
		            	// without a level disables rating, and the loop then ends through its own
		            	// condition.
		            	if(((JSONObject)oConceptArray.get(i)).optString("iImportanceLevelID",null) == null)
		            	{
		            		CConceptListItem.bIsRatingEnabled = false;
		            		findViewById(R.id.oViewFilterStar).setVisibility(View.GONE);
		            	}
		            }
		            
		            for(int i=0; i < iLength; i++)
		            {
		            	JSONObject oConcept  = (JSONObject)oConceptArray.get(i);
		            	
		            	//apply the filters if rating is enabled            	
		            	if(CConceptListItem.bIsRatingEnabled)
		            	{
		            		String striImportanceLevelID = oConcept.optString("iImportanceLevelID",null);
		            		if(striImportanceLevelID != null)
		            		{
			            		// Levels are parsed as integers, so a non-numeric value throws and
			            		// ends the rebuild, keeping the rows added so far.
			            		int iImportanceLevelID = Integer.parseInt(striImportanceLevelID);
			            		// Levels 1, 3 and 5 are shown only while their star box is
			            		// checked; continue skips the concept in the enclosing for loop,
			            		// and any other level is always shown. Example: a level-3 concept
			            		// with the three-star box unchecked is left out.
			            		switch(iImportanceLevelID)
			            		{
			            			case 1:
			            				if(!CLayoutConceptFilterStars.getInstance().btnOneStar.isChecked())
			            					continue;
			            				break;
			            			case 3:
			            				if(!CLayoutConceptFilterStars.getInstance().btnThreeStar.isChecked())
			            					continue;
			            				break;
			            			case 5:
			            				if(!CLayoutConceptFilterStars.getInstance().btnFiveStar.isChecked())
			            					continue;
			            				break;
			            			default:
			            				break;
			            		}
		            		}
		            		else if(CConceptListItem.bIsRatingEnabled)
		            		{
		            			CConceptListItem.bIsRatingEnabled = false;
				            	findViewById(R.id.oViewFilterStar).setVisibility(View.GONE);
		            		}
		            	}
		            	
		            	// Names are URI-decoded for display. The level string goes to the third
		            	// column, and the concept object is kept as tag data for the click
		            	// handler.
		            	AddConceptRow(Uri.decode(oConcept.getString("Name")), 
		            				  null,
		            				  oConcept.optString("iImportanceLevelID",null),
		            				  oConcept,
		            				  CGExpiryDate);
		            }
	            }
	            else
				{
	            	findViewById(R.id.oViewFilterStar).setVisibility(View.GONE);
				}
	            
	            JSONObject oExams = null;
	            // opt returns null for a missing "Exams" key, so a topic without exams only logs a
	            // warning and gets no Topic Test row.
	            JSONArray oExamsArray = (JSONArray) m_oTopic.opt("Exams");
	            if (oExamsArray != null) {
	                Log.d(TAG, "Finding Exam Array");
	                try {
	                    oExams = (JSONObject) oExamsArray.opt(0);
	                } catch (Exception e) {
	                	Log.e(TAG, "There was an error finding 0th item in the examarray " + oExamsArray);
	                    oExams = null;
	                }
	            } else {
	                Log.w(TAG, "Exam tab was null for concept with data ");
	            }
	            if (oExams != null) {
	                JSONArray oExamArray = (JSONArray) oExams.get("Exam");
	                if(oExamArray.length() > 0)
	    			{
	                	// The Topic Test row appears only when the first Exams entry has at least
	                	// one exam. It is tagged with the whole topic, so tapping it passes the
	                	// topic to CConceptsAndExamsList.
	                	AddConceptRow("Topic Test", 
	                			null,
	                			  m_oTopic.optString("iImportanceLevelID",null),
	                			  m_oTopic,
	                			  CGExpiryDate
	            				  );
	    			}
	            }
        	}

        	
        }        
        catch(Exception e)
        {
        	Log.e(TAG, "Error is "+ e);
        }
    }    
    
    /**
     * Passes the concept JSON, its GUID and decoded name, and the course-group values from
     * preferences. Starting for a result lets a home result come back through onActivityResult.
     */
    private void startTopicConcept(JSONObject oConcept){
    	Intent iStartClass = new Intent(getApplicationContext(), CConceptsAndExamsList.class);
    	iStartClass.putExtra("Concept", oConcept.toString());
    	iStartClass.putExtra("CourseGroupName", CNamePairDB.getStringFromSharedPref(this, "CourseGroupName"));
    	iStartClass.putExtra("GUID", oConcept.optString("GUID"));            	
    	iStartClass.putExtra("CourseGroup", _strCourseGroup);
    	iStartClass.putExtra("CGExpiryDate", CNamePairDB.getStringFromSharedPref(this, "CGExpiryDate")); 
    	iStartClass.putExtra("Title", Uri.decode(oConcept.optString("Name")));

    	startActivityForResult(iStartClass, CONCEPT_EXAM_REQUEST_CODE);
    }
    
    /**
     * Builds one row and sets bIsFree from the expiry date. After expiry nothing is free; before
     * it, the row is free unless the purchase manager reports no free content for its GUID.
     */
    private void AddConceptRow(String strColumn1, 
    						   String strColumn2, 
    						   String strColumn3,
    						   JSONObject  oTagData, String CGExpiryDate)
    {
    	CConceptListItem oItem = new CConceptListItem();
    	
    	oItem.strColumn1 = strColumn1;
    	oItem.strColumn2 = strColumn2;
    	oItem.strColumn3 = strColumn3;
    	oItem.oTagData  = oTagData;
    	
    	Log.d(TAG, "Checking lock state for module "+ oTagData.optString("GUID"));
    	oItem.iType = 5;

    	Log.d(TAG, "Adding topic "+ oItem.strColumn1);

    	
    	// The pattern expects the day, a three-letter month, the year, a comma and a space, then
    	// 24-hour time and an AM/PM marker; Locale.US keeps month names in English.
    	DateFormat oDateFormat = new SimpleDateFormat("dd-MMM-yyyy', 'HH:mm:ss' 'a", Locale.US);
    	Date CGEXPIRY;
    	try 
    	{
			// An unparsable string lands in the catch, which leaves bIsFree at its initial value;
			// the row is still added below.
			CGEXPIRY = oDateFormat.parse(CGExpiryDate);
			Date oCurrentDate = new Date();
	        if (oCurrentDate.after(CGEXPIRY)) 
	        {
	        	oItem.bIsFree = Boolean.valueOf("False");
	        } 
	        else
	        {
	        	oItem.bIsFree = ((CPurchaseManager.CheckFreeStatusForConcept(oTagData.optString("GUID")) != Consts.FreeStatus.NoFreeContent));
	        }
		} 
    	catch (ParseException e) 
    	{
			e.printStackTrace();
		}        
        m_oConceptListAdapter.add(oItem);
    }
}
