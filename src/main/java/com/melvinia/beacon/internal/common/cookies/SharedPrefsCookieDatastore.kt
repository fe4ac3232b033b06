/*
 * Stores a visit value and a session id in a private SharedPreferences file, and derives the other
 * two properties from them. Reads return an empty string when nothing is stored, and writes go
 * through apply(), so they are not written to disk before the setter returns. initialized is true
 * once either value is non-empty; setting initialized or cookie has no effect.
 */
package com.melvinia.beacon.internal.common.cookies

import android.content.Context
import android.content.SharedPreferences

import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore

internal class SharedPrefsCookieDatastore(
    context: Context
) : CookieDatastore {

    private val cookiePrefsName = "com.melvinia.beacon.cookie_prefs"
    private val visitKey = "com.melvinia.beacon.DOCS_VISIT"
    private val sessionIdKey = "com.melvinia.beacon.DOCS_SESSION_ID"
    private val prefs =
        context.getSharedPreferences(
            cookiePrefsName,
            Context.MODE_PRIVATE
        )

    override var initialized: Boolean
        get() = visit.isNotEmpty() || sessionId.isNotEmpty()
        set(value) {
            // Derived from the stored visit and session id; nothing to store
        }

    override var visit: String
        get() {
            return prefs
                .getString(visitKey, "").orEmpty()
        }

        set(value) {
            prefs.edit()
                .putString(visitKey, value)
                .apply()
        }

    override var sessionId: String
        get() = prefs
            .getString(sessionIdKey, "").orEmpty()
        set(value) {
            prefs.edit().putString(sessionIdKey, value)
                .apply()
        }

    override var cookie: String
        get() {
            // With session id "abc" and visit "v1" this gives
            // "beacon_docs_session_id=abc;beacon_docs_visit=v1", and both names appear even when
            // their values are empty.
            return "beacon_docs_session_id=$sessionId" +
                ";" +
                "beacon_docs_visit=$visit"
        }
        set(value) {
            // Built from the stored visit and session id; nothing to store
        }
}
