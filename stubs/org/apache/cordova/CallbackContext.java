// Stand-in for Cordova's plugin callback: sendPluginResult hands the result to the page's callback
// with this id, by running cordova.callbackFromNative(id, isOk, status, [message], keepCallback)
// in the web view.
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void sendPluginResult(PluginResult result) {
        String message = result.getMessage() != null ? JSONObject.quote(result.getMessage()) : "";
        webView.loadUrl("javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (result.getStatus() == PluginResult.Status.OK.ordinal()) + "," + result.getStatus() + ",["
                + message + "]," + result.getKeepCallback() + ");");
    }
}
