/*
 * Inserts the default quick launch entries into the database once, tracked by a shared preference
 * flag.
 */
package com.selvolio.android.data.db

import android.content.Context
import com.selvolio.android.data.Config
import com.selvolio.android.data.quick_launch.QuickLaunchDefault

class VpnDatabaseSeeder(val context: Context) {

    fun seedQuickLaunch() {
        if (!sharedPrefs.getBoolean("seeded_quick_launch", false)) {
            // The flag is written before the insert, so any later call skips seeding.
            sharedPrefs.edit().putBoolean("seeded_quick_launch", true).apply()
            database.quickLaunchDao().save(QuickLaunchDefault.values().map { it -> it.convertToQuickLaunch() })
        }
    }

    internal val sharedPrefs get() = Config.getInstance(context).getSharedPreference(context)

    internal val database get() = VpnDatabase.getInstance(context)

}
