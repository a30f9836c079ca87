package com.brinotix.panels;

import android.widget.ListView;

import com.jallatro.integratedtfmobileapp.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brinotix.SkillBuilderSteps.*;
import static org.junit.Assert.assertEquals;

/** A free lesson whose release date has not come shows the date instead of a download. */
@RunWith(RobolectricTestRunner.class)
public class LessonNotYetReleasedTest {

    @Test
    public void aLessonNotYetReleasedShowsItsDate() throws Exception {
        CTopicList topics = openTopic(openGroup(openHome(), "Quantitative Aptitude"), "Ratio and Proportion");
        ListView rows = list(openConcept(topics, "Ratios"));

        assertEquals("Concept Builder\nAvailable on 01-Jan-2029, 12:00:00 AM\n", Device.visibleText(row(rows, 0)));
    }
}
