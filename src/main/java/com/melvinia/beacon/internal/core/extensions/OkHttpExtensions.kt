package com.melvinia.beacon.internal.core.extensions

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Applied to connect, read and write alike. Read and write limits apply to each I/O operation, not
 * to the whole call.
 */
private const val TIMEOUT_SECONDS = 30L

internal fun OkHttpClient.Builder.defaultTimeouts(): OkHttpClient.Builder =
    connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)

/**
 * Asks for TLS 1.2 on the devices (below API 21) that don't offer it first.
 */
internal fun OkHttpClient.Builder.enableSupportForNewerTLS(): OkHttpClient.Builder =
    connectionSpecs(listOf(
        ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build(),
        ConnectionSpec.COMPATIBLE_TLS,
        ConnectionSpec.CLEARTEXT
    ))

/**
 * Logs each request and response, bodies included, through Timber.
 */
internal fun OkHttpClient.Builder.addLoggingInterceptors(): OkHttpClient.Builder =
    addInterceptor(HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Timber.d(it) })
        .setLevel(HttpLoggingInterceptor.Level.BODY))
