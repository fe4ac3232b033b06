/*
 * Copies the docs session id and visit cookies from a response's Set-Cookie headers into the
 * cookie datastore.
 */
package com.melvinia.beacon.internal.common.cookies

import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore
import okhttp3.Response

/**
 * Saves the docs session cookies that a search or article response sets.
 */
internal class CookiePersister(private val cookieDatastore: CookieDatastore) {

    fun persistCookies(response: Response) {
        // Example: "beacon_docs_visit=abc; Path=/" gives name beacon_docs_visit and value abc; a
        // header without '=' gives an empty value, and other cookie names are ignored.
        response.headers("Set-Cookie").forEach { header ->
            val (name, value) = header.substringBefore(";").split("=", limit = 2)
                .let { it[0].trim() to it.getOrElse(1) { "" }.trim() }
            when (name) {
                "beacon_docs_session_id" -> cookieDatastore.sessionId = value
                "beacon_docs_visit" -> cookieDatastore.visit = value
            }
        }
    }
}
