/*
 * Wraps a Job.Builder so jobs are configured through chained calls that each forward to the
 * wrapped builder and return this wrapper. build() then produces a JobWrapper that
 * FirebaseJobDispatcherWrapper.schedule accepts.
 */
package com.selvolio.android.wrapper

import com.firebase.jobdispatcher.Job
import com.firebase.jobdispatcher.JobService
import com.firebase.jobdispatcher.JobTrigger

class JobBuilderWrapper(private val builder: Job.Builder) {
    fun setService(clazz: Class<out JobService>): JobBuilderWrapper {
        builder.setService(clazz)
        return this
    }

    fun setTag(tag: String): JobBuilderWrapper {
        builder.setTag(tag)
        return this
    }

    fun setRecurring(recurring: Boolean): JobBuilderWrapper {
        builder.setRecurring(recurring)
        return this
    }

    fun setLifetime(lifetime: Int): JobBuilderWrapper {
        builder.setLifetime(lifetime)
        return this
    }

    fun setReplaceCurrent(replaceCurrent: Boolean): JobBuilderWrapper {
        builder.setReplaceCurrent(replaceCurrent)
        return this
    }

    /**
     * The spread operator passes each constraint on as a separate vararg element.
     */
    fun setConstraints(vararg constraints: Int): JobBuilderWrapper {
        builder.setConstraints(*constraints)
        return this
    }

    fun setTrigger(trigger: JobTrigger): JobBuilderWrapper {
        builder.setTrigger(trigger)
        return this
    }

    /**
     * The finished Job is wrapped, so callers never handle the dispatcher's Job type directly.
     */
    fun build(): JobWrapper {
        return JobWrapper(builder.build())
    }
}
