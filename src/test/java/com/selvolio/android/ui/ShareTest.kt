/*
 * Opens MainActivity, picks the share menu item and taps the share control it reveals. It then
 * drains started activities up to the first chooser and checks the text of the intent wrapped
 * inside it. A JUnit rule field is set up around the test.
 */
package com.selvolio.android.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import com.selvolio.android.R
import com.selvolio.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    @get:Rule val standIn = StandInServer.Rule()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theMainScreensShareMenuSharesTheStoreListingLink() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(R.id.share)
        activity.findViewById<View>(R.id.core_share)!!.performClick()
        // Runs posted work so that the chooser has been started before the queue is read.
        shadowOf(Looper.getMainLooper()).idle()

        // first stops at the first ACTION_CHOOSER intent, and activities started before it are
        // discarded.
        val chooser = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        // EXTRA_INTENT holds the wrapped send intent; its EXTRA_TEXT carries the message with the
        // store listing link.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("I use test double to keep my connection private and fast. Try it! " +
                "https://play.google.com/store/apps/details?id=com.selvolio.android", text)
    }
}
