package com.jallatro.testcentermobileapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotix.BL.WebJSLink;
import com.brinotix.SkillBuilderSteps;
import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;
import com.jallatro.testcentermobileapp.Entity.CUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** Steps a user takes in the Test Centre, shared by the tests of this package. */
final class TC {

    static final String MOCK = "E0A10000-0000-4000-8000-000000000002";

    private TC() {
    }

    /** Launches the app and syncs it from the Test Centre button's first-sync dialog. */
    static JallatroApp launchAndSync() throws Exception {
        final JallatroApp app = Device.launch();
        // a second start in this JVM: the splash is a static of JallatroApp
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return app.findViewById(R.id.btnTestCenter) != null && JallatroApp.getSplashScreen_2().getVisibility() == View.GONE;
            }
        });
        app.findViewById(R.id.btnTestCenter).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return !CDataSync.IsSyncRunning();
            }
        });
        return app;
    }

    /** Opens the Test Centre tab list from the main screen and waits for its rows. */
    static Activity openTabs(JallatroApp app) throws Exception {
        app.findViewById(R.id.btnTestCenter).performClick();
        final Activity tabs = Device.follow(app);
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return ((ListView) tabs.findViewById(R.id.oPageTabListView)).getChildCount() > 0;
            }
        });
        return tabs;
    }

    /** Taps a row of a ListView. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Opens the listing of the first Test Centre tab and waits until it has loaded. */
    static Activity openListing(JallatroApp app) throws Exception {
        Activity tabs = openTabs(app);
        tapRow((ListView) tabs.findViewById(R.id.oPageTabListView), 0);
        return waitForListing(Device.follow(tabs));
    }

    static Activity waitForListing(final Activity listing) throws Exception {
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return ((ExpandableListView) listing.findViewById(R.id.oExamListView)).getChildCount() > 1
                        || listing.findViewById(R.id.ErrorListView).getVisibility() == View.VISIBLE;
            }
        });
        return listing;
    }

    static String text(Activity activity) {
        return Device.visibleText(activity.getWindow().getDecorView());
    }

    /** The visible button with the given text under the view, or null. */
    static Button button(View view, String strText) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof Button && ((Button) view).getText().toString().equals(strText)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), strText);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Taps the row button with that text in the listing, waiting until it shows. */
    static void tapButton(final Activity activity, final String strText) throws Exception {
        try {
            Device.loopUntil(new Device.Condition() {
                public boolean holds() {
                    return button(activity.getWindow().getDecorView(), strText) != null;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no button " + strText + " in\n" + text(activity));
        }
        button(activity.getWindow().getDecorView(), strText).performClick();
    }

    /**
     * The attempt of the mock (two sections of three questions) as the app stores and uploads it, started at
     * the given time, with its score; answers in question order, an int[] of options, a String or null
     * (unanswered).
     */
    static String mockAttempt(String strStartTime, double dPageScore, Object... arrAnswers) throws Exception {
        int[][] arrQuestions = {{1, 1}, {2, 13}, {3, 4}, {4, 2}, {5, 13}, {6, 13}};
        JSONArray arrSections = new JSONArray();
        int iAttempted = 0;
        for (int s = 0; s < 2; s++) {
            JSONArray arrQ = new JSONArray();
            for (int q = s * 3; q < s * 3 + 3; q++) {
                JSONObject oQ = new JSONObject().put("intQuestionId", arrQuestions[q][0]).put("intQTypeID", arrQuestions[q][1])
                        .put("intTimeTaken", 30);
                Object oAnswer = arrAnswers[q];
                JSONArray arrSelected = new JSONArray();
                if (oAnswer instanceof int[]) {
                    for (int o : (int[]) oAnswer) {
                        arrSelected.put(o);
                    }
                    oQ.put("strAnswer", "");
                } else {
                    oQ.put("strAnswer", oAnswer == null ? "" : oAnswer);
                }
                oQ.put("arrSelectedOption", arrSelected);
                boolean bAnswered = oAnswer != null;
                iAttempted += bAnswered ? 1 : 0;
                oQ.put("intAttemptStatus", bAnswered ? 1 : 3).put("intStatus", bAnswered ? 1 : 3);
                arrQ.put(oQ);
            }
            arrSections.put(new JSONObject().put("intSectionID", s + 1).put("strSectionName", s == 0 ? "Arithmetic" : "Algebra")
                    .put("intTotalQuest", 3).put("arrQuestions", arrQ));
        }
        return new JSONObject().put("strVariantGUID", MOCK).put("intExamID", 1).put("intAttemptNo", 1).put("intStatusID", 3)
                .put("intTotalQuest", 6).put("intTotalMarks", 18).put("intAttempted", iAttempted).put("intUnattempted", 6 - iAttempted)
                .put("intExamElapsedTime", iAttempted * 30).put("intScore", dPageScore)
                .put("dtAttemptLaunchedOn", strStartTime).put("dtAttemptLastModifiedOnByPlayer", "12/17/2026 09:10:00 AM")
                .put("dtAttemptLastModifiedOnByUser", "12/17/2026 09:10:00 AM")
                .put("arrSections", arrSections).toString();
    }

    /**
     * Taps Download then Start on the mock's row, and hands the attempt to the player's bridge as the exam page does:
     * without the status, number and grades, which the app's save adds.
     */
    static void takeMock(final Activity listing, String strStored) throws Exception {
        JSONObject oPage = new JSONObject(strStored);
        for (String strKey : new String[]{"intStatusID", "intAttemptNo", "intScore", "intUnattempted"}) {
            oPage.remove(strKey);
        }
        final String strAttempt = oPage.toString();
        tapButton(listing, "Download");
        tapButton(listing, "Start");
        final Activity player = Device.follow(listing);
        final WebJSLink link = ReflectionHelpers.getField(player, "link");
        // the page calls the bridge from the WebView's own thread
        Thread page = new Thread(new Runnable() {
            public void run() {
                link.saveCurrentData(strAttempt, true);
            }
        });
        page.start();
        page.join();
        SkillBuilderSteps.closed(player, listing);
    }

    /** Taps See Report on the mock's row and waits for the report's tabs. */
    static Activity openReport(Activity listing) throws Exception {
        tapButton(listing, "See Report");
        final Activity report = Device.follow(listing);
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return text(report).contains("Statistics");
            }
        });
        return report;
    }

    /** Launches the app and logs in as the sample user, which syncs the content and the purchases. */
    static JallatroApp launchAndLogIn() throws Exception {
        final JallatroApp app = Device.launch();
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return app.findViewById(R.id.btnLogin) != null && JallatroApp.getSplashScreen_2().getVisibility() == View.GONE;
            }
        });
        app.findViewById(R.id.btnLogin).performClick();
        Activity login = Device.follow(app);
        ((EditText) login.findViewById(R.id.txtUserName)).setText("demo");
        ((EditText) login.findViewById(R.id.txtPassword)).setText("demo123");
        login.findViewById(R.id.btnLogin).performClick();
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return CUser.IsUserLoggedIn() && !CDataSync.IsSyncRunning() && CDataSync.IsTestCentreDataReady();
            }
        });
        shadowOf(app).clearNextStartedActivities();
        return app;
    }

    /** An item of the attempt upload for the mock, as another device sent it. */
    static String syncedElsewhere(String strStartTime, String strAttempt) throws Exception {
        return new JSONObject().put("dtLastModified", strStartTime).put("iTimeTaken", 180).put("dtAttemptStartTime", strStartTime)
                .put("dtAttemptEndTime", strStartTime).put("icoursegrpid", 101).put("struserexamyear", 2025)
                .put("attempt", new JSONObject(strAttempt)).toString();
    }

    /** The button with that text on the listing row of the named exam. */
    static Button rowButton(Activity listing, String strExam, String strText) {
        ExpandableListView list = (ExpandableListView) listing.findViewById(R.id.oExamListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Device.visibleText(list.getChildAt(i)).startsWith(strExam + "\n")) {
                return button(list.getChildAt(i), strText);
            }
        }
        return null;
    }
}
