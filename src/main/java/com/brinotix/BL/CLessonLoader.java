/*
 * Prepares a lesson player off the main thread. The constructor takes the CLessonPlayerBL stored
 * in the extras bundle under "objLessonBL" and gives it a new HttpServer wired to the supplied
 * callback and the app's assets.
 */
package com.brinotix.BL;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.crashlytics.android.Crashlytics;
import com.brinotix.engine.HttpServer;

import java.io.IOException;

public class CLessonLoader extends AsyncTaskLoader<CLessonPlayerBL> {

    private CLessonPlayerBL objLessonBL;

    public CLessonLoader(Context context, Bundle extras, WebJSLink.CActivityCallback callback) {
        super(context);
        // Building the server in the constructor attaches it before loadInBackground calls
        // start(); each loader instance gets its own server.
        HttpServer httpServer = new HttpServer();
        httpServer.setplayer(callback);
        httpServer.setManager( context.getAssets());
        objLessonBL = (CLessonPlayerBL)extras.get("objLessonBL");
        objLessonBL.setHttpServer(httpServer);
    }

    @Override
    public CLessonPlayerBL loadInBackground() {
        // Failures are handled as in CExamLoader: a RuntimeException or an IOException gives a
        // null result.
        try {
            objLessonBL.start();
            objLessonBL.loadData();
        } catch (RuntimeException ex) {
            Crashlytics.logException(ex);
            ex.printStackTrace();
            return null;
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
        return objLessonBL;
    }
}
