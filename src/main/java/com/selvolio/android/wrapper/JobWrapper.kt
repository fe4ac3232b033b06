/*
 * Holds a built Job for FirebaseJobDispatcherWrapper.schedule to unwrap.
 */
package com.selvolio.android.wrapper

import com.firebase.jobdispatcher.Job

class JobWrapper (val job: Job)
