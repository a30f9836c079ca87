/*
 * Tests registration on the sign-up form reached from the main screen's Login button and the login
 * panel's Register text, run under Robolectric against the app's test backend. Each test opens the
 * form, types values into the fields in the order of FIELDS, and the four-value test only leaves
 * the username and email fields without submitting. The other tests tick the terms box, tap
 * Register and check the alert that comes back. The first test then logs in with the new account
 * and checks the logged-in user name.
 */
package com.brinotix.panels;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.integratedtfmobileapp.MainScreenTest;
import com.jallatro.testcentermobileapp.Entity.CUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs every test in a simulated Android device, so the screens, dialogs and main
 * looper are driven from the test thread.
 */
@RunWith(RobolectricTestRunner.class)
public class CRegisterPanelActivityTest {

    /**
     * Form fields in the order the user fills them; fill() maps its i-th value to FIELDS[i], so
     * the order of this array is the order of the values each test passes, and more than seven
     * values would run past its end.
     */
    private static final int[] FIELDS = {R.id.editTextRegFName, R.id.editTextRegLName, R.id.editTextRegUsername,
            R.id.editTxtRegEmail, R.id.editTxtRegPassword, R.id.editTxtRegRepeatPassword, R.id.editTextRegPhoneNum};

    /**
     * Runs before each test so every test starts from the same user GUID, whatever an earlier test
     * left in CUser.
     */
    @Before
    public void newStart() {
        // CUser holds static state, so without this reset a value left by an earlier test would
        // carry into the next one.
        CUser.setUserGUID("0");
    }

    /** The shown view under root whose text is the given one. */
    private static View withText(View root, String text) {
        // A view that is INVISIBLE or GONE is skipped together with all its children, so a hidden
        // "Register" is never returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Buttons extend TextView, so this also matches a button's label; the check on the text is
        // made before the children, giving a depth-first, parent-first search that returns the
        // first match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Children are searched in index order, and the first non-null result stops the loop.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Callers call performClick() on the result directly, so the text has to be shown
        // somewhere under root.
        return null;
    }

    /** Main screen, Login, Register. */
    private static CLoginPanel openLogin(JallatroApp app) throws Exception {
        // MainScreenTest.tap taps the main screen's Login button and returns a screen, which this
        // cast expects to be the login panel.
        return (CLoginPanel) MainScreenTest.tap(app, R.id.btnLogin);
    }

    private static Activity openRegistration(CLoginPanel login) throws Exception {
        // Searches the whole login window, not one layout, for the shown view labelled Register.
        withText(login.getWindow().getDecorView(), "Register").performClick();
        // Returns the screen Device.follow gives for the login panel after the tap, which the
        // tests use as the registration form.
        return Device.follow(login);
    }

    /** Types each value into its field and leaves it, as the user moves down the form. */
    private static void fill(Activity form, String... values) {
        // With fewer values than fields, only the first values.length fields are filled, and the
        // rest keep whatever they held.
        for (int i = 0; i < values.length; i++) {
            EditText field = (EditText) form.findViewById(FIELDS[i]);
            // Focusing the field first and moving focus away after setting the text copies a user
            // who leaves the field, so focus-change checks on the form can run.
            field.requestFocus();
            field.setText(values[i]);
            // The modulo wraps past the last field: with seven fields, i = 6 gives (6 + 1) % 7 =
            // 0, so focus goes back to the first name; with four values, focus ends on the
            // password field, leaving the email field behind.
            form.findViewById(FIELDS[(i + 1) % FIELDS.length]).requestFocus();
        }
    }

    /**
     * The terms box is always ticked, so the outcome of each test depends only on the values
     * typed.
     */
    private static void register(Activity form) {
        ((CheckBox) form.findViewById(R.id.checkBoxAgreeTerms)).setChecked(true);
        // The search is limited to ScrollView01, so a shown view with the text "Register" outside
        // the scroll view is not the one clicked.
        withText(form.findViewById(R.id.ScrollView01), "Register").performClick();
    }

    /**
     * Happy path: register, close the success alert, then log in on the login panel with the same
     * name and password.
     */
    @Test
    public void aNewUserRegistersAndLogsIn() throws Exception {
        JallatroApp app = Device.launch();
        CLoginPanel login = openLogin(app);
        Activity form = openRegistration(login);
        fill(form, "Asha", "Rao", "asharao", "asha.rao@example.com", "secret1", "secret1", "9876543210");
        register(form);

        // The alert is read through a helper in CLoginPanelTest, which this test shares.
        AlertDialog done = CLoginPanelTest.shownAlert();
        assertEquals(app.getString(R.string.msg_registration_successful), shadowOf(done).getMessage().toString());
        // Confirming the alert is what closes the form; the loop waits until the form is finishing
        // before the login panel is used again.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.loopUntil(form::isFinishing);

        ((EditText) login.findViewById(R.id.txtUserName)).setText("asharao");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("secret1");
        // The login panel is the same instance opened at the start; the registration form was
        // opened from it.
        login.findViewById(R.id.btnLogin).performClick();
        // Login completes asynchronously, so the user name is read only after the panel finishes.
        Device.loopUntil(login::isFinishing);
        assertEquals("asharao", CUser.getUserName());
    }

    /**
     * With no field filled, the alert names the first name, the first field in form order, and not
     * any later one.
     */
    @Test
    public void anEmptyFormIsRefusedWithTheFirstFieldsMessage() throws Exception {
        JallatroApp app = Device.launch();
        Activity form = openRegistration(openLogin(app));
        register(form);

        AlertDialog alert = CLoginPanelTest.shownAlert();
        assertEquals(app.getString(R.string.alert_title_invalid_input), shadowOf(alert).getTitle().toString());
        assertEquals(app.getString(R.string.reg_fname_validation_msg), shadowOf(alert).getMessage().toString());
    }

    /**
     * Only four values are given, so nothing is submitted; the in-use messages must come from
     * leaving the username and email fields.
     */
    @Test
    public void aTakenUserNameAndEmailAreMarkedWhenLeft() throws Exception {
        JallatroApp app = Device.launch();
        Activity form = openRegistration(openLogin(app));
        fill(form, "Demo", "Again", "demo", "demo@example.com");

        final TextView name = (TextView) form.findViewById(R.id.RegUsernameValidationMsg);
        final TextView email = (TextView) form.findViewById(R.id.RegEmailValidationMsg);
        // The in-use check answers asynchronously, so the test loops until both message views hold
        // their text before checking that both are visible.
        Device.loopUntil(() -> app.getString(R.string.reg_username_inuse_validation_msg).equals(name.getText().toString())
                && app.getString(R.string.reg_email_inuse_validation_msg).equals(email.getText().toString()));
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.VISIBLE, email.getVisibility());
    }

    /**
     * Same taken username as above but a different email, so the refusal asserted is the username
     * one and comes from submitting the form.
     */
    @Test
    public void registeringATakenUserNameIsRefused() throws Exception {
        JallatroApp app = Device.launch();
        Activity form = openRegistration(openLogin(app));
        fill(form, "Demo", "Again", "demo", "demo.again@example.com", "secret1", "secret1", "9876543210");
        register(form);

        AlertDialog alert = CLoginPanelTest.shownAlert();
        assertEquals(app.getString(R.string.alert_title_registration_failed), shadowOf(alert).getTitle().toString());
        assertEquals(app.getString(R.string.error_registration_username_taken), shadowOf(alert).getMessage().toString());
    }
}
