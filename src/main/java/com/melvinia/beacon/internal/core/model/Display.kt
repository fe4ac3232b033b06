/*
 * Public value for display settings: a color string and a powered-by flag.
 */
package com.melvinia.beacon.internal.core.model

data class Display(
    val color: String,
    val showPoweredBy: Boolean
)
