/*
 * Snaps a horizontal scroll view to whole items when a touch ends. A touch listener uses the
 * active index and the scroll offset to pick the next item, then smooth-scrolls there. The index
 * is the only state it keeps. The helpers assume that the scroll view's only child is a
 * LinearLayout whose items all have the first item's width.
 */
package com.selvolio.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

class SnappableHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HorizontalScrollView(context, attrs, defStyleAttr) {

    /**
     * Zero-based index of the item the view is snapped to; its snap offset is this index times the
     * child width.
     */
    private var activeItemIndex = 0

    init {
        // Returning false leaves the event to the default scrolling. Returning true after a snap
        // consumes the release, which stops the fling from overriding smoothScrollTo.
        setOnTouchListener { v, event ->
            if(event.action == MotionEvent.ACTION_UP) {
                val newIndex: Int =
                    when (activeItemIndex) {
                        //start
                        0 -> {
                            // At the first item, any offset past zero means a swipe towards the
                            // next item.
                            if (scrollX > 0) computeRightToLeftSwipeIndex()
                            else -1
                        }

                        //end
                        getScrollableItemCount() - 1 -> {
                            // At the last item, any scroll room left to the right means the user
                            // swiped back towards the previous item.
                            if (getScrollableWidth() - measuredWidth - scrollX > 0) computeLeftToRightSwipeIndex()
                            else -1
                        }

                        //middle view
                        else -> when {
                            // Compares the offset with the active item's snap point. With a child
                            // width of 300, active index 2 and scrollX 650, 650 > 600 gives index
                            // 3, and the view scrolls to 900.
                            scrollX < activeItemIndex * getChildWidth() -> computeLeftToRightSwipeIndex()
                            scrollX > activeItemIndex * getChildWidth() -> computeRightToLeftSwipeIndex()
                            else -> -1 // stayed as it was
                        }
                    }
                if (newIndex != -1) {
                    activeItemIndex = newIndex
                    val scrollToX = activeItemIndex * getChildWidth()
                    smoothScrollTo(scrollToX, 0)
                    return@setOnTouchListener true
                }
            }

            false
        }
    }

    private fun getLinearLayout() = getChildAt(0) as LinearLayout

    private fun getScrollableItemCount() = getLinearLayout().childCount

    private fun getScrollableWidth() = getLinearLayout().measuredWidth

    private fun getChildWidth() = getLinearLayout().getChildAt(0).measuredWidth

    private fun computeRightToLeftSwipeIndex(): Int {
        return if (activeItemIndex < getScrollableItemCount() - 1) {
            activeItemIndex + 1
        } else {
            activeItemIndex
        }
    }

    private fun computeLeftToRightSwipeIndex(): Int {
        return if (activeItemIndex > 0) {
            activeItemIndex - 1
        } else {
            activeItemIndex
        }
    }

}
