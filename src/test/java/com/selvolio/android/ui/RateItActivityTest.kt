package com.selvolio.android.ui

import android.content.Intent
import android.view.View
import com.selvolio.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RateItActivityTest {

    @Test
    fun ratingOpensTheStoreListing() {
        val activity = Robolectric.buildActivity(RateItActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.rate_it_button)!!.performClick()

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("market://details?id=com.selvolio.android", opened.dataString)
        assertTrue(activity.isFinishing)
    }
}
