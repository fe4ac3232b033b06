package com.melvinia.beacon.internal.model

/**
 * The names are the API's type strings.
 */
internal enum class BeaconCustomFieldType {
    /**
     * Renaming a constant changes the API type string it matches.
     */
    singleline,
    multiline,
    number,
    date,
    dropdown
}
