package com.selvolio.android.host

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.File

/**
 * Stand-in for the device's VPN tunnel, which Robolectric lacks (registered in
 * robolectric.properties). As on a device, only installed apps can be kept out, and establish()
 * gives null while the app holds no VPN consent; otherwise a file stands for the tunnel.
 */
@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    @RealObject
    private lateinit var builder: VpnService.Builder

    @Implementation
    fun addDisallowedApplication(packageName: String): VpnService.Builder {
        // Throws NameNotFoundException for a package that is not installed, before the name is
        // recorded.
        RuntimeEnvironment.getApplication().packageManager.getApplicationInfo(packageName, 0)
        disallowed += packageName
        return builder
    }

    @Implementation
    fun establish(): ParcelFileDescriptor? {
        // A non-null consent intent means the app holds no VPN consent, so there is no tunnel.
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) return null
        // A new temporary file for each tunnel, opened for read and write like a tun descriptor.
        return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
    }

    companion object {
        /** The apps that tunnels were told to keep out, for tests to read. */
        val disallowed = mutableSetOf<String>()
    }
}
