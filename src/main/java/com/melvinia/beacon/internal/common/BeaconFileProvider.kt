/*
 * Subclasses AndroidX FileProvider without adding anything, giving the library a provider class of
 * its own.
 */
package com.melvinia.beacon.internal.common

import androidx.core.content.FileProvider

internal class BeaconFileProvider : FileProvider()
