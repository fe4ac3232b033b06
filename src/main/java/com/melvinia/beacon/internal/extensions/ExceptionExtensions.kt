/*
 * Adds a check for whether a Retrofit HTTP error has status 404.
 */
package com.melvinia.beacon.internal.extensions

import retrofit2.HttpException

internal fun HttpException.is404(): Boolean {
    return this.code() == 404
}
