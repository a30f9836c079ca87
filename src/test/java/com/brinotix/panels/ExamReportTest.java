/*
 * Checks the report of a finished Skill Builder exam. The test submits an attempt in the exam
 * player, waits until the player closes back to the concept list, and taps the second button on
 * the exam row. It then builds the report screen from the intent that tap started and waits for
 * the score to show. Last, it recreates the report and checks that the score is shown again.
 */
package com.brinotix.panels;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.testcentermobileapp.NewReportUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.brinotix.SkillBuilderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report of a finished Skill Builder exam. */
@RunWith(RobolectricTestRunner.class)
public class ExamReportTest {

    /**
     * The attempt is saved with the last argument true, so this single save finishes the exam
     * instead of pausing it.
     */
    @Test
    public void theReportOfAFinishedExamShowsItsScore() throws Exception {
        CConceptsAndExamsList concept = conceptWithExam();
        CTestPlayerAngular player = startExam(concept);
        api(player).start();
        api(player).saveCurrentData(attempt("2", "1", null, "52", null, null), true);
        closed(player, concept);

        // btnSecond is the row's Report button, shown once the exam is complete.
        row(list(concept), 1).findViewById(R.id.btnSecond).performClick();
        // The started activity is only recorded by Robolectric, so the report is built and set up
        // by hand from that same intent.
        ActivityController<NewReportUI> controller = Robolectric.buildActivity(NewReportUI.class, shadowOf(concept).getNextStartedActivity()).setup();
        final NewReportUI report = controller.get();
        // The extras are read back from the report's own intent, so these checks confirm what the
        // list put in when it started the report.
        assertEquals(101, report.getIntent().getIntExtra("iCourseGrpID", 0));
        assertEquals(18, report.getIntent().getIntExtra("iYearID", 0));
        // The report fills in after loading, so the score is read only once "Overview" appears in
        // the window's visible text.
        Device.loopUntil(() -> Device.visibleText(report.getWindow().getDecorView()).contains("Overview"));
        String text = Device.visibleText(report.getWindow().getDecorView());
        assertTrue(text, text.contains("5.25"));

        // turned: the screen is built again from its saved state
        final NewReportUI turned = controller.recreate().get();
        Device.loopUntil(() -> Device.visibleText(turned.getWindow().getDecorView()).contains("5.25"));
    }
}
