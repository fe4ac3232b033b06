/*
 * Form values that default to empty; copy() shares the same mutable custom-field map.
 */
package com.melvinia.beacon.internal.core.model

data class PreFilledForm(
    val name: String = "",
    val subject: String = "",
    val message: String = "",
    val customFieldValues: MutableMap<Int, String?> = mutableMapOf()
)
