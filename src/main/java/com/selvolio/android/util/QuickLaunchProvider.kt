/*
 * Loads the quick launch targets from the database and passes them to the callback, running the
 * seeder before the query. It has to be called off the main thread. On the main thread it reports
 * an IllegalStateException through onError and touches no database. Both callbacks run on the
 * calling thread.
 */
package com.selvolio.android.util

import android.content.Context
import android.os.Looper
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.data.db.QuickLaunchDao
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.data.db.VpnDatabaseSeeder

class QuickLaunchProvider constructor(
    private val callback: QuickLaunchProvider.ReadyCallback,
    private val dao: QuickLaunchDao,
    private val seeder: VpnDatabaseSeeder) {

    constructor(context: Context, callback: QuickLaunchProvider.ReadyCallback) : this(callback,
            VpnDatabase.getInstance(context).quickLaunchDao(),
            VpnDatabaseSeeder(context))

    fun findQuickLaunchTargets() {
        // Matching the current thread's Looper against the main Looper detects a call from the UI
        // thread.
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        if (isMainThread) {
            callback.onError(IllegalStateException("Find quick launch targets on a background thread."))
            return
        }
        // Seeding runs before the query, so anything the seeder writes is included in the list
        // that is returned.
        seeder.seedQuickLaunch()
        val list = dao.list()
        callback.onReady(list)
    }

    interface ReadyCallback {
        fun onReady(targets: List<QuickLaunch>)
        fun onError(e: Exception)
    }
}
