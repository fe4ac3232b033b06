/*
 * Grid variant of RegionView that swaps in a grid item layout and can show a current-region badge.
 */
package com.selvolio.android.view

import android.view.View
import com.selvolio.android.R
import com.selvolio.android.data.db.Region
import com.selvolio.android.ui.AbstractMainActivity

class GridRegionView(
        context: AbstractMainActivity,
        region: Region
) : RegionView(context, region){

    /**
     * Runs from RegionView's init, before this class's own initializers.
     */
    override fun inflateLayout() {
        mainActivity.layoutInflater.inflate(R.layout.core_item_grid_region, this, true)
    }

    fun markAsCurrent() {
        findViewById<View>(R.id.badge)!!.visibility = View.VISIBLE
    }
}
