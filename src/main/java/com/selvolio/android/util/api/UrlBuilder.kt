/*
 * Assembles web-service URLs from a base chosen by route plus a query string of name-value pairs.
 * The parameter list always starts with udid from the installation. Callers add more pairs with
 * addParameters, pick a route with setRoute, then call build(), which for STATISTICS may append
 * the push token and package name before formatting.
 */
package com.selvolio.android.util.api

import android.content.Context
import com.amazonaws.org.apache.http.NameValuePair
import com.amazonaws.org.apache.http.client.utils.URLEncodedUtils
import com.amazonaws.org.apache.http.message.BasicNameValuePair
import com.selvolio.android.VpnApplication
import com.selvolio.android.data.Config
import com.selvolio.android.data.Installation

/**
 * Builds the URI for web service calls
 */
class UrlBuilder internal constructor(
        appBaseUrl: String,
        config: Config,
        installation: Installation) {

    /**
     * FIRST_TIME_INSTALL and STATISTICS use the host from vpnInformation; the other routes use
     * GEN2_API_URL.
     */
    enum class Route {
        FIRST_TIME_INSTALL,
        CA_CERT_INSTALL,
        STATISTICS,
        LOG_UPLOAD,
        FLAGS
    }

    constructor(context: Context) : this(
            "https://${VpnApplication.getResourceProvider(context).vpnInformation.host}",
            Config.getInstance(context),
            Installation.getInstance(context))

    private val userDeviceId: String = installation.id()
    /**
     * Read once at construction, so a token that changes later is not seen by this builder.
     */
    private val fcmToken: String? =  config.fcmToken
    private val packageName: String = config.packageName

    private val parameters: MutableList<NameValuePair> = mutableListOf(BasicNameValuePair("udid", userDeviceId))
    private var appBaseUrl: String
    private var route: Route? = null

    init {
        this.appBaseUrl = appBaseUrl
    }

    fun addParameter(params: NameValuePair): UrlBuilder {
        return addParameters(listOf(params))
    }

    /**
     * Pairs are appended as given, and a repeated name appears twice in the query.
     */
    fun addParameters(params: List<NameValuePair>): UrlBuilder {
        parameters.addAll(params)
        return this
    }

    fun setRoute(route: Route): UrlBuilder {
        this.route = route
        return this
    }

    /**
     * A null route, meaning setRoute was never called, falls to the else branch and throws
     * IllegalArgumentException.
     */
    fun build(): String {

        // Without a token, neither device_token nor bundle_id is added.
        if (Route.STATISTICS == route && fcmToken != null) {
            addParameter(BasicNameValuePair("device_token", fcmToken));
            addParameter(BasicNameValuePair("bundle_id", packageName));
        }

        var base: String?
        when (route) {
            Route.FIRST_TIME_INSTALL -> {
                base = "$appBaseUrl/android-install"
            }
            Route.CA_CERT_INSTALL -> {
                base = GEN2_API_URL + "/gen2/ca-install"
            }
            Route.STATISTICS -> {
                base = appBaseUrl + "/status"
            }
            Route.LOG_UPLOAD -> {
                base = GEN2_API_URL + "/gen2/upload-logs"
            }
            Route.FLAGS -> {
                base = GEN2_API_URL + "/gen2/flags-android"
            }
            else -> throw IllegalArgumentException("invalid route: $route")
        }

        // URLEncodedUtils form-encodes each pair and joins the pairs with '&' in insertion order.
        // For example, FLAGS with udid "a b" gives GEN2_API_URL + "/gen2/flags-android?udid=a+b".
        return "$base?${URLEncodedUtils.format(parameters, "UTF-8")}"
    }

    companion object {
        private const val GEN2_API_URL =
                "https://api-host.example" // endpoint for requesting the ca cert, uploading logs and fetching flags
    }
}
