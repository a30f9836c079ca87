package com.brinotix.panels;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotix.BL.WebJSLink;
import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static com.brinotix.SkillBuilderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An exam in the exam player: started, paused, continued and finished. */
@RunWith(RobolectricTestRunner.class)
public class CTestPlayerAngularTest {

    @Test
    public void anExamIsPausedContinuedAndFinishedWithItsAnswersSaved() throws Exception {
        CConceptsAndExamsList concept = conceptWithExam();
        CTestPlayerAngular player = startExam(concept);

        assertEquals("http:\\localhost:9120\\TestPlayerAngular\\index.html", shadowOf(web(player)).getLastLoadedUrl());
        assertTrue(new String(fetchFromPlayer("/TestPlayerAngular/index.html"), StandardCharsets.UTF_8).contains("api.loadExamData()"));
        // The page's calls: the details, the exam itself and no paused attempt.
        WebJSLink api = api(player);
        JSONObject details = new JSONObject(api.getExamDetails());
        assertEquals("Concept Test", details.getString("strExamName"));
        assertEquals("6", details.getString("iQuestionCount"));
        JSONObject exam = new JSONObject(new JSONObject(api.loadExamData()).getString("data"));
        assertEquals("<p>What is 20% of 250?</p>", exam.getJSONArray("arrSections").getJSONObject(0)
                .getJSONArray("arrQuestions").getJSONObject(0).getString("strQuestionText"));
        assertNull(api.getExamData());

        api.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Save", ((Button) player.findViewById(R.id.btnBack)).getText().toString());
        // The timer counts down from the 15 minutes of the exam in the title.
        assertTrue(((TextView) player.findViewById(R.id.txtLabelTitle)).getText().toString().matches("00:14:5\\d"));

        // Pause: the page saves the two answers so far, then Back closes the player.
        player.findViewById(R.id.fncExamPause).performClick();
        assertEquals("Back", ((Button) player.findViewById(R.id.btnBack)).getText().toString());
        api.saveCurrentData(attempt("2", "1", null, null, null, null), false);
        Device.loopUntil(() -> savedAttempt() != null);
        assertEquals("2 5C4E0000-0000-4000-8000-000000000001 2.25", savedAttempt());
        api.fncForceFinish();
        closed(player, concept);
        ListView rows = list(concept);
        assertEquals("Concept Test 1\nIn Progress\n2/6\nContinue\n", Device.visibleText(row(rows, 1)));

        // Continue: the page gets the paused attempt back, and a submit finishes the exam.
        CTestPlayerAngular again = startExam(concept);
        JSONObject resumed = new JSONObject(api(again).getExamData());
        assertEquals(2, resumed.getJSONArray("arrSections").getJSONObject(0).getJSONArray("arrQuestions")
                .getJSONObject(0).getJSONArray("arrSelectedOption").getInt(0));
        api(again).start();
        api(again).saveCurrentData(attempt("2", "1,3", "percentage", "52", "2", null), true);
        closed(again, concept);
        assertEquals("3 5C4E0000-0000-4000-8000-000000000001 15.0", savedAttempt());
        assertEquals("Concept Test 1\nComplete\nScore: 15/18\nStart\nReport\n", Device.visibleText(row(rows, 1)));
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.btnSecond).getVisibility());
    }

    @Test
    public void anExamThatRunsOutOfTimeCountsOnlyTheTimeSpent() throws Exception {
        CConceptsAndExamsList concept = conceptWithExam();
        CTestPlayerAngular player = startExam(concept);
        WebJSLink api = api(player);
        api.start();
        api.getQuestionTime();
        // Five minutes on the first question, then the rest of the 15 minutes on the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(300, api.getQuestionTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // The time is up: the page takes its last lap and saves, and the save closes the player.
        int iLastLap = api.getQuestionTime();
        api.saveCurrentData(attempt("2", "1", null, null, null, null), false);
        closed(player, concept);
        assertEquals(600, iLastLap);
        assertEquals("3 5C4E0000-0000-4000-8000-000000000001 2.25", savedAttempt());
    }
}
