/*
 * Acts as the process-wide application object and as the ResourceProvider that the companion hands
 * out. On creation it stores the messaging token and starts the analytics and support SDKs.
 * Outside Robolectric it also schedules background workers, creates notification channels and
 * shortcuts, and subscribes to update pushes. The gateway property reads and writes through the
 * Config singleton. The log uploader is built lazily from Cognito credentials.
 */
package com.selvolio.android

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager
import com.amazonaws.regions.Regions
import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
import com.selvolio.android.data.Config
import com.selvolio.android.data.Installation
import com.selvolio.android.data.fake.ResourceProviderStub
import com.selvolio.android.service.worker.CaCertInstallationWorker
import com.selvolio.android.service.worker.UpdateVpnRegionsWorker
import com.selvolio.android.service.worker.VpnDisabledNotifierWorker
import com.selvolio.android.service.worker.VpnWatchdogWorker
import com.selvolio.android.util.DynamicShortcutUtils
import com.selvolio.android.util.EmailGenerator
import com.selvolio.android.util.FirstTime
import com.selvolio.android.util.ResourceProvider
import com.selvolio.android.util.VpnAppsFlyerConversionListener
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.logging.LogUploader
import com.selvolio.android.util.notification.NotificationChannelCreator
import com.selvolio.android.util.notification.VpnNotificationHelper
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.core.model.PreFilledForm

abstract class VpnApplication : Application(), ResourceProvider {

    /**
     * Built only on first access, so the Cognito provider and transfer manager cost nothing at
     * startup; getLogUploader in the companion reaches it from any Context.
     */
    val logUploader: LogUploader by lazy {
        val cognitoProvider =
            CognitoCachingCredentialsProvider(this, apiKeys.awsCognito, Regions.US_EAST_1)
        val transferManager = TransferManager(cognitoProvider)
        return@lazy LogUploader(transferManager)
    }

    override val isAdblock = false
    override val isOutsideGooglePlay = false

    /**
     * Returns the stored gateway, or vpnInformation.defaultGateway while Config holds null; the
     * setter persists under KEY_GATEWAY, so the next read returns the written value.
     */
    var gateway: String
        get() {
            if (Config.getInstance(this).gateway == null) {
                return vpnInformation.defaultGateway
            } else {
                return Config.getInstance(this).gateway
            }
        }
        set(value) = Config.getInstance(this).write(this, Config.KEY_GATEWAY, value)

    override fun onCreate() {
        super.onCreate()

        try {
            // The token may be null if it has not been generated yet; any exception from reading
            // or writing it is printed and ignored so the rest of startup still runs.
            Config.getInstance(this).write(this, Config.KEY_FCM_TOKEN, FirebaseInstanceId.getInstance().token)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)

        // Built first so that the attribute, login and form calls below apply to a configured
        // Beacon.
        Beacon.Builder()
            .withBeaconId(apiKeys.melvinia)
            .build()

        Beacon.addAttributeWithKey("App Name", getResourceProvider(this).appName)
        Beacon.addAttributeWithKey("App Version", version)
        Beacon.addAttributeWithKey("Device Information", "${Build.MANUFACTURER} ${Build.MODEL}")
        Beacon.addAttributeWithKey("User Device ID", Installation.getInstance(this).id())

        // The login address is derived from the installation id, the same id sent as a Beacon
        // attribute and as the Amplitude user id, so support and analytics records share one
        // identifier.
        Beacon.login("${Installation.getInstance(this).id()}@mail.example")

        Beacon.addPreFilledForm(PreFilledForm(
            "", EmailGenerator(this).subject,
            "", mutableMapOf()
        ))

        // Track app usage with the installation id
        Amplitude.getInstance()
            .initialize(this, apiKeys.amplitude)
            .enableForegroundTracking(this)
        Amplitude.getInstance().setUserId(Installation.getInstance(this).id())

        // Initialised with its key and conversion listener before tracking is started on the next
        // line.
        AppsFlyerLib.getInstance().init(
        apiKeys.appsFlyer, VpnAppsFlyerConversionListener(), this
    )
        AppsFlyerLib.getInstance().startTracking(this)

        FirstTime(this).execute()

        VpnNotificationHelper().enable(this)

        // Skip background work and platform services under Robolectric
        if (Build.FINGERPRINT == "robolectric") return

        // These four workers are scheduled on every process start, before the notification
        // channels are created.
        CaCertInstallationWorker.schedule(this)
        UpdateVpnRegionsWorker.schedule(this)
        VpnDisabledNotifierWorker.schedule(this)
        VpnWatchdogWorker.schedule(this)
        NotificationChannelCreator(this)
            .createChannels()

        DynamicShortcutUtils(this)
            .buildDynamicShortcuts()

        try {
            // Completion is only logged by the shared listener; a failure additionally reports to
            // analytics, and an exception thrown synchronously here is printed and swallowed.
            FirebaseMessaging.getInstance().subscribeToTopic("update-available")
                .addOnCompleteListener(TopicSubscribeListener.instance)
                .addOnFailureListener {
                    AnalyticsHelper.updateNotificationFailedToInitialize(this)
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looks up this app's own package, so NameNotFoundException is not expected and is rethrown as
     * AssertionError; a null versionName throws through the !! operator.
     */
    private val version: String
        get() {
            try {
                val info = packageManager.getPackageInfo(
                    applicationContext.packageName, 0)
                return info.versionName!!
            } catch (e: PackageManager.NameNotFoundException) {
                throw AssertionError(e)
            }
        }


    companion object {
        /**
         * Under Robolectric returns a stub rather than casting the application context; otherwise
         * the cast throws ClassCastException if the application is not a VpnApplication.
         */
        fun getResourceProvider(context: Context): ResourceProvider {
            return if (Build.FINGERPRINT == "robolectric") {
                ResourceProviderStub(context)
            } else {
                context.applicationContext as VpnApplication
            }
        }

        /**
         * Casts without the Robolectric check, so the application must be a VpnApplication; the
         * first call triggers creation of the lazy uploader.
         */
        fun getLogUploader(context: Context) = (context.applicationContext as VpnApplication).logUploader
    }
}
