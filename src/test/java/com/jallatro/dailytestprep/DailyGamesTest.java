/*
 * Tests the two timed games on the MBA grid, Spell Me and Speed Maths, through the Taps helper. A
 * game screen waits until its Start button is enabled, meaning the day's game has loaded, and then
 * starts. Each play test answers every item, then checks the Game Over text, the result rows and
 * that no timer tick is left on the main looper. Other tests let the two minutes run out, leave a
 * running game, and open a game while the test backend is stopped. Every test ends by closing the
 * screens in the @After method.
 */
package com.jallatro.dailytestprep;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.dailytestprep.Modal.DDBTModal;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Spell Me and Speed Maths (MBA grid): the day's game from the bucket, the two-minute game, its score and times. */
@RunWith(RobolectricTestRunner.class)
public class DailyGamesTest {

    /** The sample content's correctly spelled words. */
    private static final List<String> CORRECT = Arrays.asList("accommodate", "necessary", "definitely");

    /**
     * Runs after every test, including failed ones, so a running game from one test does not keep
     * its screen open for the next.
     */
    @After
    public void leaveTheScreens() {
        // Taps.close is also called inside one test; the @After call runs again at the end of that
        // test.
        Taps.close();
    }

    /**
     * Six words are judged in a row; every one is judged right except the first.
     */
    @Test
    public void spellMeScoresEachWord() throws Exception {
        JallatroApp app = Taps.launch();
        Activity game = start(Taps.openTile(app, R.id.btnMBA, "Spell Me"));
        TextView word = (TextView) game.findViewById(R.id.strWord);

        // every word judged right but the first one
        for (int i = 0; i < 6; i++) {
            // The round label counts from 1, so word i is shown as "Word #" + (i + 1).
            assertEquals("Word #" + (i + 1), ((TextView) game.findViewById(R.id.strRoundNo)).getText().toString());
            // Whether the shown word is spelled right is decided from the CORRECT list, not from
            // the app.
            boolean bCorrect = CORRECT.contains(word.getText().toString());
            // The != flips the choice only for i == 0: a correct first word gets btnInCorrect, a
            // wrong first word gets btnCorrect, so exactly one judgement is wrong.
            game.findViewById(bCorrect != (i == 0) ? R.id.btnCorrect : R.id.btnInCorrect).performClick();
        }

        // Five right and one wrong give a score of 50, and Speed Maths below gives 40 for four
        // right, matching 10 points for each right answer.
        assertTrue(Taps.text(game).contains("Game Over!\nYour Score 50\nCorrect 5 & Incorrect 1"));
        // One result row for each of the six words.
        assertEquals(6, ((ListView) game.findViewById(R.id.oList)).getAdapter().getCount());
        // Once the game is over, no timer tick may still be queued.
        assertFalse(timerQueued(game));
    }

    /**
     * The expressions come in an order the test does not know, so each answer is looked up by the
     * expression on screen.
     */
    @Test
    public void speedMathsScoresAndTimesEachAnswer() throws Exception {
        Map<String, String> answers = new HashMap<String, String>();
        answers.put("12 × 15", "180");
        answers.put("72 - 9", "40");
        answers.put("25% of 360", "90");
        answers.put("144 ÷ 12 + 8", "20");
        answers.put("3.5 × 4", "14");
        JallatroApp app = Taps.launch();
        Activity game = start(Taps.openTile(app, R.id.btnMBA, "Speed Maths"));
        TextView expression = (TextView) game.findViewById(R.id.strWord);

        // 3 s for each expression; "3.5 × 4" answered wrong
        for (int i = 0; i < 5; i++) {
            // Waiting three seconds of main-looper time before each answer gives every result row
            // a time of 3 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            String strExpression = expression.getText().toString();
            ((EditText) game.findViewById(R.id.strAnswer)).setText(strExpression.equals("3.5 × 4") ? "15" : answers.get(strExpression));
            // btnCorrect serves as the submit button in Speed Maths; the typed answer decides
            // right or wrong.
            game.findViewById(R.id.btnCorrect).performClick();
        }

        assertTrue(Taps.text(game).contains("Game Over!\nYour Score 40\nCorrect 4 & Incorrect 1"));
        // the result list: expression, answer, the user's answer, time taken
        String strRows = rows((ListView) game.findViewById(R.id.oList));
        // Each row reads expression, correct answer, the user's answer, then the time.
        assertTrue(strRows, strRows.contains("12 × 15\n180\n180\n3 s\n"));
        assertTrue(strRows, strRows.contains("3.5 × 4\n14\n15\n3 s\n"));
        // Counting occurrences of "\n3 s\n": the -1 limit keeps trailing empty strings, so "a\n3
        // s\nb\n3 s\n" splits into ["a", "b", ""], 3 parts, and 3 - 1 = 2; five rows must give 5.
        assertEquals(strRows, 5, strRows.split("\n3 s\n", -1).length - 1);
        assertFalse(timerQueued(game));
    }

    /**
     * The test answers nothing and lets the whole two minutes run out.
     */
    @Test
    public void whenTheTwoMinutesRunOutTheGameEnds() throws Exception {
        JallatroApp app = Taps.launch();
        Activity game = start(Taps.openTile(app, R.id.btnMBA, "Speed Maths"));
        // Submitting with nothing typed moves on at once, so the first expression is recorded as
        // wrong after 0 s.
        game.findViewById(R.id.btnCorrect).performClick();

        // 119 s into the 120-second game the timer reads 00:01; one more second ends the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals("00:01", ((TextView) game.findViewById(R.id.strTimer)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the two expressions shown, both unanswered: the first skipped at once, the second on screen until the end
        assertTrue(Taps.text(game).contains("Game Over!\nYour Score 0\nCorrect 0 & Incorrect 2"));
        String strRows = rows((ListView) game.findViewById(R.id.oList));
        assertEquals(2, ((ListView) game.findViewById(R.id.oList)).getAdapter().getCount());
        // The skipped first expression shows 0 s, and the second, on screen from the start until
        // the timeout, shows 120 s.
        assertTrue(strRows, strRows.contains("\n0 s\n") && strRows.contains("\n120 s\n"));
    }

    /**
     * The game screen is closed while the game is running.
     */
    @Test
    public void leavingARunningGameStopsItsTimerWithoutEndingTheGame() throws Exception {
        JallatroApp app = Taps.launch();
        Activity game = start(Taps.openTile(app, R.id.btnMBA, "Speed Maths"));
        Taps.close();

        // Closing the screen removes the queued tick, yet the Game Over text never appears, so
        // leaving is not treated as an ending.
        assertFalse(timerQueued(game));
        assertFalse(Taps.text(game).contains("Game Over!"));
    }

    /**
     * With the backend stopped, the day's game cannot load, so the screen shows the network
     * message and keeps Start disabled until a retry.
     */
    @Test
    public void withoutTheServerTheGameOffersARetry() throws Exception {
        JallatroApp app = Taps.launch();
        // nothing kept from an earlier game today
        DDBTModal.deleteAll(DDBTModal.class);
        Device.backend().stop();
        Activity game;
        // The finally block restarts the server even if the wait fails, so the retry below and
        // later tests have a backend.
        try {
            game = Taps.openTile(app, R.id.btnMBA, "Spell Me");
            Taps.waitForText(game, "Please check your internet connection and try again.");
        } finally {
            BackendServer.start();
        }
        // The message is also checked as the latest toast.
        assertEquals("Please check your internet connection and try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(game.findViewById(R.id.btnStart).isEnabled());

        // fab is the retry button; with the server back, start() can wait for Start to become
        // enabled.
        game.findViewById(R.id.fab).performClick();
        start(game);
    }

    /** The text of every row of the list, scrolled through. */
    private static String rows(ListView list) {
        // Each row view is built from the adapter, not read from the screen, so rows scrolled out
        // of view are included.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(Device.visibleText(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /** Whether the game's timer has a tick queued on the main thread, after the game is over. */
    private static boolean timerQueued(Activity game) {
        // Reads the game's private bTimer field and that object's mHandler by reflection, since
        // neither is reachable otherwise.
        Handler timer = ReflectionHelpers.getField(ReflectionHelpers.getField(game, "bTimer"), "mHandler");
        // A queued message with what == 1 is taken as the timer's next tick.
        return timer.hasMessages(1);
    }

    /** Waits for the day's game, then taps Start. */
    private static Activity start(final Activity game) throws InterruptedException {
        // An anonymous Condition is passed to Device.loopUntil, so the looper runs until the day's
        // game has loaded and Start is enabled.
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return game.findViewById(R.id.btnStart).isEnabled();
            }
        });
        ((Button) game.findViewById(R.id.btnStart)).performClick();
        // Returns the same screen so calls can be chained, as in start(Taps.openTile(...)).
        return game;
    }
}
