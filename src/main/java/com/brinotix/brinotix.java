/*
 * Shows the main list of course groups, read from the master database, as inflated buttons.
 * Tapping a button collects that group's module JSON file paths and opens CMasterModuleDisplay
 * with them. onActivityResult closes, reloads or starts a sync depending on which screen returned.
 * The static ParseCourseGroups relies on the static layout, inflater and click listener that
 * onCreate assigns first. Each database use is wrapped in a GetDBToken/OpenRDB … CloseRDB pair on
 * the same token.
 */
package com.brinotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.brinotix.engine.CMasterDataParser;
import com.brinotix.engine.CPurchaseManager;
import com.brinotix.panels.CMasterModuleDisplay;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.utils.CDateUtils;
import com.utils.CStringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import panels.CWhatToSync;

public class brinotix extends Activity {
	
    /**
     * Static flag read in onActivityResult after the module screen returns; onCreate clears it, so
     * only a change made while this screen lives makes it reload.
     */
    private static Boolean bRefreshPurchase;
    private static int LOGIN_ACTIVITY = 20;
    
    private static String TAG = "MainActitity";
    /**
     * Static so the static ParseCourseGroups can attach it to every course group button; onCreate
     * assigns it before that call.
     */
    private static View.OnClickListener m_oButtonClickListener;
    private static int MASTER_MODULE_REQUEST_CODE = 32;

    private Activity m_oContext;

    /**
     * Static container and inflater for ParseCourseGroups; both are set in onCreate before the
     * list is built.
     */
    private static LinearLayout _oButtonsLayout;
    private static LayoutInflater _oInflator;
    private View.OnClickListener m_oBuyClickListener;
    private ArrayList<Button> _arrButtons;
    /**
     * Expiry date string of the tapped course group, passed on as the CGExpiryDate extra.
     */
    String SS;
    public static Boolean getRefreshPurchase() {
        return bRefreshPurchase;
    }

    public static void setRefreshPurchase(Boolean bRefreshPurchase) {
        brinotix.bRefreshPurchase = bRefreshPurchase;
    }
    /**
     * Reassigns TAG before returning it, so the result is that fixed string whatever was stored
     * before.
     */
    public static String getTAG() {
        TAG="MainActitity";
        return TAG;
    }
    /**
     * Writes 20 back before returning, so callers always receive 20.
     */
    public static int getLoginActivity() {
        LOGIN_ACTIVITY=20;
        return LOGIN_ACTIVITY;
    }
    /**
     * Same pattern: the field is reset to 32 and then returned.
     */
    public static int  getMAsterModuleReqCode(){
        MASTER_MODULE_REQUEST_CODE=32;
        return MASTER_MODULE_REQUEST_CODE;
    }
    @Override
    protected void onStart() {
        super.onStart();
        System.gc(); //Trigger garbage collection ASAP.
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Class.class.getName() , "on create is called..");
        // Cleared on every creation, including the recreation done by onActivityResult, so a
        // reload is not triggered twice.
        setRefreshPurchase(false);
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        m_oContext = this;
        // Runs before the null check, so the sync helper is initialised on both branches.
        CDataSync.staticInitFunction(this);
        // A null application context means the process state is gone. This branch re-initialises
        // it, closes this screen and relaunches JallatroApp, and it never sets a content view.
        if(JallatroApp.oContext==null)
        {
            Log.d(Class.class.getName() , "Memory cleared !! ");
            JallatroApp.init(this);
                finish();
                CNamePairDB.setBoolToSharedPref(this,"bRestart",true);
                CNamePairDB.setIntToSharedPref(this,"iCallingApp", Consts.ActivityNames.SBHome.value());
                // With FLAG_ACTIVITY_CLEAR_TOP, if JallatroApp is already in the task, the
                // activities above it are removed instead of stacking a new copy.
                final Intent i = new Intent(getApplicationContext(), JallatroApp.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
        }
        else
        {
            setContentView(R.layout.brinotix_mainscreen);
            CMasterDataParser.init(this);
            setTitle("Jallatro Skill Builder");
            Button oButtonBack=(Button) findViewById(R.id.btnBack);
            oButtonBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Returns the navigate-home code to the caller; onActivityResult passes the
                    // same code upward when a child screen sends it.
                    setResult(Consts.ResponseCode.RESULT_NAVIGATE_HOME.value());
                    finish();
                }
            });

            Button oSyncButton = (Button)findViewById(R.id.btnSync);
            oSyncButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        Intent i = new Intent(m_oContext, CWhatToSync.class);
                        // The request code comes from an integer resource, and onActivityResult
                        // compares against the same resource to start the sync.
                        int whatToSync = brinotix.this.getResources().getInteger(R.integer.ActivityResponseCode_REQUEST_CODE_WHAT_TO_SYNC);
                        startActivityForResult(i, whatToSync);
                    }
                    catch (Exception e)
                    {
                        // A failed launch is only logged, so the screen stays open.
                        Log.e(brinotix.getTAG(), "Sync exception " + e);
                    }

                }
            });

            // Must be assigned before ParseCourseGroups runs at the end of onCreate, since that
            // method reads these statics.
            _oButtonsLayout = (LinearLayout)findViewById(R.id.containerPageConatiner);
            _oInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Reads the course group id from the view's keyid tag. GetProductIDForCourseGroup
            // fills oMap with label-to-product-id pairs, and a result of -1 shows no dialog.
            // Otherwise the labels are listed in HashMap iteration order, which is unspecified,
            // and picking one buys the mapped product id as a string.
            m_oBuyClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    final String strToken = CDataSync.GetDBToken("brinotix.BuyClickListener");
                    CDataSync.OpenRDB(strToken);
                    final Integer iCourseGroup = (Integer)v.getTag(R.string.keyid);

                    final HashMap<String,Integer> oMap = new HashMap<String,Integer>();
                    Integer nRes = CPurchaseManager.GetProductIDForCourseGroup(iCourseGroup, oMap);
                    if(nRes.intValue()!=-1)
                    {
                        final AlertDialog.Builder adb = new AlertDialog.Builder(m_oContext);
                        adb.setTitle(getText(R.string.btn_label_select_courseware_to_buy));
                        adb.setNegativeButton(getText(R.string.btn_label_cancel), null);
                        final ArrayAdapter<String> oAdapter = new ArrayAdapter<String>(m_oContext, R.layout.list_item_generic, R.id.label);

                        final Iterator< String> oKeyIterator = oMap.keySet().iterator();
                        while(oKeyIterator.hasNext())
                            oAdapter.add(oKeyIterator.next());

                        adb.setAdapter(oAdapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String str = oAdapter.getItem(which);
                                Integer iProductID = oMap.get(str);
                                CPurchaseManager.BuyCourse(iProductID + "", m_oContext);
                            }
                        });
                        adb.show();
                    }
                    // Runs whether or not a dialog was shown; the dialog's click handler uses only
                    // oMap, not the database.
                    CDataSync.CloseRDB(strToken);
                }
            };

            // Handles taps on the buttons built by ParseCourseGroups. It depends on their keyid,
            // keyyear and title tags and stores the group id and year in shared preferences before
            // querying.
            m_oButtonClickListener=new View.OnClickListener() {
                public void onClick(View v) {
                    final View btn = v;
                    final Integer id = (Integer) btn.getTag(R.string.keyid);
                    final Integer iYear= (Integer) btn.getTag(R.string.keyyear);
                    CNamePairDB.setIntToSharedPref(brinotix.this,"CourseGrpID",id);
                    CNamePairDB.setIntToSharedPref(brinotix.this,"CourseGrpYear",iYear);
                    ArrayList<String> arrModules = new ArrayList<String>();
                    final String strDBToken = CDataSync.GetDBToken("brinotix.onCreate");
                    CDataSync.OpenRDB(strDBToken);
                    // The id is concatenated straight into the SQL text.
                    final Cursor CGExpiryDate = CDataSync.QueryMasterDB("select dtAvailabilityEnd from tblCourseGroups where course_group_id="+id);

                    if(CGExpiryDate.getCount()>0)
                    {
                        CGExpiryDate.moveToFirst();
                        SS= CGExpiryDate.getString(CGExpiryDate.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_END)));
                    }
                    // A missing or empty end date defaults to thirty days from now. For example, a
                    // tap on the 1st of a 31-day month gives the 31st, formatted by
                    // StringfySBTimeStamp.
                    if ((SS == null )|| (SS.length() == 0)) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_YEAR, 30);
                        SS = CDateUtils.StringfySBTimeStamp(calendar.getTime());
                    }

                    // Selects the group, module and year columns of every mapping row matching
                    // both the tapped group id and its year.
                    final Cursor oMasterModulesToLoad = CDataSync.QueryMasterDB("select " + JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + "," + JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID) + "," + JallatroApp.oContext.getString(R.string.COLUMN_YEAR) +
                            " from " + JallatroApp.oContext.getString(R.string.TABLE_COURSE_MODULE_MAPPING) +
                            " where " + JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + "=" + id + " and " + JallatroApp.oContext.getString(R.string.COLUMN_YEAR) + "=" + iYear);
                    boolean bPartner = getResources().getBoolean(R.bool.bPartner);
                    Log.d(brinotix.getTAG(),"size is "+oMasterModulesToLoad.getCount());
                    if (oMasterModulesToLoad.moveToFirst())
                    {
                        do
                        {
                            // Path is local dir + year + "/" + class section +
                            // "/mastermoduledata_" + group + "_" + module + ".json". For year 3,
                            // group 5 and module 7 the tail is
                            // 3/<section>/mastermoduledata_5_7.json.
                            String strModuleToLoad = CDataSync.getStrLocalBrinotixDirectory() + oMasterModulesToLoad.getInt(oMasterModulesToLoad.getColumnIndex(getString(R.string.COLUMN_YEAR))) +
                                    "/" + CDataSync.getStrClassSectionID() + "/mastermoduledata_" + oMasterModulesToLoad.getInt(oMasterModulesToLoad.getColumnIndex(getString(R.string.COLUMN_COURSEGROUP_ID))) +
                                    "_" + oMasterModulesToLoad.getInt(oMasterModulesToLoad.getColumnIndex(getString(R.string.COLUMN_MODULE_ID))) + ".json";
                            // When the bPartner resource is true, a sibling file named with
                            // _customschedule.json is used instead, but only if it exists and is
                            // longer than one byte.
                            if (bPartner) {
                                String strModuleCustomSchedule = strModuleToLoad.replace(".json", "_customschedule.json");
                                File objModuleCustomSchedule = new File(strModuleCustomSchedule);
                                if(objModuleCustomSchedule.exists() && objModuleCustomSchedule.length() > 1)
                                    strModuleToLoad = strModuleCustomSchedule;
                            }
                            Log.d(brinotix.getTAG(), "MOdule to load >> " + strModuleToLoad);
                            arrModules.add(strModuleToLoad);
                        }
                        while (oMasterModulesToLoad.moveToNext());
                    }
                    // Both cursors and the database are closed before the next screen starts, so
                    // nothing stays open while it runs.
                    oMasterModulesToLoad.close();
                    CGExpiryDate.close();
                    CDataSync.CloseRDB(strDBToken);
                    final Intent i = new Intent(getApplicationContext(), CMasterModuleDisplay.class);
                    i.putStringArrayListExtra("ModulesList",arrModules );
                    // Passes both the plain first title part and the raw, unparsed name that may
                    // contain markup.
                    i.putExtra("Title",(String) btn.getTag(R.string.key_tag_title));
                    i.putExtra("HTMLTitle",(String) btn.getTag(R.string.key_tag_title_html));
                    i.putExtra("CGExpiryDate",SS);
                    i.putExtra("CourseGroup",id+"");

                    // The result is handled by the MASTER_MODULE_REQUEST_CODE branch of
                    // onActivityResult.
                    startActivityForResult(i, MASTER_MODULE_REQUEST_CODE);
                }
            };

            // Called only on the branch where the layout and statics above were set.
            ParseCourseGroups();
        }
    }

    private void SetButton( int iButton,String strTitle, int iCourseGroup, Object Data)
    {
    }

    private static void HideAllButtons()
    {

    }
    /**
     * Rebuilds the list from scratch: it clears the container, then adds one button and one
     * padding view per row of the tabs table. It needs onCreate to have set _oButtonsLayout,
     * _oInflator and m_oButtonClickListener, and JallatroApp.oContext to be non-null.
     */
    public static void ParseCourseGroups()
    {
        _oButtonsLayout.removeAllViews();
        final String strDBToken = CDataSync.GetDBToken("Brinotix.ParseCourseGroups");
        CDataSync.OpenRDB(strDBToken);
        final Cursor oTabs = CDataSync.QueryMasterDB("select * from " + JallatroApp.oContext.getString(R.string.TABLE_BRINOTIX_TABS));
        View oButtonView;

        int iCount= 0;
        HideAllButtons();
        Log.d(getTAG(), "parsing cg " +oTabs);
        if (oTabs.moveToFirst()) {
            do {
                Log.d(getTAG(), "Showing btn " + oTabs.getString(oTabs.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_NAME))));

                // Inflated without attaching so it can be filled and tagged; it is added
                // explicitly just below.
                oButtonView = _oInflator.inflate(R.layout.button_coursegroup, _oButtonsLayout, false);
                final TextView txtTitle=(TextView) oButtonView.findViewById(R.id.txtTitle);
                final TextView txtTitle2=(TextView) oButtonView.findViewById(R.id.txtTitle2);
                final TextView txtSubTitle=(TextView) oButtonView.findViewById(R.id.txtSubTitle);

                _oButtonsLayout.addView(oButtonView);
                // Show padding button
                _oInflator.inflate(R.layout.button_coursegroup_padding,_oButtonsLayout);

                // Read once and stored as the keyid tag that both click listeners read back.
                final int iCourseGroup = oTabs.getInt(oTabs.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID)));

                String strTitle    = oTabs.getString(oTabs.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_NAME)));
                final String strSubtitle = CStringUtils.ReplaceDecoderExceptionCharacters(oTabs.getString(oTabs.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_DESCRIPTION))));

                Log.d(getTAG(), "Original Title is "+strTitle);


                // Splits a name such as "Algebra<br/><span class='x'>Part 2</span>" into group 1
                // "Algebra" and group 2 "Part 2". DOTALL lets the parts span line breaks, and the
                // case-insensitive flag also matches <BR/>. With no match the whole name stays the
                // title and the second line stays empty.
                Pattern oTitlePattern=Pattern.compile("(.+?)<br/><span.+?>(.+?)</span>",Pattern.DOTALL|Pattern.CASE_INSENSITIVE);
                Matcher oTitleMatcher= oTitlePattern.matcher(strTitle);
                String  strTitle2="";
                try
                {
                    if(oTitleMatcher.find())
                    {
                        strTitle=oTitleMatcher.group(1);
                        strTitle2=oTitleMatcher.group(2);
                    }
                }
                catch (Exception e){
                    Log.e(getTAG(),"Exception while parsing title "+strTitle);
                }
                Log.d(getTAG(), "Title is "+strTitle);
                Log.d(getTAG(), "SubTitle is "+strSubtitle);
                txtTitle.setText(Html.fromHtml(strTitle));
                // A blank second part hides its TextView entirely instead of leaving an empty
                // line.
                if(CStringUtils.IsBlank(strTitle2))
                    txtTitle2.setVisibility(View.GONE);
                else
                    txtTitle2.setText(strTitle2);
                // A null description is shown as empty text.
                if(strSubtitle!=null)
                    txtSubTitle.setText(Html.fromHtml(strSubtitle));
                else
                    txtSubTitle.setText(Html.fromHtml(""));
                // These tags are the data contract with m_oButtonClickListener: year, group id,
                // the raw HTML name and the parsed first title part.
                oButtonView.setTag(R.string.keyyear,oTabs.getInt(oTabs.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_YEAR))));
                oButtonView.setTag(R.string.keyid,iCourseGroup);
                oButtonView.setTag(R.string.key_tag_title_html,oTabs.getString(oTabs.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_NAME))));
                oButtonView.setTag(R.string.key_tag_title,strTitle);
                oButtonView.setOnClickListener(m_oButtonClickListener);
                iCount++;
            } while (oTabs.moveToNext());
        }
        else
        {
            // With no rows, a message view is shown with no click listener, so there is nothing to
            // tap.
            oButtonView = _oInflator.inflate(R.layout.blank_coursegroup_message, _oButtonsLayout, false);
            final TextView txtTitle=(TextView) oButtonView.findViewById(R.id.txtTitle);
            txtTitle.setText(Html.fromHtml("Content will be put on this page shortly. For any further information, please contact support."));
            _oButtonsLayout.addView(oButtonView);
            oButtonView.setTag(R.string.key_tag_title,"Content will be put on this page shortly. For any further information, please contact support.");
        }
        oTabs.close();
        CDataSync.CloseRDB(strDBToken);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode== MASTER_MODULE_REQUEST_CODE){
            if(resultCode== Consts.ResponseCode.RESULT_NAVIGATE_HOME.value()) {
                setResult(resultCode);
                finish();
            }
            else if(brinotix.getRefreshPurchase())
            {
                Log.d(getTAG(), "The purchase was updated");
                finish();
                startActivity(getIntent());
            }
        }
        else if(requestCode == this.getResources().getInteger(R.integer.REQ_CODE_PURCHASE) && resultCode == Activity.RESULT_OK)
        {
            Log.d(getTAG(), "Reloading activity");
            finish();
            startActivity(getIntent());
        }
        else if(requestCode == this.getResources().getInteger(R.integer.ActivityResponseCode_REQUEST_CODE_WHAT_TO_SYNC) && resultCode == Activity.RESULT_OK)
        {
            try
            {
                // A missing extra counts as false. A null data intent throws here and is caught
                // and logged below.
                Boolean bSyncPurchases = data.getBooleanExtra("SyncPurchases", false);
                Log.d(getTAG(), "Sync purchases flag is " + bSyncPurchases);
                if(bSyncPurchases)
                    CDataSync.StartSync(JallatroApp.oContext.getString(R.string.SYNC_REASON_USER_REQUEST),CDataSync.EnumSyncComponents.SYNC_SB_AND_PURCHASE.value(), m_oContext);
                else
                    CDataSync.StartSync(JallatroApp.oContext.getString(R.string.SYNC_REASON_USER_REQUEST), CDataSync.EnumSyncComponents.SYNC_BRINOTIX.value(), m_oContext);
            }
            catch (Exception e)
            {
                Log.e(getTAG(), "Exception starting the sync " + e);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    protected void onRestart() {
        // Logs the lifecycle step only; no state is restored here.
        Log.d(Class.class.getName(), "on restart called");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Also logging only; the list is not rebuilt on resume, only on creation or restart
        // through onActivityResult.
        Log.d(Class.class.getName(), "on resume called");
        super.onResume();
    }
}
