/*
 * Fetches Firebase Remote Config values, keeps two feature flags in fields and subscribes to the
 * FCM topics listed in a remote string. The constructor applies default settings and the XML
 * defaults, then calls update. update fetches with a one-hour cache and registers this object as
 * the completion listener. On success, onComplete activates the fetched values, reads the flags
 * and subscribes to the topics. The flag getters return those cached fields, while
 * getSocialLoginStatus reads from Remote Config on each call.
 */
package com.renvovia.JallaTroApp;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfig implements OnCompleteListener<Void> {

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * In seconds: a fetch within 3600 seconds of the last successful one is answered from the
     * cache.
     */
    long cacheExpiration = 60 * 60; // 1 hour in seconds.
    private String FCMChannel = "fcm_topic_list";
    /**
     * Only bDTPNews starts as true; bDTPRCPassage starts false until a fetch succeeds.
     */
    private boolean bDTPRCPassage, bDTPNews = true;

    public RemoteConfig(){
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Set default Remote Config parameter values used until fetched values are activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        update();
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // A failed fetch leaves the flags and subscriptions as they were.
        if (task.isSuccessful()) {
            // Once the config is successfully fetched it must be activated before newly fetched
            // values are returned.
            mFirebaseRemoteConfig.activateFetched();
            bDTPRCPassage = mFirebaseRemoteConfig.getBoolean("bDTPRCPassage");
            bDTPNews = mFirebaseRemoteConfig.getBoolean("bDTPNews");

            String fcmChannelList = mFirebaseRemoteConfig.getString(FCMChannel);

            // Code for topic
            String[] fcm_topic_list;
            // For example, "news,quiz" gives ["news", "quiz"] and "news" gives ["news"].
            if (fcmChannelList.contains(",")){
                fcm_topic_list = fcmChannelList.split(",");
            } else {
                fcm_topic_list = new String[]{fcmChannelList};
            }

            for (String topic:fcm_topic_list) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            }
        }
    }

    public boolean getSocialLoginStatus () {
        return mFirebaseRemoteConfig.getBoolean("social_login_enable");
    }

    public void terminate(){
        mFirebaseRemoteConfig = null;
    }

    public void update() {
        // Asynchronous: the result arrives later in onComplete, not on return.
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this);
    }

    public boolean isRCPassageEnabled() {
        return bDTPRCPassage;
    }

    public boolean isNewsEnabled() {
        return bDTPNews;
    }
}
