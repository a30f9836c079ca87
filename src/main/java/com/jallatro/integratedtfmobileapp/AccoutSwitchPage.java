package com.jallatro.integratedtfmobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinotix.panels.CLoginPanel;
import com.examfunda.apex.R;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.testcentermobileapp.Entity.CUser;

/**
 * Opened from the main screen's logged-in button. Shows the logged-in user and lets the user
 * switch to another account or log out.
 */
public class AccoutSwitchPage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_switch_page);
		super.setTitle("Account");

		// Hide Sync Icon
		btnSync.setVisibility(Button.GONE);
		objAD_Panel_Base.setVisibility(View.GONE);

		TextView txtAccountUser = (TextView) findViewById(R.id.txtAccountUser);
		txtAccountUser.setText(CUser.getUserName());

		Button btnSwitchAccount = (Button) findViewById(R.id.btnSwitchAccount);
		btnSwitchAccount.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The login panel clears the current user's data only once the new login succeeds.
				Intent oIntent = new Intent(AccoutSwitchPage.this, CLoginPanel.class);
				oIntent.putExtra("switchuser", "true");
				startActivity(oIntent);
				finish();
			}
		});

		Button btnLogout = (Button) findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Clears the user's purchases, attempts and bookmarks, as the server-side logout does.
				JallatroAppBL oSUBLlogin = new JallatroAppBL();
				oSUBLlogin.checkSwitchUser(AccoutSwitchPage.this, "true");
				CUser.setUserGUID("0");
				CUser.setUserID(0);
				CUser.setUserName("");
				// The main screen shows the login button again in onResume.
				finish();
			}
		});
	}
}
