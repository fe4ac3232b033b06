package com.selvolio.android.util

import android.os.Build

object ManufacturerUtils {
    // These makers stop a VPN that a background worker starts, so the watchdog opens the app.
    private val CHINESE_MANUFACTURERS =
        listOf("xiaomi", "huawei", "honor", "oppo", "vivo", "oneplus", "meizu", "realme")

    fun isChineseManufacturer(): Boolean =
        CHINESE_MANUFACTURERS.contains(Build.MANUFACTURER.toLowerCase())
}
