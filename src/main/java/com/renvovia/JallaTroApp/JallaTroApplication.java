/*
 * Process-wide startup for the app, with static access to one Analytics and one RemoteConfig.
 * onCreate runs in a set order: Firebase is initialised, then database persistence is enabled,
 * then the two helpers are built. The RemoteConfig constructor starts a fetch at once. Sugar is
 * then initialised before its model lookups, which are followed by data sync and date-library
 * setup. onTerminate shuts Sugar down and clears the helpers' Firebase references.
 */
package com.renvovia.JallaTroApp;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.orm.SugarContext;
import com.brinotix.engine.data.db.TBLLessonSeenData;
import com.jallatro.dailytestprep.Modal.AnnouncementModal;
import com.jallatro.dailytestprep.Modal.DDBTModal;
import com.jallatro.dailytestprep.Modal.NewsModal;
import com.jallatro.dailytestprep.Modal.RCModal;
import com.jallatro.dailytestprep.Modal.RCModalWords;
import com.jallatro.dailytestprep.Modal.TODModal;
import com.jallatro.dailytestprep.Modal.WordModal;
import com.jallatro.sync.CDataSync;

public class JallaTroApplication extends Application {

    /**
     * Assigned only in onCreate, so the static getters return null if called before the
     * application has been created.
     */
    private static Analytics analyticsInstance;
    private static RemoteConfig remoteConfig;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes in secondary dex files can be loaded on
        // Android versions without native multidex support.
        MultiDex.install(this);
    }

    public static Analytics getAnalyticsInstance(){
        return analyticsInstance;
    }
    public static RemoteConfig getRemoteConfig(){
        return remoteConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        // Firebase only accepts the persistence setting before the database instance is otherwise
        // used, so this call comes first.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        // Initializing global classes
        analyticsInstance = new Analytics (FirebaseAnalytics.getInstance(this));
        // Its constructor starts a Remote Config fetch at once, so it must follow
        // FirebaseApp.initializeApp.
        remoteConfig = new RemoteConfig();

        // Must run before the findById lookups below, which need Sugar's database context.
        SugarContext.init(this);

        // The lookups are made only for their effect on each table, and their results are ignored.
        // If one throws, the remaining ones are skipped and the error is logged.
        try {
            // Each log line comes before its lookup, so the last name logged shows which table's
            // lookup threw.
            Log.i("Sugar", "Creating News Table");
            NewsModal.findById(NewsModal.class, 1L);
            Log.i("Sugar", "Creating Announcement Table");
            AnnouncementModal.findById(AnnouncementModal.class, 1L);
            Log.i("Sugar", "Creating TOD Table");
            TODModal.findById(TODModal.class, 1L);
            Log.i("Sugar", "Creating WordModal Table");
            WordModal.findById(WordModal.class, 1L);
            Log.i("DB", "Creating  TBLLessonSeenData");
            TBLLessonSeenData.findById(TBLLessonSeenData.class, 1L);
            RCModal.findById(RCModal.class, 1L);
            RCModalWords.findById(RCModalWords.class, 1L);
            DDBTModal.findById(DDBTModal.class, 1L);
        }catch (Exception e){
            // The failure is only logged, so startup goes on to data sync and date setup.
            Log.e("Sugar", "Table creation failed", e);
        }

        //Data Synch
        CDataSync.staticInitFunction(getApplicationContext());

        //Java 8 Dates
        AndroidThreeTen.init(this);
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this cleanup runs only in
        // emulated environments.
        super.onTerminate();
        SugarContext.terminate();
        remoteConfig.terminate();
        analyticsInstance.terminate();
    }
}
