/*
 * Drives the Videos screen under Free Resources in three cases: listing a playlist's videos and
 * opening one, tapping a video when nothing can open it, and retrying after the playlist download
 * fails. Each test launches the app and opens the tile through Taps, then waits for the listed
 * text before tapping rows of the oList RecyclerView. The first two tests differ only in
 * installYoutube. The first expects a view intent for the tapped video and the second expects a
 * toast, so installYoutube must run before any tap that should start the player.
 */
package com.jallatro.dailytestprep;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Videos (Free Resources): the playlists, their videos from the YouTube Data API call, and the player. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeListTest {

    /**
     * JUnit runs this after every test, including one whose assertions failed, so Taps.close() is
     * always reached.
     */
    @After
    public void leaveTheScreens() {
        Taps.close();
    }

    @Test
    public void playlistVideosAndThePlayer() throws Exception {
        JallatroApp app = Taps.launch();
        installYoutube(app);
        Activity videos = Taps.openTile(app, R.id.btnFreeResources, "Videos");
        // Waiting for the rows first matters: getChildAt on a list that is not yet filled returns
        // null, and the click below would throw.
        Taps.waitForText(videos, "Quantitative Aptitude\nPercentages in 10 minutes\nPercentages, fractions and decimals.\n"
                + "Successive percentage changes\n");

        ((RecyclerView) videos.findViewById(R.id.oList)).getChildAt(1).performClick();
        // Row 1 is the second video, so the intent must carry its id; getNextStartedActivity also
        // takes the intent off the shadow's queue.
        Intent player = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("https://www.youtube.com/watch?v=sampleVid002", player.getDataString());

        ((Spinner) videos.findViewById(R.id.objYouTubePlayList)).setSelection(1);
        Taps.waitForText(videos, "Verbal Ability\nFinding the main idea\n");
        assertEquals(1, ((RecyclerView) videos.findViewById(R.id.oList)).getAdapter().getItemCount());
    }

    @Test
    public void withoutTheYoutubeAppAVideoSaysSo() throws Exception {
        JallatroApp app = Taps.launch();
        Activity videos = Taps.openTile(app, R.id.btnFreeResources, "Videos");
        // Only the first title is awaited, which is enough to know that row 0 exists.
        Taps.waitForText(videos, "Percentages in 10 minutes");

        ((RecyclerView) videos.findViewById(R.id.oList)).getChildAt(0).performClick();
        // No resolve entry was added in this test, so the tap cannot start a player and shows this
        // toast instead.
        assertEquals("Please install Youtube app to view this video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playlistsThatCannotBeDownloadedOfferARetry() throws Exception {
        JallatroApp app = Taps.launch();
        // With the backend stopped the playlist download fails; the finally block restarts it even
        // if the wait throws, so the retry below and later tests find a running server.
        Device.backend().stop();
        Activity videos;
        try {
            videos = Taps.openTile(app, R.id.btnFreeResources, "Videos");
            Taps.waitForText(videos, "Error in downloading Youtube Playlist");
        } finally {
            BackendServer.start();
        }
        // fab is the retry; with the server back, the same rows as in the first test appear.
        videos.findViewById(R.id.fab).performClick();
        Taps.waitForText(videos, "Quantitative Aptitude\nPercentages in 10 minutes");
    }

    /** An app that opens YouTube watch pages, as the phone's YouTube app does. */
    private static void installYoutube(Activity activity) {
        // The package and activity names give the shadow package manager an entry to return, so
        // lookups for a VIEW intent on the watch URL find an app instead of nothing.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.youtube";
        info.activityInfo.name = "com.google.android.youtube.WatchActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch")), info);
    }
}
