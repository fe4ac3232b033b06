/*
 * Rebuilds all its children from the adapter whenever the adapter reports a change. It adds them
 * in position order, so FrameLayout draws the last item on top.
 */
package com.melvinia.beacon.internal.common.widget.stack

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.widget.Adapter
import android.widget.FrameLayout

/** Shows an adapter's items as cards stacked on each other, the last item on top. */
class CardStackView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var adapter: Adapter? = null
    private val observer = object : DataSetObserver() {
        override fun onChanged() = fill()
        override fun onInvalidated() = fill()
    }

    fun setAdapter(adapter: Adapter) {
        // Detaches from the previous adapter so its changes stop refilling this view.
        this.adapter?.unregisterDataSetObserver(observer)
        this.adapter = adapter
        adapter.registerDataSetObserver(observer)
        fill()
    }

    private fun fill() {
        removeAllViews()
        val adapter = adapter ?: return
        for (position in 0 until adapter.count) {
            // No convertView is passed, so every refill asks the adapter for new views.
            addView(adapter.getView(position, null, this))
        }
    }
}
