// Stand-in for Cordova's view of its host activity, as plugins use it (see CordovaActivity).
package org.apache.cordova;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    Activity getActivity();

    /** Threads for plugin work that must not block the caller. */
    ExecutorService getThreadPool();
}
