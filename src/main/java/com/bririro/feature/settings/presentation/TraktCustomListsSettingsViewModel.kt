/*
 * Connects a settings screen to Trakt custom lists, reading list and account state straight from
 * the injected objects and sending user actions to them. Each action runs through perform, which
 * drops the call while busy is true, otherwise sets busy, clears failure, runs the suspend call
 * and stores the reason of any Failure result in failure. The move actions compute a new order
 * locally and send the whole reordered id or item list. refreshIfAccountChanged waits until busy
 * is false, then refreshes only when the connected account has no loaded lists or lists loaded for
 * another username.
 */
package com.bririro.feature.settings.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktCustomListActionResult
import com.bririro.domain.trakt.TraktCustomListItem
import com.bririro.domain.trakt.TraktCustomListItemsRefreshResult
import com.bririro.domain.trakt.TraktCustomListRefreshResult
import com.bririro.domain.trakt.TraktCustomLists
import com.bririro.domain.trakt.TraktCustomListsFailure
import com.bririro.domain.trakt.TraktCustomListsState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

@HiltViewModel
class TraktCustomListsSettingsViewModel @Inject constructor(
    private val customLists: TraktCustomLists,
    private val account: TraktAccount
) : ViewModel() {
    /**
     * Both flows are passed through unchanged; this class only reads their current values.
     */
    val state: StateFlow<TraktCustomListsState> = customLists.state
    val accountState: StateFlow<TraktAccountState> = account.state

    /**
     * True while a perform action runs; the finally block in perform resets it even when the
     * action throws.
     */
    private val mutableBusy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = mutableBusy.asStateFlow()
    /**
     * Holds the reason from the last failed action until clearFailure runs or the next action
     * starts.
     */
    private val mutableFailure = MutableStateFlow<TraktCustomListsFailure?>(null)
    val failure: StateFlow<TraktCustomListsFailure?> = mutableFailure.asStateFlow()

    fun refresh() {
        perform {
            when (val result = customLists.refreshLists(force = true)) {
                is TraktCustomListRefreshResult.Success -> Unit
                is TraktCustomListRefreshResult.Failure -> mutableFailure.value = result.reason
            }
        }
    }

    fun refreshIfAccountChanged(username: String?, connected: Boolean) {
        // A disconnected account or a null or blank username returns without launching anything.
        if (!connected || username.isNullOrBlank()) return
        viewModelScope.launch {
            // Wait until no other action is running before checking the account.
            mutableBusy.first { !it }
            // Both values are read after the wait, so the check sees the state left by any action
            // that just ended.
            val currentAccount = account.state.value
            val currentLists = customLists.state.value
            // For example, connected as "b" with lists loaded for "a" triggers a refresh; lists
            // already loaded for "b" do nothing.
            if (currentAccount.connected &&
                currentAccount.username == username &&
                (!currentLists.listsLoaded || currentLists.accountUsername != username)
            ) {
                refresh()
            }
        }
    }

    fun openList(listId: Long) {
        perform {
            when (val result = customLists.refreshItems(listId, force = true)) {
                is TraktCustomListItemsRefreshResult.Success -> Unit
                is TraktCustomListItemsRefreshResult.Failure -> mutableFailure.value = result.reason
            }
        }
    }

    fun create(name: String, description: String) {
        perform {
            // A blank description such as "  " is sent as null.
            when (val result = customLists.createList(name, description.ifBlank { null })) {
                TraktCustomListActionResult.Success -> Unit
                is TraktCustomListActionResult.Failure -> mutableFailure.value = result.reason
            }
        }
    }

    fun remove(listId: Long, item: TraktCustomListItem) {
        perform {
            // Removal is done by setting the item's inclusion to false rather than by a separate
            // delete call.
            when (val result = customLists.setItem(listId, item, included = false)) {
                TraktCustomListActionResult.Success -> Unit
                is TraktCustomListActionResult.Failure -> mutableFailure.value = result.reason
            }
        }
    }

    fun deleteList(listId: Long) {
        perform {
            when (val result = customLists.deleteList(listId)) {
                TraktCustomListActionResult.Success -> Unit
                is TraktCustomListActionResult.Failure -> mutableFailure.value = result.reason
            }
        }
    }

    fun moveList(listId: Long, direction: Int) {
        perform {
            // The new order is built from the list order currently held in state.
            val lists = state.value.lists
            val index = lists.indexOfFirst { it.id == listId }
            // direction is added to the index, so -1 moves up and +1 moves down; with 3 lists,
            // index 2 and direction 1 give target 3, which is out of range.
            val target = index + direction
            // An early return still counts as a run: failure has already been cleared and busy is
            // reset afterwards.
            if (index < 0 || target < 0 || target >= lists.size) return@perform
            // For [A, B, C] with index 0 and target 1, removing A gives [B, C] and inserting at 1
            // gives [B, A, C].
            val ordered = lists.toMutableList().apply { add(target, removeAt(index)) }
            when (val result = customLists.reorderLists(ordered.map { it.id })) {
                TraktCustomListActionResult.Success -> Unit
                is TraktCustomListActionResult.Failure -> mutableFailure.value = result.reason
            }
        }
    }

    fun moveItem(listId: Long, item: TraktCustomListItem, direction: Int) {
        perform {
            val items = state.value.itemsByList[listId].orEmpty()
            // Items are matched by identity, so a copy with other field values still finds its
            // position.
            val index = items.indexOfFirst { it.identity == item.identity }
            val target = index + direction
            if (index < 0 || target < 0 || target >= items.size) return@perform
            val ordered = items.toMutableList().apply { add(target, removeAt(index)) }
            // The full reordered item list is sent, not just the moved item.
            when (val result = customLists.reorderItems(listId, ordered)) {
                TraktCustomListActionResult.Success -> Unit
                is TraktCustomListActionResult.Failure -> mutableFailure.value = result.reason
            }
        }
    }

    fun clearFailure() {
        mutableFailure.value = null
    }

    private fun perform(action: suspend () -> Unit) {
        // A call made while busy is dropped, not queued.
        if (mutableBusy.value) return
        viewModelScope.launch {
            mutableBusy.value = true
            mutableFailure.value = null
            try {
                action()
            } finally {
                mutableBusy.value = false
            }
        }
    }
}
