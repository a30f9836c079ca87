// Stand-in for Cordova's web view: wraps the Android WebView that CordovaActivity shows. loadUrl
// may be called from any thread; the page is loaded on the main thread.
package org.apache.cordova;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class CordovaWebView {

    private final WebView webView;

    public CordovaWebView(WebView webView) {
        this.webView = webView;
    }

    public void loadUrl(final String url) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(url);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }
}
