/*
 * Declares the Retrofit calls for docs suggestions, search and articles, plus push token
 * registration, and builds the client against a fixed base URL with Moshi for JSON bodies.
 */
package com.melvinia.beacon.internal.core.api

import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionsApi
import com.melvinia.beacon.internal.core.model.BeaconPushToken
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The docs API (suggestions, search, articles) and the push token registration.
 */
internal interface BeaconApiService {

  /**
   * Takes a full URL, which Retrofit uses in place of the base URL.
   */
  @GET
  fun suggestions(@Url url: String): Call<BeaconArticlesSuggestionsApi>

  /**
   * A relative path, resolved under the base URL; page selects one page of results.
   */
  @GET("{beaconId}/docs/search")
  fun search(
    @Path("beaconId") beaconId: String,
    @Query("query") query: String,
    @Query("page") page: Int
  ): Call<BeaconArticleSearchApi>

  @GET("{beaconId}/docs/articles/{articleId}")
  fun article(
    @Path("beaconId") beaconId: String,
    @Path("articleId") articleId: String
  ): Call<BeaconArticle>

  /**
   * appId is the package name that Beacon.build stores. The Authorization value is sent exactly as
   * given, and the raw ResponseBody is returned.
   */
  @PUT("{beaconId}/apps/{appId}/devices/{deviceId}/push-token")
  fun registerPushToken(
    @Header("Authorization") authorization: String,
    @Path("beaconId") beaconId: String,
    @Path("appId") appId: String,
    @Path("deviceId") deviceId: String,
    @Body body: BeaconPushToken
  ): Call<ResponseBody>

  /**
   * Retrofit requires the base URL to end in '/' for these relative paths to resolve under it.
   */
  companion object Factory {
    // The docs host of CoreApiClient's suggestions URL.
    private var baseUrl = "https://docs-cdn.example/v1/"

    fun create(okHttpClient: OkHttpClient): BeaconApiService = Retrofit.Builder()
      .baseUrl(baseUrl)
      .client(okHttpClient)
      .addConverterFactory(MoshiConverterFactory.create())
      .build()
      .create(BeaconApiService::class.java)
  }
}
