/*
 * Puts an attempt for the mock on the backend as if another device had synced it, then takes the
 * mock here with a different local attempt, so that "Sync Score" finds two versions. The test
 * waits for the app's down-sync confirmation, accepts it, and checks that the report then shows
 * the server's full-marks attempt instead of the local one.
 */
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

/**
 * "Sync Score" (function 32) when this device and the server hold different attempts.
 * One start per class: the app's database handles outlive a test in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AttemptSyncTest {

    private static final String SCHEDULE = "5C4E0000-0000-4000-8000-000000000002";
    private static final String STARTED = "12/17/2026 09:00:00 AM";

    /**
     * The local attempt, with the answers MockExamTest grades to 11.25 of 18. takeMock strips the
     * score, so the app grades it itself.
     */
    private static String myAttempt() throws Exception {
        return TC.mockAttempt(STARTED, 11.25, new int[]{2}, "680", "2:3", new int[]{2, 3}, "2", "4 / 3");
    }

    /**
     * Every answer right, so a report built from this attempt reads 18/18.
     */
    private static String allRight(String strStarted) throws Exception {
        return TC.mockAttempt(strStarted, 18, new int[]{1}, "680", "2:5", new int[]{2, 3}, "2", "4 / 3");
    }

    @Test
    public void conflictingAttemptsAskWhichToKeep() throws Exception {
        // The server's copy starts the evening before STARTED, so it is not the attempt taken on
        // this device below.
        Device.backend().addAttempt("demo", TC.MOCK, SCHEDULE, TC.syncedElsewhere("12/16/2026 06:00:00 PM", allRight("12/16/2026 06:00:00 PM")));
        Activity listing = TC.openListing(TC.launchAndLogIn());
        TC.takeMock(listing, myAttempt());

        TC.tapButton(listing, "Sync Score");
        // The wait is on the message text, not merely on any showing dialog, so the click below
        // lands on the down-sync question.
        Device.loopUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && listing.getString(R.string.msg_exam_downsync_confirmation).equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting keeps the server's attempt, as the final assertion shows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Sync is over once the row no longer shows its Sync Score button.
        Device.loopUntil(() -> TC.button(listing.getWindow().getDecorView(), "Sync Score") == null);
        Activity report = TC.openReport(listing);
        // 18/18 rather than 11.25/18 shows that the local attempt was replaced.
        assertTrue(TC.text(report), TC.text(report).contains("Score\n18/18 (100%)\n"));
    }
}
