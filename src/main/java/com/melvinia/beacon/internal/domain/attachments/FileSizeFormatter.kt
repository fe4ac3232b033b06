package com.melvinia.beacon.internal.domain.attachments

/**
 * An attachment's size for people: bytes, KB or MB, one decimal above bytes.
 */
internal object FileSizeFormatter {
    /**
     * 1023 gives "1023 B", 1536 gives "1.5 KB" and 1048576 gives "1.0 MB". The decimal separator
     * follows the default locale.
     */
    fun format(bytes: Long): String = when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> String.format("%.1f KB", bytes / 1024.0)
        else -> String.format("%.1f MB", bytes / (1024.0 * 1024.0))
    }
}
