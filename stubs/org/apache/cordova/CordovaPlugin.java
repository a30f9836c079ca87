// Stand-in for Cordova's plugin base class: a plugin is given its host (cordova) and web view, and
// answers the page's calls in execute.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    public CordovaInterface cordova;
    public CordovaWebView webView;

    /** Returns false for an action the plugin does not know. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
