/*
 * Checks under Robolectric that the Skill Builder home lists each synced course group with its
 * subtitle, and that tapping a group opens that group's module tree.
 */
package com.brinotix;

import android.widget.TextView;

import com.brinotix.panels.CMasterModuleDisplay;
import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brinotix.SkillBuilderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Skill Builder home: the course groups of the synced tabs. */
@RunWith(RobolectricTestRunner.class)
public class SkillBuilderHomeTest {

    @Test
    public void homeShowsTheSyncedCourseGroupsAndOpensTheModuleTree() throws Exception {
        brinotix home = openHome();

        // The expected string fixes both the order of the groups and the subtitle line under each
        // one.
        assertTrue(Device.visibleText(home.findViewById(R.id.containerPageConatiner)).contains(
                "Quantitative Aptitude\nPercentages, ratios and proportion\nVerbal Ability\nReading and vocabulary\n"));
        CMasterModuleDisplay modules = openGroup(home, "Verbal Ability");
        assertEquals("Verbal Ability", ((TextView) modules.findViewById(R.id.txtTitle)).getText().toString());
        // The row is built fresh from the adapter, so this reads the tree's first module as the
        // list would show it now.
        assertTrue(Device.visibleText(row(tree(modules), 0)).startsWith("Reading\n"));
    }
}
