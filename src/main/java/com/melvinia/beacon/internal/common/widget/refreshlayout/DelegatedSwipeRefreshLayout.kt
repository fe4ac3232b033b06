package com.melvinia.beacon.internal.common.widget.refreshlayout

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull-to-refresh that asks its delegate, not its direct child, whether the content can scroll up. */
class DelegatedSwipeRefreshLayout(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {
    private var viewDelegate: RefreshDelegateInterface? = null

    fun setViewDelegate(delegate: RefreshDelegateInterface) {
        viewDelegate = delegate
    }

    /**
     * With no delegate, this falls back to SwipeRefreshLayout's own check of its direct child.
     */
    override fun canChildScrollUp(): Boolean = viewDelegate?.canChildScrollUp() ?: super.canChildScrollUp()
}
