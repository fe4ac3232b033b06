/*
 * Measures VerticalTextView under Robolectric. Exact width and height specs must be kept as given.
 * Under a narrow AT_MOST width, the text must still fit on one line, because it runs along the
 * height.
 */
package com.selvolio.android.view

import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VerticalTextViewTest {
    @Test
    fun anExactSizeIsKeptAndTheTextRunsAlongTheHeight() {
        val view = VerticalTextView(RuntimeEnvironment.getApplication())
        view.text = "Regions"
        view.measure(MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY))
        // EXACTLY specs give back exactly 40 by 300, whatever the text needs.
        assertEquals(40 to 300, view.measuredWidth to view.measuredHeight)

        // Within a narrow width the text stays on one line, measured along the height.
        view.measure(MeasureSpec.makeMeasureSpec(40, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST))
        // A 40-pixel width would force line breaks in a horizontal view. One line shows the text
        // is laid out against the 1000-pixel height instead.
        assertEquals(1, view.lineCount)
    }
}
