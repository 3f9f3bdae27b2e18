package com.bririro.feature.catalog.presentation.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Series

// Item content of the search list that renders one row of channel results.
internal class ChannelItemContent(private val items: List<Any>, private val uiStateDelegate: State<SearchUiState>, private val onChannelClick: (Channel) -> Unit, private val nowMsDelegate: State<Long>, private val recordingChannelIdsDelegate: State<Set<Long>>, private val scheduledChannelIdsDelegate: State<Set<Long>>, private val pendingChannelDelegate: MutableState<Channel?>, private val showPinDialogDelegate: MutableState<Boolean>, private val actionsChannelDelegate: MutableState<Channel?>, private val actionsMovieDelegate: MutableState<Movie?>, private val actionsSeriesDelegate: MutableState<Series?>, private val actionsIsFavoriteDelegate: MutableState<Boolean>, private val showActionsDialogDelegate: MutableState<Boolean>) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * Called once per row by the lazy list, with `index` into `items`.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
            @Suppress("UNCHECKED_CAST")
            val rowChannels = items.get(index) as List<Channel>
            val now = nowMsDelegate.value
            val recordingIds = recordingChannelIdsDelegate.value
            val scheduledIds = scheduledChannelIdsDelegate.value
            // Keyed on the delegate object, not its value: the lambda reads the state at call time.
            val isLocked = remember(uiStateDelegate) { { channel: Channel -> uiStateDelegate.value.isLocked(channel) } }
            // Locked items ask for the PIN first; the pending item is set before the dialog flag.
            val openChannel = remember(onChannelClick) {
                { channel: Channel, locked: Boolean ->
                    if (locked) {
                        pendingChannelDelegate.value = channel
                        showPinDialogDelegate.value = true
                    } else {
                        onChannelClick(channel)
                    }
                }
            }
            // Only this item's slot is set when the actions dialog opens.
            val onChannelLongPress = remember {
                { channel: Channel ->
                    actionsChannelDelegate.value = channel
                    actionsMovieDelegate.value = null
                    actionsSeriesDelegate.value = null
                    actionsIsFavoriteDelegate.value = channel.isFavorite
                    showActionsDialogDelegate.value = true
                }
            }
            SearchChannelGridRow(rowChannels, now, recordingIds, scheduledIds, isLocked, openChannel, onChannelLongPress)
    }
}
