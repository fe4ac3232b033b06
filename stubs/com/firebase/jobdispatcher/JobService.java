/* Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher, not served): the base of a job's service (a type bound only). */
package com.firebase.jobdispatcher;

import android.app.Service;

/**
 * Lacks the library's abstract onStartJob and onStopJob.
 */
public abstract class JobService extends Service {
}
