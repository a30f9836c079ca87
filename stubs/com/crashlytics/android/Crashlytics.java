// Stand-in for Crashlytics crash reporting: there is no reporting service here, so logged
// exceptions and messages go to the Android log (tag "Crashlytics").
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
