/*
 * Tests the Announcements tile on the MBA grid. openAnnouncements waits until both sample rows are
 * shown: the first row carries an article, and the second opens a web page. Server-loss tests stop
 * the backend through DtpScreens.backendDown and restart it in a finally block. Because the Sugar
 * database persists across tests in this JVM, both stored rows and a cleared table are set up
 * explicitly.
 */
package com.jallatro.dailytestprep;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.examfunda.apex.R;
import com.jallatro.dailytestprep.Modal.AnnouncementModal;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Announcements (grid tile of the MBA screen) and the article a row opens. */
@RunWith(RobolectricTestRunner.class)
public class NewsAnnouncementTest {

    @After
    public void leaveTheScreens() {
        // Ends every screen opened through Taps.follow or openTile, newest first.
        Taps.close();
    }

    @Test
    public void announcementOpensItsArticle() throws Exception {
        JallatroApp app = Taps.launch();
        Activity list = openAnnouncements(app);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.oList);
        rows.getChildAt(0).performClick();
        // Taps.follow builds the article screen from the intent the list recorded for the tap and
        // keeps its controller for close.
        Activity article = Taps.follow(list);
        final WebView page = (WebView) article.findViewById(R.id.objWebView);
        // The URL may be loaded after setup returns, so the test polls until a URL is recorded.
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return shadowOf(page).getLastLoadedUrl() != null;
            }
        });

        // The article is shown through a bundled asset page, not a page fetched from the server.
        assertEquals("file:///android_asset/TestPlayerAngular/article_view.html", shadowOf(page).getLastLoadedUrl());
        // what the page shows: the bridge's text, URL-decoded
        String strData = (String) Taps.callPage(page, "jsint", "getArticleData");
        assertTrue(URLDecoder.decode(strData, "UTF-8").contains("<p>Two new sectional tests have been added to the Test Centre."));
        assertTrue(Taps.text(article).contains("Announcements"));
    }

    @Test
    public void announcementWithoutArticleOpensItsWebPage() throws Exception {
        JallatroApp app = Taps.launch();
        Activity list = openAnnouncements(app);
        ((RecyclerView) list.findViewById(R.id.oList)).getChildAt(1).performClick();

        // The second row starts the browser from the application context, so the intent is read
        // from the application's shadow, not the list's.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/registration-guide", browser.getDataString());
    }

    @Test
    public void noNetworkShowsTheMessageAndNoRows() throws Exception {
        JallatroApp app = Taps.launch();
        // The network is reported as down before the tile is tapped, so the list's first load sees
        // no connection.
        Taps.disconnect(app);
        // nothing cached yet (Sugar's database outlives a test in this JVM)
        AnnouncementModal.deleteAll(AnnouncementModal.class);

        Activity list = Taps.openTile(app, R.id.btnMBA, "Announcements");
        // Runs the queued main-thread work so the message is on screen before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The screen text is passed as the failure message, so a failure shows what was actually
        // displayed.
        assertTrue(Taps.text(list), Taps.text(list).contains("No network connection"));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.oList)).getAdapter().getItemCount());
    }

    @Test
    public void articleThatCannotBeDownloadedShowsTheError() throws Exception {
        JallatroApp app = Taps.launch();
        Activity list = openAnnouncements(app);
        // The backend is stopped only after the list has loaded, so only the article download
        // fails.
        DtpScreens.backendDown();
        try {
            ((RecyclerView) list.findViewById(R.id.oList)).getChildAt(0).performClick();
            final Activity article = Taps.follow(list);
            Device.loopUntil(new Device.Condition() {
                public boolean holds() {
                    return Taps.text(article).contains("The article could not be downloaded.");
                }
            });
            // When the download fails, no page is ever loaded into the web view.
            assertNull(shadowOf((WebView) article.findViewById(R.id.objWebView)).getLastLoadedUrl());
        } finally {
            // backendUp keeps the new server, so a later backendDown stops that one rather than
            // the original.
            DtpScreens.backendUp();
        }
    }

    @Test
    public void aFailedRefreshKeepsTheStoredAnnouncements() throws Exception {
        JallatroApp app = Taps.launch();
        // The first visit downloads and stores the two rows; finish ends that screen before the
        // second visit.
        openAnnouncements(app).finish();
        DtpScreens.backendDown();
        try {
            // rows are stored, so opening the list again refreshes them from the server, which fails
            final Activity list = Taps.openTile(app, R.id.btnMBA, "Announcements");
            Device.loopUntil(new Device.Condition() {
                public boolean holds() {
                    // The two stored rows remain after the failed refresh.
                    return ((RecyclerView) list.findViewById(R.id.oList)).getAdapter().getItemCount() == 2;
                }
            });
        } finally {
            DtpScreens.backendUp();
        }
    }

    private static Activity openAnnouncements(JallatroApp app) throws Exception {
        final Activity list = Taps.openTile(app, R.id.btnMBA, "Announcements");
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                // Both titles joined by a newline means two adjacent rows with the sample text.
                return Taps.text(list).contains("New mock tests this month\nRegistration guide (opens the web page)");
            }
        });
        return list;
    }
}
