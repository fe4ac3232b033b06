@file:JvmName("ModelsKt")

package com.melvinia.beacon.internal.core.model

/**
 * Each call builds a new form with all fields blank and its own empty map.
 */
internal fun emptyPreFilledForm(): PreFilledForm = PreFilledForm()
