/*
 * Renders each accuracy row into the layout resource given at construction, reusing a recycled
 * view when the list offers one. It fills five text fields: the coloured name, attempted versus
 * total questions, marks versus total marks, accuracy with a percent sign, and the formatted time.
 */
package com.jallatro.testcentermobileapp.DataAccess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.common.CCommon;
import com.jallatro.testcentermobileapp.Entity.AccuracyTimeListDataHolder;
import com.utils.CDateUtils;

public class AccuracyTimeListAdaptor extends ArrayAdapter<AccuracyTimeListDataHolder> {

	int resource;

	public AccuracyTimeListAdaptor(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccuracyTimeListDataHolder p = getItem(position);
		
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// attachToRoot is false because the ListView attaches the returned view itself.
			convertView = inflater.inflate(resource, parent, false);
		}
		
		//module concept mapping data strModuleTopic
		TextView strName = (TextView)convertView.findViewById(R.id.strModuleTopic);
		strName.setText(p.strName);
		//Total Attempt Score
		TextView strTotalAttemptScore = (TextView)convertView.findViewById(R.id.strAttemptScore);
		// For example, 3 attempted out of 10 questions shows "3/10".
		strTotalAttemptScore.setText(String.format("%d/%d", p.iAttemptQuestions, p.iTotalQuestions ));
		//strScoreMarks
		TextView strMarks = (TextView)convertView.findViewById(R.id.strMarks);
		// Total marks are cast to int, so any fractional part is dropped from the denominator.
		strMarks.setText(String.format("%s/%d", CCommon.floatToString(p.dMarks), (int) p.iTotalMarks));
		//Total Accuracy
		TextView strAccuracy = (TextView)convertView.findViewById(R.id.strAccuracy);
		// "%%" prints a literal percent sign after a space.
		strAccuracy.setText(String.format("%s %%", CCommon.floatToString(p.Accuracy)));
		//strTotalTime 
		TextView strTotalTime = (TextView)convertView.findViewById(R.id.strTime);
		strTotalTime.setText(CDateUtils.fncGetTimeFormat(p.iTimeSeconds));

		return convertView;
	}
	
}
