/*
 * Checks the help, about and share pages of the main screen. Each test launches the app, opens the
 * page with MainScreenTest.tap, then checks the page's views or the intents its buttons started,
 * read back through Robolectric shadows. The SIM state is set before launch through setSim, and
 * the share tests expect the SMS button shown or hidden by it.
 */
package com.jallatro.integratedtfmobileapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.examfunda.apex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpInfoShareTest {

    /**
     * Called before Device.launch, so the state is in place when the share page is built.
     */
    private static void setSim(int state) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(state);
    }

    @Test
    public void helpListsTheQuestionsAndATapShowsItsAnswer() throws Exception {
        JallatroApp app = Device.launch();
        String[] questions = app.getResources().getStringArray(R.array.faq_questions);
        String[] answers = app.getResources().getStringArray(R.array.faq_ans);

        Activity help = MainScreenTest.tap(app, R.id.btnHelp);
        ListView list = (ListView) help.findViewById(R.id.oList);
        // One list row for each entry in faq_questions.
        assertEquals(questions.length, list.getAdapter().getCount());
        // Acts as a tap on the third question, passing the view of row 2 with position 2 and id 2.
        // getView with a null convertView builds a new row.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        Activity answer = Device.follow(help);
        assertEquals(CHelpAnswers.class, answer.getClass());
        assertEquals(questions[2], ((TextView) answer.findViewById(R.id.txtQue)).getText().toString());
        // The answer view shows the answer parsed as HTML, so the expected text is the same string
        // with its tags dropped by Html.fromHtml.
        assertEquals(Html.fromHtml(answers[2]).toString(), ((TextView) answer.findViewById(R.id.txtAns)).getText().toString());
    }

    @Test
    public void aboutShowsTheAboutPage() throws Exception {
        JallatroApp app = Device.launch();
        Activity about = MainScreenTest.tap(app, R.id.btnInfo);

        WebView page = (WebView) about.findViewById(R.id.oInfoView);
        // The shadow WebView only records the loaded URL and renders nothing, so the asset is read
        // directly below.
        assertEquals("file:///android_asset/about.htm", shadowOf(page).getLastLoadedUrl());
        InputStream in = about.getAssets().open("about.htm");
        // The \A delimiter matches only the start of input, so next() returns the whole file as
        // one token.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(html.contains("Apex Exam Prep"));
    }

    @Test
    public void shareByEmailSmsAndRate() throws Exception {
        setSim(TelephonyManager.SIM_STATE_READY);
        JallatroApp app = Device.launch();
        Activity share = MainScreenTest.tap(app, R.id.btnShare);

        share.findViewById(R.id.btnEmail).performClick();
        // Each getNextStartedActivity takes the oldest started intent off the queue, so each
        // button is checked right after its tap.
        Intent email = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals(app.getString(R.string.msg_sharing_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.msg_sharing_text), email.getStringExtra(Intent.EXTRA_TEXT));

        share.findViewById(R.id.btnSMS).performClick();
        Intent sms = shadowOf(share).getNextStartedActivity();
        assertEquals("sms", sms.getData().getScheme());
        // The SMS text goes in the sms_body extra, not in EXTRA_TEXT as with email.
        assertEquals(app.getString(R.string.msg_sharing_text), sms.getStringExtra("sms_body"));

        share.findViewById(R.id.btnRate).performClick();
        assertEquals("market://details?id=com.examfunda.apex", shadowOf(share).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutASimThereIsNoSmsButton() throws Exception {
        setSim(TelephonyManager.SIM_STATE_ABSENT);
        JallatroApp app = Device.launch();
        Activity share = MainScreenTest.tap(app, R.id.btnShare);

        // With no SIM only the SMS button is GONE; email stays visible.
        assertEquals(View.GONE, share.findViewById(R.id.btnSMS).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.btnEmail).getVisibility());
    }
}
