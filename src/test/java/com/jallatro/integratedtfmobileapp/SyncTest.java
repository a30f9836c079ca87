/*
 * Exercises content sync started from the main screen, and holds the static helpers the other test
 * classes reuse. A sync goes through the Sync button and the sync-choice screen, where a button is
 * clicked. returnResult then hands that screen's result to the main screen, which starts the sync,
 * and waitForSync loops until CDataSync says it has stopped. count then reads tables straight from
 * the app's database to check what was written, and showsText waits for a screen to render some
 * text. The tests cover success, lazy parsing of modules on first open, the first-sync offer, too
 * little storage and no network.
 */
package com.jallatro.integratedtfmobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.brinotix.brinotix;
import com.brinotix.panels.CLoginPanel;
import com.examfunda.apex.R;
import com.jallatro.sync.CDataSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Content sync from the main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Test
    public void syncButtonFillsTheTablesAndOpensTheScreens() throws Exception {
        JallatroApp app = Device.launch();
        app.findViewById(R.id.btnSync).performClick();
        Activity whatToSync = Device.follow(app);
        whatToSync.findViewById(R.id.btnSyncContent).performClick();
        returnResult(app, whatToSync);

        // Checked before waiting, while the sync dialog is still showing.
        assertEquals(app.getString(R.string.title_sync), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        waitForSync();
        assertEquals(app.getString(R.string.toast_sync_finish_success), ShadowToast.getTextOfLatestToast());
        // Exact counts, so rows inserted twice by the sync would fail here, as would missing ones.
        assertEquals(4, count(app, "select * from tblCourseGroups"));
        assertEquals(2, count(app, "select * from tblBrinotixProductsForPurchase"));
        assertEquals(2, count(app, "select * from tblTestCenterProductsForPurchase"));
        assertEquals(2, count(app, "select * from tblBrinotixTabs"));

        // After the sync, each main-screen button opens its screen; the first-sync offer is not
        // shown again.
        app.findViewById(R.id.btnBrinotix).performClick();
        Activity skillBuilder = Device.follow(app);
        assertTrue(skillBuilder instanceof brinotix);
        assertTrue(Device.visibleText(skillBuilder.getWindow().getDecorView()).contains("Verbal Ability"));
        app.findViewById(R.id.btnTestCenter).performClick();
        showsText(Device.follow(app), "Verbal Ability Tests");
        app.findViewById(R.id.btnRankBooster).performClick();
        showsText(Device.follow(app), "Past Papers");
    }

    @Test
    public void openingACourseGroupParsesItsModules() throws Exception {
        JallatroApp app = Device.launch();
        syncContent(app);
        // Sync alone leaves the lesson mapping empty. Mappings are written only when a course
        // group is opened.
        assertEquals(0, count(app, "select * from tblLessonModuleMapping"));

        app.findViewById(R.id.btnBrinotix).performClick();
        Activity skillBuilder = Device.follow(app);
        ((ViewGroup) skillBuilder.findViewById(R.id.containerPageConatiner)).getChildAt(0).performClick();
        final Activity modules = Device.follow(skillBuilder);
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return Device.visibleText(modules.getWindow().getDecorView()).contains("Percentages");
            }
        });
        // Only group 101, which was opened, gets lesson and exam mappings, and group 102 gets
        // none. Exactly one course module is marked fetched.
        assertTrue(count(app, "select * from tblLessonModuleMapping where course_group_id=101") > 0);
        assertTrue(count(app, "select * from tblModuleConceptsMapping") > 0);
        assertTrue(count(app, "select * from tblExamCourseGroupMapping where course_group_id=101") > 0);
        assertEquals(0, count(app, "select * from tblLessonModuleMapping where course_group_id=102"));
        assertEquals(1, count(app, "select * from tblCourseModuleMapping where fetch_status='true'"));
    }

    @Test
    public void firstSyncOfferedBySkillBuilderThenAPurchaseSyncAsksToLogIn() throws Exception {
        JallatroApp app = Device.launch();
        // Before any sync this button shows the first-sync offer instead of opening, and accepting
        // the offer runs the sync with no sync-choice screen.
        app.findViewById(R.id.btnBrinotix).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_first_sync_confirmation), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForSync();
        assertEquals(app.getString(R.string.toast_sync_finish_success), ShadowToast.getTextOfLatestToast());
        app.findViewById(R.id.btnBrinotix).performClick();
        assertTrue(Device.follow(app) instanceof brinotix);

        app.findViewById(R.id.btnSync).performClick();
        Activity whatToSync = Device.follow(app);
        // Choosing purchase sync while logged out starts the login panel and never starts a sync.
        whatToSync.findViewById(R.id.btnSyncPurchases).performClick();
        returnResult(app, whatToSync);
        assertEquals(CLoginPanel.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(CDataSync.IsSyncRunning());
    }

    @Test
    public void syncWithTooLittleSpaceSaysSo() throws Exception {
        JallatroApp app = Device.launch();
        // Registers the files directory with 100000 blocks, of which only 100 are free and
        // available, so the space check refuses to start the sync.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100, 100);
        app.findViewById(R.id.btnSync).performClick();
        Activity whatToSync = Device.follow(app);
        whatToSync.findViewById(R.id.btnSyncContent).performClick();
        returnResult(app, whatToSync);
        assertEquals(app.getString(R.string.msg_not_enough_space), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(CDataSync.IsSyncRunning());
    }

    @Test
    public void syncWithoutNetworkSaysSo() throws Exception {
        JallatroApp app = Device.launch();
        // Every listed network reports disconnected, so the handed-back choice leads to the
        // no-network dialog.
        setNetwork(app, NetworkInfo.State.DISCONNECTED);
        app.findViewById(R.id.btnSync).performClick();
        Activity whatToSync = Device.follow(app);
        whatToSync.findViewById(R.id.btnSyncContent).performClick();
        returnResult(app, whatToSync);
        AlertDialog noNetwork = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_no_network_connection_User_Sync), shadowOf(noNetwork).getMessage().toString());
        // The negative button declines, so no sync runs and tblCourseGroups stays empty.
        noNetwork.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(CDataSync.IsSyncRunning());
        assertEquals(0, count(app, "select * from tblCourseGroups"));
    }

    /** Sync from the main screen's Sync button, content only, until it is over. */
    static void syncContent(JallatroApp app) throws Exception {
        app.findViewById(R.id.btnSync).performClick();
        Activity whatToSync = Device.follow(app);
        whatToSync.findViewById(R.id.btnSyncContent).performClick();
        returnResult(app, whatToSync);
        waitForSync();
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity to, Activity from) {
        // startedForResult finds the intent that 'to' started for the class of 'from', so the
        // request code matches. The result code and data are whatever 'from' set before it
        // finished.
        shadowOf(to).receiveResult(startedForResult(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The last screen of the class that the activity started for a result (the permission request is skipped). */
    static Intent startedForResult(Activity by, Class<?> screen) {
        // Consumes entries from the oldest on and returns the first whose component names the
        // class; intents with no component are passed over. If none matches,
        // getNextStartedActivityForResult yields null and the loop throws NullPointerException.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(by).getNextStartedActivityForResult();
        } while (started.intent.getComponent() == null || !started.intent.getComponent().getClassName().equals(screen.getName()));
        return started.intent;
    }

    static void setNetwork(Activity app, NetworkInfo.State state) {
        // Sets every NetworkInfo the ConnectivityManager lists, so the app sees the same state
        // whichever network it checks.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(state);
        }
    }

    static void showsText(final Activity screen, final String text) throws InterruptedException {
        // Keeps looping until the text appears anywhere in the screen's visible text.
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return Device.visibleText(screen.getWindow().getDecorView()).contains(text);
            }
        });
    }

    static void waitForSync() throws InterruptedException {
        // Expects a sync to be running already. Called before one has started, it returns at once.
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return !CDataSync.IsSyncRunning();
            }
        });
    }

    /** Rows the query gives in the app's master database. */
    static int count(Activity app, String sql) {
        // Opens a separate read-only connection on the file named by DATABASE_NAME, so it never
        // writes and sees only committed rows. Cursor and database are both closed before
        // returning; for example, after a sync "select * from tblCourseGroups" gives 4.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(app.getString(R.string.DATABASE_NAME)).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery(sql, null);
        int n = rows.getCount();
        rows.close();
        db.close();
        return n;
    }
}
