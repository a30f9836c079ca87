package com.brinotix.panels;

import android.view.View;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brinotix.SkillBuilderSteps.*;
import static org.junit.Assert.assertEquals;

/** A topic's concepts. */
@RunWith(RobolectricTestRunner.class)
public class CTopicListTest {

    @Test
    public void topicListsItsConceptsAndTopicTestAndOpensAConcept() throws Exception {
        CTopicList topics = openTopic(openGroup(openHome(), "Quantitative Aptitude"), "Percentages");

        assertEquals("Percentage Basics\nSuccessive Changes\nTopic Test\n", Device.visibleText(list(topics)));
        // Not all of the topic is bought, so its concepts are not rated and there is no star filter.
        assertEquals(View.GONE, topics.findViewById(R.id.oViewFilterStar).getVisibility());

        CConceptsAndExamsList concept = openConcept(topics, "Successive Changes");
        assertEquals("Successive Changes", ((TextView) concept.findViewById(R.id.txtTitle)).getText().toString());
    }
}
