/*
 * Checks the main screen's buttons and the sync flow. tap clicks a button and builds the screen it
 * started through Device.follow, and text collects a screen's visible text for contains checks.
 * The three content buttons show a first-sync alert until contentSynced has run the what-to-sync
 * page, handed its result back to the main activity and seen the success toast; after that they
 * open their screens. The last test clears the app's static context, so Rank Booster restarts the
 * app and the restarted app opens Rank Booster again.
 */
package com.jallatro.integratedtfmobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.brinotix.brinotix;
import com.brinotix.panels.CLoginPanel;
import com.examfunda.apex.R;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.dailytestprep.DailyTestPrep;
import com.jallatro.rankbooster.RankBoosterPageTab;
import com.jallatro.testcentermobileapp.TestCenterPageTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import panels.CWhatToSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Taps the button and opens the screen it started. */
    public static Activity tap(Activity from, int button) throws Exception {
        // follow throws unless the click started one of the app's screens, so tap suits only
        // buttons that open a screen.
        from.findViewById(button).performClick();
        return Device.follow(from);
    }

    static String text(Activity screen) {
        return Device.visibleText(screen.getWindow().getDecorView());
    }

    /**
     * Before any sync, the button shows an alert with the first-sync message instead of a screen.
     * The negative button declines it, so nothing is started.
     */
    private static void assertFirstSyncAsked(JallatroApp app, int button) {
        app.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.msg_first_sync_confirmation), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        JallatroApp app = Device.launch();

        assertTrue(text(tap(app, R.id.btnInfo)).contains("About"));
        assertTrue(text(tap(app, R.id.btnShare)).contains("Share by Email"));
        assertTrue(text(tap(app, R.id.btnHelp)).contains("How do I buy a course?"));
        Activity sync = tap(app, R.id.btnSync);
        assertEquals(CWhatToSync.class, sync.getClass());
        assertTrue(text(sync).contains("Sync content only"));
        Activity mba = tap(app, R.id.btnMBA);
        // The MBA and Free Resources buttons start screens with iTabNameID 1 and 2; the 0 default
        // would show that the extra is missing.
        assertEquals(1, mba.getIntent().getIntExtra("iTabNameID", 0));
        assertTrue(text(mba).contains("Word List"));
        Activity free = tap(app, R.id.btnFreeResources);
        assertEquals(2, free.getIntent().getIntExtra("iTabNameID", 0));
        assertTrue(text(free).contains("Exam Info"));
        Activity login = tap(app, R.id.btnLogin);
        assertEquals(CLoginPanel.class, login.getClass());
        assertTrue(text(login).contains("Sign in with Google"));

        // nothing synced yet: the code's first-sync dialog instead of the screens
        shadowOf(app).clearNextStartedActivities();
        assertFirstSyncAsked(app, R.id.btnBrinotix);
        assertFirstSyncAsked(app, R.id.btnTestCenter);
        assertFirstSyncAsked(app, R.id.btnRankBooster);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Sync, then the choice in the what-to-sync dialog. */
    private static void sync(JallatroApp app, int choice) throws Exception {
        Activity whatToSync = tap(app, R.id.btnSync);
        whatToSync.findViewById(choice).performClick();
        // The choice finishes the what-to-sync page. receiveResult then hands its result to the
        // main screen, matched by the intent that started the page.
        assertTrue(whatToSync.isFinishing());
        shadowOf(app).receiveResult(whatToSync.getIntent(), Activity.RESULT_OK, shadowOf(whatToSync).getResultIntent());
    }

    private static void contentSynced(JallatroApp app) throws Exception {
        sync(app, R.id.btnSyncContent);
        // Waits for any toast, then requires the success text, so a failure toast fails the test
        // at once instead of running into the 30 s limit.
        Device.loopUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.toast_sync_finish_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncThenSkillBuilderTestCentreAndRankBoosterOpen() throws Exception {
        JallatroApp app = Device.launch();
        contentSynced(app);

        assertTrue(text(tap(app, R.id.btnBrinotix)).contains("Quantitative Aptitude"));
        assertEquals(TestCenterPageTab.class, tap(app, R.id.btnTestCenter).getClass());
        assertTrue(text(tap(app, R.id.btnRankBooster)).contains("Past Papers"));
    }

    @Test
    public void syncingPurchasesLoggedOutAsksToLogInFirst() throws Exception {
        JallatroApp app = Device.launch();
        contentSynced(app);

        // Logged out, a purchase sync leads to the login panel, which carries the user-request
        // reason in its SyncReason extra.
        sync(app, R.id.btnSyncPurchases);
        Activity login = Device.follow(app);
        assertEquals(CLoginPanel.class, login.getClass());
        assertEquals(app.getString(R.string.SYNC_REASON_USER_REQUEST), login.getIntent().getStringExtra("SyncReason"));
    }

    @Test
    public void rankBoosterReopensWhenTheAppRestartsForIt() throws Exception {
        Device.launch();
        // the app's objects are cleared while Rank Booster is shown: it restarts the app for itself
        JallatroApp.oContext = null;
        Activity rankBooster = Robolectric.buildActivity(RankBoosterPageTab.class).create().get();
        // Before restarting the app, Rank Booster stores its own id as iCallingApp in shared
        // preferences.
        assertEquals(Consts.ActivityNames.RB.value(), CNamePairDB.getIntFromSharedPref(rankBooster, "iCallingApp"));
        Intent restart = shadowOf(rankBooster).getNextStartedActivity();
        assertEquals(JallatroApp.class.getName(), restart.getComponent().getClassName());

        // the permissions were granted at the first start
        final JallatroApp app = Robolectric.buildActivity(JallatroApp.class, restart).setup().get();
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                // peek leaves the intent queued, so Device.follow below can still take it.
                Intent next = shadowOf(app).peekNextStartedActivity();
                return next != null && next.getComponent() != null;
            }
        });
        assertEquals(RankBoosterPageTab.class, Device.follow(app).getClass());
        // After the reopen, bRestart reads false.
        assertTrue(!CNamePairDB.getBoolFromSharedPref(app, "bRestart"));
    }
}
