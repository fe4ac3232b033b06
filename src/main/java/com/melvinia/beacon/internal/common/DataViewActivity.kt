/*
 * Gives screens a BeaconDataView and switches it between content, loading, error and message
 * states. Each helper except showEmpty first makes the view visible and then selects the state.
 */
package com.melvinia.beacon.internal.common

import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.common.widget.BeaconDataView
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.ui.R
import timber.log.Timber

/**
 * Abstract activity with helpers for showing content, loading and error states in a [BeaconDataView]
 */
internal abstract class DataViewActivity : BeaconToolbarActivity() {
  /**
   * Found on first use and cached, so the layout must contain R.id.beacon_data_view before any
   * helper runs.
   */
  private val dataViewLazy = lazy<BeaconDataView> { findViewById(R.id.beacon_data_view) }

  val dataView: BeaconDataView get() = dataViewLazy.value

  fun <VH : RecyclerView.ViewHolder> setAdapter(adapter: RecyclerView.Adapter<VH>) {
    dataView.setAdapterAndShow(adapter)
  }

  /**
   * The retry lambda is handed to the view, and the exception is logged as a warning only when
   * Beacon logging is on.
   */
  fun showError(
    state: LoadState.Failure,
    retry: () -> Unit
  ) {
    dataView.show()
    dataView.showError(state, retry)

    if (Beacon.logsEnabled()) {
      Timber.w(state.exception, "Beacon error: ${state.exception.message}")
    }
  }

  fun showContent() {
    dataView.show()
    dataView.showContent()
  }

  fun showLoading() {
    dataView.show()
    dataView.showLoading()
  }

  fun showEmpty() {
    dataView.showMessage()
  }
}
