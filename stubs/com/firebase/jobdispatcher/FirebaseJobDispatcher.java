/* Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher, not served). Job dispatch through Google Play services is
 * not rebuilt: scheduled jobs are kept by tag on the device and run nowhere. */
package com.firebase.jobdispatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseJobDispatcher {
    public static final int CANCEL_RESULT_SUCCESS = 0;
    private final Map<String, Job> scheduledJobs = new ConcurrentHashMap<>();

    public int cancel(String tag) {
        scheduledJobs.remove(tag);
        return CANCEL_RESULT_SUCCESS;
    }

    /** A job whose tag is taken replaces the old one only when it asks to. */
    public void mustSchedule(Job job) {
        // Never throws, unlike the real mustSchedule on failure.
        if (job.replaceCurrent) {
            scheduledJobs.put(job.tag, job);
        } else {
            scheduledJobs.putIfAbsent(job.tag, job);
        }
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }
}
