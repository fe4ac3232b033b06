package com.melvinia.beacon.internal.model

import org.threeten.bp.Instant

/**
 * What the visitor did before writing (searches, articles read); sent with a new conversation.
 */
internal sealed class TimelineEvent {
    abstract val type: String
    abstract val timestamp: String
    abstract val url: String

    /**
     * The timestamp defaults to the moment the event is built, as an ISO-8601 instant string.
     */
    data class Search(
        val query: String,
        override val url: String = "",
        override val timestamp: String = Instant.now().toString()
    ) : TimelineEvent() {
        /**
         * type is declared in the body, so it is left out of equals, hashCode, toString and copy.
         */
        override val type = "search"
    }

    data class ArticleViewed(
        val name: String,
        override val url: String = "",
        override val timestamp: String = Instant.now().toString()
    ) : TimelineEvent() {
        override val type = "article"
    }
}
