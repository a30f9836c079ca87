/*
 * Downloads and starts a concept's lesson, then checks the player end to end. It covers the page
 * URL and title, and the seen record stored for the lesson. It checks the page and image served by
 * the app's local server, and the lesson text from the JavaScript bridge. It also checks that a
 * contents entry jumps the page to a section, and that the image bridge call opens the image panel
 * on the downloaded file.
 */
package com.brinotix.panels;

import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.brinotix.BL.CLessonPlayerBL;
import com.brinotix.engine.data.db.TBLLessonSeenData;
import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static com.brinotix.SkillBuilderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A downloaded lesson in the lesson player. */
@RunWith(RobolectricTestRunner.class)
public class CLessonPlayerTest {

    /**
     * GUID of the Concept Builder lesson; it keys the seen record and names the lesson's folder
     * under the app's files.
     */
    private static final String LESSON = "1e550000-0000-4000-8000-000000000001";

    @Test
    public void aDownloadedLessonPlaysWithItsContentsSeenRecordAndImages() throws Exception {
        CConceptsAndExamsList concept = openConcept(openTopic(openGroup(openHome(), "Quantitative Aptitude"), "Percentages"), "Percentage Basics");
        ListView rows = list(concept);
        download(rows, 0);
        firstButton(rows, 0).performClick();
        final CLessonPlayer player = (CLessonPlayer) Device.follow(concept);
        final WebView web = (WebView) player.findViewById(R.id.lessonWebView);
        // The player may load its page after the screen starts, so the test waits until the
        // WebView has recorded a URL before checking it.
        Device.loopUntil(() -> shadowOf(web).getLastLoadedUrl() != null);

        assertEquals("http:\\localhost:9120\\TestPlayerAngular\\lessonplayer.html?split=true", shadowOf(web).getLastLoadedUrl());
        assertEquals("Percentage Basics", ((TextView) player.findViewById(R.id.txtLabelTitle)).getText().toString());
        assertNotNull(TBLLessonSeenData.getLessonSeenData(LESSON));
        // The page and the lesson's image, as the app's server gives them to the WebView.
        assertTrue(new String(fetchFromPlayer("/TestPlayerAngular/lessonplayer.html"), StandardCharsets.UTF_8).contains("api.getLessonData()"));
        // A PNG file starts with one signature byte followed by the letters PNG, so bytes 1 to 3
        // show that a real image came back.
        assertEquals("PNG", new String(fetchFromPlayer("/TestPlayerAngular/percent35.png"), 1, 3, StandardCharsets.US_ASCII));

        // The page's calls to the bridge.
        CLessonPlayerBL api = (CLessonPlayerBL) shadowOf(web).getJavascriptInterface("api");
        assertTrue(api.getLessonData().contains("A percentage is a fraction whose denominator is 100."));

        player.findViewById(R.id.fab).performClick();
        AlertDialog contents = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView entries = (ListView) contents.findViewById(R.id.oList);
        // Entry 2 of the contents list is the Percentage change section, and tapping it must make
        // the page jump to the anchor change.
        assertTrue(Device.visibleText(entries.getAdapter().getView(2, null, entries)).contains("Percentage change"));
        entries.performItemClick(null, 2, 0);
        assertEquals("gotoHref( \"change\" ,true);", shadowOf(web).getLastEvaluatedJavascript());

        api.showImageAPI("percent35.png");
        CImagePanel image = (CImagePanel) Device.follow(player);
        // The panel is handed the absolute path of the image inside the lesson's downloaded folder
        // under the app's files directory.
        assertEquals(new File(player.getFilesDir(), "brinotix/Jallatro/Content/lessons/" + LESSON + "/percent35.png").getPath(),
                image.getIntent().getStringExtra("strPath"));
        assertNotNull(((ImageView) image.findViewById(R.id.oImageView)).getDrawable());
    }
}
