/*
 * Describes the Beacon HTTP endpoints as a Retrofit interface and builds its implementation. Each
 * method returns an unexecuted Call, so nothing goes over the network until the caller executes or
 * enqueues it. Most paths are relative templates that begin with the beaconId segment and resolve
 * against the factory's base URL, and all but the first three methods also take an Authorization
 * header from the caller. Moshi converts request bodies and JSON responses, while endpoints typed
 * Void or ResponseBody skip model decoding.
 */
package com.melvinia.beacon.internal.api

import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconPushDevice
import com.melvinia.beacon.internal.model.BeaconAgentsApi
import com.melvinia.beacon.internal.model.BeaconConversation
import com.melvinia.beacon.internal.model.BeaconConversationBody
import com.melvinia.beacon.internal.model.BeaconConversationReplyBody
import com.melvinia.beacon.internal.model.BeaconConversationThreadsApi
import com.melvinia.beacon.internal.model.BeaconConversationsApi
import com.melvinia.beacon.internal.model.BeaconConversationsCountApi
import com.melvinia.beacon.internal.model.BeaconCustomFieldApi
import com.melvinia.beacon.internal.model.BeaconCustomerBody
import com.melvinia.beacon.internal.model.BeaconCustomerStatusApi
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

internal interface BeaconUiApiService {
  /** App Configuration */

  @GET
  fun beacon(@Url url: String): Call<BeaconConfig>

  /** Agents */
  @GET
  fun agents(@Url url: String): Call<BeaconAgentsApi>

  /** Custom Fields */

  @GET("{beaconId}/fields/contact-form")
  fun customFields(@Path("beaconId") beaconId: String): Call<BeaconCustomFieldApi>

  /** Customer */

  @PUT("{beaconId}/customers")
  fun identifyCustomer(
    @Header("Authorization") authorization: String,
    @Path("beaconId") beaconId: String,
    @Body body: BeaconCustomerBody
  ): Call<BeaconCustomerStatusApi>

  /** Conversations.
   */

  @GET("{beaconId}/conversations")
  fun conversations(
    @Header("Authorization") authorization: String,
    @Path("beaconId") beaconId: String,
    @Query("page") page: Int
  ): Call<BeaconConversationsApi>

  /**
   * Fetches a count model rather than a page of conversations.
   */
  @GET("{beaconId}/conversations/count")
  fun conversationsCount(
    @Header("Authorization") authorization: String,
    @Path("beaconId") beaconId: String
  ): Call<BeaconConversationsCountApi>

  /**
   * Decodes one conversation straight into the domain model, while the list endpoint uses its own
   * Api wrapper type.
   */
  @GET("{beaconId}/conversations/{conversationId}")
  fun conversation(
    @Header("Authorization") authorization: String,
    @Path("beaconId") beaconId: String,
    @Path("conversationId") conversationId: String
  ): Call<BeaconConversation>

  /**
   * Typed Call<Void>, so on success only the status counts and no response body is decoded.
   */
  @POST("{beaconId}/conversations")
  fun createConversation(
    @Header("Authorization") authorization: String,
    @Path("beaconId") beaconId: String,
    @Body body: BeaconConversationBody
  ): Call<Void>

  /**
   * Also Call<Void>: a reply succeeds or fails by its status alone.
   */
  @POST("{beaconId}/conversations/{conversationId}/reply")
  fun sendReply(
    @Header("Authorization") authorization: String,
    @Path("beaconId") beaconId: String,
    @Path("conversationId") conversationId: String,
    @Body body: BeaconConversationReplyBody
  ): Call<Void>

  /**
   * The page number goes into the query string, as it does for the conversation list.
   */
  @GET("{beaconId}/conversations/{conversationId}/threads")
  fun conversationThreads(
    @Header("Authorization") authorization: String,
    @Path("beaconId") beaconId: String,
    @Path("conversationId") conversationId: String,
    @Query("page") page: Int
  ): Call<BeaconConversationThreadsApi>

  /** Push Notification Devices */

  @PUT("{beaconId}/conversations/{conversationId}/mobile-subscriber")
  fun subscribeToConversation(
    @Header("Authorization") authorization: String,
    @Path("beaconId") beaconId: String,
    @Path("conversationId") conversationId: String,
    @Body body: BeaconPushDevice
  ): Call<ResponseBody>

  /** Attachment */

  @Multipart
  @POST("{beaconId}/attachments")
  fun uploadAttachment(
    @Header("Authorization") authorization: String,
    @Path("beaconId") beaconId: String,
    @Part file: MultipartBody.Part
  ): Call<ResponseBody>

  /**
   * Returns the raw body, so the caller decides whether to read it or just close it.
   */
  @DELETE("{beaconId}/attachments/{attachmentId}")
  fun deleteAttachment(
    @Header("Authorization") authorization: String,
    @Path("beaconId") beaconId: String,
    @Path("attachmentId") attachmentId: String
  ): Call<ResponseBody>

  /**
   * Typed ResponseBody so the file bytes pass through without any Moshi decoding.
   */
  @GET("{beaconId}/attachments/{attachmentId}")
  fun downloadAttachment(
    @Header("Authorization") authorization: String,
    @Path("beaconId") beaconId: String,
    @Path("attachmentId") attachmentId: String
  ): Call<ResponseBody>

  /**
   * Thread attachments sit under their conversation, on a path separate from the plain attachment
   * download above.
   */
  @GET("{beaconId}/conversations/{conversationId}/attachments/{attachmentId}")
  fun downloadThreadAttachment(
    @Header("Authorization") authorization: String,
    @Path("beaconId") beaconId: String,
    @Path("conversationId") conversationId: String,
    @Path("attachmentId") attachmentId: String
  ): Call<ResponseBody>

  /**
   * A named companion, so callers can write BeaconUiApiService.create(client) or refer to Factory
   * directly.
   */
  companion object Factory {
    // Relative paths such as {beaconId}/conversations resolve against this value, and its trailing
    // slash keeps the v1 segment in the final URL; it is private and only read by create.
    private var baseUrl = "https://api.example/v1/"

    // Builds a new Retrofit instance on every call, and the given OkHttpClient carries all of its
    // requests.
    fun create(okHttpClient: OkHttpClient): BeaconUiApiService = Retrofit.Builder()
      .baseUrl(baseUrl)
      .client(okHttpClient)
      .addConverterFactory(MoshiConverterFactory.create())
      .build()
      .create(BeaconUiApiService::class.java)
  }
}
