/*
 * Activity that shows a lesson's index as an indented tree and opens the lesson player at the
 * tapped entry. onCreate reads the lesson GUID, file name and title from the intent. It then
 * either prepares and loads the local lesson file or starts a DownloadLessonExam, whose success,
 * failure and cancel signals call back LoadLesson, LessonLoadFailed or LessonLoadCancelled.
 * LoadLesson starts CGetLessonIndexThread, and its loaded signal hands the index to IndexLoaded.
 * IndexLoaded numbers each entry per indent level with UpCounter and adds it to the tree through
 * AddIndexRow. Results from the player either pass a navigate-home request up to the caller or
 * move the selection to the lesson the player reports.
 */
package com.brinotix.panels;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.brinotix.engine.CGetLessonIndexThread;
import com.brinotix.engine.CLessonManager;
import com.brinotix.engine.DownloadLessonExam;
import com.brinotix.engine.data.CListItemData;
import com.brinotix.panels.tree.CLessonIndexAdapter;
import com.jallatro.common.CCommon;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.DownloadURLtoFile;
import com.utils.CStringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.cordova.LOG;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;

public class CLessonIndexList extends Activity
{
    /**
     * Marks player launches so onActivityResult can recognise the player's navigate-home result.
     */
    public static final int LESSON_PLAYER_REQUEST_CODE = 37;
    private static String TAG = "LessonIndexList";
    private String _strLessonGUID,_strLessonID,_strLessonName;
    private CLessonIndexAdapter oAdapter;
    private ListView _ListView;
    private TreeBuilder<CListItemData> treeBuilder;
    private InMemoryTreeStateManager manager;
    private HashMap<String,String> _oDivMap;
    private ArrayList<String> _arrIndex;
    private ProgressDialog m_oProgress;
    private DownloadLessonExam _oLessonDownload;
    private HashMap<String,HashMap> _oLessonIndex;
    private WebView _oWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        // A null static context means the process state was lost. The app is re-initialised, a
        // restart flag and the calling screen are stored in shared preferences, and the app's
        // entry screen is relaunched. The method returns before any intent data is read.
        if ( JallatroApp.oContext == null )
        {
            // Memory cleared
            // Restart the app
            Log.d( Class.class.getName() , "Memory cleared !! " );
            JallatroApp.init( this );
            this.finish();
            CNamePairDB.setBoolToSharedPref( this, "bRestart", true );
            CNamePairDB.setIntToSharedPref( this , "iCallingApp", Consts.ActivityNames.SBExamLEssonList.value() );

            Intent i= new Intent( getApplicationContext(), JallatroApp.class );
            i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity( i );
            return;
        }
        Intent i = getIntent();
        _strLessonGUID = i.getStringExtra( "strLessonGUID" );
        _strLessonID = i.getStringExtra( "LessonFileName" );
        _strLessonName = i.getStringExtra( "LessonName" );
        // The file-name extra is turned into an LMS id; it is only logged and forwarded to the
        // player.
        _strLessonID = CLessonManager.GetLessonLMSIDFromFileName( _strLessonID );

        Log.d( TAG , "Lesson id is " + _strLessonID );


        // Without a GUID neither the download nor the index load can run, so the screen closes
        // before any layout is set.
        if ( _strLessonGUID == null )
        {
            LOG.e( TAG , "void lesson guid" );
            finish();
            return;
        }

        setContentView(R.layout.lesson_list_index);
        TextView oHeader = (TextView) findViewById( R.id.txtLevel  );
        oHeader.setText( R.string.level_text_lesson_index );
        TextView oTxtTitle = (TextView) findViewById( R.id.txtTitle );
        oTxtTitle.setText(_strLessonName);



        Button oHomeButton = (Button)findViewById(R.id.btnHome);
        oHomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The home result lets the calling screen close as well.
                setResult( Consts.ResponseCode.RESULT_NAVIGATE_HOME.value() );
                finish();

            }
        });

        Button oBackButton = (Button)findViewById(R.id.btnBack);
        oBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();

            }
        });

        _ListView = (ListView) findViewById( R.id.oList );
        // The adapter and the builder share this state manager, so nodes added through treeBuilder
        // appear in the list.
        manager = new InMemoryTreeStateManager<Long>();
        treeBuilder = new TreeBuilder<CListItemData>( manager );
        oAdapter = new CLessonIndexAdapter( this, null ,this.manager );
        _ListView.setAdapter( oAdapter );
        _ListView.setDividerHeight( 0 );

        _ListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // The row position, not the node data, is passed to the player as the starting
                // lesson index; strID is only logged.
                CListItemData oItem = (CListItemData) oAdapter.getItem( position );
                String strID =  (String)oItem.oData;
                Log.d( TAG , "Selecting div with id " + _strLessonID + "_" + strID );

                // Loading the lesson from current index

                Log.d( TAG , "Loading lesson at index " + position  );

                Log.d(TAG , "Launching lesson player" );
                Intent i = new Intent (getApplicationContext(), CLessonPlayer.class);
                i.putExtra( "strLessonGUID", _strLessonGUID);
                i.putExtra( "LessonName", _strLessonName);
                i.putExtra( "LessonFileName", _strLessonID);
                i.putExtra( "CurrentLessonIndex", position);
                startActivityForResult(i , LESSON_PLAYER_REQUEST_CODE );
            }
        });

        /*
			Loads the local lesson file if it is present; else downloads the file
		 */

        File oLesson = CLessonManager.GetLesson( _strLessonGUID );
        // A missing file or an absent path both lead to a download; the local case skips straight
        // to LoadLesson.
        if ( oLesson == null || ( ! oLesson.exists() ) )
        {
            _oLessonDownload = new DownloadLessonExam( true );
            _oLessonDownload.SetContext( this );
            try {
                // Callbacks are registered by method name, so these strings must stay in step with
                // the listener methods below and their parameter lists.
                _oLessonDownload.oSuccessSignal.add( this , "LoadLesson" );
                _oLessonDownload.oFailureSignal.add( this, "LessonLoadFailed");
                _oLessonDownload.oCancelSignal.add( this, "LessonLoadCancelled");
                _oLessonDownload.execute(_strLessonGUID , JallatroApp.oContext.getString( R.string.TYPE_LESSON ) );
            }
            catch ( Exception e )
            {
                Log.e( TAG , "Error adding signal in lesson downloader" );
            }

        }
        else
        {
            CLessonManager.PrepareLesson( _strLessonGUID );
            // A null downloader is passed because LoadLesson ignores it; oLesson must be non-null,
            // since getAbsolutePath is called on it.
            LoadLesson( null ,oLesson );
        }

    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, android.content.Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // A home request from the player is passed up and this screen closes too.
        if ( requestCode == LESSON_PLAYER_REQUEST_CODE && resultCode == Consts.ResponseCode.RESULT_NAVIGATE_HOME.value() )
        {
            setResult( resultCode );
            finish();
        }
        else
        {
            if ( data != null )
            {
                // Defaults to index 0 when the player sets no "CurrentLesson" extra.
                int iCurrentLesson = data.getIntExtra( "CurrentLesson" , 0 );
                Log.d( TAG , "Current lesson is " + iCurrentLesson );
                oAdapter.setSelectedPosition( iCurrentLesson );
            }
            else
                Log.d( TAG , "LEsson intent data was null" );
        }

    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
        Configuration oConfig = getResources().getConfiguration();
        if ( newConfig.orientation != oConfig.orientation )
            return;
    }


    public void LessonLoadCancelled( DownloadURLtoFile oDownloader, Integer iErrorCode )
    {
        finish();
        Log.d( TAG, "lesson loading cancelled" );
    }

    public void LessonLoadFailed( DownloadURLtoFile oDownloader, Integer iErrorCode )
    {
        // The alert's OK handler closes the screen, so a failed download never leaves an empty
        // index open.
        CCommon.ShowOKAlert( R.string.Alert_title_Error , R.string.msg_lesson_download_error ,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        finish();
                    }
                }, this  );
    }

    public void LoadLesson( DownloadURLtoFile oDownloader, File oLesson )
    {
        Log.d( TAG , "Lesson is " + oLesson );
        Log.d( TAG , "Loading lesson " + oLesson.getAbsolutePath() );
        try
        {
            CGetLessonIndexThread oGetLessons = new CGetLessonIndexThread();
            oGetLessons.init();
            oGetLessons.oLoadedSignal.add( this, "IndexLoaded" );
            oGetLessons.oFailedSignal.add( this, "IndexLoadingFailed" );
            // The index is fetched by lesson GUID, not from the file argument.
            oGetLessons.execute( _strLessonGUID );
        }
        catch (Exception e) {
            Log.e(TAG, "Error while addding index signal");
        }
    }

    public void IndexLoadingFailed(  )
    {
        // Closes the screen once the user acknowledges the error.
        CCommon.ShowOKAlert(  R.string.Alert_title_Error ,R.string.error_lesson_download  ,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                } , this  );
    }

    public void IndexLoaded( ArrayList<Object> arrObject )
    {
        Log.d( TAG , "Index loaded" ) ;
        // Expected order: entry map keyed by id (each with "INDENT" and "HREF"), div map, then the
        // ordered list of entry ids; the casts are unchecked.
        _oLessonIndex = ( HashMap<String,HashMap> )  arrObject.get(0);
        _oDivMap = ( HashMap<String,String>) arrObject.get(1);
        _arrIndex = (ArrayList<String>)arrObject.get(2);

        if ( m_oProgress != null )
        {
            m_oProgress.dismiss();
            Log.d( TAG , "Progress bar showing is " + m_oProgress.isShowing()  );
        }
        else
        {
            Log.d( TAG , "Progress bar is not initialized" );
        }
        // Six counters, one per indent level 0–5; UpCounter returns 0 for deeper levels without
        // counting them.
        ArrayList<Integer> arrLevels = new ArrayList<Integer>();
        arrLevels.add( 0 );
        arrLevels.add( 0 );
        arrLevels.add( 0 );
        arrLevels.add( 0 );
        arrLevels.add( 0 );
        arrLevels.add( 0 );

        String string;
        for ( Iterator<String> iterator = _arrIndex.iterator(); iterator.hasNext(); )
        {
            string = iterator.next();

            String strIndent = (String) _oLessonIndex.get( string ).get( "INDENT" );
            // A non-numeric INDENT throws NumberFormatException and stops building the index.
            Integer iLevel = Integer.parseInt( strIndent );

            Log.d( TAG, "adding " + string + " @ " + strIndent );
            // Example: indents 0,1,1,0 give counts 0; 0; 1; 1. The second level-0 entry resets the
            // level-1 counter, so its later children restart at 0. GetLevelText turns level and
            // count into the label, and "." is appended.
            AddIndexRow( string , CStringUtils.GetLevelText( iLevel , UpCounter( iLevel , arrLevels  ) ) + ".",
                    (String) _oLessonIndex.get( string ).get( "HREF" ) ,iLevel );
        }
    }

    /**
     * Returns the current zero-based count for the level, then increments it and zeroes every
     * deeper level so a new parent restarts child numbering. A level at or past the list size
     * returns 0 and leaves the list unchanged. A negative level throws IndexOutOfBoundsException.
     */
    static public Integer UpCounter( int iLevel ,ArrayList<Integer> arr )
    {
        Integer iIndex = 0;
        if ( iLevel >= arr.size()  )
            return iIndex;

        iIndex = arr.get( iLevel );
        arr.set( iLevel , iIndex + 1 );
        CLessonIndexList.ResetCounter( iLevel + 1 , arr );
        Log.i( TAG, "Counters are " + arr );
        return iIndex;
    }



    static public void ResetCounter(  int iFromLevel , ArrayList<Integer> arr )
    {
        // A start index at or past the size changes nothing.
        for ( int i = iFromLevel ; i < arr.size()  ; i++ )
            arr.set( i , 0 );
    }

    private void AddIndexRow(String strID, String strIndex, String oTagData, Integer iIndent)
    {
        CListItemData oItem = new CListItemData(strID, iIndent, oTagData ,false ,false ,null);
        oItem.strIndexText = strIndex ;
        // The builder places each node relative to the one added before it, so rows must arrive in
        // index order with the indent as their level.
        treeBuilder.sequentiallyAddNextNode( oItem , iIndent  );
        // Notified per row, so the list refreshes once for every entry added.
        oAdapter.notifyDataSetChanged();
    }

    /*
  Occurs when some failure occurs during the loading stage after lesson is downloaded
   */
    public void LessonLoadingFailed(  )
    {
        // Dismisses the progress dialog if one exists, then always closes the screen.
        if ( m_oProgress != null )
        {
            m_oProgress.dismiss();
            Log.d( TAG , "Progress bar showing is " + m_oProgress.isShowing()  );
        }
        else
        {
            Log.d( TAG , "Progress bar is not initialized" );
        }
        finish();
    }

    public void LessonLoaded( File oFile )
    {
        // Delegates to the same index-loading path as a completed download.
        LoadLesson( null ,oFile );
    }

}
