/*
 * Activity that plays a lesson page in a WebView, with a CLessonPlayerBL object exposed to the
 * page's JavaScript as "api". onCreate builds that object and a bundle carrying it. onStart shows
 * a loading dialog and force-starts a CLessonLoader; onLoadFinished either offers an exit on
 * failure or sets the title and loads the player page. Viewing time accumulates across
 * onResume/onPause and is sent with the lesson id and name as an analytics event in onStop, which
 * also stops the BL's web server. sendMessage carries the BL's callbacks: it dispatches file
 * checks, progress updates (always applied on the UI thread) and jumps to an href inside the page.
 */
package com.brinotix.panels;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.examfunda.apex.R;
import com.renvovia.JallaTroApp.Analytics;
import com.renvovia.JallaTroApp.JallaTroApplication;
import com.brinotix.BL.CLessonLoader;
import com.brinotix.BL.CLessonPlayerBL;
import com.brinotix.BL.CMethodCallback;
import com.brinotix.BL.WebJSLink;
import com.squareup.picasso.Picasso;
import com.jallatro.common.UI.BaseActivity;
import com.utils.CDateUtils;
import com.utils.CStringUtils;

import java.util.Date;

public class CLessonPlayer extends BaseActivity implements WebJSLink.CActivityCallback, LoaderManager.LoaderCallbacks<CLessonPlayerBL>
{
    private boolean isFree;
    private   WebView lessonWebView;
    private   String strLessonGUID;
    private    String strLessonName = "Introduction";
    private   CLessonPlayerBL objLessonBL;
    private     String TAG = "CLessonPlayer";

    private boolean isCreate = false;
    /**
     * Sent to the page as the "split" query parameter; it only ever changes from true to false.
     */
    private boolean bSplit = true;

    private Date startTime;
    /**
     * Total viewing time in milliseconds since onCreate; it is never reset, so each onStop reports
     * the running total.
     */
    private int iTimeCountms;
    private Bundle bundle;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.lesson_player_new );

        bProgressBarHorizontal = true;

        objAD_Panel_Base.setVisibility( View.GONE );

        Intent oIntent = getIntent();
        isFree = oIntent.getBooleanExtra( "isFree", false );
        strLessonGUID = oIntent.getStringExtra( "strLessonGUID" );
        strLessonName = oIntent.getStringExtra( "LessonName" );

        Log.d( TAG, "Lesson name is " + strLessonName );

        setTitle( strLessonName );

        bundle = new Bundle();
        String bReDownload = oIntent.getStringExtra("bReDownload");
        objLessonBL = new CLessonPlayerBL( this, strLessonGUID, bReDownload );
        bundle.putString( "strLessonGUID", strLessonGUID );
        // The loader gets this same bundle, so it works on the very BL instance the WebView talks
        // to.
        bundle.putSerializable( "objLessonBL", objLessonBL );

        lessonWebView = (WebView) findViewById( R.id.lessonWebView );
        initWebView();

        btnSync.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                objLessonBL.showTOC( v );
            }
        } );
        // The sync button is reused as the table-of-contents button.
        Picasso.with( this ).load( R.drawable.toc ).into( btnSync );
        iTimeCountms = 0;
    }

    private void initWebView()
    {
        WebSettings settings = lessonWebView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is enabled only for debuggable builds.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // Registered before any loadUrl, so the page can call the BL through window.api from its
        // first load.
        lessonWebView.addJavascriptInterface( objLessonBL, "api" );

        lessonWebView.setWebChromeClient( new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage( ConsoleMessage consoleMessage )
            {
                // Reload without split mode when the page reports an unhandled rejection
                if( bSplit && consoleMessage.message().contains( "Possibly unhandled rejection: " ) )
                {

                    // Clearing the flag first limits this fallback to one reload per activity
                    // instance; the reloaded page gets split=false.
                    bSplit = false;
                    reloadPage( true );
                }

                return super.onConsoleMessage( consoleMessage );
            }

            @Override
            public void onProgressChanged( WebView view, int newProgress )
            {
                super.onProgressChanged( view, newProgress );
                // The dialog closes at 100% here and again in onPageFinished, whichever comes
                // first.
                updateCustomDialog( getString( R.string.msg_loading_lessson ), newProgress );
                if ( newProgress >= 100 )
                    stopDialog();

            }
        } );

        lessonWebView.setWebViewClient( new WebViewClient()
        {
            @Override
            public void onPageFinished( WebView view, String url )
            {
                super.onPageFinished(view, url);
                stopDialog();
            }

            @Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                super.onReceivedError( view, request, error );
                // Only failures of .html resources trigger a reload; other resource errors are
                // just logged.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.getUrl().toString().endsWith( "html" )  )
                {
                    reloadPage( true );
                }

                Log.i( TAG, request.toString() );
            }

            @Override
            public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
            {

                // Older-API error callback with the same .html-only reload rule.
                if ( failingUrl.endsWith( "html" ) )
                {
                    reloadPage( true );
                }

            }
        } );

        // Arms the one-time load performed by the first non-mandatory reloadPage call.
        isCreate = true;

    }

    private void reloadPage( boolean isMandatory )
    {
        // The current bSplit value is read on each call, so a reload after a fallback uses
        // split=false.
        String url = "http:\\localhost:9120\\TestPlayerAngular\\lessonplayer.html?split=" + bSplit;
        // Mandatory reloads always load. Otherwise the page loads only once after initWebView, so
        // later loader results do not reload it.
        if ( isMandatory )
            lessonWebView.loadUrl( url );
        else if( isCreate )
        {
            isCreate = false;
            lessonWebView.loadUrl( url );
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if( startTime != null )
        {
            // Adds the time since onResume; clearing startTime stops onStop from counting the same
            // span again.
            iTimeCountms += ( new Date().getTime() - startTime.getTime() );
            startTime = null;
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        startTime = new Date();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        Log.d( TAG,"ON STOP" );

        objLessonBL.stopWebServer();

        // After a normal onPause, startTime is already null, so nothing more is added here. The
        // fresh timestamp then serves as the event's date.
        if( startTime != null )
            iTimeCountms += ( new Date().getTime() - startTime.getTime() );
        startTime = new Date();
        Bundle bundle = new Bundle();

        bundle.putString( "item_id", strLessonGUID );
        bundle.putString( "item_name", strLessonName );
        bundle.putString( "item_category", "BrinoTix Lesson" );
        // The event date is the stop time in ISO-8601 form.
        bundle.putString( Analytics.Param.on_date, CDateUtils.StringfyISO_8601_DATE_Format( startTime ) );
        bundle.putInt( Analytics.Param.view_time, iTimeCountms );
        bundle.putBoolean( Analytics.Param.isFree, isFree );

        Analytics objAnalytics = JallaTroApplication.getAnalyticsInstance();
        // No event is sent when no analytics instance exists.
        if ( objAnalytics != null )
            objAnalytics.TrackEvent( Analytics.Event.view_lesson, bundle );

    }

    @Override
    public void sendMessage( final Message message )
    {
        switch ( message.what )
        {
            case CMethodCallback.HTTP_404_CHECK:
                objLessonBL.fncFileFinder( message );
                break;
            case CMethodCallback.PROGRESS_BAR_UPDATE:

                // Progress may be reported from background threads, and the dialog must only be
                // touched on the main thread.
                if( Thread.currentThread() == Looper.getMainLooper().getThread() )
                {
                    super.updateCustomDialog( message.obj.toString(), message.arg1 );
                }
                else
                {
                    runOnUiThread( new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            updateCustomDialog( message.obj.toString(), message.arg1 );
                        }
                    } );
                }
                break;
            case CMethodCallback.GOTO_HREF:
                // evaluateJavascript is used above KitKat; older versions run the same call
                // through a javascript: URL.
                if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT )
                {

                    lessonWebView.evaluateJavascript( "gotoHref( \"" + message.obj.toString() + "\" ,true);", null );
                }
                else
                {
                    lessonWebView.loadUrl( "javascript:gotoHref( \"" + message.obj.toString() + "\",true );" );
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d( TAG,"ON START" );

        // Shown on every start and closed by page progress, page finish or the loader result.
        super.showCustomDialog( getString( R.string.msg_loading_lessson ) );
        startTime = new Date();

        // initLoader reuses loader 0 across restarts, and forceLoad makes it load again each time
        // the activity starts.
        getSupportLoaderManager().initLoader(0, bundle, this).forceLoad();
    }

    @Override
    public Loader<CLessonPlayerBL> onCreateLoader( int id, Bundle args )
    {
        // The args parameter is not read; the activity's own bundle is passed instead.
        return new CLessonLoader( this, bundle, this );
    }

    @Override
    public void onLoadFinished( Loader<CLessonPlayerBL> loader, CLessonPlayerBL data )
    {
        super.stopDialog();
        // A null result means the lesson could not be prepared; the snackbar's Exit action closes
        // the screen.
        if( data == null )
        {
            super.showSnackBar( getString( R.string.error_lesson_download ), "Exit", new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    finish();
                }
            } );
        }
        else
        {
            // The title comes from the activity's own objLessonBL, not from the loaded data
            // argument.
            if ( objLessonBL.getLessonTitle() != null )
                setTitle( CStringUtils.changeStringCase( objLessonBL.getLessonTitle() ) );
            reloadPage( false );
        }
    }

    @Override
    public void onLoaderReset( Loader<CLessonPlayerBL> loader )
    {

    }
}
