// Stand-in for Firebase Remote Config: there is no config server here, so the values are the
// defaults read from the app's XML resource (<defaultsMap><entry><key>k</key><value>v</value>
// </entry>...), and fetch() completes successfully with nothing newer to activate. The resource is
// read through the context given to FirebaseApp.initializeApp.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<String, String>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The settings carry no options, so there is nothing to apply. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /** Reads the key/value entries of the given XML resource. */
    public synchronized void setDefaults(int resourceId) {
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = (key != null ? key : "") + parser.getText();
                    } else if ("value".equals(tag)) {
                        value = (value != null ? value : "") + parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value != null ? value : "");
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read remote config defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /** No server to ask: succeeds at once and brings no new values. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /** Returns false: no fetched values are waiting to be activated. */
    public boolean activateFetched() {
        return false;
    }

    /** "1", "true", "t", "yes", "y" and "on" (any case) are true; anything else, or no value, is false. */
    public synchronized boolean getBoolean(String key) {
        String value = values.get(key);
        return value != null && value.trim().toLowerCase().matches("1|true|t|yes|y|on");
    }

    /** The empty string when the key has no value. */
    public synchronized String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }
}
