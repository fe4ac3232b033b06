/*
 * Describes one page of a paged result by its page number, page count, page size and item count.
 */
package com.melvinia.beacon.internal.core.model

data class BeaconPaging(
    val page: Int,
    val pages: Int,
    val pageSize: Int,
    val count: Int
) {
    /**
     * For example, page 2 of 3 gives true, while page 3 of 3 gives false.
     */
    fun hasMore(): Boolean = page < pages
}
