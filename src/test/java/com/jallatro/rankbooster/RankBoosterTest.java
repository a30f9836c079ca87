/*
 * Checks the Rank Booster tab list that a sync fills. The test waits for the launch splash to
 * hide, accepts the sync offer, and waits until the sync has stopped and the Rank Booster data is
 * ready. The first tab then opens the module display of course group 75, with one module file on
 * disk. The second opens a Test Centre listing whose JSON carries listing ID 102 and year ID 18.
 */
package com.jallatro.rankbooster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brinotix.panels.CMasterModuleDisplay;
import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.jallatro.testcentermobileapp.TestCenterListing;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Rank Booster tabs, from the table the sync fills: course group 75 opens its modules, the others a Test Centre
 * listing.
 */
@RunWith(RobolectricTestRunner.class)
public class RankBoosterTest {

    @Test
    public void tabsOpenTheModulesOfGroup75AndTheListingOfOthers() throws Exception {
        final JallatroApp app = Device.launch();
        // Clicks only after the button exists and the launch splash is hidden.
        Device.loopUntil(() -> app.findViewById(R.id.btnRankBooster) != null && JallatroApp.getSplashScreen_2().getVisibility() == View.GONE);
        app.findViewById(R.id.btnRankBooster).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on both flags, since the tabs read data the sync writes.
        Device.loopUntil(() -> !CDataSync.IsSyncRunning() && CDataSync.IsRankBoosterDataReady());
        // Drops screens started so far, so the next started activity read from the app is the tab
        // screen.
        shadowOf(app).clearNextStartedActivities();

        app.findViewById(R.id.btnRankBooster).performClick();
        Activity tabs = Device.follow(app);
        String strTabs = Device.visibleText(tabs.getWindow().getDecorView());
        // Each tab shows its title and its subtitle as consecutive lines.
        assertTrue(strTabs, strTabs.contains("Past Papers\nPapers by topic\n"));
        assertTrue(strTabs, strTabs.contains("Past Papers\nEarlier years' papers\n"));

        ListView list = (ListView) tabs.findViewById(R.id.oPageTabListView);
        // Position 0 starts CMasterModuleDisplay for group 75, with a single module path ending in
        // mastermoduledata_75_751.json that must already exist as a file.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent modules = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CMasterModuleDisplay.class.getName(), modules.getComponent().getClassName());
        assertEquals("75", modules.getStringExtra("CourseGroup"));
        ArrayList<String> arrModules = modules.getStringArrayListExtra("ModulesList");
        assertEquals(1, arrModules.size());
        assertTrue(arrModules.get(0), arrModules.get(0).endsWith("/2025/6/mastermoduledata_75_751.json") && new File(arrModules.get(0)).exists());
        // the module display shows the group's module and its topics
        Activity display = Robolectric.buildActivity(CMasterModuleDisplay.class, modules).setup().get();
        Device.loopUntil(() -> Device.visibleText(display.getWindow().getDecorView()).contains("Past Papers: Quantitative Aptitude\nArithmetic Papers\n"));

        // Position 1 instead starts TestCenterListing, with a ListingType JSON string carrying ID
        // 102 and iYearID 18.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent listing = shadowOf(tabs).getNextStartedActivity();
        assertEquals(TestCenterListing.class.getName(), listing.getComponent().getClassName());
        JSONObject oListingType = new JSONObject(listing.getStringExtra("ListingType"));
        assertEquals(102, oListingType.getInt("ID"));
        assertEquals(18, oListingType.getInt("iYearID"));
    }
}
