// Stand-in for the Firebase JobDispatcher driver backed by Google Play services, which is not
// available here: scheduling a job starts its JobService right away with the job's tag.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver implements Driver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE)
                .setClass(context, job.getService())
                .putExtra(JobService.EXTRA_TAG, job.getTag());
        return context.startService(intent) != null
                ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS
                : FirebaseJobDispatcher.SCHEDULE_RESULT_BAD_SERVICE;
    }
}
