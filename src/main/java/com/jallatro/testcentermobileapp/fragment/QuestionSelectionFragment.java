/*
 * A fragment that lists an exam's questions and opens a question screen when a row is tapped. The
 * exam data comes in as a serializable argument set by newInstance. onCreateView binds the views
 * and then starts a loader that works against the list adapter. Two buttons start the loader
 * again, one of them in module-report mode. Row clicks reach onClick through the adapter, and
 * onClick uses objExamData to build the extras for QuestionView.
 */
package com.jallatro.testcentermobileapp.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.jallatro.testcentermobileapp.BL.ModuleConceptTopicMaping;
import com.jallatro.testcentermobileapp.DataAccess.QuestionSelectionDataLoader;
import com.jallatro.testcentermobileapp.DataAccess.QuestionSelectionListAdaptor;
import com.jallatro.testcentermobileapp.Entity.CExamData;
import com.jallatro.testcentermobileapp.Entity.CQuestions;
import com.jallatro.testcentermobileapp.Entity.CReportType;
import com.jallatro.testcentermobileapp.QuestionView;
import com.utils.CStringUtils;

public class QuestionSelectionFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the exam data and initViewContent reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    @Bind(R.id.oList) public ListView listView;
    private QuestionSelectionListAdaptor dataArray;
    private CExamData objExamData;

    public QuestionSelectionFragment() {    }
    /**
     * Putting the data in the arguments Bundle, not a field, lets it survive when the system
     * recreates the fragment through the empty constructor.
     */
    public static QuestionSelectionFragment newInstance(CExamData param1) {
        QuestionSelectionFragment fragment = new QuestionSelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_question_selection, container, false);
        // Binding must come first because initViewContent uses listView.
        ButterKnife.bind(this, view);
        this.initViewContent(view.getContext());
        return view;
    }

    private void initViewContent(Context context) {
        if (getArguments() != null && getArguments().getSerializable(ARG_PARAM1) != null)
            this.objExamData = (CExamData)getArguments().getSerializable(ARG_PARAM1);

        // Without exam data no adapter is created, and the list stays empty.
        if (objExamData != null) {
            this.dataArray = new QuestionSelectionListAdaptor(context, R.layout.view_question_selection_info_screen);
            this.listView.setAdapter(this.dataArray);
            // The adapter is given this fragment as its click listener, so taps on rows arrive in
            // onClick below.
            this.dataArray.setOnClick(this);
            // The loader receives the adapter and is executed with the exam data.
            new QuestionSelectionDataLoader(this.dataArray).execute(this.objExamData);
        }
    }

    @OnClick(R.id.module_wise_report )
    public void createReportModule(View v){
        // Unlike the section path, this loader also receives the list view and is given
        // MODULE_REPORT as its report type.
        QuestionSelectionDataLoader loader = new QuestionSelectionDataLoader(dataArray, this.listView);
        loader.setReportType(CReportType.MODULE_REPORT);
        loader.execute(this.objExamData);
    }

    @OnClick(R.id.module_report)
    public void createReportSection(View v){
        // Same call as the initial load in initViewContent, without setting a report type.
        new QuestionSelectionDataLoader(this.dataArray).execute(this.objExamData);
    }

    @Override
    public void onClick(View view) {
        // Only views whose tag is a CQuestions start the question screen; other clicks do nothing.
        if (view.getTag() instanceof CQuestions) {
            Intent intnt = new Intent(getActivity(), QuestionView.class);
            CQuestions objQuestion = (CQuestions) view.getTag();
            // The topic is found by the question's iTID in the exam's arrMTC mapping.
            ModuleConceptTopicMaping.Topic topic = ModuleConceptTopicMaping.findTopic(objQuestion.iTID, this.objExamData.arrMTC);

            if (topic != null) {
                ModuleConceptTopicMaping.Module objThisModule = ModuleConceptTopicMaping.findModuleForTopic(objQuestion.iTID, this.objExamData.arrMTC);
                if (objThisModule != null) {
                    // Extra is added only when both topic and module are found; e.g. module
                    // "Algebra" and topic "Linear" give "Algebra > Linear".
                    intnt.putExtra("strMTC", String.format("%s > %s", objThisModule.Name, topic.Name));
                }
            }

            // The common data set and instruction set are each looked up by the question's key and
            // attached only when that key is not blank.
            if (!CStringUtils.IsBlank(objQuestion.iCommonDataSet)) {
                intnt.putExtra("iCommonDataSet", this.objExamData.arrCommonDataSet.get(objQuestion.iCommonDataSet));
            }
            if (!CStringUtils.IsBlank(objQuestion.iInstructionSet)) {
                intnt.putExtra("iInstructionSet", this.objExamData.arrInstructionSet.get(objQuestion.iInstructionSet));
            }
            intnt.putExtra("strVariantGUID", this.objExamData.strVariantGUID);
            intnt.putExtra("objQuestion", objQuestion);
            startActivity(intnt);
        }
    }
}
