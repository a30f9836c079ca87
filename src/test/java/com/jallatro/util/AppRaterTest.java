/*
 * Robolectric tests of when AppRater asks for a rating and what its dialog buttons do. Each test
 * seeds the launch count and first-launch time in shared preferences, then launches the app. It
 * then waits for the main screen's own prompt or calls AppRater.app_launched directly. Buttons are
 * found by their text, and the tests check the store intent and stored flags. The tests expect a
 * prompt when the first launch is eight or ten days old, none at six days, none after No, thanks,
 * and none on the next two launches after Remind me later.
 */
package com.jallatro.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brinotix.panels.CLoginPanelTest;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The test that waits for the main screen's 25 s timer runs first: the timers of the later launches
// fire only after the class is done.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** What the rater remembers of the launches before this one. */
    private static void earlierLaunches(long count, long firstDaysAgo) {
        // earlierLaunches(2, 8) stores a count of 2 and a first launch of now − 691,200,000 ms.
        // commit() writes synchronously, so the values are in place before the launch that
        // follows.
        prefs().edit().putLong("launch_count", count).putLong("date_firstlaunch", System.currentTimeMillis() - firstDaysAgo * DAY).commit();
    }

    private static SharedPreferences prefs() {
        // The file name and the keys used in these tests must match what the rater reads and
        // writes, or the seeded values have no effect.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.enabilon.jallatro", Context.MODE_PRIVATE);
    }

    private static Dialog shownDialog() {
        // The latest dialog may already be dismissed, so a dialog that is not showing counts as
        // null, meaning nothing is on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void tapButton(Dialog dialog, String text) {
        // A missing button makes find return null, so the test fails with a NullPointerException
        // on the click.
        View button = find(dialog.getWindow().getDecorView(), text);
        button.performClick();
        // Work posted by the click runs before the caller asserts on the dialog, the intent or the
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first over the view tree. The first Button whose text equals the given text exactly
     * wins, and other view types are never matched.
     */
    private static View find(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aRatingIsAskedOnTheThirdLaunchAfterAWeek() throws Exception {
        // Two earlier launches plus this one make three, with the first launch 8 days old.
        earlierLaunches(2, 8);
        JallatroApp app = Device.launch();
        // the main screen asks 25 s after it starts
        Device.loopUntil(() -> shownDialog() != null && !(shownDialog() instanceof ProgressDialog));

        Dialog rater = shownDialog();
        assertEquals("Rate Apex Exam Prep", String.valueOf(shadowOf(rater).getTitle()));
        tapButton(rater, "Rate Apex Exam Prep");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.examfunda.apex", store.getDataString());
        assertFalse(rater.isShowing());
        // Rating must stop every later prompt.
        assertTrue(prefs().getBoolean("bDontShowAgain", false));
    }

    @Test
    public void remindMeLaterWaitsAWeek() throws Exception {
        earlierLaunches(5, 10);
        JallatroApp app = Device.launch();
        // The launch's own 25 s timer fires only after the class is done, so the prompt is driven
        // by calling app_launched directly.
        AppRater.app_launched(app);
        tapButton(shownDialog(), "Remind me later");
        assertNull(shownDialog());

        AppRater.app_launched(app);
        assertNull(shownDialog());
        AppRater.app_launched(app);
        assertNull(shownDialog());
        // The reminder time was stored at the tap, so it must lie within the last 86,400,000 ms.
        assertTrue(prefs().getLong("RemindMeTime", 0) > System.currentTimeMillis() - DAY);
    }

    @Test
    public void noThanksNeverAsksAgain() throws Exception {
        earlierLaunches(5, 10);
        JallatroApp app = Device.launch();
        AppRater.app_launched(app);
        tapButton(shownDialog(), "No, thanks");

        // The first launch is pushed 100 days back, so only the No, thanks answer can keep the
        // prompt away.
        prefs().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 100 * DAY).commit();
        AppRater.app_launched(app);
        assertNull(shownDialog());
    }

    @Test
    public void withinTheFirstWeekItDoesNotAsk() throws Exception {
        // Five earlier launches but only six days: age alone must stop the prompt.
        earlierLaunches(5, 6);
        JallatroApp app = Device.launch();
        AppRater.app_launched(app);
        assertNull(shownDialog());
    }

    @Test
    public void ratingOfflineOpensTheStoreAndAsksToConnect() throws Exception {
        earlierLaunches(5, 10);
        JallatroApp app = Device.launch();
        CLoginPanelTest.goOffline(app);
        AppRater.app_launched(app);
        tapButton(shownDialog(), "Rate Apex Exam Prep");

        assertEquals("market://details?id=com.examfunda.apex", shadowOf(app).getNextStartedActivity().getDataString());
        Dialog offline = shownDialog();
        assertEquals("No Network Apex Exam Prep", String.valueOf(shadowOf(offline).getTitle()));
        // Rating while offline still opens the store but must not be stored as done.
        assertFalse(prefs().getBoolean("bDontShowAgain", false));
    }
}
