// Stand-in for the parameters a Firebase JobDispatcher JobService is started with: the job's tag.
package com.firebase.jobdispatcher;

public class JobParameters {

    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
