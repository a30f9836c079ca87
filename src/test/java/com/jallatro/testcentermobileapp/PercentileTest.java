package com.jallatro.testcentermobileapp;

import android.app.Activity;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * "Sync Score" up (function 32), then the report's percentile and cut-offs (functions 34 and 198).
 * One start per class: the app's database handles outlive a test in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PercentileTest {

    private static final String SCHEDULE = "5C4E0000-0000-4000-8000-000000000002";
    private static final String STARTED = "12/17/2026 09:00:00 AM";

    private static String myAttempt() throws Exception {
        return TC.mockAttempt(STARTED, 11.25, new int[]{2}, "680", "2:3", new int[]{2, 3}, "2", "4 / 3");
    }

    @Test
    public void scoreSyncedUpGetsItsPercentileAndCutOffsInTheReport() throws Exception {
        // the server holds this very attempt from an earlier sync
        Device.backend().addAttempt("demo", TC.MOCK, SCHEDULE, TC.syncedElsewhere(STARTED, myAttempt()));
        Activity listing = TC.openListing(TC.launchAndLogIn());
        // the page hands no score: the app's save grades the attempt, and the upload replaces the server's copy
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
}
