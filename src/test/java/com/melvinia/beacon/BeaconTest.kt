/*
 * Robolectric tests of the Beacon entry points. login stores the user and install id in
 * BeaconPreferences. Attributes and a pre-filled form are stored beside those added when the app
 * starts. BeaconActivity.open starts the config screen with the chosen screen serialized into the
 * intent. Each test reads state back through a fresh BeaconPreferences on the test application.
 */
package com.melvinia.beacon

import android.app.Activity
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.core.model.BeaconScreens
import com.melvinia.beacon.internal.core.model.PreFilledForm
import com.melvinia.beacon.ui.BeaconActivity
import com.selvolio.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeaconTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun loginIdentifiesTheUserOfTheBuiltBeacon() {
        Beacon.login("user-7@mail.example")

        // The beacon id is expected to equal the app's core_key_melvinia string resource.
        assertEquals(app.getString(R.string.core_key_melvinia), Beacon.beaconId())
        assertTrue(Beacon.isLoggedIn())
        assertEquals("user-7@mail.example", BeaconPreferences(app).beaconUser.email)
        // The stored install id must match what Beacon.installId reports.
        assertEquals(Beacon.installId(), BeaconPreferences(app).installId)
    }

    @Test
    fun attributesAddUpAndThePrefilledFormIsKept() {
        // Each call adds one key; the two keys are checked together below.
        Beacon.addAttributeWithKey("App Name", "Selvolio")
        Beacon.addAttributeWithKey("App Version", "1.0")
        Beacon.addPreFilledForm(PreFilledForm("", "Help with the VPN", "", mutableMapOf(3 to "x")))

        val stored = BeaconPreferences(app)
        // Added to those the app's start gave.
        assertEquals("robolectric robolectric", stored.userAttributes["Device Information"])
        assertEquals("Selvolio" to "1.0", stored.userAttributes["App Name"] to stored.userAttributes["App Version"])
        assertEquals(PreFilledForm("", "Help with the VPN", "", mutableMapOf(3 to "x")), stored.preFilledForm)
    }

    @Test
    fun openStartsTheConfigScreenWithTheChosenScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The empty list passed here appears as emptyList() in the expected selector.
        BeaconActivity.open(activity, BeaconScreens.CONTACT_FORM_SCREEN, arrayListOf())

        val started = shadowOf(activity).nextStartedActivity
        // The started class is checked by its name.
        assertEquals("com.melvinia.beacon.internal.domain.config.BeaconConfigActivity", started.component!!.className)
        // Compared with assertEquals, so this relies on BeaconScreenSelector equality after the
        // extra is deserialized.
        assertEquals(
            BeaconScreenSelector(BeaconScreens.CONTACT_FORM_SCREEN, emptyList()),
            started.getSerializableExtra(BeaconActivity.BEACON_SCREEN_KEY)
        )
    }
}
