package com.jallatro.dailytestprep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.examfunda.apex.R;
import com.jallatro.dailytestprep.View.DTPRecyclerViewAdaptor;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the tests of these screens share: the start, the grid's tiles and the text on a screen. */
final class Taps {

    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<ActivityController<? extends Activity>>();

    private Taps() {
    }

    /** Device.launch(), also for a second start in the same JVM (the splash is a static of JallatroApp). */
    static JallatroApp launch() throws Exception {
        final JallatroApp app = Device.launch();
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return app.findViewById(R.id.btnMBA) != null && JallatroApp.getSplashScreen_2().getVisibility() == View.GONE;
            }
        });
        return app;
    }

    /** Taps a main-screen button, then the grid tile with the title; returns the screen the tile opens. */
    static Activity openTile(JallatroApp app, int iButton, String strTitle) throws Exception {
        app.findViewById(iButton).performClick();
        Activity grid = follow(app);
        RecyclerView tiles = (RecyclerView) grid.findViewById(R.id.oList);
        DTPRecyclerViewAdaptor adaptor = (DTPRecyclerViewAdaptor) tiles.getAdapter();
        for (int i = 0; i < adaptor.getItemCount(); i++) {
            if (adaptor.getItemAt(i).getTitle().equals(strTitle)) {
                // scrolled into view, as the user does
                tiles.scrollToPosition(i);
                layout(tiles);
                tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
                return follow(grid);
            }
        }
        throw new AssertionError("no tile " + strTitle);
    }

    /**
     * Device.follow, keeping the screen so that close() can end it as the platform would when the user leaves it
     * (a screen left open would keep, e.g., the app's port 9120 for the next test in this JVM).
     */
    static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            throw new AssertionError("no screen of the app was started: " + next);
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, next).setup();
        OPEN.add(0, controller);
        return controller.get();
    }

    /** Ends the screens opened by follow, the last first. */
    static void close() {
        for (ActivityController<? extends Activity> controller : OPEN) {
            controller.pause().stop().destroy();
        }
        OPEN.clear();
    }

    /** Every network of the device reports itself disconnected, as the app's check reads it. */
    static void disconnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Waits until the screen shows the text. */
    static void waitForText(final Activity activity, final String strText) throws InterruptedException {
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return text(activity).contains(strText);
            }
        });
    }

    /** Calls a method of a web view's JavaScript bridge as the page does (the platform reaches it whatever its class). */
    static Object callPage(WebView page, String strBridge, String strMethod, String... arrArgs) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface(strBridge);
        Class<?>[] arrTypes = new Class<?>[arrArgs.length];
        Arrays.fill(arrTypes, String.class);
        Method method = bridge.getClass().getMethod(strMethod, arrTypes);
        method.setAccessible(true);
        return method.invoke(bridge, (Object[]) arrArgs);
    }

    /** Lays the view out again now, as the next frame would. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    static String text(Activity activity) {
        return Device.visibleText(activity.getWindow().getDecorView());
    }
}
