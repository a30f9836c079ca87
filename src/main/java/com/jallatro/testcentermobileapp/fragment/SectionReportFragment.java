/*
 * A fragment that shows one report row per section, taken from a CReportBLV2 object. newInstance
 * sets that object directly in a field. After the view is bound, initViewContent loads the section
 * summaries into an inner ArrayAdapter and resolves four colors. The adapter's getView reads those
 * colors to draw each row: a donut for the score plus bars for accuracy,
 * correct/incorrect/unattempted and easy/moderate/hard. If the report object is missing, the host
 * activity is finished.
 */
package com.jallatro.testcentermobileapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.examfunda.apex.R;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.jallatro.common.CCommon;
import com.jallatro.testcentermobileapp.BL.CReportBLV2;
import com.jallatro.testcentermobileapp.Entity.CReportSummary;

public class SectionReportFragment extends Fragment {

    /**
     * Set by the ViewBinder during ButterKnife.bind in onCreateView.
     */
    @Bind(R.id.oList) ListView oList;
    /**
     * Color values resolved once in initViewContent and read by CSectionReportAdaptor.getView for
     * the donut strokes.
     */
    private int gray_600;
    private int red_900;
    private int green_500;
    private int black;

    private CSectionReportAdaptor adaptor;

    private CReportBLV2 objExamBL;

    public static SectionReportFragment newInstance(CReportBLV2 param1) {
        SectionReportFragment fragment = new SectionReportFragment();
        // Stored in a field, not the arguments Bundle, so a fragment the system recreates through
        // the empty constructor has null here.
        fragment.objExamBL = param1;
        return fragment;
    }
    public SectionReportFragment() {    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_section_report, container, false);
        ButterKnife.bind(this, view);
        this.initViewContent(view);
        return view;
    }

    private void initViewContent(View view) {
        // With no report object there is nothing to show, so the hosting activity is closed.
        if (this.objExamBL == null)
            this.getActivity().finish();
        else {
            adaptor = new CSectionReportAdaptor(view.getContext());
            // All section summaries are added before the adapter is attached, in the order
            // getArrSectionReport returns them.
            adaptor.addAll(objExamBL.getArrSectionReport());
            oList.setAdapter(adaptor);

            // Colors are read here, before any row is drawn, so the strokes set in getView use
            // resolved values.
            gray_600 = getResources().getColor(R.color.gray_600);
            red_900 = getResources().getColor(R.color.red_900);
            green_500 = getResources().getColor(R.color.green_500);
            black = getResources().getColor(R.color.black);
        }
    }

    /**
     * Non-static, so getView can read the fragment's color fields.
     */
    class CSectionReportAdaptor extends ArrayAdapter<CReportSummary> {
        Context context;
        public CSectionReportAdaptor(@NonNull Context context) {
            // getView inflates view_report_summary itself, so rows do not come from the layout
            // passed here.
            super(context, R.layout.test_center_list_group_title);
            this.context = context;
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.view_report_summary, null);

            // Inflate the time stub only once per recycled view
            if(convertView.findViewById(R.id.strTimeTaken) == null) {
                // A ViewStub removes itself from the hierarchy once inflated, so this branch runs
                // only for rows that have not had the time layout inflated yet.
                ViewStub objViewTypeLayout = (ViewStub)convertView.findViewById(R.id.objViewTypeLayout);
                objViewTypeLayout.setLayoutResource(R.layout.view_layout_stub_unilimited_time);
                objViewTypeLayout.inflate();
            }

            DonutProgress objScoreProgressBar = (DonutProgress)convertView.findViewById(R.id.objScoreProgressBar);

            CReportSummary objReportData = this.getItem(position);
            // Hidden on every bind, since rows are reused.
            convertView.findViewById(R.id.btnSeeQuestionsReport).setVisibility(View.GONE);
            ((AppCompatTextView)convertView.findViewById(R.id.strName)).setText(objReportData.strName);
            ((AppCompatTextView)convertView.findViewById(R.id.strScore)).setText(objReportData.strScore);

            // The cast truncates: a dTotal of 49.5 gives a max of 49.
            objScoreProgressBar.setMax((int) objReportData.dTotal);
            objScoreProgressBar.setText(CCommon.floatToString(objReportData.dScore));
            objScoreProgressBar.setStartingDegree(270);

            // For a negative score the filled arc shows total plus score and the red remainder
            // shows the lost part; e.g. total 50 and score -10 give progress 40 in gray with 10 in
            // red.
            if (objReportData.dScore < 0){
                objScoreProgressBar.setFinishedStrokeColor(gray_600);
                objScoreProgressBar.setUnfinishedStrokeColor(red_900);

                objScoreProgressBar.setProgress((int) (objReportData.dTotal +objReportData.dScore));
            }
            else {
                // For a non-negative score the green arc is the score itself, e.g. 30 of 50 leaves
                // 20 in gray.
                objScoreProgressBar.setUnfinishedStrokeColor(gray_600);
                objScoreProgressBar.setProgress((int) objReportData.dScore);
                objScoreProgressBar.setFinishedStrokeColor(green_500);
            }


            ((AppCompatTextView)convertView.findViewById(R.id.strAccuracy)).setText(objReportData.strAccuracy);
            ProgressBar objAccuracy   = (ProgressBar)convertView.findViewById(R.id.objAccuracy);
            // The max of 100 treats dAccuracy as a percentage, and the cast drops its fraction,
            // e.g. 72.9 becomes 72.
            objAccuracy.setMax(100);
            objAccuracy.setProgress((int)objReportData.dAccuracy);

            ((AppCompatTextView)convertView.findViewById(R.id.strCIU)).setText(objReportData.strCIU);
            ProgressBar objCIUProgress   = (ProgressBar)convertView.findViewById(R.id.objCIUProgress);
            // The bar is split into three parts: with 6 correct, 3 incorrect and 1 unattempted,
            // the max is 10, the primary fill reaches 6 and the secondary fill reaches 9, leaving
            // 1 unattempted.
            objCIUProgress.setMax(objReportData.iInCorrect + objReportData.iCorrect + objReportData.iUnAttempted);
            objCIUProgress.setProgress(objReportData.iCorrect);
            objCIUProgress.setSecondaryProgress(objReportData.iCorrect + objReportData.iInCorrect);

            ((AppCompatTextView)convertView.findViewById(R.id.strTimeTaken)).setText(objReportData.strTimeTaken);
            ((AppCompatTextView)convertView.findViewById(R.id.strTimeLimit)).setText(objReportData.strTimeLimit);

            ((AppCompatTextView)convertView.findViewById(R.id.strEMH)).setText(objReportData.strEMH);
            ProgressBar objEMHProgress   = (ProgressBar)convertView.findViewById(R.id.objEMHProgress);
            // Same layering for difficulty: easy fills the primary part, easy plus moderate the
            // secondary part, and hard fills the rest.
            objEMHProgress.setMax((objReportData.iEasyQs + objReportData.iModerateQs + objReportData.iHardQs));
            objEMHProgress.setProgress(objReportData.iEasyQs);
            objEMHProgress.setSecondaryProgress(objReportData.iEasyQs + objReportData.iModerateQs);
            // The parent of the date view is hidden, so its whole container disappears, not just
            // the text.
            View v = ((View) convertView.findViewById(R.id.strCompletedDate).getParent());
            v.setVisibility(View.GONE);
            ((AppCompatTextView)convertView.findViewById(R.id.strTimePerQuestion)).setText(objReportData.strTimePerQuestion);

            return convertView;
        }
    }
}
