/*
 * Shows accuracy and time figures for one exam as a list. newInstance stores the exam in the
 * argument bundle, onCreateView inflates the layout, binds views and starts the first load, and
 * the two button handlers reload the same adapter with a topic or section report type. Each load
 * builds a new AccuracyTimeDataLoader and executes it with the stored exam data.
 */
package com.jallatro.testcentermobileapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.examfunda.apex.R;
import com.jallatro.testcentermobileapp.DataAccess.AccuracyTimeDataLoader;
import com.jallatro.testcentermobileapp.DataAccess.AccuracyTimeListAdaptor;
import com.jallatro.testcentermobileapp.Entity.CExamData;
import com.jallatro.testcentermobileapp.Entity.CReportType;

public class AccuracyTimeFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the serialized exam and initViewContent reads it
     * back.
     */
    private static final String ARG_PARAM1 = "param1";

    @Bind(R.id.oList)
    public ListView oModuleConceptAT;

    private AccuracyTimeListAdaptor dataArray;
    private CExamData objExamData;

    public AccuracyTimeFragment() {
        // Required empty public constructor
    }

    /**
     * The exam goes into the arguments bundle rather than a field, so Android can hand it back
     * when it recreates the fragment.
     */
    public static AccuracyTimeFragment newInstance(CExamData param1) {
        AccuracyTimeFragment fragment = new AccuracyTimeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_accuracy_time, container, false);
        // Binding has to happen before initViewContent, because that method uses oModuleConceptAT.
        ButterKnife.bind(this, view);
        initViewContent(view.getContext());
        return view;
    }

    private void initViewContent(Context context) {
        // With no arguments or no stored exam, objExamData stays null and no adapter or load is
        // set up.
        if (getArguments() != null && getArguments().getSerializable(ARG_PARAM1) != null)
            objExamData = (CExamData) getArguments().getSerializable(ARG_PARAM1);
        if (objExamData != null) {
            dataArray = new AccuracyTimeListAdaptor(context , R.layout.view_accuracy_time_view);
            oModuleConceptAT.setAdapter(dataArray);
            // setReportType is not called here, so the first load uses the loader's default report
            // type.
            new AccuracyTimeDataLoader(dataArray , oModuleConceptAT).execute(objExamData);
        }
    }

    @OnClick(R.id.topic_wise_report)
    public void createReportTopic(View v) {
        // Each click creates a new loader that fills the same adapter and list the initial load
        // used.
        AccuracyTimeDataLoader atc = new AccuracyTimeDataLoader(dataArray , oModuleConceptAT);
        atc.setReportType(CReportType.TOPIC_REPORT);
        atc.execute(objExamData);
    }

    @OnClick(R.id.module_report)
    public void createReportSection(View v) {
        AccuracyTimeDataLoader atc = new AccuracyTimeDataLoader(dataArray , oModuleConceptAT);
        atc.setReportType(CReportType.SECTION_REPORT);
        atc.execute(objExamData);
    }
}
