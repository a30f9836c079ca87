/*
 * Shows one FAQ entry on its own screen. CHelpWindow passes the question and answer as intent
 * extras; the question is shown as plain text and the answer is rendered as HTML. The sync button
 * and ad panel from BaseActivity are hidden.
 */
package com.jallatro.integratedtfmobileapp;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.common.UI.BaseActivity;

public class CHelpAnswers extends BaseActivity 
{
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.faq_ans);
		super.setTitle (getResources().getString(R.string.title_activity_faq));
		
		// Hide Sync Icon	
		btnSync.setVisibility(Button.GONE);
		
		objAD_Panel_Base.setVisibility(View.GONE);
		TextView txtQue = (TextView) findViewById(R.id.txtQue);
		TextView txtAns = (TextView) findViewById(R.id.txtAns);
					
		// These extra keys must match the ones CHelpWindow uses with putExtra.
		String strQuestion = getIntent().getStringExtra("Question");
		String strAnswer = getIntent().getStringExtra("Answer");
		
		txtQue.setText(strQuestion);
		
		// The fromHtml overload that takes flags exists only from API 24 (N) on, so older devices
		// use the one-argument form.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            txtAns.setText(Html.fromHtml(strAnswer, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY));
        else
            txtAns.setText(Html.fromHtml(strAnswer));
    }
}
