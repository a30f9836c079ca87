/*
 * Drives the Free Resources screens the way a user would: launch the app, open a grid tile, then
 * wait for the expected text to appear. The exam-page check first waits for the web view fragment
 * and its loaded URL. It then fetches that page and its XML straight from the app's local HTTP
 * server, so the tests read what the page would receive. After each test, the screens opened
 * through Taps.follow are ended, releasing anything they hold before the next test in the same
 * JVM.
 */
package com.jallatro.dailytestprep;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exam Info and the Exam Calendar (Free Resources), and the exam page the app's own server serves. */
@RunWith(RobolectricTestRunner.class)
public class ExamInfoTest {

    /**
     * Runs after every test, including failed ones, so screens left open by one test cannot hold
     * resources needed by the next.
     */
    @After
    public void leaveTheScreens() {
        Taps.close();
    }

    @Test
    public void examInfoListOpensTheExamPage() throws Exception {
        // Taps.launch returns only after the main screen's MBA button exists and the splash view
        // is gone, so the taps that follow hit a ready screen.
        JallatroApp app = Taps.launch();
        Activity info = Taps.openTile(app, R.id.btnFreeResources, "Exam Info");
        // The row's lines are expected joined by newlines and are matched as a substring of the
        // whole screen's text.
        Taps.waitForText(info, "Management\nManagement Admission Test");

        ((RecyclerView) info.findViewById(R.id.list)).getChildAt(0).performClick();
        // Tapping the first row opens the exam page, and the XML from the local server must
        // describe that row's exam.
        assertTrue(examPage(info).contains("<Website>https://example.com/mat</Website>"));

        // the page's link to the exam's website
        Taps.callPage((WebView) info.findViewById(R.id.objWebView), "api", "launchURL", "https://example.com/mat");
        // The shadow records started intents instead of launching them, so the browser intent can
        // be read back; reading it also removes it from the queue.
        Intent browser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/mat", browser.getDataString());
    }

    @Test
    public void examCalendarFiltersAndOpensAnExam() throws Exception {
        JallatroApp app = Taps.launch();
        Activity calendar = Taps.openTile(app, R.id.btnFreeResources, "Exam Calendar");
        Taps.waitForText(calendar, "Bank Officers Exam*\nForm sale starts\n01-Jul-2025\nForm submission ends\n31-Jul-2025\nExam date\n12-Oct-2025");
        RecyclerView rows = (RecyclerView) calendar.findViewById(R.id.list);
        // All three calendar rows are present before any filter is applied.
        assertEquals(3, rows.getAdapter().getItemCount());

        ((CheckBox) calendar.findViewById(R.id.chkBANK)).performClick();
        // Runs the main-looper work queued by the checkbox click, so the filtered list is in place
        // before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Unchecking the bank category drops one row: 3 becomes 2, and the bank exam text
        // disappears.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(Taps.text(calendar).contains("Civil Services Preliminary\nForm sale starts\n01-Feb-2025"));
        assertFalse(Taps.text(calendar).contains("Bank Officers Exam"));

        // After filtering, the first row is the civil services exam, so its page must name that
        // exam.
        rows.getChildAt(0).performClick();
        assertTrue(examPage(calendar).contains("<ExamName>Civil Services Preliminary</ExamName>"));
    }

    @Test
    public void calendarThatCannotBeDownloadedOffersARetry() throws Exception {
        JallatroApp app = Taps.launch();
        // The backend is stopped before the tile is tapped, so the calendar's first download
        // fails.
        Device.backend().stop();
        Activity calendar;
        try {
            calendar = Taps.openTile(app, R.id.btnFreeResources, "Exam Calendar");
            Taps.waitForText(calendar, "Error in downloading exam calendar");
        } finally {
            // Runs in finally so a backend is up again even if the wait fails; the retry below
            // depends on it.
            BackendServer.start();
        }
        // The retry button appears only after the error, and tapping it downloads again from the
        // restarted server.
        View retry = calendar.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        Taps.waitForText(calendar, "Bank Officers Exam*");
    }

    /** Waits for the exam page; returns the exam details the app's server gives the page. */
    private static String examPage(final Activity activity) throws Exception {
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                // Both the fragment tagged WEBVIEW and the web view must exist before the loaded
                // URL can be read.
                return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("WEBVIEW") != null
                        && activity.findViewById(R.id.objWebView) != null;
            }
        });
        // the web view reads the backslashes as slashes
        String strUrl = shadowOf((WebView) activity.findViewById(R.id.objWebView)).getLastLoadedUrl().replace('\\', '/');
        assertEquals("http:/localhost:9120/TestPlayerAngular/examinfo.html", strUrl);
        // The page must reference ExamInfo.xml, which is fetched next and returned as the exam
        // details.
        assertTrue(get("/TestPlayerAngular/examinfo.html").contains("ExamInfo.xml"));
        return get("/TestPlayerAngular/ExamInfo.xml");
    }

    /** What the web view gets from the app's server for a path. */
    private static String get(String strPath) throws Exception {
        // Uses the loopback address of the same local server the web view's URL names.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9120" + strPath).openConnection();
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, and never 0 here because the buffer is 4096
        // bytes.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
