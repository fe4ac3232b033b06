package com.melvinia.beacon.internal.core.extensions

import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.util.Patterns
import androidx.core.text.HtmlCompat
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeParseException

/**
 * Fills the %s of a URL template with the beacon id.
 */
internal fun String.formatWithBeaconId(beaconId: String): String = String.format(this, beaconId)

/**
 * Only the whole string counts, so text trailing a valid address fails the match.
 */
internal fun String.isValidForEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

internal fun String.toSpannableStringBuilder(): SpannableStringBuilder = SpannableStringBuilder(this)

/**
 * An ISO-8601 timestamp as "5 minutes ago"; a value that doesn't parse is shown as it is.
 */
internal fun String.relativeTime(): String = try {
    // The value needs an offset such as Z or +02:00. A local time without one fails to parse and
    // is returned unchanged.
    val millis = OffsetDateTime.parse(this).toInstant().toEpochMilli()
    DateUtils.getRelativeTimeSpanString(
        millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
    ).toString()
} catch (e: DateTimeParseException) {
    this
}

/**
 * A search preview's HTML as plain text.
 */
internal fun String.cleanUpPreview(): CharSequence =
    HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
