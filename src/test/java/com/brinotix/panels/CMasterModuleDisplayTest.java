/*
 * On a phone, checks the tree of a course group. A priced module shows Buy, a free topic shows a
 * free mark, and the group has its own Buy button. Tapping a topic opens its concept list on a
 * screen of its own.
 */
package com.brinotix.panels;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brinotix.SkillBuilderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The module and topic tree of a course group, on a phone. */
@RunWith(RobolectricTestRunner.class)
public class CMasterModuleDisplayTest {

    @Test
    public void treeShowsFreeMarksAndBuyButtonsAndATopicOpensItsConcepts() throws Exception {
        CMasterModuleDisplay modules = openGroup(openHome(), "Quantitative Aptitude");

        ListView tree = tree(modules);
        assertEquals("Arithmetic\nBuy\n", Device.visibleText(row(tree, 0)));
        assertEquals("Buy Quantitative Aptitude\n", Device.visibleText(modules.findViewById(R.id.btnBuy)));
        assertEquals("Percentages\n", Device.visibleText(row(tree, 1)));
        // The free mark is the right-hand compound drawable of the row's label.
        assertEquals(R.drawable.free, rightMark(row(tree, 1)));

        CTopicList topics = openTopic(modules, "Percentages");
        assertEquals("Percentages", ((TextView) topics.findViewById(R.id.txtTitle)).getText().toString());
    }

    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable; a row without one reads as 0,
     * which no valid resource id equals.
     */
    private static int rightMark(View row) {
        Drawable oMark = ((TextView) row.findViewById(R.id.txtLabel)).getCompoundDrawables()[2];
        return oMark == null ? 0 : shadowOf(oMark).getCreatedFromResId();
    }
}
