/*
 * Saves regions through the Room DAO and reads them back, checking their order, the isAuto value,
 * and that clear followed by save replaces the earlier set. The body runs on a worker thread.
 */
package com.selvolio.android.data.db

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VpnDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun regionsAreReplacedWholesale() = offMainThread {
        val dao = VpnDatabase.getInstance(context).regionDao()
        // The last field is text, and false and TRUE read back as false and true, so its case does
        // not matter.
        dao.save(listOf(Region("de", "Germany", "de.vpn.example", "DE", "false"),
                Region("auto", "Fastest", "auto.vpn.example", "US", "TRUE")))
        val saved = dao.list()
        assertEquals(listOf("de", "auto"), saved.map { it.id })
        assertEquals(listOf(false, true), saved.map { it.isAuto })

        dao.clear()
        dao.save(listOf(Region("fr", "France", "fr.vpn.example", "FR", "false")))
        assertEquals(listOf("France"), dao.list().map { it.name })
    }

    /** Room refuses the main thread, as the app's own callers know; they run on worker threads. */
    private fun offMainThread(body: () -> Unit) {
        var failure: Throwable? = null
        // A failure is caught on the worker and rethrown after join, so JUnit reports it on the
        // test thread.
        val thread = Thread { try { body() } catch (t: Throwable) { failure = t } }
        thread.start(); thread.join()
        failure?.let { throw it }
    }
}
