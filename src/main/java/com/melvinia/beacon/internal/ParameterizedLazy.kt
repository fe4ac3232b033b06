package com.melvinia.beacon.internal

/**
 * [ParameterizedLazy] is an altered version of the Kotlin [Lazy] delegate class that parameterizes
 * the internal value creator call i.e. [creator]. It uses the same synchronisation semantics and
 * (in theory) safe publication as one would achieve by using the synchronised property delegate
 * from the stdlib.
 **/
open class ParameterizedLazy<T, A>(creator: (A) -> T) {
    @Volatile private var cachedValue: T? = null
    private var creator: ((A) -> T)? = creator

    fun get(params: A): T {
        // Fast path without locking; the volatile read sees a value published inside the lock.
        cachedValue?.let {
            return it
        }
        synchronized(this) {
            var value = this.cachedValue
            // Re-checked under the lock so only the first caller runs the creator.
            if (value == null) {
                val block = this.creator!!
                value = block(params)
                this.cachedValue = value
                // Dropping the creator frees whatever it captured; later calls never reach it.
                this.creator = null
            }
            @Suppress("UNCHECKED_CAST")
            return value as T
        }
    }
}
