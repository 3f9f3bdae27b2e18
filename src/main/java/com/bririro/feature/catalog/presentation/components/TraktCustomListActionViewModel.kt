/*
 * Exposes the shared custom-list state from TraktCustomLists and runs list and item actions on it
 * for the UI. Each public action goes through runOperation, which launches the work in
 * viewModelScope, raises the operation flag and clears the last failure before the work, then
 * lowers the flag when it ends. A failure result's reason is copied into the failure flow, while a
 * success leaves it null.
 */
package com.bririro.feature.catalog.presentation.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.domain.trakt.TraktCustomListActionResult
import com.bririro.domain.trakt.TraktCustomListItem
import com.bririro.domain.trakt.TraktCustomListItemsRefreshResult
import com.bririro.domain.trakt.TraktCustomListRefreshResult
import com.bririro.domain.trakt.TraktCustomLists
import com.bririro.domain.trakt.TraktCustomListsFailure
import com.bririro.domain.trakt.TraktCustomListsState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class TraktCustomListActionViewModel @Inject constructor(
    private val customLists: TraktCustomLists
) : ViewModel() {

    /**
     * State is passed through unchanged, so the list data itself lives in TraktCustomLists rather
     * than in this view model.
     */
    val state: StateFlow<TraktCustomListsState> = customLists.state

    /**
     * True while an action runs; runOperation reads it to drop calls made in the meantime.
     */
    private val mutableOperation = MutableStateFlow(false)
    val operation: StateFlow<Boolean> = mutableOperation.asStateFlow()

    private val mutableFailure = MutableStateFlow<TraktCustomListsFailure?>(null)
    val failure: StateFlow<TraktCustomListsFailure?> = mutableFailure.asStateFlow()

    fun refreshLists() {
        runOperation {
            (customLists.refreshLists() as? TraktCustomListRefreshResult.Failure)?.let { failure ->
                mutableFailure.value = failure.reason
            }
        }
    }

    fun refreshItems(listId: Long) {
        runOperation {
            (customLists.refreshItems(listId) as? TraktCustomListItemsRefreshResult.Failure)?.let { result ->
                mutableFailure.value = result.reason
            }
        }
    }

    fun setItem(
        listId: Long,
        item: TraktCustomListItem,
        included: Boolean
    ) {
        runOperation {
            when (val result = customLists.setItem(listId, item, included)) {
                TraktCustomListActionResult.Success -> mutableFailure.value = null
                is TraktCustomListActionResult.Failure -> mutableFailure.value = result.reason
            }
        }
    }

    fun createList(
        name: String,
        description: String,
        onCreated: () -> Unit
    ) {
        runOperation {
            // A blank description is sent as null. After success, onCreated runs before
            // refreshLists(true), and a failure of that refresh is still reported.
            when (val result = customLists.createList(name, description.takeIf { it.isNotBlank() })) {
                TraktCustomListActionResult.Success -> {
                    onCreated()
                    (customLists.refreshLists(true) as? TraktCustomListRefreshResult.Failure)?.let { failure ->
                        mutableFailure.value = failure.reason
                    }
                }
                is TraktCustomListActionResult.Failure -> mutableFailure.value = result.reason
            }
        }
    }

    private fun runOperation(action: suspend () -> Unit) {
        // A call made while another action is still running is ignored, not queued.
        if (mutableOperation.value) return
        viewModelScope.launch {
            mutableOperation.value = true
            mutableFailure.value = null
            // The finally block lowers the flag even when the action throws or the scope is
            // cancelled, so later calls are not blocked.
            try {
                action()
            } finally {
                mutableOperation.value = false
            }
        }
    }
}
