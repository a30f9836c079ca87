/*
 * Loads the listing after a full sync, then marks every network known to the connectivity shadow
 * as disconnected and clears the active one, so the Download tap finds no connection. The app
 * first offers a retry. The test declines it and checks that the next dialog is the download error
 * under the Error title.
 */
package com.jallatro.testcentermobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An exam download tapped without a network: the code's offer to retry, then its error when the user gives up. */
@RunWith(RobolectricTestRunner.class)
public class ExamDownloadOfflineTest {

    @Test
    public void downloadWithoutNetworkOffersRetryThenSaysItFailed() throws Exception {
        Activity listing = TC.openListing(TC.launchAndSync());
        ConnectivityManager cm = (ConnectivityManager) listing.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each known network type is set to disconnected, not only the active one, so no type
        // reports a link.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        // A null active network also means no connection for callers of getActiveNetworkInfo.
        shadowOf(cm).setActiveNetworkInfo(null);

        TC.tapButton(listing, "Download");
        Device.loopUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && listing.getString(R.string.msg_no_network_connection_try_again)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The negative button gives up instead of retrying.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The latest dialog changes once the retry prompt closes, so the wait keys on the error's
        // message text.
        Device.loopUntil(() -> listing.getString(R.string.error_exam_download)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(listing.getString(R.string.Alert_title_Error), String.valueOf(shadowOf(error).getTitle()));
    }
}
