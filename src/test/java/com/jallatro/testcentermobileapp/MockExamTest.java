/*
 * Runs the mock through the app: listing, player, save, Completed list and report. It checks the
 * overall score and accuracy, the per-section scores on the second tab, and the pie chart's first
 * two values on the third. The other tests skip the screens: they build a one-section exam and
 * attempt as JSON, run CScoreCalculatorBL directly and compare dScore. This pins down how typed
 * answers are compared and how negative marking types 1, 3 and 4 charge wrong answers.
 */
package com.jallatro.testcentermobileapp;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import com.examfunda.apex.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.testcentermobileapp.BL.CScoreCalculatorBL;
import com.jallatro.testcentermobileapp.Entity.CExamData;
import com.jallatro.testfundaapp.Entity.UserAttemptData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An exam of the listing downloaded, taken in the player, scored and reported. */
@RunWith(RobolectricTestRunner.class)
public class MockExamTest {

    /**
     * Each section is 3 questions worth 3 points, 9 in all. Arithmetic: 0 + 3 - 0.75 = 2.25.
     * Algebra: 3 + 3 + 3 = 9.
     */
    @Test
    public void mockTakenIsScoredAndReportedWithSectionsAndStatistics() throws Exception {
        // Arithmetic: wrong option (first wrong costs nothing), 800*0.85 as 680, wrong ratio (-0.75);
        // Algebra: both right options, 2 within 1##3, the two-part answer "4 / 3"
        Activity report = reportOf(TC.mockAttempt("12/17/2026 09:00:00 AM", 11.25, new int[]{2}, "680", "2:3", new int[]{2, 3}, "2", "4 / 3"));

        String strOverview = TC.text(report);
        // 2.25 + 9 = 11.25, and 11.25 / 18 = 62.5%.
        assertTrue(strOverview, strOverview.contains("Quantitative Aptitude Mock 1\nScore\n11.25/18 (62.5%)\n"));
        // 4 right answers out of 6 answered: the option, the 680, and Algebra's three.
        assertTrue(strOverview, strOverview.contains("Accuracy : 66.67% (4/6)"));

        TabLayout tabs = (TabLayout) report.findViewById(R.id.titlestrip);
        // Tab 1 holds the sections. The wait covers its list not existing yet when the tab is
        // selected.
        tabs.getTabAt(1).select();
        Device.loopUntil(() -> report.findViewById(R.id.oList) != null);
        ListView sections = (ListView) report.findViewById(R.id.oList);
        assertEquals(2, sections.getAdapter().getCount());
        String strArithmetic = Device.visibleText(sections.getAdapter().getView(0, null, sections));
        String strAlgebra = Device.visibleText(sections.getAdapter().getView(1, null, sections));
        // 2.25 of 9 is 25%; 9 of 9 is 100%.
        assertTrue(strArithmetic, strArithmetic.startsWith("Arithmetic\nScore\n2.25/9 (25%)\n"));
        assertTrue(strAlgebra, strAlgebra.startsWith("Algebra\nScore\n9/9 (100%)\n"));

        tabs.getTabAt(2).select();
        // The chart is ready only when its data is set, not merely when the view exists.
        Device.loopUntil(() -> report.findViewById(R.id.oPieChart) != null && ((PieChart) report.findViewById(R.id.oPieChart)).getData() != null);
        PieData ciu = ((PieChart) report.findViewById(R.id.oPieChart)).getData();
        // The first two entries equal the 4 right and 2 wrong answers counted in the accuracy
        // line.
        assertEquals(4f, ciu.getDataSet().getEntryForIndex(0).getY(), 0);
        assertEquals(2f, ciu.getDataSet().getEntryForIndex(1).getY(), 0);
    }

    @Test
    public void aRangeAnswerInWordsIsGradedWrongAndTheAttemptSaves() throws Exception {
        // as above, but words in the box of the range question (1##3): its section's first wrong answer, free
        String strOverview = TC.text(reportOf(TC.mockAttempt("12/17/2026 09:00:00 AM", 8.25, new int[]{2}, "680", "2:3", new int[]{2, 3}, "about a third", "4 / 3")));
        // The range answer loses its 3 points: Algebra drops to 6, so 2.25 + 6 = 8.25, and 8.25 /
        // 18 = 45.83%.
        assertTrue(strOverview, strOverview.contains("Quantitative Aptitude Mock 1\nScore\n8.25/18 (45.83%)\n"));
        // Now 3 right out of 6 answered.
        assertTrue(strOverview, strOverview.contains("Accuracy : 50% (3/6)"));
    }

    @Test
    public void aTypedAnswerIsComparedWithoutItsSpacesAndATwoPartAnswerNeedsBothParts() throws Exception {
        // "blue " is right (3); "4 / x" is wrong, its second part does not evaluate (-0.5)
        Object[][] arrAnswers = {{3, "blue", 4, "blue "}, {2, "4 / 3", 13, "4 / x"}};
        // "blue " scores 3 against "blue". The wrong two-part answer costs type 1's constant 0.5,
        // so the total is 2.5.
        assertEquals(3 - 0.5, graded(1, new JSONArray(), arrAnswers).dScore, 1e-9);
    }

    /** From the app's start: takes the mock with this attempt, then opens its report from the Completed list. */
    private static Activity reportOf(String strAttempt) throws Exception {
        // Each call launches and syncs the app from its start.
        Activity listing = TC.openListing(TC.launchAndSync());
        TC.takeMock(listing, strAttempt);
        // The Completed filter lists the mock as "Complete" only once the save has been recorded.
        listing.findViewById(R.id.btnCompleted).performClick();
        Device.loopUntil(() -> TC.text(listing).contains("Quantitative Aptitude Mock 1\nComplete\n"));
        return TC.openReport(listing);
    }

    /** One section of questions (points, correct answer, type, the answer given), graded under a marking type. */
    private static CExamData graded(int iNegativeMarkingType, JSONArray arrProgressive, Object[][] arrQuestions) throws Exception {
        // Both arrays use question id i + 1, so exam questions and answers pair up by position.
        JSONArray arrExamQuestions = new JSONArray();
        JSONArray arrAttemptQuestions = new JSONArray();
        for (int i = 0; i < arrQuestions.length; i++) {
            // Each row of arrQuestions holds points, correct answer, question type and answer
            // given, in that order.
            arrExamQuestions.put(new JSONObject().put("intQuestionId", i + 1).put("intPoints", arrQuestions[i][0])
                    .put("arrCorrectAnswer", new JSONArray().put(arrQuestions[i][1])));
            arrAttemptQuestions.put(new JSONObject().put("intQuestionId", i + 1).put("intQTypeID", arrQuestions[i][2])
                    .put("strAnswer", arrQuestions[i][3]).put("intStatus", 1));
        }
        UserAttemptData oAttempt = new UserAttemptData();
        oAttempt.setExamAttempt(new JSONObject().put("arrSections", new JSONArray().put(
                new JSONObject().put("intSectionID", 1).put("arrQuestions", arrAttemptQuestions))));
        CExamData oExam = new CExamData();
        oExam.setUserAttemptData(oAttempt);
        // The section's constant is 0.5 per wrong answer, not a fraction of points. The
        // progressive ranges change the result only under types 3 and 4, as the last test shows.
        oExam.initExam(new JSONObject().put("iNegativeMarkingType", iNegativeMarkingType).put("arrSections", new JSONArray().put(
                new JSONObject().put("intSectionID", 1).put("bNegativeMarkingFractionOfPoints", 0).put("intNegativeMarkingConstant", 0.5)
                        .put("arrProgressiveMarking", arrProgressive).put("arrQuestions", arrExamQuestions))));
        // The score is written into oExam, whose dScore the callers read.
        new CScoreCalculatorBL().calculateScore(oExam);
        return oExam;
    }

    @Test
    public void negativeMarkingFollowsTheExamsType() throws Exception {
        // Two wrong numeric answers worth 2 each, then "Blue" for "blue". The first assert's 2 -
        // 0.5 - 0.5 = 1 shows that "Blue" earns its 2 points despite the different case.
        Object[][] arrTwoWrongOneRight = {{2, "5", 13, "4"}, {2, "5", 13, "6"}, {2, "blue", 4, "Blue"}};
        // Ranges by wrong answers already counted: 0 before this one costs 0, and 1 to 9 costs 1.
        JSONArray arrRanges = new JSONArray()
                .put(new JSONObject().put("intRangeStart", 0).put("intRangeEnd", 0).put("intNegativeMarkingConstant", 0))
                .put(new JSONObject().put("intRangeStart", 1).put("intRangeEnd", 9).put("intNegativeMarkingConstant", 1));
        // 1: the section's constant for each wrong answer
        assertEquals(2 - 0.5 - 0.5, graded(1, new JSONArray(), arrTwoWrongOneRight).dScore, 1e-9);
        // 3: progressive by wrong answers so far in the section: the first is free, the second costs 1
        assertEquals(2 - 0 - 1, graded(3, arrRanges, arrTwoWrongOneRight).dScore, 1e-9);
        // 4: by question number: question 1 in 0..0 costs nothing, question 2 in 1..9 costs 1
        assertEquals(2 - 0 - 1, graded(4, new JSONArray()
                .put(new JSONObject().put("intRangeStart", 1).put("intRangeEnd", 1).put("intNegativeMarkingConstant", 0))
                .put(new JSONObject().put("intRangeStart", 2).put("intRangeEnd", 9).put("intNegativeMarkingConstant", 1)),
                arrTwoWrongOneRight).dScore, 1e-9);
    }
}
