/*
 * Walks to a concept screen and checks three things: its rows offer Download, downloading the free
 * lesson turns its button to Start, and the rows of a concept that is not bought hide the button
 * and show a lock.
 */
package com.brinotix.panels;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brinotix.SkillBuilderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A concept's lessons and exams. */
@RunWith(RobolectricTestRunner.class)
public class CConceptsAndExamsListTest {

    @Test
    public void rowsDownloadAFreeLessonAndLockWhatIsNotBought() throws Exception {
        CTopicList topics = openTopic(openGroup(openHome(), "Quantitative Aptitude"), "Percentages");
        CConceptsAndExamsList concept = openConcept(topics, "Percentage Basics");
        ListView rows = list(concept);

        assertEquals("Concept Builder\nDownload\n", Device.visibleText(row(rows, 0)));
        assertEquals("Concept Test 1\nDownload\n", Device.visibleText(row(rows, 1)));
        // The buy mark is compared by the drawable resource it was created from, which mark reads.
        assertEquals(R.drawable.free, mark(row(rows, 0)));
        // The lesson has a re-download date older than its download, so it is ready to start.
        download(rows, 0);
        assertEquals("Concept Builder\nStart\n", Device.visibleText(row(rows, 0)));

        // A second concept opened from the same topic screen has a first row that is not bought.
        ListView locked = list(openConcept(topics, "Successive Changes"));
        assertEquals(View.GONE, firstButton(locked, 0).getVisibility());
        assertEquals(R.drawable.lock, mark(row(locked, 0)));
    }

    /**
     * Returns the resource id that Robolectric recorded when it built the drawable of the row's
     * buy-status image.
     */
    private static int mark(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imgBuyStatus)).getDrawable()).getCreatedFromResId();
    }
}
