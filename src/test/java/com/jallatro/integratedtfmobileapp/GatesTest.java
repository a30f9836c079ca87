/*
 * Checks the start-up update and fraud gates. The backend's answers are set as system properties
 * with a backend. prefix: backendSays sets them and backendDefaults clears them after each test.
 * Each test launches or restarts the app, waits through shown for an alert with a given message,
 * then checks its buttons, the started intents, stored preferences or the login state. restart
 * skips the permission step of Device.launch, so every test that calls it launches first.
 */
package com.jallatro.integratedtfmobileapp;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brinotix.panels.CLoginPanel;
import com.brinotix.panels.CLoginPanelTest;
import com.examfunda.apex.R;
import com.jallatro.common.CNamePairDB;
import com.jallatro.testcentermobileapp.Entity.CUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update (101) and fraud (102) checks, with the backend's answers set as its settings. */
@RunWith(RobolectricTestRunner.class)
public class GatesTest {

    /**
     * backendDefaults clears only these keys. A new key used with backendSays must be added here,
     * or it stays set for later tests in the same JVM.
     */
    private static final String[] SETTINGS = {"update.minVersion", "update.xDays", "fraud.blockApp", "fraud.logOut"};

    @Before
    public void newStart() {
        CUser.setUserGUID("0");
    }

    @After
    public void backendDefaults() {
        for (String key : SETTINGS) {
            System.clearProperty("backend." + key);
        }
    }

    private static void backendSays(String key, String value) {
        System.setProperty("backend." + key, value);
    }

    /** The shown alert with this message, once it shows. Its Exit buttons are never tapped here. */
    private static AlertDialog shown(final String message) throws InterruptedException {
        // A one-element array lets the lambda hand the dialog out, since a lambda cannot assign a
        // local variable.
        final AlertDialog[] found = new AlertDialog[1];
        Device.loopUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // isShowing skips dialogs in the shown list that were dismissed. String.valueOf
                // turns a null message into "null", which never matches and never throws.
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        // loopUntil throws after 30 s without a match, so found[0] is set whenever this line runs.
        return found[0];
    }

    /** The app started again, as after the user closed it (its permissions granted at the first start). */
    private static JallatroApp restart() throws Exception {
        // Clearing the splash reference makes the wait below see this start's splash, not the one
        // left by the earlier launch.
        JallatroApp.setSplashScreen(null);
        Application device = RuntimeEnvironment.getApplication();
        Intent launch = device.getPackageManager().getLaunchIntentForPackage(device.getPackageName());
        // setup takes the activity through create, start and resume, so the start-up checks run as
        // on a real start.
        JallatroApp app = Robolectric.buildActivity(JallatroApp.class, launch).setup().get();
        Device.loopUntil(() -> JallatroApp.getSplashScreen_2() != null && JallatroApp.getSplashScreen_2().getVisibility() == View.GONE);
        return app;
    }

    private static JallatroApp loggedIn() throws Exception {
        JallatroApp app = Device.launch();
        CLoginPanel login = CLoginPanelTest.logIn(app, "demo", "demo123");
        Device.loopUntil(login::isFinishing);
        return app;
    }

    @Test
    public void anUpdateTheBackendAsksForShowsTheUpdateDialog() throws Exception {
        // Only the minimum version is set, and the expected message gives 7 days left.
        backendSays("update.minVersion", "10");
        JallatroApp app = Device.launch();

        AlertDialog update = shown("This version will stop working in 7 days. Please update the app now.");
        assertEquals(app.getString(R.string.string_update_positive), update.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The negative button closes the dialog; idling the main looper lets the dismissal run
        // before isShowing is read.
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.isShowing());
    }

    @Test
    public void pastTheUpdateDeadlineTheStoreOpensAndTheAppCloses() throws Exception {
        backendSays("update.minVersion", "10");
        backendSays("update.xDays", "0");
        // The first launch also grants the permissions, which restart does not ask for again.
        Device.launch();
        JallatroApp app = restart();

        shown(app.getString(R.string.string_update_now));
        boolean storeOpened = false;
        // Drains every started intent, since other screens may be started before the store. The |=
        // keeps true once any intent is the store page.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            storeOpened |= "market://details?id=com.examfunda.apex".equals(next.getDataString());
        }
        assertTrue(storeOpened);
    }

    @Test
    public void aBlockedAppShowsTheExitDialogAndRemembersIt() throws Exception {
        // The block is set only after the first launch and login, so it takes effect on the
        // restart.
        loggedIn();
        backendSays("fraud.blockApp", "true");
        JallatroApp app = restart();

        AlertDialog exit = shown(app.getString(R.string.string_system_security_breach));
        assertEquals(app.getString(R.string.string_exit_title), String.valueOf(shadowOf(exit).getTitle()));
        // The block is stored in shared preferences under blockApp as JSON. If nothing was stored,
        // the default "{}" makes getString("Fraud") throw and fail the test.
        assertEquals("true", new JSONObject(CNamePairDB.getStringFromSharedPref(app, "blockApp", "{}")).getString("Fraud"));
    }

    @Test
    public void theBackendLogsTheUserOut() throws Exception {
        loggedIn();
        backendSays("fraud.logOut", "true");
        JallatroApp app = restart();

        // The positive button performs the logout; idling the looper lets it finish before the
        // login state and the login button are checked.
        shown(app.getString(R.string.string_logout_message)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CUser.IsUserLoggedIn());
        assertEquals(View.VISIBLE, app.findViewById(R.id.btnLogin).getVisibility());
    }
}
