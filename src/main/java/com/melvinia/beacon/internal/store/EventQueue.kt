package com.melvinia.beacon.internal.store

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * One-shot view events: each posted event is delivered on the main thread in order, where
 * MutableLiveData.postValue would keep only the last of a burst.
 */
internal class EventQueue<T> : MutableLiveData<T>() {
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun postValue(value: T) {
        // Each call queues its own setValue, so no value in a burst replaces another, and any
        // thread may post.
        mainHandler.post { setValue(value) }
    }
}
