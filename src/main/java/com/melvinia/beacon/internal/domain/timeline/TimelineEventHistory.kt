/*
 * Holds one process-wide, insertion-ordered set of timeline events without duplicates, and hands
 * back at most the newest 15.
 */
package com.melvinia.beacon.internal.domain.timeline

import com.melvinia.beacon.internal.model.TimelineEvent

internal object TimelineEventHistory {
    private val events: MutableSet<TimelineEvent> = linkedSetOf()

    fun clear() {
        events.clear()
    }

    fun add(activity: TimelineEvent) {
        events.add(activity)
    }

    fun recentEvents(): List<TimelineEvent> {
        val size = events.size
        val limit = 15
        // With 20 events, the oldest 5 are dropped.
        return if (size > limit) events.drop(size - limit) else events.toList()
    }
}
