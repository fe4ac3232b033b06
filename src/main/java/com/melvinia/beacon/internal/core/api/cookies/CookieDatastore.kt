package com.melvinia.beacon.internal.core.api.cookies

/**
 * The docs site's session cookies, sent back on every request.
 */
internal interface CookieDatastore {
    /**
     * Until this is true, DocsCookieInterceptor sends no Cookie header.
     */
    var initialized: Boolean
    var visit: String
    var sessionId: String
    var cookie: String
}
