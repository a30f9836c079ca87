/*
 * Checks the account page reached from the main screen, for logging out and for switching to
 * another user. Both tests log demo in through demoAccountPage, which relies on the purchase that
 * newStart adds to the backend. They then count rows in the app's SQLite tables through rows, to
 * prove the first user's purchases are gone. The switch test also registers a second user first,
 * by posting the registration request straight to the backend.
 */
package com.jallatro.integratedtfmobileapp;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinotix.panels.CLoginPanel;
import com.brinotix.panels.CLoginPanelTest;
import com.brinotix.panels.CRegisterPanelActivity;
import com.examfunda.apex.R;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.utils.CURLReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import androidx.test.platform.app.InstrumentationRegistry;
import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccoutSwitchPageTest {

    @Before
    public void newStart() throws Exception {
        CUser.setUserGUID("0");
        // The purchase expires 30 days from now. The 30L keeps 30 * 24 * 3600 * 1000 =
        // 2,592,000,000 ms in long arithmetic; as int it would overflow past 2,147,483,647.
        Device.backend().addPurchase("demo", "501", new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
    }

    /**
     * Counts the rows of the table named by the string resource. It opens the app's database file
     * read-only and closes the cursor and the database before returning. The name is pasted into
     * the SQL, so table must be a table-name resource.
     */
    private static int rows(Activity app, int table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(app.getString(R.string.DATABASE_NAME)).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select count(*) from " + app.getString(table), null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    /** Logs demo in (its purchase syncs) and opens the account page from the main screen. */
    private static Activity demoAccountPage(JallatroApp app) throws Exception {
        CLoginPanel login = CLoginPanelTest.logIn(app, "demo", "demo123");
        Device.loopUntil(login::isFinishing);
        // The login's purchase sync must have written at least one purchase row. Without it, the
        // later checks for zero rows would prove nothing.
        assertTrue(rows(app, R.string.TABLE_PURCHASE) > 0);
        // Resuming the main screen by hand, as returning from login would, lets it show the
        // logged-in buttons before btnLogin_done is tapped.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);
        Activity account = MainScreenTest.tap(app, R.id.btnLogin_done);
        assertEquals("demo", ((TextView) account.findViewById(R.id.txtAccountUser)).getText().toString());
        return account;
    }

    @Test
    public void logOutClearsTheUsersDataAndShowsLoginAgain() throws Exception {
        JallatroApp app = Device.launch();
        Activity account = demoAccountPage(app);

        account.findViewById(R.id.btnLogout).performClick();
        // A second resume lets the main screen show the logout: the login button comes back and
        // the done button goes.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app);

        assertEquals(View.VISIBLE, app.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.btnLogin_done).getVisibility());
        assertEquals(0, rows(app, R.string.TABLE_PURCHASE));
        assertEquals(0, rows(app, R.string.TABLE_USER));
    }

    @Test
    public void switchingLogsTheOtherUserInWithoutTheFirstUsersData() throws Exception {
        JallatroApp app = Device.launch();
        // a second user of the backend, registered as the registration screen does
        CURLReader.ReadFromUrlOk(app.getString(R.string.strDefaultHandler), new FormBody.Builder()
                .add("strUserData", CRegisterPanelActivity.CreateRegisterRequestData("Ravi", "Kumar", "ravik", "secret2",
                        "ravi.kumar@example.com", "9876500000", ""))
                .add("iFunctionId", "29").build());
        Activity account = demoAccountPage(app);

        account.findViewById(R.id.btnSwitchAccount).performClick();
        // Builds the screen that the switch button started; the cast fails if that screen is not
        // the login panel.
        CLoginPanel login = (CLoginPanel) Device.follow(account);
        ((EditText) login.findViewById(R.id.txtUserName)).setText("ravik");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("secret2");
        login.findViewById(R.id.btnLogin).performClick();
        Device.loopUntil(login::isFinishing);

        assertEquals("ravik", CUser.getUserName());
        // Zero purchase rows: demo's purchase was dropped at the switch, and only demo was given
        // one in newStart.
        assertEquals(0, rows(app, R.string.TABLE_PURCHASE));
        account = MainScreenTest.tap(app, R.id.btnLogin_done);
        assertEquals("ravik", ((TextView) account.findViewById(R.id.txtAccountUser)).getText().toString());
        // assertFalse on VISIBLE accepts both GONE and INVISIBLE for the hidden login button.
        assertFalse(app.findViewById(R.id.btnLogin).getVisibility() == View.VISIBLE);
    }
}
