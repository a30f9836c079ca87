package com.jallatro.integratedtfmobileapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.examfunda.apex.R;
import com.jallatro.sync.CUserData;
import com.jallatro.testcentermobileapp.Entity.CUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Purchases: the purchase sync of a logged-in user, buying on the web and in-app billing. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Before
    public void newStart() {
        // a launch waits for the splash of this start, not of the last one
        JallatroApp.setSplashScreen(null);
    }

    @Test
    public void aLoggedInUsersPurchaseUnlocksWhatItNames() throws Exception {
        Device.backend().addPurchase("demo", "501", new Date(System.currentTimeMillis() + 86400000L * 30));
        JallatroApp app = Device.launch();
        logInAndSync(app);
        assertEquals(1, SyncTest.count(app, "select * from tblPurchase where product_id='501'"));

        assertEquals(View.GONE, openCourseGroup(app, 0).findViewById(R.id.btnBuy).getVisibility());
        assertEquals(View.VISIBLE, openCourseGroup(app, 1).findViewById(R.id.btnBuy).getVisibility());
    }

    /** Stores what a login of the sample user stores (CLoginPanel's success path), then syncs from the Sync button. */
    static void logInAndSync(JallatroApp app) throws Exception {
        CUser.setUserID(1001);
        CUser.setUserGUID("D3E40000-0000-4000-8000-000000001001");
        CUser.setUserName("demo");
        CUserData.SetUserDetails();
        app.findViewById(R.id.btnSync).performClick();
        SyncTest.returnResult(app, Device.follow(app));
        SyncTest.waitForSync();
    }

    /** Opens the Skill Builder and the course group at the index, until its modules are shown. */
    static Activity openCourseGroup(JallatroApp app, int index) throws Exception {
        app.findViewById(R.id.btnBrinotix).performClick();
        Activity skillBuilder = Device.follow(app);
        // each course group button is followed by a padding view
        ((ViewGroup) skillBuilder.findViewById(R.id.containerPageConatiner)).getChildAt(2 * index).performClick();
        final Activity modules = Device.follow(skillBuilder);
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return modules.findViewById(R.id.mainTreeView) != null
                        && ((ViewGroup) modules.findViewById(R.id.mainTreeView)).getChildCount() > 0;
            }
        });
        return modules;
    }
}
