/*
 * Builds the object graph behind the Beacon screens. An OkHttp client with logging, cookie and
 * user-agent interceptors feeds two API services. Those services back a data source, which in turn
 * backs the repositories, the attachment service and the view model factory. Apart from
 * colorScheme, every member is a getter, so each read constructs new instances down the chain, and
 * the open members let a subclass replace any link. colorScheme alone is created at construction
 * and seeded from the stored display colour.
 */
package com.melvinia.beacon.internal.common

import android.app.Application
import android.graphics.Color
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.BeaconDraftsProvider
import com.melvinia.beacon.internal.api.BeaconApiClient
import com.melvinia.beacon.internal.api.BeaconDataSource
import com.melvinia.beacon.internal.api.BeaconUiApiService
import com.melvinia.beacon.internal.common.cookies.CookiePersister
import com.melvinia.beacon.internal.common.cookies.SharedPrefsCookieDatastore
import com.melvinia.beacon.internal.core.api.BeaconApiService
import com.melvinia.beacon.internal.core.api.BeaconOkHttpClientBuilder
import com.melvinia.beacon.internal.core.api.CoreApiClient
import com.melvinia.beacon.internal.core.api.UserAgentInterceptor
import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore
import com.melvinia.beacon.internal.core.api.cookies.DocsCookieInterceptor
import com.melvinia.beacon.internal.core.push.FirebaseCloudMessagingDelegate
import com.melvinia.beacon.internal.core.push.PushNotificationsDelegate
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.domain.attachments.AttachmentServiceImpl
import com.melvinia.beacon.internal.domain.attachments.AttachmentService
import com.melvinia.beacon.internal.domain.conversation.reply.ReplyRepository
import com.melvinia.beacon.internal.domain.timeline.TimelineEventHistory
import com.melvinia.beacon.internal.repository.BeaconRepository
import com.melvinia.beacon.internal.repository.BeaconRepositoryImpl
import okhttp3.OkHttpClient

/**
 * Default [ComponentProvider] that wires together the network, data and domain components.
 */
internal open class DefaultComponentProvider(private val app: Application) : ComponentProvider {

    /**
     * Read again on every access, including once while colorScheme is initialised during
     * construction.
     */
    open val datastore: BeaconDatastore
        get() = Beacon.datastore()

    /**
     * Creates the view model factory for the given [screen].
     */
    override fun createViewModelFactory(screen: BeaconViewModelFactory.FactoryType): BeaconViewModelFactory {
        // Each dependency read here is built afresh. The dataSource passed directly and the ones
        // inside beaconRepository, attachmentService and replyRepository are separate instances.
        return BeaconViewModelFactory(
            screen,
            datastore,
            dataSource,
            beaconRepository,
            timelineEventHistory,
            attachmentService,
            replyRepository,
            draftsProvider
        )
    }

    /**
     * Each read wraps app.baseContext in a new datastore, so the cookie interceptor and
     * cookiePersister get separate ones.
     */
    open val cookieDatastore: CookieDatastore
        get() = SharedPrefsCookieDatastore(app.baseContext)

    open val cookiePersister: CookiePersister
        get() = CookiePersister(cookieDatastore)

    open val draftsProvider: BeaconDraftsProvider
        get() = Beacon.draftsProvider()

    /**
     * HTTP client shared by [apiService] and [uiApiService].
     */
    open val httpClient: OkHttpClient
        get() {
            // Logging follows Beacon.logsEnabled() at the moment of each read, since the client is
            // rebuilt every time apiService or uiApiService is read.
            return BeaconOkHttpClientBuilder()
                .withLogsEnabled(Beacon.logsEnabled())
                .withCookieInterceptor(DocsCookieInterceptor(cookieDatastore))
                .withUserAgentInterceptor(UserAgentInterceptor(app))
                .build()
        }

    open val apiService
        get() = BeaconApiService.create(httpClient)

    open val uiApiService
        get() = BeaconUiApiService.create(httpClient)

    /**
     * Data source that performs its calls through [uiApiService] and [apiService].
     */
    open val dataSource: BeaconDataSource
        get() = BeaconApiClient(
            uiApiService = uiApiService,
            coreApiService = apiService,
            cookiePersister = cookiePersister
        )

    open val attachmentService: AttachmentService
        get() = AttachmentServiceImpl(dataSource)

    override val replyRepository: ReplyRepository
        get() = ReplyRepository(dataSource)

    /**
     * Wraps a fresh apiService in a CoreApiClient and pairs it with the datastore.
     */
    override val pushNotificationsDelegate: PushNotificationsDelegate
        get() = FirebaseCloudMessagingDelegate(CoreApiClient(apiService), datastore)

    /**
     * Unlike the other getters, this returns the single TimelineEventHistory object rather than
     * building one, so every factory gets the same instance.
     */
    open val timelineEventHistory: TimelineEventHistory
        get() = TimelineEventHistory

    /**
     * Repository built from the [dataSource], the [datastore] and the [colorScheme].
     */
    open val beaconRepository: BeaconRepository
        get() = BeaconRepositoryImpl(dataSource, datastore, colorScheme)

    /**
     * Unlike the getters, this is created once per provider and shared by every repository built
     * through beaconRepository.
     */
    override val colorScheme: ColorScheme = ToolbarColorScheme(app).apply {
        // Restored from the stored config, so screens shown before the next fetch keep its colours.
        setPrimaryColor(Color.parseColor(datastore.displayOptions.color), null)
    }
}
