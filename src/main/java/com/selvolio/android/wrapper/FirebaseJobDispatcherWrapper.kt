/*
 * Forwards job cancel and schedule calls to a FirebaseJobDispatcher and hands out wrapped job
 * builders.
 */
package com.selvolio.android.wrapper

import com.firebase.jobdispatcher.FirebaseJobDispatcher

class FirebaseJobDispatcherWrapper(private val dispatcher: FirebaseJobDispatcher) {
    fun cancel(job: String) {
        dispatcher.cancel(job)
    }

    fun schedule(job: JobWrapper) {
        // mustSchedule throws if scheduling fails rather than returning a result code.
        dispatcher.mustSchedule(job.job)
    }

    fun newJobBuilder(): JobBuilderWrapper {
        return JobBuilderWrapper(dispatcher.newJobBuilder())
    }
}
