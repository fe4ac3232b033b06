/*
 * Passes the region list to a callback, using the database first and a fetch task otherwise.
 * create reads a preference flag that defaults to true and resets it to false, so only the first
 * provider created after the flag is set is built to clear the stored regions. findRegions returns
 * any cached regions right away. Because force requery starts as true, it still runs the fetch
 * unless the caller turns that off first. The fetch task is built with the same callback.
 */
package com.selvolio.android.util

import android.annotation.SuppressLint
import android.content.Context
import android.preference.PreferenceManager
import com.selvolio.android.data.db.Region
import com.selvolio.android.data.db.RegionDao
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.task.FetchAndPersistRegionsTask

class RegionProvider internal constructor(
        val callback: RegionProvider.ReadyCallback,
        val regionDao: RegionDao,
        val fetchTask: FetchAndPersistRegionsTask,
        shouldClearRegionList: Boolean = false) {

    val shouldClearRegionList: Boolean
    private var shouldForceRequery: Boolean = false

    init {
        // Every new instance forces a fetch. Call shouldForceRequery(false) before findRegions to
        // rely on a non-empty cache alone.
        this.shouldForceRequery = true
        this.shouldClearRegionList = shouldClearRegionList
    }

    fun findRegions() {
        // The flag is fixed for the life of the instance, so every findRegions call on a clearing
        // provider empties the table again.
        if (shouldClearRegionList) {
            regionDao.clear()
        }
        val list = regionDao.list()
        // With an empty list, onReady is not called here and the fetch always runs, whatever the
        // force flag says.
        if (list.isNotEmpty()) {
            callback.onReady(list)
            if (!shouldForceRequery) {
                return
            }
        }
        fetchTask.execute()
    }

    /**
     * Returns this so calls can be chained, for example create(context,
     * callback).shouldForceRequery(false).findRegions().
     */
    fun shouldForceRequery(forceRequery: Boolean): RegionProvider {
        this.shouldForceRequery = forceRequery
        return this
    }

    interface ReadyCallback {
        fun onReady(regions: List<Region>)
        fun onError(e: Exception)
    }

    companion object {

        /**
         * The clear flag is written synchronously with commit() instead of apply().
         */
        @SuppressLint("ApplySharedPref")
        fun create(context: Context, callback: ReadyCallback): RegionProvider {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val shouldClearRegionList = prefs.getBoolean("needs_region_list_cleared", true)
            // The flag is reset before the provider exists, so the clear is lost if findRegions is
            // never called.
            prefs.edit().putBoolean("needs_region_list_cleared", false).commit()
            val wrapper = FetchAndPersistRegionsTask.create(context, callback)
            return RegionProvider(callback, VpnDatabase.getInstance(context).regionDao(), wrapper, shouldClearRegionList)
        }
    }
}
