/*
 * Shows the speed test screen. The layout is set first, then the presenter's start button and
 * results list are wired, with the list starting empty under a RegionAdapter that also holds the
 * presenter. The background, status bar and button are tinted with the vpnOn brand color, and the
 * status bar uses a darkened shade of it.
 */
package com.selvolio.android.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.adapter.RegionAdapter
import com.selvolio.android.util.ColorUtils
import com.selvolio.android.util.logging.AnalyticsHelper
import com.selvolio.android.util.speed_test.SpeedTestPresenter

class SpeedTestActivity : ResultableActivity() {

    val presenter = SpeedTestPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsHelper.openedSpeedTestUi(this)

        setContentView(R.layout.core_activity_speed_test)

        // Each tap starts a test through the presenter and then logs the start event.
        presenter.startButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.startTest()
                AnalyticsHelper.startSpeedTest(this@SpeedTestActivity)
            }
        })
        presenter.speedTestResults.setLayoutManager(LinearLayoutManager(this))
        presenter.speedTestResults.setAdapter(RegionAdapter(this, presenter, emptyList()))


        val provider = VpnApplication.getResourceProvider(this)
        val brandColor = provider.vpnUiColors.vpnOn
        findViewById<FrameLayout>(R.id.background).setBackgroundColor(brandColor)
        window.statusBarColor = ColorUtils.darkenPrimaryColor(brandColor)
        findViewById<Button>(R.id.speed_test_button).backgroundTintList = ColorStateList.valueOf(brandColor)
    }
}
