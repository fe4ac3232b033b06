package com.selvolio.android.util.billing

/**
 * The two kinds of Play products, under the type names the billing service takes.
 */
enum class ProductType(val value: String) {
    /**
     * The strings must match the service's type names exactly.
     */
    IN_APP("inapp"),
    SUBSCRIPTION("subs")
}
