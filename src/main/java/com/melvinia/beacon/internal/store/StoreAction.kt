package com.melvinia.beacon.internal.store

/**
 * Base of every action a screen dispatches to its Store.
 */
internal abstract class StoreAction
