// Stand-in for Cordova's logging helper: writes to the Android log.
package org.apache.cordova;

import android.util.Log;

public class LOG {

    private LOG() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
