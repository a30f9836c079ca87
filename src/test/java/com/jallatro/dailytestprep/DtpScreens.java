package com.jallatro.dailytestprep;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;

import server.BackendServer;

/** What the Daily Test Prep tests do as the user: start the app, tap a tile, read a screen, lose the server. */
final class DtpScreens {

    private static BackendServer restarted;

    private DtpScreens() {
    }

    /** The app started and the main screen's button tapped: the grid it opens. */
    static DailyTestPrep openGrid(int button) throws Exception {
        JallatroApp app = Device.launch();
        app.findViewById(button).performClick();
        return (DailyTestPrep) Device.follow(app);
    }

    static void tapTile(Activity screen, String title) {
        RecyclerView list = screen.findViewById(R.id.oList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View tile = list.getChildAt(i);
            if (title.equals(((TextView) tile.findViewById(R.id.txtLabelTitle)).getText().toString())) {
                tile.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + title + " in " + screenText(screen));
    }

    /** Device.loopUntil, telling on failure what the screen shows. */
    static void until(Activity screen, Device.Condition condition) throws InterruptedException {
        try {
            Device.loopUntil(condition);
        } catch (AssertionError e) {
            throw new AssertionError("the screen shows:\n" + screenText(screen), e);
        }
    }

    static String screenText(Activity screen) {
        return Device.visibleText(screen.getWindow().getDecorView());
    }

    /** Nothing answers on the backend's address until backendUp. */
    static void backendDown() throws Exception {
        (restarted != null ? restarted : Device.backend()).stop();
    }

    static void backendUp() {
        restarted = BackendServer.start();
    }
}
