/*
 * Shows a test report's score card: score, accuracy, correct/incorrect/unattempted counts, timing,
 * difficulty split and, when enabled, a national percentile or GATE rank panel. newInstance hands
 * in the CReportBLV2 that supplies all data. onCreateView inflates the layout, chooses a timed or
 * untimed stub, binds fields with ButterKnife and calls updateScore, which reads OverviewTabData
 * and CReportSummary from that object and writes them into the views. Clicks either open the
 * question report player with the report data or ask the hosting NewReportUI to fetch a percentile
 * for this fragment. The host can also answer an OverViewFragmentInteraction message that selects
 * BT mode.
 */
package com.jallatro.testcentermobileapp.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.binaryfork.spanny.Spanny;
import com.examfunda.apex.R;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.brinotix.panels.CTestPlayerAngular;
import com.jallatro.common.CCommon;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.common.UI.StackedHorizontalProgressBar;
import com.jallatro.dailytestprep.View.DividerItemDecoration;
import com.jallatro.testcentermobileapp.BL.CReportBLV2;
import com.jallatro.testcentermobileapp.Entity.CReportSummary;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.jallatro.testcentermobileapp.Entity.OverviewTabData;
import com.jallatro.testcentermobileapp.NewReportUI;

@SuppressLint("ResourceType")
public class OverViewFragment extends Fragment {
    private final static String TAG = "OverviewFragment";
    @Bind(R.id.objNationalPercentileList) RecyclerView objNationalPercentileList;
    /**
     * Set only through newInstance and held in this field, not in the arguments Bundle; if it is
     * null when the view is created, the activity is finished.
     */
    private CReportBLV2 objExamBL;
    @Bind(R.id.btnSeeQuestionsReport) TextView btnSeeQuestionsReport;
    @Bind(R.id.strLegends) TextView strLegends;

    //national Percentile
    @Bind(R.id.txtNationalPercentile) AppCompatTextView txtNationalPercentile;
    @Bind(R.id.strNationalPercentile) AppCompatTextView strNationalPercentile;

    //<editor-fold desc="Score Card">
    @Bind(R.id.strName) AppCompatTextView strName;
    @Bind(R.id.strScore) AppCompatTextView strScore;

    @Bind(R.id.strAccuracy) AppCompatTextView strAccuracy;
    @Bind(R.id.strCIU) AppCompatTextView strCIU;

    @Bind(R.id.strTimeTaken) AppCompatTextView strTimeTaken;
    @Bind(R.id.strTimeLimit) AppCompatTextView strTimeLimit;


    @Bind(R.id.strCompletedDate) AppCompatTextView strCompletedDate;
    @Bind(R.id.strTimePerQuestion) AppCompatTextView strTimePerQuestion;

    @Bind(R.id.objAccuracy) ProgressBar objAccuracy;
    @Bind(R.id.objCIUProgress) StackedHorizontalProgressBar objCIUProgress;
    @Bind(R.id.objScoreProgressBar) DonutProgress objScoreProgressBar;

    /**
     * Nullable because it is bound as optional; updateScore skips the time donut when the inflated
     * layout has no such view.
     */
    @Nullable @Bind(R.id.objTimeTakenProgress) DonutProgress objTimeTakenProgress;

    @Bind(R.id.objEMHProgress) StackedHorizontalProgressBar objEMHProgress;
    @Bind(R.id.strEMH) AppCompatTextView strEMH;

    @Bind(R.id.GateTopperRecyclerView) RecyclerView objGateTopperRecyclerView;
    @Bind(R.id.objStudentTOPRankParent) CardView objStudentTOPRankParent;
    @Bind(R.id.objMessageCard) CardView objMessageCard;
    @Bind(R.id.objMessageCardTxt) AppCompatTextView objMessageCardTxt;
    @Bind(R.id.objNationalPercentileParent) View objNationalPercentileParent;


    /**
     * Color ints filled at bind time and used for the donut strokes and the time text.
     */
    @BindColor(R.color.gray_600) int gray_600;
    @BindColor(R.color.red_900) int red_900;
    @BindColor(R.color.black) int black;
    @BindColor(R.color.green_500) int green_500;

    /**
     * The Bundle set here stays empty; the business object reaches the fragment only through the
     * direct field assignment.
     */
    public static OverViewFragment newInstance(CReportBLV2 examBL) {
        OverViewFragment fragment = new OverViewFragment();
        Bundle args = new Bundle();

        fragment.objExamBL = examBL;

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Relies on objExamBL and its summary being present, which initViewContent checks before any
     * binding, and so before this click listener exists.
     */
    @OnClick(R.id.btnSeeQuestionsReport)
    public void onStartQuestionReport(View view){
        CReportSummary objReportData = objExamBL.getObjSummaryReport();

            // Numeric values are turned into strings by concatenation, so the player receives "50"
            // for 50 questions; bIsReport is passed as true alongside them.
            Intent i = new Intent(getActivity(), CTestPlayerAngular.class);
            Log.d(TAG, "Launching exam with guid " + objExamBL.getReportData().strVariantGUID);
            i.putExtra("strVariantGUID",objExamBL.getReportData().strVariantGUID);
            i.putExtra("strGUID", objExamBL.getReportData().strExamGUID);
            i.putExtra("strTotalQuestions", "" + objExamBL.getReportData().iTotalQuestions);
            i.putExtra("strTimeLimit", "" + objExamBL.getReportData().iTotalTime);
            i.putExtra("strTotalPoints", "" + objExamBL.getReportData().iTotalMarks);
            i.putExtra("strExamName", objReportData.strName);
            i.putExtra("bIsReport", true);

            // The full report object reaches the player through a static field rather than the
            // intent, and it is assigned before startActivity.
            CTestPlayerAngular._static_objReportData = objExamBL.getReportData();
            getActivity().startActivity(i);
    }

    /**
     * Three views share this handler. Without a logged-in user it only shows a sync-login error,
     * as a snackbar when the host is a BaseActivity and as an OK alert otherwise. With a login it
     * does nothing unless the host is a NewReportUI, which receives this fragment.
     */
    @OnClick({R.id.strNationalPercentile, R.id.refresh_national_percentile, R.id.objMessageCard})
    public void onNationalPercentileClick(View view){
        if(!CUser.IsUserLoggedIn())
        {
            if (getActivity() instanceof BaseActivity)
                ((BaseActivity) getActivity()).showSnackBar(getString(R.string.error_login_Sync));
            else
                CCommon.ShowOKAlert(R.string.alert_title_sync_exam, R.string.error_login_Sync, null, getActivity());
        }
        else {
            if(getActivity() instanceof NewReportUI){
                ((NewReportUI)getActivity()).getPercentile(this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_score_card, container, false);
        initViewContent(view);
        return view;

    }

    private void initViewContent(View view)
    {
        // With no business object the activity is finished and the view is returned unbound, so no
        // field is set and updateScore is not called.
        if(objExamBL == null){
            getActivity().finish();
        }else {

            CReportSummary objReportData = objExamBL.getObjSummaryReport();
            if (objReportData == null) {
                Log.e("Report", "Error in getting CReportSummary objReportData Fatal error killing Report");
                getActivity().finish();
            } else {
                // The stub's layout depends on the time limit: zero counts as unlimited and gets
                // the unlimited-time layout, and any other value gets the limited one.
                ViewStub objViewTypeLayout = (ViewStub) view.findViewById(R.id.objViewTypeLayout);
                if (objReportData.iTimeLimit == 0)
                    objViewTypeLayout.setLayoutResource(R.layout.view_layout_stub_unilimited_time);
                else
                    objViewTypeLayout.setLayoutResource(R.layout.view_layout_stub_limited_time);

                objViewTypeLayout.inflate();
                // Binding must come after inflate, because inflate swaps the stub for its layout
                // and only then can views inside it be found; objTimeTakenProgress is optional, so
                // a stub layout without it still binds.
                ButterKnife.bind(this, view);
                // OR-ing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and adds
                // underlining to these two text views.
                btnSeeQuestionsReport.setPaintFlags(btnSeeQuestionsReport.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                strLegends.setPaintFlags(strLegends.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                updateScore();
            }
        }
    }

    /**
     * Needs ButterKnife.bind to have run, and needs objExamBL to return a non-null OverviewTabData
     * and summary, because neither is null-checked here. It fills the percentile panel first, then
     * the score card.
     */
    public void updateScore() {

        OverviewTabData tabData = objExamBL.getObjOverviewTabData();
        CReportSummary objReportData = objExamBL.getObjSummaryReport();

        if (tabData.bNationalPercentile) {
            objNationalPercentileParent.setVisibility(View.VISIBLE);

            // When percentile is enabled but has no value, the panel shows N.A and no list is
            // built.
            if (tabData.strNationalPercentile == null ) {
                String strNA = "N.A";
                strNationalPercentile.setText(strNA);
            } else {

                PercentileListRecyclerView objPercentileAdaptor = new PercentileListRecyclerView();

                // GATE mode shows the GATE score in place of the percentile, and its list rows are
                // All India Rank and qualifying marks.
                if (tabData.bGATESYNC) {
                    txtNationalPercentile.setText(getString(R.string.strGateScore));
                    strNationalPercentile.setText(tabData.strGateScore);
                    objPercentileAdaptor.add(new Spanny
                            (getString(R.string.strAIR)), new Spanny("" + tabData.iAllIndiaRank));
                    objPercentileAdaptor.add(new Spanny("Qualifying Marks"), new Spanny(tabData.fQualifyingMarks));

                    objMessageCard.setVisibility(View.VISIBLE);

                    // With no rank, the topper and percentile panels are hidden and the message
                    // card explains why. The card is hidden if qualifying marks are zero or above
                    // the top-10 mean; otherwise it shows a not-qualified or a pending text.
                    // Example: with qualifying 25 and top-10 mean 60, a score of 20 gives the
                    // not-qualified text with 25 put in place of $#$, while a score of 30 gives
                    // the pending text with the update date.
                    if (tabData.iAllIndiaRank <= 0) {
                        objStudentTOPRankParent.setVisibility(View.GONE);
                        objNationalPercentileParent.setVisibility(View.GONE);
                        float fQualifyingMarks = 0;
                        try {
                            fQualifyingMarks = Float.parseFloat(tabData.fQualifyingMarks);
                            if (fQualifyingMarks == 0 ||  (tabData.fTop10Mean < fQualifyingMarks)){
                                objMessageCardTxt.setText("");
                                objMessageCard.setVisibility(View.GONE);
                            } else if(objReportData.dScore < fQualifyingMarks ) {
                                objMessageCardTxt.setText(getString(R.string.strGateUserNotQuaified).replace("$#$",tabData.fQualifyingMarks));
                            } else
                                objMessageCardTxt.setText(getString(R.string.strGatePercentileCalc).replace("$#$",tabData.strUpdatedOn));

                        } catch (Exception e){
                            // Any exception lands here, for example a qualifying-marks string that
                            // Float.parseFloat cannot read, and it hides the card just as the zero
                            // case does.
                            Log.e(TAG, "Invalid qualifying marks: " + tabData.fQualifyingMarks, e);
                            objMessageCardTxt.setText("");
                            objMessageCard.setVisibility(View.GONE);
                        }
                    } else {
                        // A positive rank shows the toppers list with dividers instead of the
                        // message card.
                        objMessageCard.setVisibility(View.GONE);
                        objStudentTOPRankParent.setVisibility(View.VISIBLE);
                        GateTopperListRecyclerViewAdapter adapter = new GateTopperListRecyclerViewAdapter(tabData.arrTopperData);
                        objGateTopperRecyclerView.setAdapter(adapter);

                        objGateTopperRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                                objGateTopperRecyclerView.getContext(),
                                R.drawable.recycler_view_divider);
                        objGateTopperRecyclerView.addItemDecoration(mDividerItemDecoration);
                    }

                } else{
                    strNationalPercentile.setText(tabData.strNationalPercentile);
                    boolean iSGateBTMode = false;

                    // The host may answer a Message whose what is iSGateBTMode by putting a
                    // Boolean into obj, and the unboxing cast needs that value to be non-null. A
                    // host that does not implement the interface leaves the mode false.
                    if(getActivity() instanceof OverViewFragmentInteraction)
                    {
                        Message message = Message.obtain();
                        message.what = OverViewFragmentInteraction.iSGateBTMode;
                        ((OverViewFragmentInteraction)getActivity()).fncOverViewMessage(message);
                        iSGateBTMode = (Boolean) message.obj;
                    }

                    // Outside BT mode, two score rows are added before the shared Updated On row.
                    if (!iSGateBTMode) {
                        objPercentileAdaptor.add(new Spanny
                                ("99%tiler's Score"), new Spanny(tabData.str99Percentile));
                        objPercentileAdaptor.add(new Spanny("99.5%tiler's Score"), new Spanny(tabData.str95Percentile));
                    }
                }
                objPercentileAdaptor.add(new Spanny("Updated On"), new Spanny(tabData.strUpdatedOn));
                // Row counts: GATE mode and normal mode give 3 rows each, so 75dp; BT mode gives
                // only the Updated On row, so 25dp.
                ViewGroup.LayoutParams params = objNationalPercentileList.getLayoutParams();
                // Sizes the list to 25dp per row, converted to pixels
                params.height = CCommon.dpToPx(getContext(), objPercentileAdaptor.size()* 25);

                objNationalPercentileList.setLayoutParams(params);
                objNationalPercentileList.setAdapter(objPercentileAdaptor);
                objNationalPercentileList.setLayoutManager(new LinearLayoutManager(getContext()));
                DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                        objNationalPercentileList.getContext(),
                        R.drawable.recycler_view_divider);
                objNationalPercentileList.addItemDecoration(mDividerItemDecoration);
            }
        } else
            objNationalPercentileParent.setVisibility(View.GONE);

        strName.setText(objReportData.strName);
        strScore.setText(objReportData.strScore);

        Log.i(TAG, objReportData.strName);
        Log.i(TAG, objReportData.strScore);
        // Max takes dTotal truncated to int, so a total of 99.5 becomes 99.
        objScoreProgressBar.setMax((int)objReportData.dTotal);
        objScoreProgressBar.setText(CCommon.floatToString(objReportData.dScore));
        objScoreProgressBar.setStartingDegree(270);
        // A negative score draws the unfinished arc in red. With dTotal 100 and dScore -20,
        // progress is 80 in gray and the remaining 20 in red, so the red part equals the marks
        // lost. A non-negative score fills dScore in green on gray.
        if(objReportData.dScore < 0){
            objScoreProgressBar.setFinishedStrokeColor(gray_600);
            objScoreProgressBar.setUnfinishedStrokeColor(red_900);
            objScoreProgressBar.setProgress((int)(objReportData.dTotal + objReportData.dScore));
        }
        else{
            objScoreProgressBar.setUnfinishedStrokeColor(gray_600);
            objScoreProgressBar.setProgress((int) objReportData.dScore);
            objScoreProgressBar.setFinishedStrokeColor(green_500);
        }

        strAccuracy.setText(objReportData.strAccuracy);
        // Accuracy is drawn on a 0 to 100 scale and dAccuracy is truncated, so 72.8 shows as 72.
        objAccuracy.setMax(100);
        objAccuracy.setProgress((int) objReportData.dAccuracy);

        strCIU.setText(objReportData.strCIU);
        // Max is the sum of the three counts, progress is the correct count and secondary is the
        // incorrect count; 12 correct, 5 incorrect and 3 unattempted give max 20, progress 12 and
        // secondary 5.
        objCIUProgress.setMax(objReportData.iInCorrect + objReportData.iCorrect + objReportData.iUnAttempted);
        objCIUProgress.setProgress(objReportData.iCorrect);
        objCIUProgress.setSecondaryProgress(objReportData.iInCorrect);

        strTimeTaken.setText(objReportData.strTimeTaken);
        strTimeLimit.setText(objReportData.strTimeLimit);
        strCompletedDate.setText(objReportData.strCompetedDate);
        strTimePerQuestion.setText(objReportData.strTimePerQuestion);
        // Present only when the inflated layout includes it. Its max is iTimeLimit times 60, so a
        // limit of 3 gives 180, and iTimeTaken must be on that same scale.
        if(objTimeTakenProgress != null) {
            objTimeTakenProgress.setMax(objReportData.iTimeLimit * 60);
            objTimeTakenProgress.setText(objReportData.strTimeTaken);
            objTimeTakenProgress.setTextColor(black);
            objTimeTakenProgress.setStartingDegree(270);
            objTimeTakenProgress.setProgress(objReportData.iTimeTaken);
            objTimeTakenProgress.setFinishedStrokeColor(green_500);
            objTimeTakenProgress.setUnfinishedStrokeColor(gray_600);
        }
        strEMH.setText(objReportData.strEMH);
        // Same pattern as the CIU bar: the easy, moderate and hard counts summed give the max, the
        // easy count is the progress and the moderate count is the secondary.
        objEMHProgress.setMax(objReportData.iEasyQs + objReportData.iModerateQs + objReportData.iHardQs);
        objEMHProgress.setProgress(objReportData.iEasyQs);
        objEMHProgress.setSecondaryProgress(objReportData.iModerateQs);

        //</editor-fold>
    }

    /**
     * Lets the fragment query its host through Message objects; the constant is implicitly static
     * and final and serves as the what code.
     */
    public interface OverViewFragmentInteraction{
        int iSGateBTMode = 1001;
        void fncOverViewMessage(Message message);
    }


}
