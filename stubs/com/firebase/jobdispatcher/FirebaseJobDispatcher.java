// Stand-in for Firebase JobDispatcher: builds jobs and hands them to its Driver to run.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    /** The driver could not start the job's service. */
    public static final int SCHEDULE_RESULT_BAD_SERVICE = 1;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        return driver.schedule(job);
    }
}
