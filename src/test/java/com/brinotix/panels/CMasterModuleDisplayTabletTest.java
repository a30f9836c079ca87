/*
 * Runs the module tree on a large landscape screen, where tapping a topic fills a list beside the
 * tree with that topic's concepts, lessons and exams, on the same screen.
 */
package com.brinotix.panels;

import android.widget.ListView;
import android.widget.TextView;

import com.examfunda.apex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.brinotix.SkillBuilderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** On a tablet the module tree shows the chosen topic's lessons and exams beside it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class CMasterModuleDisplayTabletTest {

    @Test
    public void aTopicShowsItsLessonsAndExamsBesideTheTree() throws Exception {
        CMasterModuleDisplay modules = openGroup(openHome(), "Quantitative Aptitude");

        tapTreeRow(modules, "Ratio and Proportion");
        // On a tablet the topic title carries its module in front, as in Arithmetic: Ratio and
        // Proportion.
        assertEquals("Arithmetic: Ratio and Proportion", ((TextView) modules.findViewById(R.id.txtTopicTitle)).getText().toString());
        ListView beside = (ListView) modules.findViewById(R.id.oList);
        // The side list starts with the concept row, then its star level, then its first lesson.
        assertTrue(rowsText(beside).startsWith("Ratios\n1 Star\nConcept Builder\n"));
    }
}
