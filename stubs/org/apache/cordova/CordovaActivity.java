// Stand-in for Cordova's activity, over a plain Activity: the first loadUrl makes a WebView with
// JavaScript enabled, shows it as the content view and keeps it in appView; later loadUrl calls
// load into the same view. The activity is also the CordovaInterface its plugins are given.
package org.apache.cordova;

import android.app.Activity;
import android.webkit.WebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaActivity extends Activity implements CordovaInterface {

    protected static final String TAG = "CordovaActivity";

    protected CordovaWebView appView;

    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    public void loadUrl(String url) {
        if (appView == null) {
            WebView webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            setContentView(webView);
            appView = new CordovaWebView(webView);
        }
        appView.loadUrl(url);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    protected void onDestroy() {
        threadPool.shutdown();
        super.onDestroy();
    }
}
