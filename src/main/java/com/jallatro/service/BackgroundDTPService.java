/*
 * Firebase JobDispatcher job that runs the daily notification scheduler on an AsyncTask thread and
 * marks the job finished once it returns.
 */
package com.jallatro.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class BackgroundDTPService extends JobService
{
    private static final String TAG = "TFBackDTP";

    private AsyncTask asyncTask;
    @Override
    public boolean onStartJob(final JobParameters job){

        final Context service = this;
        asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... objects) {
                Log.i(TAG, "Job In Background");
                BackgroundDTPServiceAction dtpService = new BackgroundDTPServiceAction();
                Object retVal = dtpService.doSchedule(service);
                return retVal;
            }

            @Override
            protected void onPostExecute(Object o) {
                Log.i(TAG, "Job Finished");
                // false means the job is not rescheduled, whatever doSchedule returned.
                jobFinished(job, false);
            }
        };

        // Returning true tells the dispatcher the work continues on the background thread until
        // jobFinished is called.
        asyncTask.execute();

        return true;

    }

    @Override
    public boolean onStopJob(JobParameters job){

        Log.i(TAG,"Job Stopped");

        return false; // Do not reschedule
    }

}
