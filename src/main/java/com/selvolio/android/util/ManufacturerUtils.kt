package com.selvolio.android.util

import android.os.Build

object ManufacturerUtils {
    // These makers stop a VPN that a background worker starts, so the watchdog opens the app.
    // The same two makers as the YouTube checklist's own manufacturer test.
    private val CHINESE_MANUFACTURERS = listOf("huawei", "xiaomi")

    /**
     * The maker name is lower-cased first, so "HUAWEI" and "Xiaomi" match. Only these exact names
     * count.
     */
    fun isChineseManufacturer(): Boolean =
        CHINESE_MANUFACTURERS.contains(Build.MANUFACTURER.toLowerCase())
}
