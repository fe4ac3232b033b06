/*
 * Stores the blacklisted package names from a FlagsResponse in default shared preferences and
 * reads them back as a list.
 */
package com.selvolio.android.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.core.content.edit
import com.selvolio.android.data.FlagsResponse

class FlagsPersister(context: Context) {

    private val sharedPreferences: SharedPreferences = PreferenceManager
        .getDefaultSharedPreferences(context)

    fun persist(flags: FlagsResponse) {
        // Converting to a set drops duplicates, and each persist replaces the stored set entirely.
        val packageNamesSet = flags.blacklistedPackages.toSet()
        sharedPreferences.edit {
            putStringSet(BLACKLISTED_PACKAGES_KEY, packageNamesSet)
        }
    }

    /**
     * Returns an empty list when nothing has been persisted; the order is not guaranteed to match
     * the response.
     */
    fun read(): List<String> {
        val emptySet = setOf<String>()
        val packageNamesSet = sharedPreferences
            .getStringSet(BLACKLISTED_PACKAGES_KEY, emptySet) as Set<String>
        return packageNamesSet.toList()
    }

    companion object {
        private const val BLACKLISTED_PACKAGES_KEY = "blacklisted_packages_key"
    }
}
