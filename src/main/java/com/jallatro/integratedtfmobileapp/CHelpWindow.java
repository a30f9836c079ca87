/*
 * Lists the FAQ questions from a string-array resource and opens CHelpAnswers for the tapped row.
 * The answer comes from a second array at the same index. Each tap also logs a view-item analytics
 * event. The sync button and ad panel are hidden, and the screen name is recorded when the
 * activity is created.
 */
package com.jallatro.integratedtfmobileapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.examfunda.apex.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallatro.common.UI.BaseActivity;

public class CHelpWindow extends BaseActivity 
{
	/**
	 * The two arrays are paired by index, so entry i of the answers array must answer entry i of
	 * the questions array.
	 */
	private String [] _arrQuestions;
	private String [] _arrAnswers;		
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.faq_home);
		super.setTitle (getResources().getString(R.string.title_activity_faq));
		
		// Hide Sync Icon	
		btnSync.setVisibility(Button.GONE);
		
		objAD_Panel_Base.setVisibility(View.GONE);
		ListView _oListView = (ListView)findViewById(R.id.oList);
		
		_arrQuestions = getResources().getStringArray(R.array.faq_questions);
		_arrAnswers = getResources().getStringArray(R.array.faq_ans);
		
		// Each question string is bound into the txtLabel view of one help_index_item row.
		ArrayAdapter<String> oAdapter = new ArrayAdapter<String>(this,R.layout.help_index_item,R.id.txtLabel,_arrQuestions); 
					
		_oListView.setDividerHeight(0);
		_oListView.setAdapter(oAdapter);
		
		FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getResources().getString(R.string.Label_FAQ), null);

		super.createEventActivityStart();

		_oListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The clicked position indexes both arrays. If faq_ans has fewer entries than
				// faq_questions, tapping a later row throws ArrayIndexOutOfBoundsException.
				String strQuestion = _arrQuestions[position];				
				String strAnswer = _arrAnswers [position];
				
				Intent i = new Intent(CHelpWindow.this, CHelpAnswers.class);
				i.putExtra("Question", strQuestion);
				i.putExtra("Answer", strAnswer);
				
				CHelpWindow.this.startActivity(i);

				// The position is zero-based, so tapping the third row gives the label "Question
				// 2".
				String label = "Question " + position;
				sendEvent(label,strQuestion);
			}		
		}); 
    }

	/**
	 * Logs a VIEW_ITEM event through the inherited analytics field. The row label is the item id,
	 * the question text is the item name, and the content type is the fixed string "App FAQs".
	 */
	private void sendEvent(String ITEM_ID, String strQuestion) {

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, ITEM_ID);
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, strQuestion);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "App FAQs");

		analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
	}

}
