/*
 * Shows the rank-booster tabs and opens the one chosen. Course group 75 goes to a master-module
 * viewer, which gets JSON module file paths built from the master database. Every other tab goes
 * to a test-center listing. Tab data comes from RankBoosterTabsBL, which also reads the optional
 * strAutoData extra and can mark one tab that fncDataLoaded then clicks automatically. If
 * JallatroApp.oContext is null, the screen closes and relaunches the app instead. A sync started
 * from the what-to-sync result registers callbacks by method name, and a successful sync reloads
 * the list on the UI thread.
 */
package com.jallatro.rankbooster;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.examfunda.apex.R;
import com.brinotix.engine.CMasterDataParser;
import com.jallatro.common.CError;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.rankbooster.BL.RankBoosterTabsBL;
import com.jallatro.rankbooster.DataAccess.tblRankBoosterTabsEntity;
import com.jallatro.rankbooster.UI.RankBoosterTabsListViewAdaptor;
import com.jallatro.sync.CDataSync;
import com.jallatro.testcentermobileapp.TestCenterListing;
import com.utils.CStringUtils;
import com.utils.CTimeSync;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankBoosterPageTab extends BaseActivity implements OnItemClickListener 
{
	private RankBoosterTabsListViewAdaptor oAdapter;
	private ListView oPageTabListView;
	/**
	 * Shared with RankBoosterTabsBL, which removes ShowTabID and adds AutoClick and TabName;
	 * fncDataLoaded removes AutoClick after use, so the automatic click happens at most once.
	 */
	JSONObject objAutoData;
	private RankBoosterTabsBL boosterTabsBL;
	/**
	 * onActivityResult uses this value to tell the master-module viewer's result apart from other
	 * results.
	 */
	private  int MASTER_MODULE_REQUEST_CODE = 32;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Must be called before setContentView, because Android rejects window feature requests
		// made after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_page_tab_view);
		CMasterDataParser.init(this);
		
		if(JallatroApp.oContext == null)
		{
			doOnRestart();
		}
		else
		{
			setTitle(getString(R.string.RankBooster));
			oPageTabListView = (ListView) findViewById(R.id.oPageTabListView);
			
			oPageTabListView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
			
			oAdapter = new RankBoosterTabsListViewAdaptor(this, R.layout.page_tab_layout);
			oPageTabListView.setAdapter(oAdapter);
			Button btnBack = (Button) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					RankBoosterPageTab.this.setResult(Activity.RESULT_CANCELED);
					RankBoosterPageTab.this.finish();
				}
			});
			
			// btnSync comes from BaseActivity; this screen hides it.
			btnSync.setVisibility(View.GONE);
	
			oPageTabListView.setOnItemClickListener(this);
	
			try
			{
				// If the extra is missing or cannot be parsed, an empty object is used instead, so
				// every later optInt returns its default and no tab is clicked automatically.
				objAutoData = new JSONObject(getIntent().getStringExtra("strAutoData"));
			}
			catch(Exception e)
			{
				objAutoData = new JSONObject();
			}
			 
			super.createEventActivityStart();
			
			// The BL call must run before fncDataLoaded, because it turns ShowTabID into the
			// AutoClick index that fncDataLoaded reads.
			this.boosterTabsBL = new RankBoosterTabsBL();
			 //do data binding
			 this.fncDataLoaded(this.boosterTabsBL.fncListRankBoosterTabs(objAutoData));
		}	
	}
	
	@Override
   	protected void onRestart() 
	{
   		super.onRestart();
   		doOnRestart();
   	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// onResume also follows onCreate, so this check runs again on every start; it does nothing
		// while JallatroApp.oContext is set.
		doOnRestart();
	}
	
	/**
	 * Reinitialises the app, closes this screen, and records in shared preferences a restart flag
	 * and RB as the calling screen before relaunching JallatroApp on top of a cleared stack.
	 */
	private void doOnRestart()
	{
		// check if the objects have become null (this can happen because of memory clear off)..if they are, restart the packet from JallatroApp
		if(JallatroApp.oContext == null)
		{
			Log.d(Class.class.getName(),"Memory cleared !! ");
			JallatroApp.init(this);
			// This screen is finished before the relaunch, so it is not left on the stack under
			// the restarted app.
			finish(); // first destroy this context
			
			CNamePairDB.setBoolToSharedPref(RankBoosterPageTab.this,"bRestart", true);
			CNamePairDB.setIntToSharedPref(this,"iCallingApp", Consts.ActivityNames.RB.value());
			
			// now start the main activity
			Intent i = new Intent(getApplicationContext(), JallatroApp.class);
			// CLEAR_TOP removes any activities above an existing JallatroApp instance in the task
			// instead of stacking a second copy on top.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		tblRankBoosterTabsEntity oData = (tblRankBoosterTabsEntity)parent.getItemAtPosition(position);
		final Integer CGid = oData.iCourseGroupID;
		Integer iYear = oData.iYear;
		
		 // Only course group 75 takes the master-module route; every other ID opens
		 // TestCenterListing.
		 if(CGid.intValue() == 75)
		 {
		    	String SS = null;
		    	CNamePairDB.setIntToSharedPref(RankBoosterPageTab.this,"CourseGrpID", CGid);
				CNamePairDB.setIntToSharedPref(RankBoosterPageTab.this,"CourseGrpYear", iYear);
				
				ArrayList<String> arrModules = new ArrayList<String>();
		    	String strDBToken = CDataSync.GetDBToken("brinotix.onCreate");
				CDataSync.OpenRDB(strDBToken);
				
				String strQuery = "select dtAvailabilityEnd from tblCourseGroups where course_group_id="+CGid; 
				
				Cursor CGExpiryDate= CDataSync.QueryMasterDB(strQuery);
				// Only the first matching row's end date is used; if no row matches, SS stays null
				// and is passed on as a null CGExpiryDate extra.
				if (CGExpiryDate.getCount() > 0)
				{
					CGExpiryDate.moveToFirst();
					int index = CGExpiryDate.getColumnIndex(getString(R.string.COLUMN_DATE_AVAILABLITY_END));
					
					SS = CGExpiryDate.getString(index);
				 }
									
				// Each mapping row for this group and year becomes a path of the form <local
				// dir><year>/<class section>/mastermoduledata_<group>_<module>.json; group 75 with
				// module 3 gives mastermoduledata_75_3.json.
				Cursor oMasterModulesToLoad = CDataSync.QueryMasterDB("select "+getString(R.string.COLUMN_COURSEGROUP_ID)+","+getString(R.string.COLUMN_MODULE_ID)+","+getString(R.string.COLUMN_YEAR)+" from "+getString(R.string.TABLE_COURSE_MODULE_MAPPING)+" where "+getString(R.string.COLUMN_COURSEGROUP_ID)+"="+CGid+" and "+getString(R.string.COLUMN_YEAR)+"="+iYear);
				// List all modules in the course group
				Log.d("RankBoosted", "size is "+oMasterModulesToLoad.getCount());
				// On an empty result, moveToFirst returns false, so the viewer is still started,
				// but with an empty ModulesList.
				if (oMasterModulesToLoad.moveToFirst())
				{
					do{
						String strModuleToLoad = CDataSync.getStrLocalBrinotixDirectory() + oMasterModulesToLoad.getInt(oMasterModulesToLoad.getColumnIndex(getString(R.string.COLUMN_YEAR))) + "/" + CDataSync.getStrClassSectionID() + "/mastermoduledata_"+
					oMasterModulesToLoad.getInt(oMasterModulesToLoad.getColumnIndex(getString(R.string.COLUMN_COURSEGROUP_ID))) + "_" + oMasterModulesToLoad.getInt(oMasterModulesToLoad.getColumnIndex(getString(R.string.COLUMN_MODULE_ID)))+".json";
				Log.d("RankBoosted", "Module to load >> "+ strModuleToLoad);
					
					arrModules.add(strModuleToLoad);
					
					} while (oMasterModulesToLoad.moveToNext());
				}
				
				// Both cursors are closed before the database token is released.
				oMasterModulesToLoad.close();
				CGExpiryDate.close();
				CDataSync.CloseRDB(strDBToken);
				
				Intent i = new Intent(getApplicationContext(),com.brinotix.panels.CMasterModuleDisplay.class);
				i.putStringArrayListExtra("ModulesList", arrModules);
				i.putExtra("Title", oData.strTabName);
				i.putExtra("HTMLTitle", oData.strTabName);
				i.putExtra("CGExpiryDate", SS);
				i.putExtra("CourseGroup", CGid+"");
				i.putExtra("isRBTab", true);
		    	// This request code lets onActivityResult pass a navigate-home result on up the
		    	// chain.
		    	startActivityForResult(i, this.MASTER_MODULE_REQUEST_CODE);
				
		 }
		 else
		 {
			String dtAvailabilityEnd = null;
			 
			if(dtAvailabilityEnd!=null)
			{
				 
				Date oEndDate = CStringUtils.ParseTFDateFormat(dtAvailabilityEnd);
				
				if((oEndDate!=null)&&((oEndDate.getTime() < CTimeSync.GetTime().getTime()) ))
				{
					Toast.makeText(this, "Content will be put up on this page shortly.", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			 
			 
			JSONObject objJSONListing = new JSONObject();
					
			try 
			{
				objJSONListing.accumulate("TabName", oData.strTabName);
				// iYearID is iYear minus 2007, not the raw year.
				objJSONListing.accumulate("iYearID", iYear - 2007);
				objJSONListing.accumulate("ID", CGid);
										
			} 
			catch (JSONException e1) 
			{
				e1.printStackTrace();
			}
				
			// go to the next activity
			Intent intent = new Intent(this, TestCenterListing.class);
			intent.putExtra("ListingType", objJSONListing.toString());
			// Request code 1 has no branch of its own in onActivityResult; only a HOME result from
			// it finishes this screen.
			startActivityForResult(intent,  1);
		 }
		 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		System.gc();
		
		if(requestCode == this.MASTER_MODULE_REQUEST_CODE)
		{
			// This screen passes the navigate-home code on and closes, so every screen in the
			// chain unwinds back to the main activity.
			if(resultCode == Consts.ResponseCode.RESULT_NAVIGATE_HOME.value())
			{
				setResult(resultCode); // tell the main activity that user has come here from packet
				finish(); // destroy this context
			}
			
		}
		else if(requestCode == getResources().getInteger(R.integer.ActivityResponseCode_REQUEST_CODE_WHAT_TO_SYNC))
    	{
			try
			{
				// Only RESULT_OK starts a sync; any other result just reloads the tab list.
				if(resultCode == Activity.RESULT_OK)
				{
					Boolean bSyncPurchases = data.getBooleanExtra("SyncPurchases",false);
					Log.d("Sync", "Sync purchases flag is " + bSyncPurchases);
					
					// The callbacks are found by method name, so renaming
					// OnAllTCAndPurchaseSyncSuccess or OnAllTCAndPurchaseSyncFail breaks them
					// without a compile error.
					CDataSync.getSyncSuccessSignal().add(this, "OnAllTCAndPurchaseSyncSuccess");
					CDataSync.getSyncFailSignal().add(this, "OnAllTCAndPurchaseSyncFail");
					
					if(bSyncPurchases)
					{	CDataSync.StartSync(getString(R.string.SYNC_REASON_USER_REQUEST),
									CDataSync.EnumSyncComponents.SYNC_ALL.value()
									,this);
					}
					else
					{
					
	        			CDataSync.StartSync(getString(R.string.SYNC_REASON_USER_REQUEST),
	        					CDataSync.EnumSyncComponents.SYNC_ALL.value()
	        					,this);
					}
					
					
				}
				else
				{
					this.fncDataLoaded(this.boosterTabsBL.fncListRankBoosterTabs(objAutoData));
				}
			}
			catch(Exception e)
			{
				// Any exception is logged and no sync starts, including one from reading extras
				// off a null result intent.
				Log.e("Sync", "Exception starting the sync " + e.getMessage());
			}
    	}
		else if(resultCode == getResources().getInteger(R.integer.ActivityResponseCode_HOME))
		{
			// This applies to every request code not matched above.
			finish();
		}
	}
	
	public CError OnAllTCAndPurchaseSyncSuccess()
	{
	
		// The reload is posted to the UI thread because it changes the adapter and the list view;
		// the method returns null for its CError.
		runOnUiThread(new Runnable() 
		{	 
			@Override 
			public void run() 
			{
				RankBoosterPageTab.this.fncDataLoaded(RankBoosterPageTab.this.boosterTabsBL.fncListRankBoosterTabs(objAutoData));
			}
		});
				
				
		return null;
	}
	
	public CError OnAllTCAndPurchaseSyncFail()
	{
		
		// The toast is posted with runOnUiThread in the same way as the success reload, and the
		// method also returns null.
		runOnUiThread(new Runnable() 
		{	 
			@Override 
			public void run() 
			{
					Toast.makeText(RankBoosterPageTab.this,"Sync Failed", Toast.LENGTH_SHORT).show();
			}
		});
				
		return null;

	}
	
	/**
	 * An empty list leaves the previous rows in the adapter and skips the automatic click, but
	 * still scrolls to the top.
	 */
	private void fncDataLoaded(List<tblRankBoosterTabsEntity> oList)
	{
		if(oList.size() != 0)
		{
			oAdapter.clear();
			
			// Newer SDKs add the whole list in one addAll call; older ones add the rows one at a
			// time.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
				oAdapter.addAll(oList);
			else
				for(tblRankBoosterTabsEntity o:oList)
					oAdapter.add(o);
			
			
			// optInt turns the stored string, such as "3", back into the integer 3; -1 means no
			// tab was marked.
			int AutoClick = objAutoData.optInt("AutoClick",-1);
			if(AutoClick!=-1)
			{
				try
				{
					// performItemClick calls this activity's onItemClick, which opens the marked
					// tab just as a user tap would; getView with null arguments only supplies the
					// view that the call needs.
					oPageTabListView.performItemClick(oAdapter.getView(AutoClick, null, null), AutoClick, oAdapter.getItemId(AutoClick));
					Toast.makeText(this, "Starting "+objAutoData.optString("TabName"), Toast.LENGTH_SHORT).show();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
					
				// The mark is removed even if the click failed, so later reloads never try it
				// again.
				objAutoData.remove("AutoClick");
			}
		}
		
		oPageTabListView.smoothScrollToPosition(0);
		
	}
}
