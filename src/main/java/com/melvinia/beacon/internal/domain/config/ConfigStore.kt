/*
 * Turns beacon actions into a loaded view state. dispatch records the requested screen and
 * signature in the shared datastore. loadViewState then starts a coroutine on the UI context that
 * runs the use case on the IO context and posts the result to state. The datastore writes must
 * happen before the load starts, because the use case reads the selected screen from the datastore
 * rather than from the action.
 */
package com.melvinia.beacon.internal.domain.config

import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.store.BeaconAction
import com.melvinia.beacon.internal.store.EventQueue
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.Store
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewEvent
import kotlin.coroutines.experimental.CoroutineContext
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch

internal class ConfigStore(
  private val useCase: ConfigUseCase,
  private val datastore: BeaconDatastore,
  private val uiContext: CoroutineContext = UI,
  private val ioContext: CoroutineContext = CommonPool
) : Store {
  override val state = MutableLiveData<LoadState>()
  override val events = EventQueue<ViewEvent>()

  private fun setSelectedScreen(selector: BeaconScreenSelector) {
    datastore.beaconSelectedScreen = selector
  }

  private fun setSignature(signature: String) {
    datastore.signature = signature
  }

  private fun loadViewState() {
    // The UI coroutine suspends at await without blocking while the use case runs on ioContext.
    // Both contexts are constructor parameters that default to UI and CommonPool.
    launch(uiContext) {
      val deferredResult = async(ioContext) {
        useCase.loadViewState()
      }

      val loaded = deferredResult.await()
      postViewState(loaded)
    }
  }

  fun postViewState(viewState: LoadState) {
    // postValue may be called from any thread and delivers the value on the main thread. If
    // several posts arrive before it runs, observers see only the last one.
    state.postValue(viewState)
  }

  /**
   * Actions other than these two beacon requests match no branch and do nothing.
   */
  override fun dispatch(action: StoreAction, loadState: LoadState) {
    when (action) {
      is BeaconAction.GetBeacon -> {
        setSelectedScreen(action.screenSelector)
        // A plain request overwrites any signature left in the datastore by an earlier secure
        // request.
        setSignature("")
        loadViewState()
      }
      is BeaconAction.GetSecureBeacon -> {
        setSelectedScreen(action.screenSelector)
        setSignature(action.signature)
        loadViewState()
      }
    }
  }
}
