package com.jallatro.testcentermobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Sync Score" (attempt up and down sync, function 32) and the report's percentile and cut-offs (34, 198). */
@RunWith(RobolectricTestRunner.class)
public class AttemptSyncTest {

    private static final String SCHEDULE = "5C4E0000-0000-4000-8000-000000000002";
    private static final String STARTED = "12/17/2026 09:00:00 AM";

    private static String myAttempt() throws Exception {
        return TC.mockAttempt(STARTED, 11.25, new int[]{2}, "680", "2:3", new int[]{2, 3}, "2", "4 / 3");
    }

    private static String allRight(String strStarted) throws Exception {
        return TC.mockAttempt(strStarted, 18, new int[]{1}, "680", "2:5", new int[]{2, 3}, "2", "4 / 3");
    }

    @Test
    public void scoreSyncedUpGetsItsPercentileAndCutOffsInTheReport() throws Exception {
        // the server holds this very attempt from an earlier sync
        Device.backend().addAttempt("demo", TC.MOCK, SCHEDULE, TC.syncedElsewhere(STARTED, myAttempt()));
        Activity listing = TC.openListing(TC.launchAndLogIn());
        TC.takeMock(listing, myAttempt());

        TC.tapButton(listing, "Sync Score");
        Device.loopUntil(() -> TC.button(listing.getWindow().getDecorView(), "Sync Score") == null
                && TC.text(listing).contains("Quantitative Aptitude Mock 1\nComplete\n"));
        Activity report = TC.openReport(listing);
        // no cut-offs fetched yet: no percentile shown
        assertTrue(TC.text(report), TC.text(report).contains("National Percentile\nN.A\n"));

        report.findViewById(R.id.refresh_national_percentile).performClick();
        Device.loopUntil(() -> TC.text(report).contains("Percentile updated."));
        String strOverview = TC.text(report);
        assertTrue(strOverview, strOverview.contains("National Percentile\n50.00\n"));
        assertTrue(strOverview, strOverview.contains("99%tiler's Score\n11.25\n"));
    }

    @Test
    public void scoreSyncedDownRestoresTheServersAttempt() throws Exception {
        Device.backend().addAttempt("demo", TC.MOCK, SCHEDULE, TC.syncedElsewhere("12/16/2026 06:00:00 PM", allRight("12/16/2026 06:00:00 PM")));
        Activity listing = TC.openListing(TC.launchAndLogIn());
        TC.tapButton(listing, "Download");

        TC.tapButton(listing, "Sync Score");
        TC.tapButton(listing, "See Report");
        Activity report = Device.follow(listing);
        Device.loopUntil(() -> TC.text(report).contains("Statistics"));
        assertTrue(TC.text(report), TC.text(report).contains("Score\n18/18 (100%)\n"));
    }

    @Test
    public void conflictingAttemptsAskWhichToKeep() throws Exception {
        Device.backend().addAttempt("demo", TC.MOCK, SCHEDULE, TC.syncedElsewhere("12/16/2026 06:00:00 PM", allRight("12/16/2026 06:00:00 PM")));
        Activity listing = TC.openListing(TC.launchAndLogIn());
        TC.takeMock(listing, myAttempt());

        TC.tapButton(listing, "Sync Score");
        Device.loopUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && listing.getString(R.string.msg_exam_downsync_confirmation).equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Device.loopUntil(() -> TC.button(listing.getWindow().getDecorView(), "Sync Score") == null);
        Activity report = TC.openReport(listing);
        assertTrue(TC.text(report), TC.text(report).contains("Score\n18/18 (100%)\n"));
    }

    @Test
    public void withoutLoginScoreAndPercentileAskToLogIn() throws Exception {
        Activity listing = TC.openListing(TC.launchAndSync());
        TC.takeMock(listing, myAttempt());

        TC.tapButton(listing, "Sync Score");
        assertEquals(listing.getString(R.string.error_login_Sync), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        Activity report = TC.openReport(listing);
        report.findViewById(R.id.refresh_national_percentile).performClick();
        Device.loopUntil(() -> TC.text(report).contains(listing.getString(R.string.error_login_Sync)));
    }
}
