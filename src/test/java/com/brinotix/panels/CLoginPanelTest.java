/*
 * Drives the login screen from the app's main screen under Robolectric. It covers a
 * name-and-password login that stores the user and syncs, a refused password, and the retry prompt
 * with no network. It also covers the Google sign-up path for a new account, its user-name checks,
 * and the start of the Facebook login. The public static helpers logIn, goOffline and shownAlert
 * can be reused by other tests. The @Before method resets the user before every test.
 */
package com.brinotix.panels;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.examfunda.apex.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.integratedtfmobileapp.MainScreenTest;
import com.jallatro.sync.CUserData;
import com.jallatro.testcentermobileapp.Entity.CUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CLoginPanelTest {

    /**
     * CUser is set through static calls, so a user stored by one test would carry into the next
     * unless it is reset here.
     */
    @Before
    public void newStart() {
        CUser.setUserGUID("0");
        CUser.setUserName("");
    }

    /** From the main screen: Login, the name and password, the Login button. */
    public static CLoginPanel logIn(JallatroApp app, String name, String password) throws Exception {
        CLoginPanel login = (CLoginPanel) MainScreenTest.tap(app, R.id.btnLogin);
        ((EditText) login.findViewById(R.id.txtUserName)).setText(name);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        // The screen may still be working after the tap, so callers wait for its alert, toast or
        // finish themselves.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** No connected network, as the device shows it in flight mode. */
    public static void goOffline(Context context) {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both mobile and Wi-Fi are marked disconnected, and the active network is then cleared,
        // so a connectivity check sees no network either way.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    NetworkInfo.State.DISCONNECTED));
        }
        connectivity.setActiveNetworkInfo(null);
    }

    /** The alert dialog shown last, once one shows. */
    public static AlertDialog shownAlert() throws InterruptedException {
        // ProgressDialog is a subclass of AlertDialog, so this check skips progress dialogs and
        // waits for a real message dialog.
        Device.loopUntil(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            return alert != null && alert.isShowing() && !(alert instanceof ProgressDialog);
        });
        // The dialog is fetched again because the one found inside the lambda cannot be returned
        // from it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void loginStoresTheUserAndSyncs() throws Exception {
        JallatroApp app = Device.launch();
        CLoginPanel login = logIn(app, "demo", "demo123");
        // The wait needs both the login screen to finish and a toast to appear; that toast is the
        // sync result checked next.
        Device.loopUntil(() -> login.isFinishing() && ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.toast_sync_finish_success), ShadowToast.getTextOfLatestToast());
        // the user's row is read back as at the next start
        CUser.setUserName("");
        // The name was cleared first, so the assertion can pass only if GetUserDetails loaded it
        // from what the login stored.
        CUserData.GetUserDetails(app);
        assertEquals("demo", CUser.getUserName());
        // The buttons are checked after a resume, the point at which the main screen is expected
        // to swap Login for the done button.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);
        assertEquals(View.GONE, app.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.VISIBLE, app.findViewById(R.id.btnLogin_done).getVisibility());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        JallatroApp app = Device.launch();
        CLoginPanel login = logIn(app, "demo", "wrong");

        // The refusal shows as an alert, while the login screen stays open and no user is logged
        // in.
        assertEquals("Invalid user name or password", shadowOf(shownAlert()).getMessage().toString());
        assertFalse(login.isFinishing());
        assertFalse(CUser.IsUserLoggedIn());
    }

    @Test
    public void withoutANetworkTheCodeAsksToRetry() throws Exception {
        JallatroApp app = Device.launch();
        // Going offline has to happen before the tap, so the login's network check already sees no
        // connection.
        goOffline(app);
        logIn(app, "demo", "demo123");

        AlertDialog alert = shownAlert();
        assertEquals(app.getString(R.string.msg_no_network_connection_try_again), shadowOf(alert).getMessage().toString());
        // The positive button of the alert is labelled Retry.
        assertEquals(app.getString(R.string.btn_label_retry), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    /** The login screen after Google's sign-in answered with this account. */
    private static CLoginPanel signedInWithGoogle(JallatroApp app, String name, String email) throws Exception {
        // Opens the login screen and starts the Google sign-in, then hands back an account for the
        // given name and email as that sign-in's result.
        CLoginPanel login = (CLoginPanel) MainScreenTest.tap(app, R.id.btnLogin);
        // the sign-in button passes the tap of its inner button on
        ((ViewGroup) login.findViewById(R.id.google_sign_in_button)).getChildAt(0).performClick();
        // The started intent is kept so that the result delivered below answers that same request.
        Intent signIn = shadowOf(login).getNextStartedActivity();
        // Confirms that the tap really launched the Google sign-in library's own activity.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.getComponent().getClassName());

        // what Google's sign-in screen hands back for this account
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-" + name + "\",\"email\":\"" + email
                + "\",\"displayName\":\"" + name + "\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"obfuscatedIdentifier\":\"" + name + "\",\"grantedScopes\":[\"email\",\"profile\"]}");
        // The account's expiration time is one hour from now, in seconds; the result is delivered
        // as if from the started intent, which sets off the screen's sign-in handling.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        return login;
    }

    /** The fade that swaps the login box for the social sign-up box. */
    private static void fadeToSignUp(CLoginPanel login) throws InterruptedException {
        View signUp = login.findViewById(R.id.SocialLoginRegisterDialog);
        // The fade runs on the main looper's clock, so each poll first moves that clock 100 ms
        // forward, until the sign-up box is visible.
        Device.loopUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return signUp.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void aNewGoogleUserSignsUpAndIsLoggedIn() throws Exception {
        JallatroApp app = Device.launch();
        // A Google account the app does not already know leads to the sign-up box rather than
        // straight to a login.
        CLoginPanel login = signedInWithGoogle(app, "New Learner", "new.learner@example.com");
        fadeToSignUp(login);

        ((EditText) login.findViewById(R.id.editTextRegUsername)).setText("newlearner");
        ((EditText) login.findViewById(R.id.editTextRegPhoneNum)).setText("9876543210");
        // Registering with a user name and phone number should log in and sync, ending with the
        // screen finished and the sync toast shown.
        login.findViewById(R.id.btnRegisterSocial).performClick();
        Device.loopUntil(() -> login.isFinishing() && ShadowToast.getTextOfLatestToast() != null);

        // The stored user name is the one typed at sign-up, not the Google display name.
        assertEquals("newlearner", CUser.getUserName());
        assertEquals(app.getString(R.string.toast_sync_finish_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSocialSignUpRefusesAnEmptyOrTakenUserName() throws Exception {
        JallatroApp app = Device.launch();
        CLoginPanel login = signedInWithGoogle(app, "Other Learner", "other.learner@example.com");
        fadeToSignUp(login);

        // Pressing Register with both fields empty must stop at the blank user-name check.
        login.findViewById(R.id.btnRegisterSocial).performClick();
        Device.loopUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.reg_username_blank_validation_msg), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.editTextRegUsername)).setText("demo");
        ((EditText) login.findViewById(R.id.editTextRegPhoneNum)).setText("9876543210");
        login.findViewById(R.id.btnRegisterSocial).performClick();
        // The blank-name toast is still the latest one, so the wait is for a different toast to
        // replace it.
        Device.loopUntil(() -> !app.getString(R.string.reg_username_blank_validation_msg).equals(ShadowToast.getTextOfLatestToast()));
        // The name demo is already registered, since the password login tests use it, so it is
        // refused and no user ends up logged in.
        assertEquals("User name already in use", ShadowToast.getTextOfLatestToast());
        assertFalse(CUser.IsUserLoggedIn());
    }

    @Test
    public void facebookSignInStartsFacebooksLoginScreen() throws Exception {
        JallatroApp app = Device.launch();
        CLoginPanel login = (CLoginPanel) MainScreenTest.tap(app, R.id.btnLogin);

        login.findViewById(R.id.fb_sso_sign_in).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // Only the start of the Facebook login is checked, by the package of the activity it
        // launches.
        assertTrue(String.valueOf(next), next.getComponent().getClassName().startsWith("com.facebook."));
    }
}
