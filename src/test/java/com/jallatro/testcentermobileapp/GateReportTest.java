/*
 * Buys exam 602, opens the second Test Centre tab's listing, and downloads and starts the exam. It
 * then hands the player's bridge a finished two-question attempt, as the exam page would. Once the
 * player finishes and the listing has its result, the test syncs the score, opens the report and
 * refreshes the percentile. It then reads the GATE score, all-India rank, qualifying marks and
 * toppers row from the screen text.
 */
package com.jallatro.testcentermobileapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.brinotix.BL.WebJSLink;
import com.brinotix.panels.CTestPlayerAngular;
import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A GATE-pattern exam (type 101): its report fetches the GATE figures (function 106) with the percentile
 * (function 34). One start per class: the app's database handles outlive a test in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GateReportTest {

    @Test
    public void gateExamReportShowsScoreRankQualifyingMarksAndToppers() throws Exception {
        // Valid for 30 days from now: 86400000 ms per day times 30.
        Device.backend().addPurchase("demo", "602", new Date(System.currentTimeMillis() + 86400000L * 30));
        Activity tabs = TC.openTabs(TC.launchAndLogIn());
        // Row 1 is the second tab, where this exam is listed; openListing always taps row 0.
        TC.tapRow((ListView) tabs.findViewById(R.id.oPageTabListView), 1);
        Activity listing = TC.waitForListing(Device.follow(tabs));

        TC.tapButton(listing, "Download");
        TC.tapButton(listing, "Start");
        Activity player = Device.follow(listing);
        // The bridge is read by reflection from the player's field named "link".
        WebJSLink link = ReflectionHelpers.getField(player, "link");
        // Question 1 (type 1) has option 2 selected; question 2 (type 4) carries the typed answer
        // "tranquil". Both are answered, with status 1.
        JSONArray arrQuestions = new JSONArray()
                .put(new JSONObject().put("intQuestionId", 1).put("intQTypeID", 1).put("arrSelectedOption", new JSONArray().put(2))
                        .put("strAnswer", "").put("intAttemptStatus", 1).put("intTimeTaken", 40))
                .put(new JSONObject().put("intQuestionId", 2).put("intQTypeID", 4).put("arrSelectedOption", new JSONArray())
                        .put("strAnswer", "tranquil").put("intAttemptStatus", 1).put("intTimeTaken", 50));
        // The totals agree with the questions: 2 asked, 2 attempted, 2 correct, none wrong or
        // skipped, score 6 of 6, and 90 seconds elapsed, which is 40 plus 50.
        String strAttempt = new JSONObject().put("strVariantGUID", "E0A10000-0000-4000-8000-000000000004").put("intExamID", 2)
                .put("intAttemptNo", 1).put("intStatusID", 3).put("intTotalQuest", 2).put("intTotalMarks", 6).put("intAttempted", 2)
                .put("intCorrect", 2).put("intInCorrect", 0).put("intUnattempted", 0).put("intExamElapsedTime", 90).put("intScore", 6)
                .put("dtAttemptLaunchedOn", "12/17/2026 08:00:00 AM").put("dtAttemptLastModifiedOnByPlayer", "12/17/2026 08:02:00 AM")
                .put("arrSections", new JSONArray().put(new JSONObject().put("intSectionID", 1).put("arrQuestions", arrQuestions))).toString();
        // As in TC.takeMock, the page calls the bridge from a thread of its own. Joining makes the
        // save finish before the test goes on.
        Thread page = new Thread(() -> link.saveCurrentData(strAttempt, true));
        page.start();
        page.join();
        // The save closes the player; the listing is given its result only after that.
        Device.loopUntil(player::isFinishing);
        // The player's result is delivered to the listing by hand: RESULT_CANCELED with no data.
        shadowOf(listing).receiveResult(new Intent(listing, CTestPlayerAngular.class), Activity.RESULT_CANCELED, null);

        TC.tapButton(listing, "Sync Score");
        // The sync has ended when the Sync Score button is gone.
        Device.loopUntil(() -> TC.button(listing.getWindow().getDecorView(), "Sync Score") == null);
        Activity report = TC.openReport(listing);
        // The refresh fetches the GATE figures with the percentile. "Qualifying Marks" appears
        // only once they have arrived.
        report.findViewById(R.id.refresh_national_percentile).performClick();
        Device.loopUntil(() -> TC.text(report).contains("Qualifying Marks"));
        String strOverview = TC.text(report);
        // The screen text puts each label on one line and its value on the next.
        assertTrue(strOverview, strOverview.contains(report.getString(R.string.strGateScore) + "\n1000\n"));
        assertTrue(strOverview, strOverview.contains(report.getString(R.string.strAIR) + "\n1\nQualifying Marks\n6\n"));
        // the toppers: rank, GATE score, correct/incorrect/unattempted
        assertTrue(strOverview, strOverview.contains("Toppers\n1\n1000\n2/0/0\n"));
    }
}
