/*
 * Implements BeaconDatastore on a private SharedPreferences file. Strings and booleans are read
 * and written under fixed keys with a fallback when absent, while maps and model objects are
 * stored as JSON through Moshi, and an empty string maps to a default model. Construction calls
 * setInitialValues, which writes the SDK version, creates an install id once and sets both
 * override flags to true. setBeaconConfig copies server config into the separate keys, and clear
 * replays an invalid config, reseeds defaults and ends with logout.
 */
package com.melvinia.beacon

import android.content.Context
import android.content.SharedPreferences
import com.melvinia.beacon.internal.core.model.BeaconAuthType
import com.melvinia.beacon.internal.core.model.BeaconConfig
import com.melvinia.beacon.internal.core.model.BeaconContactForm
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.core.model.Display
import com.melvinia.beacon.internal.core.model.PreFilledForm
import com.melvinia.beacon.internal.core.model.defaultDisplay
import com.melvinia.beacon.internal.core.model.emptyPreFilledForm
import com.melvinia.beacon.internal.core.model.invalidBeacon
import com.melvinia.beacon.internal.core.model.invalidBeaconContactForm
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import java.util.UUID

class BeaconPreferences(context: Context) : BeaconDatastore {

    private val beaconIdKey = "com.melvinia.beacon.BEACON_ID"
    private val logsEnabledKey = "com.melvinia.beacon.LOGS_ENABLED"
    private val emailKey = "com.melvinia.beacon.EMAIL"
    private val nameKey = "com.melvinia.beacon.NAME"
    private val sdkVersionKey = "com.melvinia.beacon.SDK_VERSION"
    private val prefsName = "com.melvinia.beacon.prefs"
    private val signatureKey = "com.melvinia.beacon.SIGNATURE"
    private val installIdKey = "com.melvinia.beacon.INSTALL_ID"
    private val authTypeKey = "com.melvinia.beacon.AUTH_TYPE"
    private val displayOptionsKey = "com.melvinia.beacon.BEACON_DISPLAY_OPTIONS"
    private val docsEnabledKey = "com.melvinia.beacon.BEACON_DOCS_ENABLED"
    private val messagingEnabledKey = "com.melvinia.beacon.BEACON_MESSAGING_ENABLED"
    private val overrideMessagingEnabledKey =
        "com.melvinia.beacon.BEACON_OVERRIDE_MESSAGING_ENABLED"
    private val chatEnabledKey = "com.melvinia.beacon.BEACON_CHAT_ENABLED"
    private val overrideChatEnabledKey = "com.melvinia.beacon.BEACON_OVERRIDE_CHAT_ENABLED"
    private val userAttributesKey = "com.melvinia.beacon.USER_ATTRIBUTES"
    private val shouldIdentifyCustomerKey = "com.melvinia.beacon.SHOULD_IDENTIFY_CUSTOMER"
    private val appIdKey = "com.melvinia.beacon.APP_ID"
    private val pushTokenKey = "com.melvinia.beacon.PUSH_TOKEN"
    private val preFilledFormKey = "com.melvinia.beacon.PREFILL_FORM"
    private val contactFormOptionsKey = "com.melvinia.beacon.CONTACT_FORM_OPTIONS"
    private val beaconSelectedScreenKey = "com.melvinia.beacon.BEACON_SCREEN_SELECTOR"

    /**
     * Declared before the init block because Kotlin runs initializers in source order and
     * setInitialValues writes through prefs; moshi is assigned after init, so setInitialValues may
     * touch only string and boolean properties.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    init {
        setInitialValues()
    }

    private val moshi = Moshi.Builder().build()

    /**
     * The fallback equals the value setInitialValues writes, so reads agree before and after the
     * first write.
     */
    override var sdkVersion: String
        get() = prefs.getString(sdkVersionKey, "0.2.7")!!
        set(value) = prefs.edit().putString(sdkVersionKey, value).apply()

    override var beaconId: String
        get() = prefs.getString(beaconIdKey, "").orEmpty()
        set(value) = prefs.edit().putString(beaconIdKey, value).apply()

    override var email: String
        get() = prefs.getString(emailKey, "").orEmpty()
        set(value) = prefs.edit().putString(emailKey, value).apply()

    override var name: String
        get() = prefs.getString(nameKey, "")!!
        set(value) = prefs.edit().putString(nameKey, value).apply()

    override var logsEnabled: Boolean
        get() = prefs.getBoolean(logsEnabledKey, false)
        set(value) = prefs.edit().putBoolean(logsEnabledKey, value).apply()

    override var docsEnabled: Boolean
        get() = prefs.getBoolean(docsEnabledKey, false)
        set(value) = prefs.edit().putBoolean(docsEnabledKey, value).apply()

    override var messagingEnabled: Boolean
        get() = prefs.getBoolean(messagingEnabledKey, false)
        set(value) = prefs.edit().putBoolean(messagingEnabledKey, value).apply()

    /**
     * Both override flags fall back to true, and setInitialValues sets them to true again on each
     * construction and on clear.
     */
    override var overrideMessagingEnabled: Boolean
        get() = prefs.getBoolean(overrideMessagingEnabledKey, true)
        set(value) = prefs.edit().putBoolean(overrideMessagingEnabledKey, value).apply()

    override var chatEnabled: Boolean
        get() = prefs.getBoolean(chatEnabledKey, false)
        set(value) = prefs.edit().putBoolean(chatEnabledKey, value).apply()

    override var overrideChatEnabled: Boolean
        get() = prefs.getBoolean(overrideChatEnabledKey, true)
        set(value) = prefs.edit().putBoolean(overrideChatEnabledKey, value).apply()

    override var signature: String
        get() = prefs.getString(signatureKey, "").orEmpty()
        set(value) = prefs.edit().putString(signatureKey, value).apply()

    override var installId: String
        get() = prefs.getString(installIdKey, "").orEmpty()
        set(value) = prefs.edit().putString(installIdKey, value).apply()

    /**
     * Stored as the constant's name so valueOf can read it back; valueOf throws
     * IllegalArgumentException for any string that names no constant, the fallback included.
     */
    override var authType: BeaconAuthType
        get() = BeaconAuthType.valueOf(prefs.getString(authTypeKey, "basic")!!)
        set(value) = prefs.edit().putString(authTypeKey, value.name).apply()

    override var shouldIdentifyCustomer: Boolean
        get() = prefs.getBoolean(shouldIdentifyCustomerKey, false)
        set(value) = prefs.edit().putBoolean(shouldIdentifyCustomerKey, value).apply()

    override var userAttributes: Map<String, String>
        get() {
            // An absent or empty value yields a new empty map; anything else is parsed as a JSON
            // object of string to string.
            val savedAttributes = prefs.getString(userAttributesKey, "")

            return if (savedAttributes!!.isEmpty()) {
                mutableMapOf()
            } else {
                val type = Types.newParameterizedType(
                    MutableMap::class.java,
                    String::class.java,
                    String::class.java
                )
                val adapter: JsonAdapter<MutableMap<String, String>> =
                    moshi.adapter(type)

                adapter.fromJson(savedAttributes)!!
            }
        }
        set(value) {
            val type = Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                String::class.java
            )
            val adapter: JsonAdapter<Map<String, String>> =
                moshi.adapter(type)
            // An empty map is written as "{}", not as an empty string, so later reads parse it
            // instead of taking the empty branch; both give an empty map.
            prefs.edit().putString(userAttributesKey, adapter.toJson(value)).apply()
        }

    override var preFilledForm: PreFilledForm
        /**
         * fromJson throws IOException when the stored text is not well-formed JSON, and the
         * annotation declares this to Java callers.
         */
        @Throws(IOException::class)
        get() {
            val pref = prefs.getString(preFilledFormKey, "")
            return if (pref!!.isEmpty()) {
                emptyPreFilledForm()
            } else {
                moshi.adapter(PreFilledForm::class.java).fromJson(pref)!!
            }
        }
        set(value) {
            val jsonPrefill = moshi.adapter(PreFilledForm::class.java).toJson(value)
            prefs.edit().putString(preFilledFormKey, jsonPrefill).apply()
        }

    override var contactFormOptions: BeaconContactForm
        get() {
            val pref = prefs.getString(contactFormOptionsKey, "")
            return if (pref!!.isEmpty()) {
                // With nothing stored, the fallback is invalidBeaconContactForm(), not a default
                // form; this key stays unset until a config carries a contact form.
                invalidBeaconContactForm()
            } else {
                moshi.adapter(BeaconContactForm::class.java).fromJson(pref)!!
            }
        }
        set(value) {
            val jsonContactForm = moshi.adapter(BeaconContactForm::class.java).toJson(value)
            prefs.edit().putString(contactFormOptionsKey, jsonContactForm).apply()
        }

    override var displayOptions: Display
        @Throws(IOException::class)
        get() {
            val pref = prefs.getString(displayOptionsKey, "")
            return if (pref!!.isEmpty()) {
                defaultDisplay()
            } else {
                moshi.adapter(Display::class.java).fromJson(pref)!!
            }
        }
        set(value) {
            val jsonDisplay = moshi.adapter(Display::class.java).toJson(value)
            prefs.edit().putString(displayOptionsKey, jsonDisplay).apply()
        }

    override var appId: String
        get() = prefs.getString(appIdKey, "").orEmpty()
        set(value) = prefs.edit().putString(appIdKey, value).apply()

    override var pushToken: String
        get() = prefs.getString(pushTokenKey, "").orEmpty()
        set(value) = prefs.edit().putString(pushTokenKey, value).apply()

    override var beaconSelectedScreen: BeaconScreenSelector
        get() {
            val pref = prefs.getString(beaconSelectedScreenKey, "")
            return if (pref!!.isEmpty()) {
                BeaconScreenSelector.default()
            } else {
                moshi.adapter(BeaconScreenSelector::class.java).fromJson(pref)!!
            }
        }
        set(value) {
            val jsonScreen = moshi.adapter(BeaconScreenSelector::class.java).toJson(value)
            prefs.edit().putString(beaconSelectedScreenKey, jsonScreen).apply()
        }

    override fun setInitialValues() {
        sdkVersion = "0.2.7"
        // Generated only when empty, so the same random UUID survives restarts, logout and clear.
        if (installId.isEmpty()) installId = UUID.randomUUID().toString()
        overrideChatEnabled = true
        overrideMessagingEnabled = true
    }

    /**
     * Login status rests on email alone; logout blanks email, which makes this false.
     */
    override fun isLoggedIn(): Boolean = email.isNotEmpty()

    /**
     * Null sections are skipped: without a messaging block, authType, chatEnabled and
     * contactFormOptions keep their old values, and a null display keeps the old display, while
     * messagingEnabled and docsEnabled are always overwritten. Each assignment is a separate
     * apply() edit.
     */
    override fun setBeaconConfig(config: BeaconConfig) {
        config.messaging?.let {
            it.authType?.let { authType = it }
            chatEnabled = it.chatEnabled
            it.contactForm?.let { contactFormOptions = it }
        }
        messagingEnabled = config.messagingEnabled
        docsEnabled = config.docsEnabled
        config.display?.let { displayOptions = it }
    }

    /**
     * Rebuilt on every read from four keys, parsing the attributes JSON each time, so it always
     * reflects the latest writes.
     */
    override val beaconUser: BeaconUser
        get() = BeaconUser(name, email, signature, userAttributes)

    /**
     * setBeaconConfig overwrites only what invalidBeacon() supplies non-null, then
     * setInitialValues reasserts version and overrides, and logout blanks identity last; beaconId,
     * appId, logsEnabled, shouldIdentifyCustomer, beaconSelectedScreen and installId survive.
     */
    override fun clear() {
        preFilledForm = emptyPreFilledForm()
        setBeaconConfig(invalidBeacon())
        setInitialValues()
        logout()
    }

    /**
     * Clears only identity fields and the push token; configuration, installId and the prefilled
     * form stay as they are.
     */
    override fun logout() {
        email = ""
        signature = ""
        name = ""
        userAttributes = mutableMapOf()
        pushToken = ""
    }
}
