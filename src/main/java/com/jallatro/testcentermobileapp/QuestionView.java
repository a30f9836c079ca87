/*
 * Shows one question in a WebView. The question and its context strings come from intent extras.
 * JavaScript is enabled, and a QuestionViewJavaScriptInterface built from those values is exposed
 * to the bundled question_view.html page under the name jsint before the page loads. Any missing
 * extra reaches the interface as null.
 */
package com.jallatro.testcentermobileapp;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.examfunda.apex.R;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.testcentermobileapp.BL.QuestionViewJavaScriptInterface;
import com.jallatro.testcentermobileapp.Entity.CQuestions;

public class QuestionView extends BaseActivity {

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_view);
        setTitle("Report");

        CQuestions objQuestion = (CQuestions) getIntent().getSerializableExtra("objQuestion");
        String strMTC = getIntent().getStringExtra("strMTC");
        String strVariantGUID = getIntent().getStringExtra("strVariantGUID");
        String iCommonDataSet = getIntent().getStringExtra("iCommonDataSet");
        String iInstructionSet = getIntent().getStringExtra("iInstructionSet");

        WebView mainContentWebview = (WebView) findViewById(R.id.mainContentWebView);
        // Enable Javascript
        mainContentWebview.getSettings().setJavaScriptEnabled(true);
        // setWebContentsDebuggingEnabled exists only from API 19. It is switched on only when the
        // app is built debuggable.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // Create and attach the Javascript interface
        QuestionViewJavaScriptInterface oJavaScriptInterface = new QuestionViewJavaScriptInterface(objQuestion, mainContentWebview, strMTC, strVariantGUID, iCommonDataSet, iInstructionSet);
        // The interface must be added before loadUrl so that it is present when the page's scripts
        // run.
        mainContentWebview.addJavascriptInterface(oJavaScriptInterface, "jsint");
        mainContentWebview.loadUrl("file:///android_asset/www/question_view.html");
    }
}
