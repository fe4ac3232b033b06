/*
 * Runs blocking Retrofit calls for article suggestions, article search, single articles and
 * push-token registration, each scoped to the current Beacon.beaconId(). Every call uses
 * execute(), so each method blocks its calling thread until the response arrives. A failed status
 * becomes an HttpException carrying the response, except a 404 on push-token registration, which
 * returns false. A successful response without a body yields an empty list for the list methods
 * and null for a single article.
 */
package com.melvinia.beacon.internal.core.api

import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.core.extensions.formatWithBeaconId
import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearch
import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconPushToken
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response

internal class CoreApiClient(private val coreApiService: BeaconApiService) {

    /**
     * An absolute URL with one format placeholder, passed to the service whole rather than as a
     * path.
     */
    private val SUGGESTIONS_URL = "https://docs-cdn.example/v1/%s/docs/suggestions"

    fun getSuggestions(): List<BeaconArticleSuggestion> {
        val beaconId = Beacon.beaconId()
        val url = SUGGESTIONS_URL.formatWithBeaconId(beaconId)

        val suggestionsQuery = coreApiService.suggestions(url)
        val suggestions = suggestionsQuery.execute()
        if (!suggestions.isSuccessful) {
            throw HttpException(suggestions)
        }

        // A successful response with no body gives an empty list rather than null.
        return suggestions.body()?.items ?: emptyList()
    }

    /**
     * Requests only FIRST_PAGE; a successful response with no body gives an empty list.
     */
    fun searchArticles(query: String): List<BeaconArticleSearch>? {
        val beaconId = Beacon.beaconId()
        val search = coreApiService.search(beaconId, query, FIRST_PAGE)
        val searchResult = search.execute()

        if (!searchResult.isSuccessful) {
            throw HttpException(searchResult)
        }

        return searchResult.body()?.items ?: emptyList()
    }

    /**
     * Returns null when a successful response carries no body.
     */
    fun getArticleById(articleId: String): BeaconArticle? {
        val beaconId = Beacon.beaconId()
        val article = coreApiService.article(beaconId, articleId)
        val articleResult = article.execute()

        if (!articleResult.isSuccessful) {
            throw HttpException(articleResult)
        }

        return articleResult.body()
    }

    /**
     * Returns true on success and false on 404; any other failed status throws HttpException. The
     * auth header and the beacon, app and install ids are read from Beacon at call time.
     */
    fun registerPushToken(token: String): Boolean {
        val beaconAuthHeader = createBeaconAuthHeader()
        val beaconId = Beacon.beaconId()
        val deviceId = Beacon.installId()
        val appId = Beacon.appId()
        val pushToken = BeaconPushToken(token)
        val registerPushTokenCall = coreApiService.registerPushToken(
            beaconAuthHeader,
            beaconId,
            appId,
            deviceId,
            pushToken
        )

        val pushTokenResponse = registerPushTokenCall.execute()
        if (!pushTokenResponse.isSuccessful) {
            return handleKnown404OrThrow(pushTokenResponse)
        }

        return true
    }

    /**
     * Example: a 404 returns false, while a 401 or 500 throws with the response attached.
     */
    private fun handleKnown404OrThrow(response: Response<ResponseBody>): Boolean {
        when (response.code()) {
            404 -> return false
            else -> throw HttpException(response)
        }
    }

    /**
     * The signature form is used only when the auth type is not basic and a signature is present.
     * Basic auth with a signature, or any auth type with an empty one, gets the email plus
     * DeviceId form.
     */
    private fun createBeaconAuthHeader(): String {
        val email = Beacon.email()
        val sig = Beacon.signature()

        if (Beacon.authType() != BeaconAuthType.basic && sig.isNotEmpty()) {
            return "Beacon Email=$email,Signature=$sig"
        }

        return "Beacon Email=$email,DeviceId=${Beacon.installId()}"
    }

    companion object {
        const val FIRST_PAGE = 1
    }
}
