package com.jallatro.testcentermobileapp;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A purchased exam in the listing, and downloads started from two rows at once. */
@RunWith(RobolectricTestRunner.class)
public class ExamDownloadTest {

    private static final String SECTIONAL = "Percentages Sectional Test";
    private static final String MOCK = "Quantitative Aptitude Mock 1";

    @Test
    public void purchasedExamIsListedAndARowLeftSayingDownloadDownloadsAgain() throws Exception {
        Device.backend().addPurchase("demo", "601", new Date(System.currentTimeMillis() + 86400000L * 30));
        Activity listing = TC.openListing(TC.launchAndLogIn());
        ((ExpandableListView) listing.findViewById(R.id.oExamListView)).expandGroup(1);
        Device.loopUntil(() -> TC.rowButton(listing, SECTIONAL, "Download") != null);
        // bought, so under My Purchases, unlocked, and no buy button
        assertFalse(TC.text(listing).contains("Buy Quantitative Aptitude Tests"));

        // two downloads at once: the first to end marks the row tapped last
        TC.rowButton(listing, MOCK, "Download").performClick();
        TC.rowButton(listing, SECTIONAL, "Download").performClick();
        Device.loopUntil(() -> TC.rowButton(listing, SECTIONAL, "Start") != null);
        assertTrue(TC.text(listing), TC.rowButton(listing, MOCK, "Download") != null);

        // the mock's file is there already; tapping its Download again brings the row up to date
        TC.rowButton(listing, MOCK, "Download").performClick();
        Device.loopUntil(() -> TC.rowButton(listing, MOCK, "Start") != null);
        assertNull(TC.rowButton(listing, MOCK, "Download"));
    }
}
