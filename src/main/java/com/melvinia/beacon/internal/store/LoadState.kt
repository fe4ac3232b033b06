package com.melvinia.beacon.internal.store

import com.melvinia.beacon.SDKInitException

internal sealed class LoadState {
    object NotLoaded : LoadState()
    /**
     * Open so GenericFailure can subclass it; checks against Failure match both.
     */
    open class Failure(val exception: Throwable) : LoadState() {
        /**
         * True only when the cause is an SDKInitException.
         */
        val isSdkInitError
            get() = exception is SDKInitException
    }

    class GenericFailure(error: Throwable) : Failure(error)
    object Loading : LoadState()
    object Loaded : LoadState()
    object Empty : LoadState()
}
