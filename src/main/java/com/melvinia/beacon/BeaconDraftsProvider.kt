/*
 * Keeps one text draft per conversation in a private SharedPreferences file, stored as a single
 * JSON object that maps conversation id to draft text. Every public call loads the whole map,
 * reads or changes it, and writes the whole map back, so each update rewrites every draft.
 */
package com.melvinia.beacon

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BeaconDraftsProvider(context: Context) {

    /**
     * The file name is also the one key inside the file that holds the JSON map.
     */
    private val draftPrefsName = "com.melvinia.beacon.prefs.draft"
    private val prefs: SharedPreferences = context.getSharedPreferences(
        draftPrefsName,
        Context.MODE_PRIVATE
    )

    // region Conversation Drafts

    fun setConversationDraft(conversationId: String, draft: String) {
        val drafts = loadDrafts()
        drafts[conversationId] = draft
        saveDrafts(drafts)
    }

    fun resetConversationDraft(conversationId: String) {
        val drafts = loadDrafts()
        drafts.remove(conversationId)
        saveDrafts(drafts)
    }

    /**
     * Returns an empty string when the id has no entry, so callers cannot tell a missing draft
     * from an empty one.
     */
    fun conversationDraft(conversationId: String): String {
        val drafts = loadDrafts()
        return if (drafts.containsKey(conversationId)) drafts[conversationId]!!
        else ""
    }

    fun conversationHasDraft(conversationId: String): Boolean {
        val drafts = loadDrafts()
        // A stored empty string counts as no draft, just like a missing entry.
        return if (drafts.containsKey(conversationId)) drafts[conversationId]!!.isNotEmpty()
        else false
    }

    // endregion

    // region Private Drafts Operations

    private fun loadDrafts(): MutableMap<String, String> {
        // A missing key falls back to the empty string, which yields a new empty map on first use.
        val drafts = prefs.getString(draftPrefsName, "")!!

        return if (drafts.isEmpty()) {
            mutableMapOf()
        } else {
            val moshi = Moshi.Builder().build()
            val type = Types.newParameterizedType(
                MutableMap::class.java, String::class.java, String::class.java
            )
            val adapter: JsonAdapter<MutableMap<String, String>> =
                moshi.adapter(type)

            adapter.fromJson(drafts)!!
        }
    }

    private fun saveDrafts(drafts: Map<String, String>) {
        val moshi = Moshi.Builder().build()
        val type = Types.newParameterizedType(
            Map::class.java, String::class.java, String::class.java
        )
        val adapter: JsonAdapter<Map<String, String>> = moshi.adapter(type)
        val jsonDrafts = adapter.toJson(drafts)

        // apply() updates the in-memory prefs at once and writes to disk later, so the next
        // loadDrafts already sees this change.
        prefs.edit().putString(draftPrefsName, jsonDrafts).apply()
    }

    // endregion
}
