/*
 * Switches one frame between a list, a loading spinner and a message panel, so that exactly one of
 * them is visible at a time. After XML inflation, onFinishInflate adds the child layout, looks up
 * the three children and configures the list: vertical scrolling, spacing between items and edge
 * glows coloured by the provider. Each show method hides the other two children. Callers must wait
 * until inflation has finished before calling these methods, because the lateinit children are
 * only assigned there.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.EdgeEffect
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.ui.R

internal class BeaconDataView : FrameLayout {

  lateinit var messageView: BeaconMessageView
  lateinit var recyclerView: RecyclerView
  lateinit var loadingView: ProgressBar

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  /**
   * This runs only when the view is inflated from XML. Any show method called before it throws,
   * because the lateinit fields are still unset.
   */
  override fun onFinishInflate() {
    super.onFinishInflate()
    inflate(context, R.layout.hs_beacon_view_data_view, this)

    messageView = findViewById(R.id.beacon_data_message_view)
    recyclerView = findViewById(R.id.beacon_data_recycler_view)
    loadingView = findViewById(R.id.beacon_data_loading_view)
    val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    recyclerView.layoutManager = layoutManager
    recyclerView.addItemDecoration(ItemSpacingDecoration(context))
    // Each edge glow takes the primary colour, read when RecyclerView asks for an effect.
    recyclerView.edgeEffectFactory = EdgeEffectFactory()
  }

  fun showContent() {
    loadingView.hide()
    messageView.hide()
    recyclerView.show()
  }

  /**
   * The adapter is attached before the list is made visible, which also hides the spinner and the
   * message.
   */
  fun <VH : RecyclerView.ViewHolder> setAdapterAndShow(adapter: RecyclerView.Adapter<VH>) {
    recyclerView.adapter = adapter
    showContent()
  }

  fun showError(error: LoadState.Failure, onRetry: (() -> Unit)?) {
    loadingView.hide()
    recyclerView.hide()
    messageView.showError(error, onRetry)
  }

  fun showLoading() {
    loadingView.show()
    messageView.hide()
    recyclerView.hide()
  }

  fun showMessage() {
    messageView.showDefaultMessage()
    loadingView.hide()
    recyclerView.hide()
  }

  /**
   * Direction -1 means toward the top. It returns false once the list is already scrolled to its
   * first item.
   */
  fun canScrollUp(): Boolean {
    return ViewCompat.canScrollVertically(recyclerView, -1)
  }

  class ItemSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {
    // Spacing between items in dp
    private val spacing = 8f
    private val spacingPx: Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        spacing,
        context.resources.displayMetrics
    ).toInt()

    /**
     * The first item gets a full top gap and the last item a full bottom gap, while inner edges
     * get half each. Neighbouring halves add up, so every gap is the same size. For example, at
     * density 2.0 spacingPx is 16: the first item gets top 16 and bottom 8, middle items get 8 and
     * 8, and the last gets bottom 16.
     */
    override fun getItemOffsets(
      outRect: Rect,
      view: View,
      parent: RecyclerView,
      state: RecyclerView.State
    ) {
      val position = parent.getChildAdapterPosition(view)

      // Don't do anything if this is an invalid item
      if (position == RecyclerView.NO_POSITION) {
        return
      }

      outRect.top = spacingPx / 2
      outRect.bottom = spacingPx / 2

      if (position == 0) {
        outRect.top = spacingPx
      }
      val adapter = parent.adapter
      // With no adapter the item count is unknown, so the last item keeps only the half gap.
      if (adapter != null && position == adapter.itemCount - 1) {
        outRect.bottom = spacingPx
      }
    }
  }

  /**
   * This class is inner so that it can use the enclosing view's context for the colour-provider
   * lookup.
   */
  inner class EdgeEffectFactory : RecyclerView.EdgeEffectFactory() {
    override fun createEdgeEffect(
      view: RecyclerView,
      direction: Int
    ): EdgeEffect {
      val colour = ComponentProvider.getProvider(context).colorScheme.primaryColor
      return EdgeEffect(view.context).apply {
        this.color = colour
      }
    }
  }
}
