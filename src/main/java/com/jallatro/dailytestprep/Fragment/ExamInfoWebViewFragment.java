/*
 * Hosts a WebView that loads a local exam-info page with JavaScript turned on, and reports loading
 * progress to the host. onCreateView binds the view, then initWebView sets up the WebView and does
 * the first load. That setup exposes a JavaScript object named "api" (its launchURL opens URLs
 * through CCommunicationUtils) and installs a chrome client and a page client. reloadPage and the
 * isCreate flag together limit error-driven reloads to one after each setup, while a console
 * "unhandled rejection" message forces a reload every time it appears. The host must implement
 * OnWebViewFragmentInteractionListener, and when it is a BaseActivity its dialog is stopped once
 * loading ends.
 */
package com.jallatro.dailytestprep.Fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.examfunda.apex.R;
import com.jallatro.common.UI.BaseActivity;
import com.utils.CCommunicationUtils;

public class ExamInfoWebViewFragment extends Fragment {

    private OnWebViewFragmentInteractionListener mListener;
    @Bind(R.id.objWebView)
    WebView objWebView;
public  ExamInfoWebViewFragment() {
    }
    @SuppressWarnings("unused")
    public static ExamInfoWebViewFragment newInstance() {
        ExamInfoWebViewFragment fragment = new ExamInfoWebViewFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exam_info_web_view, container, false);
        // Must run before initWebView, which uses objWebView.
        ButterKnife.bind(this, view);
        initWebView();
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings ws = objWebView.getSettings();
        ws.setAppCacheEnabled(true);
        ws.setJavaScriptEnabled(true);

        // WebView remote debugging turns on only on API 19 or later and only for a debuggable
        // build. The setting is static, so it covers every WebView in the app.
        if (Build.VERSION.SDK_INT >= 19 && (objWebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Page scripts reach this object as the global "api", and only its @JavascriptInterface
        // methods can be called.
        objWebView.addJavascriptInterface(new api(), "api");
        objWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // A full forced reload runs each time a console message contains this text.
                if (consoleMessage.message().contains("Possibly unhandled rejection: ")) {
                    reloadPage(true);

                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress goes out as what = 1, with arg1 the loading string resource and arg2
                // the progress from 0 to 100. This happens only when the activity is a
                // BaseActivity, and it uses mListener, which is null after onDetach.
                if (getActivity() instanceof BaseActivity) {
                    ExamInfoWebViewFragment.this.mListener.onWebFragmentInteraction(Message.obtain(null, 1, R.string.msg_loading, newProgress));
                    if (newProgress >= 100)
                        ((BaseActivity) getActivity()).stopDialog();
                }
            }
        });
        objWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // getActivity() returns null after detach. The resulting NullPointerException is
                // caught, so a page finishing late does nothing.
                try {
                    ((BaseActivity) getActivity()).stopDialog();
                } catch (NullPointerException ne) {
                }
            }
            // Called for the newer request-based callback. Only failures of URLs ending in "html"
            // trigger the one-time reload, so a failed image or script does not.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request.getUrl().toString().endsWith("html")) {
                    reloadPage(false);
                }
                Log.i(TAG, request.toString());
            }
// This older callback applies the same rule by checking the URL string.
@SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (failingUrl.endsWith("html")) {
                    reloadPage(false);
                }
            }
        });
        // Set before the forced first load, so one error-driven retry is still available after it.
        isCreate = true;
        reloadPage(true);
    }

    /**
     * True from initWebView until the first reloadPage(false) call that loads the page.
     */
    private boolean isCreate;

    /**
     * With bForce true the page always loads. With false it loads only the first time after
     * initWebView, then clears isCreate. The error handlers pass false; other calls pass true.
     */
    private void reloadPage(boolean bForce) {
        String strUrl = "http:\\localhost:9120\\TestPlayerAngular\\examinfo.html";
        if (bForce) {
            objWebView.loadUrl(strUrl);
        } else {
            if (isCreate) {
                isCreate = false;
                objWebView.loadUrl(strUrl);
            }
        }
    }
    /**
     * Tag for the Log.i call in onReceivedError.
     */
    private String TAG = "EXWEB";
    /**
     * As an inner class it can call getActivity(). The WebView runs its methods on a background
     * thread, not the UI thread.
     */
    class api
    {
        @JavascriptInterface
        public void launchURL(String strURL)
        {
            CCommunicationUtils.OpenURL(strURL, getActivity());
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host lacks the interface, so the progress callback has a listener while
        // attached.
        if (context instanceof OnWebViewFragmentInteractionListener) {
            mListener = (OnWebViewFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnWebViewFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Receives progress messages with what = 1.
     */
    public interface OnWebViewFragmentInteractionListener {
        void onWebFragmentInteraction(Message arg);
    }

}
