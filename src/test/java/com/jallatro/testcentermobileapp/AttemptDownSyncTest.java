package com.jallatro.testcentermobileapp;

import android.app.Activity;

import com.jallatro.integratedtfmobileapp.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/**
 * "Sync Score" down (function 32): an attempt made on another device comes to this one.
 * One start per class: the app's database handles outlive a test in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AttemptDownSyncTest {

    private static final String SCHEDULE = "5C4E0000-0000-4000-8000-000000000002";

    private static String allRight(String strStarted) throws Exception {
        return TC.mockAttempt(strStarted, 18, new int[]{1}, "680", "2:5", new int[]{2, 3}, "2", "4 / 3");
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
}
