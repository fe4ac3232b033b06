/*
 * Stand-in for the two builder functions of androidx.work:work-runtime-ktx. The served ktx artifact
 * (2.7.1) is built by a Kotlin whose class files Kotlin 1.3 refuses, so these wrap the Java builders
 * of the served work-runtime 2.7.1 instead.
 */
package androidx.work

import java.util.concurrent.TimeUnit

inline fun <reified W : ListenableWorker> OneTimeWorkRequestBuilder(): OneTimeWorkRequest.Builder =
        OneTimeWorkRequest.Builder(W::class.java)

/**
 * Unlike ktx, no overload without a flex interval.
 */
inline fun <reified W : ListenableWorker> PeriodicWorkRequestBuilder(
        repeatInterval: Long,
        repeatIntervalTimeUnit: TimeUnit,
        flexTimeInterval: Long,
        flexTimeIntervalUnit: TimeUnit
): PeriodicWorkRequest.Builder =
        PeriodicWorkRequest.Builder(W::class.java, repeatInterval, repeatIntervalTimeUnit, flexTimeInterval, flexTimeIntervalUnit)
