package com.jallatro.integratedtfmobileapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinotix.brinotix;
import com.examfunda.apex.R;
import com.jallatro.rankbooster.RankBoosterPageTab;
import com.jallatro.sync.CDataSync;
import com.jallatro.testcentermobileapp.TestCenterPageTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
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

        assertEquals(app.getString(R.string.title_sync), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        waitForSync();
        assertEquals(app.getString(R.string.toast_sync_finish_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(app, "select * from tblCourseGroups"));
        assertEquals(2, count(app, "select * from tblBrinotixProductsForPurchase"));
        assertEquals(2, count(app, "select * from tblTestCenterProductsForPurchase"));
        assertEquals(2, count(app, "select * from tblBrinotixTabs"));

        app.findViewById(R.id.btnBrinotix).performClick();
        Activity skillBuilder = Device.follow(app);
        assertTrue(skillBuilder instanceof brinotix);
        assertTrue(Device.visibleText(skillBuilder.getWindow().getDecorView()).contains("Verbal Ability"));
        app.findViewById(R.id.btnTestCenter).performClick();
        assertEquals(TestCenterPageTab.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        app.findViewById(R.id.btnRankBooster).performClick();
        assertEquals(RankBoosterPageTab.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Hands the finished screen's result back to the screen that started it for a result. */
    static void returnResult(Activity to, Activity from) {
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static void waitForSync() throws InterruptedException {
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return !CDataSync.IsSyncRunning();
            }
        });
    }

    /** Rows the query gives in the app's master database. */
    static int count(Activity app, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(app.getString(R.string.DATABASE_NAME)).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery(sql, null);
        int n = rows.getCount();
        rows.close();
        db.close();
        return n;
    }
}
