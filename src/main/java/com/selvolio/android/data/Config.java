/*
 * Loads a fixed set of app settings from one private SharedPreferences file into public fields of
 * a single shared instance, and changes them through typed write methods. getInstance creates and
 * fills the instance once. Each write stores one key and then re-runs init, so every field is
 * reread after any change, not only the one written. Callers read the fields directly, so they see
 * a stored change only after a write or the first load.
 */
package com.selvolio.android.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvolio.android.R;

public class Config {

    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_GATEWAY_NAME = "vpn_gateway_name";
    public static final String KEY_GATEWAY = "vpn_gateway";
    public static final String KEY_VPN_ON = "vpn_enabled";
    public static final String KEY_REPORT_CERT_INSTALLATION_STATUS = "report_cert_installation";
    public static final String KEY_INSTALL_TIME = "install_time";
    public static final String KEY_FCM_TOKEN = "fcm_token";
    public static final String KEY_LAST_ERROR_UPLOAD = "last_error_upload_time";
    public static final String KEY_PAUSE_EXPIRATION = "pause_expiration";
    public static final String KEY_SUBSCRIPTION_EXPIRATION = "subscription_expiration";
    public static final String KEY_CA_CERT_NOTIFICATION_SHOWN = "ca_cert_notification";
    public static final String KEY_ALLOW_PUSH_NOTIFICATIONS = "allow_push_notifications";
    public static final String KEY_FACEBOOK_LEVEL_UP_NOTIFICATION = "facebook_level_up";
    public static final String KEY_RATE_IT = "rate_it";
    public static final String KEY_DISPLAY_DIALOG_ABOUT_BLOCKING_NOTIFICATIONS = "show_dialog_for_block_notifications";
    public static final String KEY_SHOWN_QUICK_LAUNCH_TOOLTIP = "shown_quick_launch_tooltip";
    public static final String KEY_BLOCK_VPN_NOTIFICATIONS = "block_vpn_notification";

    public String userId;
    public boolean isVpnOn;
    public boolean reportCertInstallation;
    public long installTime;
    public String packageName;
    public String gateway;
    public String gatewayName;
    public String fcmToken;
    public long lastErrorUploadTime;
    public int pauseExpiration;
    public boolean scheduledCaCertNotification;
    public boolean facebookLevelUpNotification;
    public boolean shownQuickLaunchTooltip;
    public boolean allowPushNotifications;
    public boolean hasShownRateIt;
    public boolean dialogAboutBlockingNotifications;
    public long subscriptionExpiration;

    /**
     * Volatile so that a thread reading this reference sees the instance another thread published.
     */
    private static volatile Config config;

    /**
     * Only the Context passed on the first call is used for loading, and later calls ignore their
     * argument. If that first Context is null, the instance keeps Java defaults (null, false, 0)
     * until a write with a real Context reloads it.
     */
    public static synchronized Config getInstance(Context context) {
        // The lock keeps a second thread from taking the instance before init has loaded it.
        if (config == null) {
            config = new Config();
            config.init(context);
        }
        return config;
    }

    private void init(Context context) {
        if (context == null) return;
        final SharedPreferences sp = getSharedPreference(context);
        this.packageName = context.getPackageName();
        this.userId = sp.getString(KEY_USER_ID, null);
        this.isVpnOn = sp.getBoolean(KEY_VPN_ON, false);
        this.reportCertInstallation = sp.getBoolean(KEY_REPORT_CERT_INSTALLATION_STATUS, false);
        this.scheduledCaCertNotification = sp.getBoolean(KEY_CA_CERT_NOTIFICATION_SHOWN, false);
        // Unlike the other flags, this one and dialogAboutBlockingNotifications default to true
        // when the key is absent.
        this.facebookLevelUpNotification = sp.getBoolean(KEY_FACEBOOK_LEVEL_UP_NOTIFICATION, true);
        this.shownQuickLaunchTooltip = sp.getBoolean(KEY_SHOWN_QUICK_LAUNCH_TOOLTIP, false);
        this.allowPushNotifications = sp.getBoolean(KEY_ALLOW_PUSH_NOTIFICATIONS, false);
        this.dialogAboutBlockingNotifications = sp.getBoolean(KEY_DISPLAY_DIALOG_ABOUT_BLOCKING_NOTIFICATIONS, true);
        this.pauseExpiration = sp.getInt(KEY_PAUSE_EXPIRATION, 0);
        // An absent expiration defaults to the current time, so it gets a fresh value on every
        // reload. For example, two init calls a minute apart yield values a minute apart.
        this.subscriptionExpiration = sp.getLong(KEY_SUBSCRIPTION_EXPIRATION, System.currentTimeMillis());
        this.gateway = sp.getString(KEY_GATEWAY, null);
        // When no name is stored, the default comes from a string resource rather than a literal.
        this.gatewayName = sp.getString(KEY_GATEWAY_NAME, context.getString(R.string.core_default_text));
        this.fcmToken = sp.getString(KEY_FCM_TOKEN, null);
        this.lastErrorUploadTime = sp.getLong(KEY_LAST_ERROR_UPLOAD, 0);
        this.hasShownRateIt = sp.getBoolean(KEY_RATE_IT, false);
        this.installTime = sp.getLong(KEY_INSTALL_TIME, 0);

    }

    public SharedPreferences getSharedPreference(android.content.Context context) {
        // The file is named after the package and opened in MODE_PRIVATE, and every method here
        // goes through this one file.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void write(Context context, String key, boolean value) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the init call right after already sees the new value. The context must be non-null here,
        // because it is dereferenced before init's null check.
        getSharedPreference(context).edit().putBoolean(key, value).apply();
        init(context);
    }

    public void write(Context context, String key, long value) {
        getSharedPreference(context).edit().putLong(key, value).apply();
        init(context);
    }

    public void write(Context context, String key, int value) {
        getSharedPreference(context).edit().putInt(key, value).apply();
        init(context);
    }

    public void write(Context context, String key, String value) {
        getSharedPreference(context).edit().putString(key, value).apply();
        init(context);
    }
}
