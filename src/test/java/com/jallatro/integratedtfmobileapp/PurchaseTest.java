/*
 * Drives the app under Robolectric through three purchase paths. In the first, a purchase synced
 * for a logged-in user unlocks one course group and its paid lesson while another group stays
 * locked. In the second, a module's buy button goes through a network outage and a retry to the
 * web purchase page and a sync. In the third, an in-app billing purchase comes back unpaid and
 * unlocks nothing. The shared helpers are logInAndSync, which sets the static CUser fields and
 * then syncs, openCourseGroup, which walks from the main screen into a group's module list, and
 * runBilling, which plays the billing screen the app started.
 */
package com.jallatro.integratedtfmobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinotix.panels.CMasterModuleDisplay;
import com.examfunda.apex.R;
import com.jallatro.inappbillingv3.PurchaseProductActivity;
import com.jallatro.sync.CDataSync;
import com.jallatro.sync.CUserData;
import com.jallatro.testcentermobileapp.Entity.CUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchases: the purchase sync of a logged-in user, buying on the web and in-app billing. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Runs before each test. CUser keeps its fields in statics and logInAndSync writes these same
     * three, so without this reset a test would start as the previous test's user.
     */
    @Before
    public void newStart() {
        // a fresh process has nobody logged in
        CUser.setUserGUID("0");
        CUser.setUserID(0);
        CUser.setUserName("");
    }

    @Test
    public void aLoggedInUsersPurchaseUnlocksWhatItNames() throws Exception {
        // Added before launch, with an expiry thirty days ahead (86400000 ms is one day), so the
        // first sync after login stores product 501's purchase row and the count below can be
        // exactly 1.
        Device.backend().addPurchase("demo", "501", new Date(System.currentTimeMillis() + 86400000L * 30));
        JallatroApp app = Device.launch();
        logInAndSync(app);
        assertEquals(1, SyncTest.count(app, "select * from tblPurchase where product_id='501'"));

        // Group 0's buy button is hidden once its purchase is synced, while the next group, not
        // bought, keeps it visible.
        assertEquals(View.GONE, openCourseGroup(app, 0).findViewById(R.id.btnBuy).getVisibility());
        // its lesson that is not free ("Successive Changes")
        assertTrue(CMasterModuleDisplay.CheckCachedLessonExamPurchase("1e550000-0000-4000-8000-000000000003"));
        assertEquals(View.VISIBLE, openCourseGroup(app, 1).findViewById(R.id.btnBuy).getVisibility());
        // "Words in Context", not free, of a product not bought
        assertFalse(CMasterModuleDisplay.CheckCachedLessonExamPurchase("1e550000-0000-4000-8000-000000000004"));
    }

    @Test
    public void buyingOnTheWebOpensThePurchasePageAndSyncs() throws Exception {
        JallatroApp app = Device.launch();
        logInAndSync(app);
        // Group 1 is the unbought course; the web URL checked below carries its course id, 502.
        Activity modules = openCourseGroup(app, 1);
        // the module's own buy button, first without a network, then again when it is back
        SyncTest.setNetwork(app, NetworkInfo.State.DISCONNECTED);
        ((ViewGroup) modules.findViewById(R.id.mainTreeView)).getChildAt(0).findViewById(R.id.btnPurchase).performClick();
        // The click without a network only shows this dialog. The network is restored before its
        // positive button is pressed, so the retry gets through to the purchase options screen.
        AlertDialog noNetwork = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_no_network_connection_try_again), shadowOf(noNetwork).getMessage().toString());
        SyncTest.setNetwork(app, NetworkInfo.State.CONNECTED);
        noNetwork.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog click posted to the main looper before the next started screen
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Activity options = Device.follow(modules);
        assertEquals("Buy Verbal Ability Course", ((TextView) options.findViewById(R.id.txtPurchaseTitle)).getText().toString());

        // This button opens the backend's purchase page for course 502 in a browser VIEW intent;
        // no billing flow is started.
        options.findViewById(R.id.btnBuyFromGoogle).performClick();
        Intent browser = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8765/purchase?course=502", browser.getDataString());

        // Syncing from the options screen must end in the success toast, the screen finishing, and
        // RESULT_OK as its result.
        options.findViewById(R.id.btnSync).performClick();
        SyncTest.waitForSync();
        assertEquals(app.getString(R.string.toast_sync_finish_success), ShadowToast.getTextOfLatestToast());
        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
    }

    @Test
    public void inAppBillingAnswersUnpaidAndNothingUnlocks() throws Exception {
        JallatroApp app = Device.launch();
        // A content sync with nobody logged in, which still queries the in-app billing store.
        app.findViewById(R.id.btnSync).performClick();
        Activity whatToSync = Device.follow(app);
        whatToSync.findViewById(R.id.btnSyncContent).performClick();
        SyncTest.returnResult(app, whatToSync);
        // the sync asks the store for the products, then for the purchases
        runBilling(app);
        runBilling(app);
        SyncTest.waitForSync();
        // The store's inventory queries succeeded, so the failure asserted later is not an
        // inventory failure.
        assertEquals(app.getResources().getInteger(R.integer.QUERY_INVENTORY_SUCCESS), CDataSync.getQueryInventoryStatus());

        // Starts the billing screen directly for product 502 with the purchase request type, under
        // the app's purchase request code.
        Intent buy = new Intent(app, PurchaseProductActivity.class);
        buy.putExtra("strPurchaseId", "502");
        buy.putExtra("strTypeOfIab", app.getString(R.string.REQ_TYPE_PURCHASE));
        app.startActivityForResult(buy, app.getResources().getInteger(R.integer.REQ_CODE_PURCHASE));
        // runBilling builds the billing screen from this intent and returns its result to the app.
        runBilling(app);
        // The failed purchase shows error_purchase_failed, stores no tblPurchase row and leaves
        // group 0's buy button visible.
        assertEquals(app.getString(R.string.error_purchase_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, SyncTest.count(app, "select * from tblPurchase"));
        assertEquals(View.VISIBLE, openCourseGroup(app, 0).findViewById(R.id.btnBuy).getVisibility());
    }

    /** Runs the billing screen the app started for a result until it finishes, and hands its result back. */
    static void runBilling(final JallatroApp app) throws Exception {
        // Walks the app's started-for-result queue. An empty peek keeps looping. A billing intent
        // at the head stops the loop without being consumed. Any other intent is removed so the
        // one behind it can be checked.
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                ShadowActivity.IntentForResult next = shadowOf(app).peekNextStartedActivityForResult();
                if (next == null || PurchaseProductActivity.class.getName().equals(next.intent.getComponent() == null ? null : next.intent.getComponent().getClassName())) {
                    return next != null;
                }
                shadowOf(app).getNextStartedActivityForResult();
                return false;
            }
        });
        // Consumes the billing intent the loop left at the head and takes the activity built from
        // it through create, start and resume.
        Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
        final Activity billing = Robolectric.buildActivity(PurchaseProductActivity.class, started).setup().get();
        // The result code is read only after the billing screen finishes itself.
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return billing.isFinishing();
            }
        });
        // Passes back the original intent, so the app's onActivityResult sees the request code it
        // started with.
        shadowOf(app).receiveResult(started, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
    }

    /** Stores what a login of the sample user stores (CLoginPanel's success path), then syncs from the Sync button. */
    static void logInAndSync(JallatroApp app) throws Exception {
        // The three fields are set first so SetUserDetails has a user to store.
        CUser.setUserID(1001);
        CUser.setUserGUID("D3E40000-0000-4000-8000-000000001001");
        CUser.setUserName("demo");
        CUserData.SetUserDetails();
        app.findViewById(R.id.btnSync).performClick();
        // Unlike SyncTest.syncContent, no button on the sync-choice screen is clicked before its
        // result is handed back.
        SyncTest.returnResult(app, Device.follow(app));
        SyncTest.waitForSync();
    }

    /** Opens the Skill Builder and the course group at the index, until its modules are shown. */
    static Activity openCourseGroup(JallatroApp app, int index) throws Exception {
        app.findViewById(R.id.btnBrinotix).performClick();
        // The container's children alternate button and padding: index 1 clicks child 2, past
        // group 0's button at 0 and its padding at 1.
        Activity skillBuilder = Device.follow(app);
        // each course group button is followed by a padding view
        ((ViewGroup) skillBuilder.findViewById(R.id.containerPageConatiner)).getChildAt(2 * index).performClick();
        final Activity modules = Device.follow(skillBuilder);
        // The module tree fills in after the screen is created. Callers read btnBuy and the tree's
        // first row straight away, so this waits until the tree has at least one child.
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return modules.findViewById(R.id.mainTreeView) != null
                        && ((ViewGroup) modules.findViewById(R.id.mainTreeView)).getChildCount() > 0;
            }
        });
        return modules;
    }
}
