/*
 * Activity that initialises the app through JallatroApp.init, passing itself as the context before
 * the framework's onCreate runs. It logs its creation and pauses and sets no layout of its own.
 */
package com.jallatro;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.jallatro.integratedtfmobileapp.JallatroApp;

public class CTFInitActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(Class.class.getName(), "on create callled !!! " + this);
        JallatroApp.init(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        Log.d("CTFInitActivity", "on pause callled !!! " + this);
        super.onPause();

    }
}
