package com.brinotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brinotix.BL.WebJSLink;
import com.brinotix.panels.CConceptsAndExamsList;
import com.brinotix.panels.CMasterModuleDisplay;
import com.brinotix.panels.CTestPlayerAngular;
import com.brinotix.panels.CTopicList;
import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.robolectric.Shadows.shadowOf;

/** The taps that take a user from the app's start to each Skill Builder screen. */
public final class SkillBuilderSteps {

    private SkillBuilderSteps() {
    }

    /** Launches the app and runs the first sync that the Skill Builder button offers. */
    public static JallatroApp launchAndSync() throws Exception {
        JallatroApp app = Device.launch();
        app.findViewById(R.id.btnBrinotix).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.loopUntil(() -> !CDataSync.IsSyncRunning() && CDataSync.IsBrinotixDataReady());
        return app;
    }

    /** The Skill Builder home, opened from the main screen after a sync. */
    public static brinotix openHome() throws Exception {
        JallatroApp app = launchAndSync();
        app.findViewById(R.id.btnBrinotix).performClick();
        return (brinotix) Device.follow(app);
    }

    /** Taps the course group button with the given title and waits for its module tree. */
    public static CMasterModuleDisplay openGroup(brinotix home, String strTitle) throws Exception {
        LinearLayout oGroups = (LinearLayout) home.findViewById(R.id.containerPageConatiner);
        for (int i = 0; i < oGroups.getChildCount(); i++) {
            View oButton = oGroups.getChildAt(i);
            if (Device.visibleText(oButton).startsWith(strTitle + "\n")) {
                oButton.performClick();
                final CMasterModuleDisplay modules = (CMasterModuleDisplay) Device.follow(home);
                Device.loopUntil(() -> tree(modules).getCount() > 0);
                return modules;
            }
        }
        throw new AssertionError("no course group " + strTitle);
    }

    public static ListView tree(CMasterModuleDisplay modules) {
        return (ListView) modules.findViewById(R.id.mainTreeView);
    }

    /** Taps the tree row with the given label (a topic on a phone opens the topic's concepts). */
    public static void tapTreeRow(CMasterModuleDisplay modules, String strLabel) {
        ListView oTree = tree(modules);
        oTree.performItemClick(null, position(oTree, strLabel), 0);
    }

    public static CTopicList openTopic(CMasterModuleDisplay modules, String strTopic) throws Exception {
        tapTreeRow(modules, strTopic);
        return (CTopicList) Device.follow(modules);
    }

    public static CConceptsAndExamsList openConcept(CTopicList topics, String strConcept) throws Exception {
        ListView oList = list(topics);
        oList.performItemClick(null, position(oList, strConcept), 0);
        return (CConceptsAndExamsList) Device.follow(topics);
    }

    /** The list of the topic and concept screens. */
    public static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.oTopicListView);
    }

    /** The row as the list shows it now. */
    public static View row(ListView oList, int iPosition) {
        return oList.getAdapter().getView(iPosition, null, oList);
    }

    /** The text of every row, as the list's adapter gives them now. */
    public static String rowsText(ListView oList) {
        StringBuilder oText = new StringBuilder();
        for (int i = 0; i < oList.getAdapter().getCount(); i++) {
            oText.append(Device.visibleText(row(oList, i)));
        }
        return oText.toString();
    }

    public static int position(ListView oList, String strLabel) {
        for (int i = 0; i < oList.getAdapter().getCount(); i++) {
            if (Device.visibleText(row(oList, i)).startsWith(strLabel + "\n")) {
                return i;
            }
        }
        throw new AssertionError("no row " + strLabel);
    }

    public static Button firstButton(ListView oList, int iPosition) {
        return (Button) row(oList, iPosition).findViewById(R.id.btnFirst);
    }

    /** Taps the row's Download and waits until it offers Start. */
    public static void download(final ListView oList, final int iPosition) throws Exception {
        firstButton(oList, iPosition).performClick();
        Device.loopUntil(() -> "Start".equals(firstButton(oList, iPosition).getText().toString()));
    }

    /** What the app's page server answers for a path, as the WebView would ask for it. */
    public static byte[] fetchFromPlayer(String strPath) throws Exception {
        HttpURLConnection oConnection = (HttpURLConnection) new URL("http://127.0.0.1:9120" + strPath).openConnection();
        try (InputStream oIn = oConnection.getInputStream()) {
            ByteArrayOutputStream oOut = new ByteArrayOutputStream();
            byte[] arrBuffer = new byte[8192];
            int iRead;
            while ((iRead = oIn.read(arrBuffer)) != -1) {
                oOut.write(arrBuffer, 0, iRead);
            }
            return oOut.toByteArray();
        }
    }

    /** The concept "Percentage Basics", with its exam "Concept Test 1" (row 1) downloaded. */
    public static CConceptsAndExamsList conceptWithExam() throws Exception {
        CConceptsAndExamsList concept = openConcept(openTopic(openGroup(openHome(), "Quantitative Aptitude"), "Percentages"), "Percentage Basics");
        download(list(concept), 1);
        return concept;
    }

    /** Taps the exam row's Start or Continue and waits until the player has loaded its page. */
    public static CTestPlayerAngular startExam(CConceptsAndExamsList concept) throws Exception {
        firstButton(list(concept), 1).performClick();
        final CTestPlayerAngular player = (CTestPlayerAngular) Device.follow(concept);
        Device.loopUntil(() -> shadowOf(web(player)).getLastLoadedUrl() != null);
        return player;
    }

    public static WebView web(Activity player) {
        return (WebView) player.findViewById(R.id.lessonWebView);
    }

    public static WebJSLink api(Activity player) {
        return (WebJSLink) shadowOf(web(player)).getJavascriptInterface("api");
    }

    /**
     * The attempt of "Concept Test 1" as the exam page saves it: the answers to its six questions
     * (null for one left unanswered).
     */
    public static String attempt(String... arrAnswers) throws Exception {
        int[] arrTypes = {1, 2, 4, 13, 13, 13};
        JSONArray arrQuestions = new JSONArray();
        for (int i = 0; i < arrTypes.length; i++) {
            JSONObject oQuestion = new JSONObject().put("intQuestionId", i + 1).put("intQTypeID", arrTypes[i])
                    .put("intTimeTaken", 20).put("intAttemptStatus", arrAnswers[i] == null ? 3 : 1).put("strAnswer", "");
            JSONArray arrSelected = new JSONArray();
            if (arrAnswers[i] != null && arrTypes[i] <= 2) {
                for (String strOption : arrAnswers[i].split(",")) {
                    arrSelected.put(Integer.parseInt(strOption));
                }
            } else if (arrAnswers[i] != null) {
                oQuestion.put("strAnswer", arrAnswers[i]);
            }
            arrQuestions.put(oQuestion.put("arrSelectedOption", arrSelected));
        }
        return new JSONObject().put("strExamGUID", "E0A10000-0000-4000-8000-000000000001")
                .put("strVariantGUID", "E0A10000-0000-4000-8000-000000000001").put("strScheduleGUID", "5C4E0000-0000-4000-8000-000000000001")
                .put("intExamID", 0).put("dtAttemptLaunchedOn", "12/17/2026 09:00:00 AM")
                .put("dtAttemptLastModifiedOnByPlayer", "12/17/2026 09:02:00 AM").put("dtAttemptLastModifiedOnByUser", "12/17/2026 09:02:00 AM")
                .put("intTotalQuest", 6).put("intTotalMarks", 18)
                .put("arrSections", new JSONArray().put(new JSONObject().put("intSectionID", 1).put("arrQuestions", arrQuestions)))
                .toString();
    }

    /** The exam's row in the exam_attempts table: its status, schedule GUID and score. */
    public static String savedAttempt() {
        String strToken = CDataSync.GetDBToken("SkillBuilderSteps");
        CDataSync.OpenRDB(strToken);
        Cursor oRow = CDataSync.getMasterDataTable().getReadableDatabase().rawQuery(
                "select statusId, ExamSchedGUID, score from exam_attempts where ExamVariantGUID=?", new String[]{"E0A10000-0000-4000-8000-000000000001"});
        String strRow = oRow.moveToFirst() ? oRow.getInt(0) + " " + oRow.getString(1) + " " + oRow.getDouble(2) : null;
        oRow.close();
        CDataSync.CloseRDB(strToken);
        return strRow;
    }

    /** Waits until the player closes and stops, then hands its result to the screen that started it, as the platform would. */
    public static void closed(final Activity player, Activity concept) throws Exception {
        Device.loopUntil(player::isFinishing);
        Instrumentation oInstrumentation = InstrumentationRegistry.getInstrumentation();
        oInstrumentation.callActivityOnPause(player);
        oInstrumentation.callActivityOnStop(player);
        shadowOf(concept).receiveResult(player.getIntent(), Activity.RESULT_CANCELED, null);
    }
}
