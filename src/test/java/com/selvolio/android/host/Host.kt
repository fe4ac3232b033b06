package com.selvolio.android.host

import android.content.Context
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.util.UUID

/**
 * Starts WorkManager for this test's application, as the startup provider of the merged manifest
 * does on a device.
 */
fun startWorkManager(context: Context) {
    // Drops the instance of an earlier test. WorkManager.initialize throws when an instance is
    // already set.
    WorkManagerImpl.setDelegate(null)
    WorkManager.initialize(context, Configuration.Builder().build())
}

/** Runs the main looper until [done] holds, or fails after thirty seconds (builds share a busy machine). */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    // Polls rather than blocks: the condition may depend on main-looper callbacks and on
    // WorkManager's background executors.
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // Gives the background executors time to advance between idles.
        Thread.sleep(20)
    }
}

/** Builds [worker] through WorkManager's configured factory, as WorkManager does when its time comes, and runs it. */
fun runWorker(context: Context, worker: Class<out Worker>): ListenableWorker.Result {
    val work = WorkManagerImpl.getInstance(context)
    // No input, no tags, run attempt 1, and WorkManager's own executors, as for a first run of
    // fresh work.
    val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(),
            WorkerParameters.RuntimeExtras(), 1, work.configuration.executor, work.workTaskExecutor,
            work.configuration.workerFactory,
            WorkProgressUpdater(work.workDatabase, work.workTaskExecutor),
            WorkForegroundUpdater(work.workDatabase, work.processor, work.workTaskExecutor))
    val created = work.configuration.workerFactory.createWorkerWithDefaultFallback(context, worker.name, params)
    // Runs doWork on the calling thread, skipping scheduling and constraints. The cast fails if
    // the factory returns a worker that is not a Worker.
    return (created as Worker).doWork()
}
