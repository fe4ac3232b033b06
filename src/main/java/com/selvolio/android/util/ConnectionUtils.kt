package com.selvolio.android.util

import android.content.Context
import android.net.ConnectivityManager

object ConnectionUtils {
    /**
     * Whether the device has a connected network, checked before a connect is tried.
     */
    fun hasInternetConnection(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is null, which counts as false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
