/*
 * Lets the user share the app by email or SMS, or open its store page to rate it. Each button
 * first logs a Firebase share event through sendEvent and then hands off: CCommunicationUtils for
 * email and SMS, an ACTION_VIEW intent for rating. The SMS button and its spacer are shown only
 * when the SIM is ready. The error-log button is hidden, though it is still wired to
 * CLogger.getlog.
 */
package com.jallatro.integratedtfmobileapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.examfunda.apex.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallatro.common.UI.BaseActivity;
import com.utils.CCommunicationUtils;

/**
 * Class to show the sharing options to the User. Here user have options to
 * <ul>
 * <li>Share via email
 * <li>Share via SMS
 * <li>Rate the app
 * 
 */
public class CShareScreen extends BaseActivity {

	/**
	 * This is set to the activity itself before any click listener is attached. The listeners read
	 * it only when a button is clicked.
	 */
	private Context _oContext = null;
	private String _strSharingMSG;
	private String _sirShareEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sharescreen);
		super.setTitle(getResources().getString(R.string.Category_ShareApp));

		// Hide Sync Icon
		btnSync.setVisibility(Button.GONE);

		objAD_Panel_Base.setVisibility(View.GONE);
		FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getResources().getString(R.string.Category_ShareApp), null);

		super.createEventActivityStart();

		Button _btnShareEmail = (Button) findViewById(R.id.btnEmail);
		Button _btnShareSMS = (Button) findViewById(R.id.btnSMS);
		Button _btnRateApp = (Button) findViewById(R.id.btnRate);
		Button _btnErrorLog = (Button) findViewById(R.id.btnErrorLog);

		// The error-log button starts hidden, so its listener below can only fire if something
		// later makes it visible.
		_btnErrorLog.setVisibility(Button.GONE);

		_strSharingMSG = getResources().getString(R.string.msg_sharing_text);
		_sirShareEmail = getResources().getString(R.string.strSupportEmail);

		// title screen button event handlers
		Button btnBack = (Button) findViewById(R.id.btnBack);

		btnBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		_oContext = this;
		_btnShareEmail.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				sendEvent ("EMAIL","Share Via Email");
				CCommunicationUtils.SendEmail(_strSharingMSG, "", getResources().getString(R.string.msg_sharing_subject),
						_oContext);
			}
		});

		_btnShareSMS.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				sendEvent("SMS", "Share Via SMS");
				CCommunicationUtils.SendSMS(_strSharingMSG, _oContext);
			}
		});

		_btnRateApp.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				sendEvent ("APPRater","Rate App");
				try {
					_oContext.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ getResources().getString(R.string.app_domain_name))));
				} catch (ActivityNotFoundException e) {
					// When no installed app handles the market scheme, the failure is only logged
					// and the user sees nothing.
					Log.d("Share", "No activity can open the store link", e);
				}
			}
		});

		_btnErrorLog.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				CLogger.getlog(v.getContext());
			}
		});

		
		// Check if the SIM is available or not
		View padding1 = (View) findViewById(R.id.padding1);
		// Any SIM state other than SIM_STATE_READY, such as absent, locked or unknown, hides both
		// the SMS button and the padding1 spacer, so the layout leaves no gap.
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		    int simState = telMgr.getSimState();
		    _btnShareSMS.setVisibility(simState == TelephonyManager.SIM_STATE_READY ? View.VISIBLE : View.GONE);
		    Log.d("Share", "Sim status is " + simState);
		    padding1.setVisibility(simState == TelephonyManager.SIM_STATE_READY ? View.VISIBLE : View.GONE);
	}

	/**
	 * ITEM_ID carries a short channel code and CONTENT_TYPE a readable label. For example, the SMS
	 * button sends "SMS" and "Share Via SMS".
	 */
	private void sendEvent(String ITEM_ID, String shareVia) {

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ITEM_ID);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, shareVia);

		FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SHARE, bundle);

	}
}
