/*
 * Robolectric tests of the Test Centre screens. Each test starts from TC.launchAndSync, opens the
 * tabs or a course group's listing with TC helpers, and drives the views with taps, filter buttons
 * and search queries. It then checks the screen text, toasts, dialogs and started activities.
 * Where a screen changes after an action, the expected text is the condition given to
 * Device.loopUntil, not an immediate assertion.
 */
package com.jallatro.testcentermobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.SearchView;

import com.examfunda.apex.R;
import com.jallatro.Purchase.CPurchaseOptions;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Test Centre tabs and a course group's exam listing, after a sync from the backend. */
@RunWith(RobolectricTestRunner.class)
public class TestCentreTest {

    @Test
    public void tabsListTheSyncedCourseGroupsAndAnExpiredOneSaysSo() throws Exception {
        JallatroApp app = TC.launchAndSync();
        Activity tabs = TC.openTabs(app);

        String strTabs = TC.text(tabs);
        // The title and subtitle must be on consecutive lines, so the subtitle has to sit directly
        // under this group's title.
        assertTrue(strTabs, strTabs.contains("Quantitative Aptitude Tests\nFull length and sectional mocks"));
        assertTrue(strTabs, strTabs.contains("Verbal Ability Tests"));
        // getNextStartedActivity takes from a queue that still holds activities started earlier,
        // such as the tabs screen. The queue is emptied here so the assertNull below sees only
        // what the tap started.
        shadowOf(tabs).clearNextStartedActivities();
        // Row 2 should answer with a toast and open nothing. Row 1, tapped below, opens the
        // listing.
        TC.tapRow((ListView) tabs.findViewById(R.id.oPageTabListView), 2);
        assertEquals("Content will be put up on this page shortly.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tabs).getNextStartedActivity());

        TC.tapRow((ListView) tabs.findViewById(R.id.oPageTabListView), 1);
        Activity listing = Device.follow(tabs);
        // The tapped group's title must appear on a line of its own in the listing that the tap
        // opened.
        Device.loopUntil(() -> TC.text(listing).contains("Verbal Ability Tests\n"));
    }

    @Test
    public void listingFiltersSearchesAndLocksTheCourseGroupsExams() throws Exception {
        Activity listing = TC.openListing(TC.launchAndSync());

        // My Purchases (the default): the free mock only, ready to download, and a buy button
        String strMine = TC.text(listing);
        assertTrue(strMine, strMine.contains("Full Length Mocks\n"));
        // Download directly after the mock's title is what marks it as ready. The locked sectional
        // below has no such line.
        assertTrue(strMine, strMine.contains("\nQuantitative Aptitude Mock 1\nDownload\n"));
        assertFalse(strMine, strMine.contains("Percentages Sectional Test"));
        assertTrue(strMine, strMine.contains("Buy Quantitative Aptitude Tests"));

        // All, searched: the sectional is listed, locked (no download)
        listing.findViewById(R.id.btnAll).performClick();
        ((SearchView) listing.findViewById(R.id.btnSearch)).setQuery("sectional", false);
        // The filter click and the query change the list after they run, so the new text is
        // awaited before it is read.
        Device.loopUntil(() -> TC.text(listing).contains("Percentages Sectional Test"));
        String strFound = TC.text(listing);
        assertFalse(strFound, strFound.contains("Mock 1"));
        assertTrue(strFound, strFound.contains("Sectional Tests\n"));
        // The text must end with the sectional's title followed directly by the buy button. That
        // proves no Download line belongs to it, which is how the locked state shows.
        assertTrue(strFound, strFound.endsWith("\nPercentages Sectional Test\nBuy Quantitative Aptitude Tests\n"));

        // Completed: nothing taken yet
        ((SearchView) listing.findViewById(R.id.btnSearch)).setQuery("", false);
        listing.findViewById(R.id.btnCompleted).performClick();
        Device.loopUntil(() -> !TC.text(listing).contains("Mock 1"));

        // Buy: the product chooser, then the purchase options for the chosen product
        TC.button(listing.getWindow().getDecorView(), "Buy Quantitative Aptitude Tests").performClick();
        // The buy click's dialog is the latest one. Its first item is the product, and picking it
        // must start CPurchaseOptions.
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Quantitative Aptitude Test Series", chooser.getListView().getAdapter().getItem(0));
        shadowOf(chooser).clickOnItem(0);
        assertEquals(CPurchaseOptions.class.getName(), shadowOf(listing).getNextStartedActivity().getComponent().getClassName());
    }

    /** Not logged in, the score cannot be synced nor the percentile fetched: the app says so. */
    @Test
    public void withoutLoginScoreAndPercentileAskToLogIn() throws Exception {
        Activity listing = TC.openListing(TC.launchAndSync());
        TC.takeMock(listing, TC.mockAttempt("12/17/2026 09:00:00 AM", 0, new int[]{1}, null, null, null, null, null));

        TC.tapButton(listing, "Sync Score");
        // The same error_login_Sync string is expected here in the sync dialog and later in the
        // report's text.
        assertEquals(listing.getString(R.string.error_login_Sync), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        Activity report = TC.openReport(listing);
        report.findViewById(R.id.refresh_national_percentile).performClick();
        Device.loopUntil(() -> TC.text(report).contains(listing.getString(R.string.error_login_Sync)));
    }
}
