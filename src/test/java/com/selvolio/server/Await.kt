package com.selvolio.server

import android.os.Looper
import kotlinx.coroutines.experimental.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.FutureTask

/**
 * Runs the main looper until [done] holds, for at most ten seconds: the clients answer on OkHttp's
 * threads, and Retrofit and Handler hand their callbacks to the main looper.
 */
fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Runs a suspending call off the main thread while the main looper runs, and returns its result. */
fun <T> resultOf(call: suspend () -> T): T {
    val task = FutureTask { runBlocking { call() } }
    Thread(task).start()
    await { task.isDone }
    return task.get()
}
