package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The Beacon screens' loading spinner, shown and hidden with the show/hide extensions. */
class BeaconLoadingView(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs)
