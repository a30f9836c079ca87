/*
 * Shows the bundled asset page about.htm in a WebView under the title "About". The sync button and
 * ad panel are hidden, and the screen is recorded for analytics.
 */
package com.jallatro.integratedtfmobileapp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.examfunda.apex.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallatro.common.UI.BaseActivity;

/**
 * Class to show Information about the app for now
 *
 */
public class CInfoScreen extends BaseActivity
{
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);		
		
		setContentView(R.layout.infoscreen);
		super.setTitle ("About");
		
		//Hide Sync Icon
		btnSync.setVisibility(Button.GONE);
		
		objAD_Panel_Base.setVisibility(View.GONE);
		FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getResources().getString(R.string.Label_Info), null);

		super.createEventActivityStart();
		
		WebView _oInfoView = (WebView)findViewById(R.id.oInfoView);
		_oInfoView.getSettings().setAllowContentAccess(true);
		_oInfoView.loadUrl("file:///android_asset/about.htm");			
    }
}
