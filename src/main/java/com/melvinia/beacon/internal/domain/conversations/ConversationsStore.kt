/*
 * Runs the conversations screen. dispatch maps load, load-more and login actions to coroutines
 * started on uiContext. Each coroutine fetches pages from the repository on ioContext and posts
 * LoadState values into viewState, which state exposes to observers. The two contexts are
 * constructor parameters, so callers can replace them.
 */
package com.melvinia.beacon.internal.domain.conversations

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.extensions.isValidForEmail
import com.melvinia.beacon.internal.repository.BeaconRepository
import com.melvinia.beacon.internal.store.AuthAction
import com.melvinia.beacon.internal.store.ConversationsAction
import com.melvinia.beacon.internal.store.ConversationsState
import com.melvinia.beacon.internal.store.EventQueue
import com.melvinia.beacon.internal.store.LoadState
import com.melvinia.beacon.internal.store.Store
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewEvent
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch
import kotlin.coroutines.experimental.CoroutineContext

internal class ConversationsStore(
  private val datastore: BeaconDatastore,
  private val repository: BeaconRepository,
  private val uiContext: CoroutineContext = UI,
  private val ioContext: CoroutineContext = CommonPool
) : Store {

  val viewState = MutableLiveData<LoadState>()
  override val events = EventQueue<ViewEvent>()
  override val state: LiveData<LoadState>
    get() = viewState

  /**
   * Page numbers start at 1. Later pages come from the page carried by LoadMore.
   */
  val initialPage = 1

  override fun dispatch(
    action: StoreAction,
    previousState: LoadState
  ) {
    // The when is used as a statement, so any action other than these three is ignored.
    when (action) {
      is ConversationsAction.Load -> {
        loadConversations()
      }
      is ConversationsAction.LoadMore -> {
        loadPage(action.page)
      }
      is AuthAction.Login -> when {
        // For example, an email of "  " is blank and gives EmailRequired. A non-blank address that
        // fails isValidForEmail gives InvalidEmail.
        action.email.isBlank() -> setViewState(ConversationsState.EmailRequired)
        action.email.isValidForEmail() -> {
          Beacon.login(action.email)
          // After login the list reloads; that reload reads datastore.isLoggedIn, so it shows
          // MissingEmail if the login has not taken effect.
          loadConversations()
        }
        else -> setViewState(ConversationsState.InvalidEmail)
      }
    }
  }

  fun setViewState(state: LoadState) {
    // postValue can be called from any thread. If several values are posted before the main thread
    // runs, observers may receive only the last one.
    viewState.postValue(state)
  }

  private fun loadPage(page: Int) {
    launch(uiContext) {
      try {
        // Load-more posts Empty rather than Loading, and on error posts GenericFailure rather than
        // Failure. This keeps its states separate from those of the first load.
        setViewState(LoadState.Empty)

        val response = async(ioContext) {
          repository.getConversations(page)
        }.await()

        // hasMore tells the list whether another page can be requested.
        setViewState(ConversationsState.MoreConversations(response.items, response.paging.hasMore()))
      } catch (exception: Exception) {
        setViewState(LoadState.GenericFailure(exception))
      }
    }
  }

  private fun loadConversations() {
    launch(uiContext) {
      try {
        if (datastore.isLoggedIn()) {
          setViewState(LoadState.Loading)

          // The login state is read on uiContext. The repository call and the docsEnabled read
          // both run on ioContext and come back as a destructured pair.
          val (list, docsEnabled) = async(ioContext) {
            Pair(repository.getConversations(initialPage), datastore.docsEnabled)
          }.await()

          setViewState(ConversationsState.Conversations(list.items, list.paging.hasMore(), docsEnabled))
        } else {
          // A logged-out user gets MissingEmail and no repository call is made.
          setViewState(ConversationsState.MissingEmail)
        }
      } catch (exception: Exception) {
        // Any exception thrown in the try block is posted as Failure, including one from
        // isLoggedIn.
        setViewState(LoadState.Failure(exception))
      }
    }
  }
}
