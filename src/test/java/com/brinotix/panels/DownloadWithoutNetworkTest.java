/*
 * Checks that a download started while the device reports no network is refused with a retry
 * alert. The test opens the concept "Percentage Basics" through the shared Skill Builder steps. It
 * then cuts the network on both the concept screen's and the application's connectivity manager
 * and taps the first button of the list's second row. It checks the alert's message, cancels the
 * alert and checks that the row still offers Download.
 */
package com.brinotix.panels;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.jallatro.integratedtfmobileapp.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.brinotix.SkillBuilderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A download while the device has no network asks the user to try again. */
@RunWith(RobolectricTestRunner.class)
public class DownloadWithoutNetworkTest {

    /**
     * Row 1 is the concept's exam row; row 0 is not used here.
     */
    @Test
    public void aDownloadWithoutNetworkAsksToTryAgain() throws Exception {
        CTopicList topics = openTopic(openGroup(openHome(), "Quantitative Aptitude"), "Percentages");
        CConceptsAndExamsList concept = openConcept(topics, "Percentage Basics");
        ListView rows = list(concept);
        // Both the activity's and the application's context get the same state, so the code under
        // test sees no network whichever context it asks.
        for (Context context : new Context[]{concept, RuntimeEnvironment.getApplication()}) {
            ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            // No active network alone is not enough if the code also asks by type, so Wi-Fi and
            // mobile are each given a DISCONNECTED NetworkInfo below.
            connectivity.setActiveNetworkInfo(null);
            for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
                connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
            }
        }

        // firstButton(rows, 1) is the Download button of the exam row.
        firstButton(rows, 1).performClick();

        // The dialog is taken as the most recent one Robolectric recorded, so it must be the one
        // the tap produced.
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Please check your internet connection and try again.", shadowOf(alert).getMessage().toString());
        // The negative button dismisses the alert without retrying, so no download starts.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.loopUntil(() -> !alert.isShowing());
        // After the dialog closes, the row text still reads Concept Test 1 with Download, so
        // nothing was marked downloaded.
        assertEquals("Concept Test 1\nDownload\n", Device.visibleText(row(rows, 1)));
    }
}
