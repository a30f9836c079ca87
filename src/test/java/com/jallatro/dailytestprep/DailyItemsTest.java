/*
 * Tests the Daily Test Prep grids and four daily items: tip of the day, question of the day,
 * puzzle of the week and the reading passage. Each item is opened by tapping its tile on the MBA
 * grid. The test waits on the screen until the content loads, checks what is shown for the current
 * day or week, then steps back one period. In three of the tests it cuts the network and steps
 * back again to see the offline message. The passage test also seeds Firebase with three reading
 * times and checks that the reader's time is stored beside them and the average shown.
 */
package com.jallatro.dailytestprep;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jallatro.dailytestprep.Modal.RCModal;
import com.jallatro.dailytestprep.Modal.RCModalWords;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.utils.CDateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.jallatro.dailytestprep.DtpScreens.openGrid;
import static com.jallatro.dailytestprep.DtpScreens.screenText;
import static com.jallatro.dailytestprep.DtpScreens.tapTile;
import static com.jallatro.dailytestprep.DtpScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Daily Test Prep grid and its daily items: tip of the day, question of the day, puzzle of the
 * week and the reading passage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DailyItemsTest {

    /**
     * The MBA button opens the Daily Prep grid and Free Resources opens its own grid; each is read
     * from the screen Device.follow returns.
     */
    @Test
    public void gridsShowTheirTiles() throws Exception {
        JallatroApp app = Device.launch();
        app.findViewById(R.id.btnMBA).performClick();
        String text = screenText(Device.follow(app));
        assertTrue(text, text.contains("Daily Prep\nWord List\nQuestion of the Day\nTip of the Day\nPuzzle of the Week\n"
                + "Announcements\nDaily RC Passage\nSpell Me\nSpeed Maths\n"));

        app.findViewById(R.id.btnFreeResources).performClick();
        text = screenText(Device.follow(app));
        assertTrue(text, text.contains("Free Resources\nExam Info\nVideos\nExam Calendar\n"));
    }

    /**
     * Steps back one day and then, offline, a further day not yet downloaded.
     */
    @Test
    public void tipOfTheDayShowsTheDaysTipAndTheDayBefore() throws Exception {
        DailyTestPrep grid = openGrid(R.id.btnMBA);
        tapTile(grid, "Tip of the Day");
        final Activity tod = Device.follow(grid);
        final TextView tip = tod.findViewById(R.id.strTODText);
        // The tip loads asynchronously, so its text is read only once it is not empty.
        until(tod, () -> tip.getText().length() > 0);
        String today = tip.getText().toString();
        // The expected date is built with the same CDateUtils formatting and today's date as the
        // app shows.
        assertEquals(CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(CDateUtils.getToday()), ((TextView) tod.findViewById(R.id.dateView)).getText().toString());

        tod.findViewById(R.id.arrowLeft).performClick();
        // The tip must be non-empty and differ from today's, or the check could pass on the old
        // text before the new day loads.
        until(tod, () -> tip.getText().length() > 0 && !tip.getText().toString().equals(today));
        assertEquals(CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(daysAgo(1)), ((TextView) tod.findViewById(R.id.dateView)).getText().toString());

        // Offline, a day not yet downloaded says so.
        networkDown();
        tod.findViewById(R.id.arrowLeft).performClick();
        until(tod, () -> tip.getText().toString().equals(tod.getString(R.string.error_tod_download)));
        assertTrue(screenText(tod).contains(tod.getString(R.string.msg_no_network_conncetion_title)));
    }

    /**
     * For today the answer is hidden and discussion is on; for yesterday both are reversed.
     */
    @Test
    public void questionOfTheDayHidesTodaysAnswerOnly() throws Exception {
        DailyTestPrep grid = openGrid(R.id.btnMBA);
        tapTile(grid, "Question of the Day");
        final POWActivity qod = (POWActivity) Device.follow(grid);
        // The question is shown in a WebView, so the test waits for the qod_view.html asset to be
        // the last URL loaded.
        until(qod, () -> "file:///android_asset/TestPlayerAngular/qod_view.html".equals(lastUrl(qod)));
        // Opening and closing the asset checks that the page the app loads is present in the
        // assets; open throws if it is not.
        qod.getAssets().open("TestPlayerAngular/qod_view.html").close();
        assertTrue(qod.getPODJSON().contains("\"strQuestionText\""));
        assertEquals(false, qod.bShowAnswer());
        assertEquals(true, qod.bDiscussAnswer());

        String todays = qod.getPODJSON();
        qod.swipeRight();
        // Swiping right loads the day before; the wait ends when the JSON the page reads has
        // changed.
        until(qod, () -> !todays.equals(qod.getPODJSON()));
        assertEquals(CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(daysAgo(1)), ((TextView) qod.findViewById(R.id.dateView)).getText().toString());
        assertEquals(true, qod.bShowAnswer());
        assertEquals(false, qod.bDiscussAnswer());
    }

    @Test
    public void puzzleOfTheWeekGivesItsSolutionAfterAWeek() throws Exception {
        DailyTestPrep grid = openGrid(R.id.btnMBA);
        tapTile(grid, "Puzzle of the Week");
        final POWActivity pow = (POWActivity) Device.follow(grid);
        until(pow, () -> "file:///android_asset/TestPlayerAngular/puzzle_view.html".equals(lastUrl(pow)));
        // The puzzle screen is dated by the Friday CDateUtils.getNearFriday returns, not by today.
        assertEquals(CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(CDateUtils.getNearFriday()), ((TextView) pow.findViewById(R.id.dateView)).getText().toString());
        pow.getAssets().open("TestPlayerAngular/puzzle_view.html").close();
        // The flag in the puzzle JSON is the string "0", in quotes, not a number or boolean.
        assertTrue(pow.getPODJSON().contains("\"bShowAnswer\":\"0\""));
        assertEquals(false, pow.bShowAnswer());

        // One step back is an earlier week, whose JSON has the flag "1" and carries the solution.
        pow.findViewById(R.id.arrowLeft).performClick();
        until(pow, () -> pow.getPODJSON().contains("\"bShowAnswer\":\"1\""));
        assertEquals(true, pow.bShowAnswer());
        assertTrue(pow.getPODJSON().contains("\"strPODSolution\":\"<p>"));

        // Offline, a week not yet downloaded shows the page that offers to try again.
        networkDown();
        pow.findViewById(R.id.arrowLeft).performClick();
        until(pow, () -> "file:///android_asset/TestPlayerAngular/no_internet_view.html".equals(lastUrl(pow)));
        assertTrue(screenText(pow).contains(pow.getString(R.string.error_pow_download)));
        pow.getAssets().open("TestPlayerAngular/no_internet_view.html").close();
    }

    /**
     * Reads the passage for 95.5 seconds, then checks the stored time and the average reported.
     */
    @Test
    public void readingThePassageRecordsTheTimeAndShowsTheAverage() throws Exception {
        DailyTestPrep grid = openGrid(R.id.btnMBA);
        tapTile(grid, "Daily RC Passage");
        final Activity rc = Device.follow(grid);
        until(rc, () -> ((TextView) rc.findViewById(R.id.strRCTitle)).getText().length() > 0);
        // The first stored RCModal is taken as the passage on screen.
        RCModal passage = RCModal.listAll(RCModal.class).get(0);
        String text = screenText(rc);
        assertTrue(text, text.contains(passage.strRCTitle) && text.contains("Start reading"));
        List<RCModalWords> words = RCModalWords.listAll(RCModalWords.class);
        // The passage has two stored words, both linked to that passage.
        assertEquals(2, words.size());
        assertEquals(passage.getId(), words.get(0).rcModal.getId());

        // Three other readers timed this passage before.
        DatabaseReference readers = FirebaseDatabase.getInstance().getReference().child("rc_user").child(passage.strGUID);
        readers.child("reader-1").setValue(60);
        readers.child("reader-2").setValue(120);
        readers.child("reader-3").setValue(90);

        Button startStop = rc.findViewById(R.id.btnStartStop);
        startStop.performClick();
        assertEquals("Stop reading", startStop.getText().toString());
        // 95,500 ms between Start and Stop; the recorded time is accepted as 94 or 95 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(95500));
        startStop.performClick();
        // Stopping stores the time and then shows a dialog, so the test waits for a dialog before
        // reading the database.
        until(rc, () -> ShadowDialog.getLatestDialog() != null);

        // The reading time went to the database beside the other three, and the average came back.
        Map<?, ?> times = (Map<?, ?>) readAt(readers);
        // Four entries: the three seeded readers plus this reader.
        assertEquals(4, times.size());
        long mine = 0;
        for (Object time : times.values()) {
            mine += ((Number) time).longValue();
        }
        // This reader's time is the sum of all four less the 270 seconds seeded, e.g. 365 - 270 =
        // 95.
        mine -= 60 + 120 + 90;
        assertTrue("read for " + mine + " s", mine >= 94 && mine <= 95);
        // The timer shows minutes and seconds: 95 s is "00:01:35", so the seconds part is mine -
        // 60.
        assertTrue(screenText(rc), ((TextView) rc.findViewById(R.id.strTime)).getText().toString().contains(String.format("00:01:%02d", mine - 60)));
        String alert = Device.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The average of the four is 91.25 s for 95 (365 / 4) or 91 s for 94 (364 / 4), both 1m
        // 31s.
        assertTrue(alert, alert.contains("Average reading time for this passage is 1m 31s"));

        // Offline, the day before is not there to read.
        ShadowDialog.getLatestDialog().dismiss();
        // The dialog is dismissed first so it does not cover the screen when stepping back
        // offline.
        networkDown();
        rc.findViewById(R.id.arrowLeft).performClick();
        until(rc, () -> ((TextView) rc.findViewById(R.id.strRCText)).getText().toString().equals(rc.getString(R.string.error_rc_download)));
        // The fab stays visible so the reader can retry once the network is back.
        assertEquals(android.view.View.VISIBLE, rc.findViewById(R.id.fab).getVisibility());
    }

    // ---------------------------------------------------------------------------------------

    /** What the database holds at the reference, read as the app reads it. */
    private static Object readAt(DatabaseReference reference) throws Exception {
        // One-element arrays, because the anonymous listener can only capture effectively final
        // locals but must hand back a value and a flag.
        final Object[] value = {null};
        final boolean[] read = {false};
        // A single-value listener reads once, the way the app reads the times, and then removes
        // itself.
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // getValue() gives a Map for a node with children, which the passage test casts
                // and sums.
                value[0] = snapshot.getValue();
                read[0] = true;
            }

            // A cancelled read never sets read[0], so the loop below keeps waiting.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener is called on the main looper, so the looper has to run for read[0] to
        // change.
        Device.loopUntil(() -> read[0]);
        return value[0];
    }

    private static String lastUrl(Activity screen) {
        // Robolectric records each URL the WebView loads; this returns the most recent one, or
        // null if none.
        return shadowOf((WebView) screen.findViewById(R.id.objWebView)).getLastLoadedUrl();
    }

    /**
     * Counts back from CDateUtils.getToday() and not from the system clock, so the date matches
     * the one the app shows.
     */
    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(CDateUtils.getToday());
        // Calendar.add moves across month and year ends, so one day before the 1st is the last day
        // of the previous month.
        calendar.add(Calendar.DATE, -days);
        return calendar.getTime();
    }

    /** The device loses its network connection. */
    private static void networkDown() {
        // Only the application's connectivity manager is changed, and its active network is left
        // as it was.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Every NetworkInfo it reports is set to DISCONNECTED, so a check by any network type
        // finds no connection.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }
}
