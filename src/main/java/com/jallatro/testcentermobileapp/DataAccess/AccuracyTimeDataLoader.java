/*
 * Builds accuracy and time rows for an exam report on a background thread and feeds them to a list
 * adapter. onPreExecute shows a progress dialog and clears the adapter. doInBackground groups
 * questions either per section or per topic, then sorts the rows by ascending accuracy.
 * onPostExecute adds the rows to the adapter and dismisses the dialog. setReportType must be
 * called before execute, because doInBackground reads the type, which defaults to the section
 * report.
 */
package com.jallatro.testcentermobileapp.DataAccess;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jallatro.testcentermobileapp.BL.ModuleConceptTopicMaping;
import com.jallatro.testcentermobileapp.Entity.AccuracyTimeListDataHolder;
import com.jallatro.testcentermobileapp.Entity.CExamData;
import com.jallatro.testcentermobileapp.Entity.CQuestions;
import com.jallatro.testcentermobileapp.Entity.CReportType;
import com.jallatro.testcentermobileapp.Entity.CSection;
import com.jallatro.testcentermobileapp.Entity.UserResponseType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class AccuracyTimeDataLoader extends AsyncTask<CExamData, Integer, ArrayList<AccuracyTimeListDataHolder>>{

	/**
	 * The adapter that receives the rows; it is emptied at the start of each load.
	 */
	private final ArrayAdapter listView;
	/**
	 * Used only for its Context, to create the progress dialog.
	 */
	private ListView oModuleConceptAT;
	private ProgressDialog dialog;
	private CReportType iReportType = CReportType.SECTION_REPORT;

	public AccuracyTimeDataLoader(ArrayAdapter view, ListView ls) {	
	    this.listView = view;
	    this.oModuleConceptAT = ls;
	}
	
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    dialog = new ProgressDialog(oModuleConceptAT.getContext());
	    dialog.setMessage("Loading Accuracy Report....");
	    dialog.show();
	    listView.clear();
	}
	
	@Override
	protected ArrayList<AccuracyTimeListDataHolder> doInBackground(CExamData... params) {
		ArrayList<AccuracyTimeListDataHolder> oList = new ArrayList<AccuracyTimeListDataHolder>();
		
		CExamData objExamData = params[0];
		// Only the first argument is used; a null one fails the task before any row is built.
		if(objExamData == null) 
			throw new RuntimeException("CExamData Parameter not passed ");
		
		// The two checks are independent, so any other report type yields an empty list.
		if(this.iReportType == CReportType.SECTION_REPORT)
			this.createSectionReport(oList, params[0]);
		
		if(this.iReportType == CReportType.TOPIC_REPORT)
			this.createTopicReport(oList, params[0]);
		
		// Ascending by accuracy
		Collections.sort(oList, new Comparator<AccuracyTimeListDataHolder>() {
		    @Override
		    public int compare(AccuracyTimeListDataHolder lhs, AccuracyTimeListDataHolder rhs) {
		        // Accuracies are compared exactly, so 45.5 sorts before 45.504.
		        return Double.compare(lhs.Accuracy, rhs.Accuracy);
		    }
		});
		
        return oList;
	}
	
	/**
	 * Groups questions by topic ID through the map and skips any question whose topic findTopic
	 * cannot find in arrMTC. Each row's accuracy is recomputed after every attempted question as
	 * marks times 100 over attempted points. For example, two attempted 4-point questions scoring
	 * 4 and -1 give dMarks 3, attempted points 8 and accuracy 37.5. An unattempted question still
	 * adds its points, time and score to the row, but nothing to the attempted points.
	 */
	private void createTopicReport(ArrayList<AccuracyTimeListDataHolder> oList, CExamData objExamData) {
		//Create Map and Holder
		HashMap<Integer, AccuracyTimeListDataHolder> otmpMap = 
				new HashMap<Integer, AccuracyTimeListDataHolder>();
		//Create Iteraion
		for(CSection objSecton : objExamData.arrSections) {
			for(CQuestions objQuestion : objSecton.arrQuestions) {
				// Existing topic: the map's row is updated in place, so the put below stores the
				// same object again.
				if(otmpMap.containsKey(objQuestion.iTID)) {
					AccuracyTimeListDataHolder objHolder = new AccuracyTimeListDataHolder();
					ModuleConceptTopicMaping.Topic objTopic = ModuleConceptTopicMaping.findTopic(objQuestion.iTID, objExamData.arrMTC);
					if(objTopic != null) {
						objHolder = otmpMap.get(objQuestion.iTID);
						objHolder.iTotalQuestions ++;
						objHolder.iTotalMarks += objQuestion.iPoints;
						objHolder.iTimeSeconds += objQuestion.iTimeTaken;
						objHolder.dMarks += (float) objQuestion.iQuestionScore;
						if(objQuestion.iStatus != UserResponseType.UN_ATTEMPTED.value()) {
							objHolder.iTotalAttemptedMarks += objQuestion.iPoints;
							objHolder.Accuracy = (objHolder.dMarks * 100) / objHolder.iTotalAttemptedMarks;
							objHolder.iAttemptQuestions ++;
						}
						otmpMap.put(objQuestion.iTID, objHolder);
					}
				} else {
					// First question of a topic: it seeds a new row, and its name is built from
					// the topic's module. findModuleForTopic must return non-null whenever the
					// topic was found, because its Name is read directly.
					AccuracyTimeListDataHolder objHolder = new AccuracyTimeListDataHolder();
					ModuleConceptTopicMaping.Topic objTopic = ModuleConceptTopicMaping.findTopic(objQuestion.iTID, objExamData.arrMTC);
					if(objTopic != null) {
						ArrayList<AccuracyTimeListDataHolder> arrHolder = new ArrayList<AccuracyTimeListDataHolder>();
						arrHolder.add(objHolder);
						otmpMap.put(objQuestion.iTID, objHolder);
						
						//module concept mapping data 
						ModuleConceptTopicMaping.Module objThisModule = ModuleConceptTopicMaping.findModuleForTopic(objQuestion.iTID, 
								objExamData.arrMTC);
						
						SpannableStringBuilder sb = new SpannableStringBuilder();
						sb.append(objThisModule.Name);
						sb.append(" > ");
						sb.append(objTopic.Name);
						sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0, objThisModule.Name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); 
						// The red span is measured from the end of the text. For "Algebra > Lines"
						// (length 15) with topic "Lines" (length 5), it covers 10 to 15, while
						// blue covers 0 to 7.
						sb.setSpan(new ForegroundColorSpan(Color.RED), sb.length() - objTopic.Name.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
						
						objHolder.strName = sb;
						objHolder.iTotalQuestions = 1;
						objHolder.iTotalMarks = objQuestion.iPoints;
						objHolder.iTimeSeconds = objQuestion.iTimeTaken;
						objHolder.dMarks = (float) objQuestion.iQuestionScore;
						objHolder.iTotalAttemptedMarks = 0;
						if(objQuestion.iStatus != UserResponseType.UN_ATTEMPTED.value()) {
							objHolder.iTotalAttemptedMarks = objQuestion.iPoints;
							objHolder.Accuracy = (objHolder.dMarks * 100) / objHolder.iTotalAttemptedMarks;
							objHolder.iAttemptQuestions = 1;
						} else {
							// An unattempted first question starts the row at 0 accuracy; a later
							// attempted question of the same topic overwrites it.
							objHolder.iAttemptQuestions = 0;
							objHolder.Accuracy = 0;
						}
					}
				}
			}
		}
		//Create list on demand
		for (Map.Entry<Integer, AccuracyTimeListDataHolder> entry : otmpMap.entrySet()) {
			oList.add(entry.getValue());
		}
		Log.i("New List", oList.size()+" - size");
	}

	/**
	 * Produces one row per section, in section order, from the section's own precomputed totals;
	 * only the attempted points are summed from its questions. The attempted question count is
	 * iCorrect + iInCorrect, not a count of question statuses.
	 */
	private void createSectionReport(ArrayList<AccuracyTimeListDataHolder> oList,
			CExamData objExamData) {
		for(CSection objSecton : objExamData.arrSections) {
			AccuracyTimeListDataHolder obj = new AccuracyTimeListDataHolder();
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(objSecton.strSectionName);
			sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0, objSecton.strSectionName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); 
			obj.strName = sb;
			obj.iTotalQuestions = objSecton.iTotalQuestions;
			obj.iTotalMarks = objSecton.iSectionTotalPoints;
			obj.iTimeSeconds = objSecton.iSectionElapsedTime;
			obj.dMarks = objSecton.iSectionScore;
			obj.iTotalAttemptedMarks = 0;
			for(CQuestions objQuestion : objSecton.arrQuestions) {
				if(objQuestion.iStatus != UserResponseType.UN_ATTEMPTED.value()) {
					obj.iTotalAttemptedMarks += objQuestion.iPoints;
				}
			}
			// Guarded against division by zero. A section scoring 6 with 8 attempted points gives
			// 75; a section with nothing attempted gives 0.
			obj.Accuracy = (obj.iTotalAttemptedMarks != 0) ? (obj.dMarks * 100) / obj.iTotalAttemptedMarks : 0;
			obj.iAttemptQuestions = objSecton.iCorrect + objSecton.iInCorrect;
			oList.add(obj);
		}
	}

	@Override
	protected void onPostExecute(ArrayList<AccuracyTimeListDataHolder> scoreCardListDataHolders) {
	    super.onPostExecute(scoreCardListDataHolders);
        // addAll exists only from API 11, so older devices add the rows one at a time.
        if (Build.VERSION.SDK_INT >= 11) {
        	listView.addAll(scoreCardListDataHolders);
        }  else {
          for (AccuracyTimeListDataHolder oh : scoreCardListDataHolders) {
        	  listView.add(oh);
          }
        }
        
        // The dialog is dismissed only after every row has reached the adapter.
        dialog.dismiss();
	}
	
	public void setReportType(CReportType replType) {
		this.iReportType = replType;
	}

}
