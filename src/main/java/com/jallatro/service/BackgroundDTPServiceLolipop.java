/*
 * Platform JobScheduler counterpart for API 21 and later: it runs the same daily notification
 * scheduler on an AsyncTask and then finishes the job.
 */
package com.jallatro.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BackgroundDTPServiceLolipop extends JobService
{
    private static final String TAG = "TFBackDTP";

    private AsyncTask asyncTask;
    @Override
    public boolean onStartJob(final JobParameters job){

        final Context lolipop = this;
        asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... objects) {
                BackgroundDTPServiceAction dtpService = new BackgroundDTPServiceAction();
                Object retVal = dtpService.doSchedule(lolipop);
                return retVal;
            }

            @Override
            protected void onPostExecute(Object o) {
                jobFinished(job, false);
            }
        };

        // Returning true keeps the job active until jobFinished runs after the background work.
        asyncTask.execute();

        return true;

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a stopped job.
        return false;
    }
}
