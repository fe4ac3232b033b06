package com.selvolio.android.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.selvolio.android.R

/**
 * A subclass of LinearLayout which implements a grid.
 *
 * As added child views overflow into new rows, additional LinearLayout's are
 * created.
 */
class GridableLinearLayout : LinearLayout {

    /**
     * Column count comes from resources so it can vary by configuration.
     */
    private val numberOfColumns: Int = context.resources.getInteger(R.integer.core_column_count)
    private val rowLayouts: MutableList<LinearLayout> = ArrayList()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    /**
     * Runs after the property initializers above, so rowLayouts exists here; there is always at
     * least one row.
     */
    init {
        val initialRowLayout = generateRowLayout()
        rowLayouts.add(initialRowLayout)

        // super.addView adds the row itself; this class's addView would wrap it as a grid cell.
        super.addView(initialRowLayout)
    }

    override fun addView(child: View) {
        Log.v("GridableLayout", "width: ${width / numberOfColumns}")
        // Cell width is the current width split evenly; before the first layout width is 0, so
        // cells added then get zero width.
        child.layoutParams = LayoutParams(width / numberOfColumns, LayoutParams.WRAP_CONTENT)

        // `needNewRow` returns true iff the newest row is full
        if (!needNewRow(rowLayouts, numberOfColumns)) {
            rowLayouts.last().addView(child)
        } else {
            val newRowLayout = generateRowLayout()
            newRowLayout.addView(child)
            rowLayouts.add(newRowLayout)

            // Each new row is appended as a direct child of this layout, stacking rows vertically.
            super.addView(newRowLayout)
        }
    }

    /**
     * Resets to a single empty row so addView can keep assuming rowLayouts is never empty.
     */
    override fun removeAllViews() {
        val initialRowLayout = generateRowLayout()
        rowLayouts.clear()
        rowLayouts.add(initialRowLayout)

        super.removeAllViews()
        super.addView(initialRowLayout)
    }

    private fun generateRowLayout(): LinearLayout {
        val rowLayout = LinearLayout(context)
        rowLayout.orientation = HORIZONTAL
        rowLayout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        (rowLayout.layoutParams as LayoutParams).gravity = Gravity.CENTER
        return rowLayout
    }

    companion object {
        /**
         * Given a List of rows, of which only the last is not full, determine
         * if we should create a new row for a view.
         */
        internal fun needNewRow(rows: List<LinearLayout>, numCols: Int): Boolean {
            // A row counts as full at numCols children; with numCols 3, a row holding 3 cells
            // sends the next view to a new row.
            return rows.last().childCount >= numCols
        }
    }
}
