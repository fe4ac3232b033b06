/*
 * One-time view events for Store's event queue, covering opening, dismissal, closing with a
 * refresh flag, and a downloaded file.
 */
package com.melvinia.beacon.internal.store

import java.io.File

internal sealed class ViewEvent {
    object Opened : ViewEvent()
    object Dismissed : ViewEvent()
    data class Close(val refresh: Boolean) : ViewEvent()
    data class AttachmentDownloaded(val downloadedFile: File) : ViewEvent()
}
