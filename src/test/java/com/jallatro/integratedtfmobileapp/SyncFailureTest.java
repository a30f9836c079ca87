/*
 * Checks a content sync against a backend stopped right after launch. The sync-choice result is
 * handed back, and the sync ends with the failure toast. The Test Centre button then still shows
 * the first-sync offer, so no content was unlocked. The backend is left stopped, which is why the
 * test has a class of its own.
 */
package com.jallatro.integratedtfmobileapp;

import android.app.Activity;
import android.app.AlertDialog;

import com.examfunda.apex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A sync whose server does not answer (in a class of its own: the backend stays stopped). */
@RunWith(RobolectricTestRunner.class)
public class SyncFailureTest {

    @Test
    public void aSyncTheServerDoesNotAnswerFailsAndLeavesTheScreensLocked() throws Exception {
        JallatroApp app = Device.launch();
        // Stopped after launch, so startup runs normally and only the sync meets a server that
        // does not answer.
        Device.backend().stop();
        app.findViewById(R.id.btnSync).performClick();
        Activity whatToSync = Device.follow(app);
        whatToSync.findViewById(R.id.btnSyncContent).performClick();
        SyncTest.returnResult(app, whatToSync);
        SyncTest.waitForSync();

        assertEquals(app.getString(R.string.toast_sync_finish_fail), ShadowToast.getTextOfLatestToast());
        app.findViewById(R.id.btnTestCenter).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_first_sync_confirmation), shadowOf(offer).getMessage().toString());
    }
}
