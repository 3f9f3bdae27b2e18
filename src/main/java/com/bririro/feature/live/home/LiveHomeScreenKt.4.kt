/*
 * Shows the channel list for one live category and chooses the texts for the loading, locked and
 * empty cases. The composable reads the current home state and hands its flags and texts to
 * LiveChannelContentHost. Its list content is a LiveChannelListHost whose channel callbacks go
 * straight to the view model. Two remembered states, a suppress flag and the focused channel, are
 * created once and given to every LiveHomeChannelItem, so all items and the list share them. Each
 * other parameter is passed on unchanged to every item.
 */
package com.bririro.feature.live.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.feature.live.R

@Composable
private fun LiveHomeCategoryContent(
    channelListActive: Boolean,
    categoryLocked: Boolean,
    homeState: State<HomeUiState>,
    channelData: Map<Long, Any?>,
    compactMode: Boolean,
    itemWidth: Dp,
    viewModel: HomeViewModel,
    selectedChannelId: MutableState<Long?>,
    onChannelClick: (Channel) -> Unit,
    itemState: MutableState<Any?>,
    itemOption: Boolean,
    onChannelAction: (Any?, Any?, Any?, Any?, Any?) -> Unit,
    onChannelEvent: (Any?) -> Unit,
    itemExtraState: MutableState<Any?>,
    itemSize: Dp,
    itemSourceState: State<Any?>,
    itemData: Map<Long, Any?>,
    itemMenuState: MutableState<Any?>,
    itemOverlayState: MutableState<Any?>,
    category: Category?
) {
    // Items receive this flag and may set it; the effect below turns a true value back to false.
    val suppressFlag = remember { mutableStateOf(false) }
    // Set by the list host's focus callback, read back through selectedChannel, and given to each
    // item.
    val focusedChannel = remember { mutableStateOf<Channel?>(null) }

    // Keyed on the flag's value, so the effect restarts on each change. A true value is cleared,
    // which restarts the effect once more with false and does nothing.
    LaunchedEffect(flagValue(suppressFlag)) {
        if (flagValue(suppressFlag)) {
            setFlagValue(suppressFlag, false)
        }
    }
    // When the list is not active, the focused channel is dropped, so no stale focus is passed to
    // the list host or the items.
    LaunchedEffect(channelListActive) {
        if (!channelListActive) {
            focusedChannel.value = null
        }
    }

    // Reading homeState.value during composition makes this composable recompose whenever the home
    // state changes.
    val loading = homeState.value.isLoading
    val errorMessage = homeState.value.errorMessage
    val hasChannels = homeState.value.hasChannels
    val loadingText = stringResource(R.string.home_loading_channels)
    val lockedText = stringResource(R.string.home_locked_short)
    val emptyTitle = stringResource(R.string.home_no_channels_found)
    val emptySubtitle = stringResource(R.string.home_no_channels_found_subtitle)
    // Virtual categories -999 (favorites) and -998 (recent) show a hint when empty
    val emptyHint = if (category != null && category.isVirtual && category.id == -999L) {
        stringResource(R.string.home_add_favorites_hint)
    } else if (category != null && category.isVirtual && category.id == -998L) {
        stringResource(R.string.home_recent_channels_hint)
    } else {
        // Any other category, and a null category, gets no hint.
        null
    }

    LiveChannelContentHost(
        loading,
        errorMessage,
        hasChannels,
        categoryLocked,
        loadingText,
        lockedText,
        emptyTitle,
        emptySubtitle,
        emptyHint
    ) {
        // Item spacing is 8 dp in compact mode and 12 dp otherwise.
        LiveChannelListHost(
            homeState.value.filteredChannels,
            homeState.value.hasMoreChannels,
            channelListActive,
            selectedChannel(focusedChannel),
            selectedChannelId.value,
            channelData,
            (if (compactMode) 8 else 12).dp,
            itemWidth,
            { channel -> focusedChannel.value = channel },
            viewModel::loadMoreChannels,
            viewModel::toggleFavorite,
            viewModel::selectChannel,
            viewModel::moveChannel,
            viewModel::refresh,
            { channel: Channel, focusRequester: FocusRequester, isFocused: Boolean ->
                LiveHomeChannelItem(
                    channel,
                    focusRequester,
                    isFocused,
                    onChannelClick,
                    selectedChannelId,
                    channelListActive,
                    homeState,
                    itemState,
                    itemOption,
                    viewModel,
                    onChannelAction,
                    onChannelEvent,
                    itemExtraState,
                    itemSize,
                    itemSourceState,
                    itemData,
                    itemMenuState,
                    focusedChannel,
                    suppressFlag,
                    itemOverlayState
                )
            }
        )
    }
}

/**
 * The read happens at the call site, inside composition or the effect.
 */
private fun flagValue(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Returns the focused channel, or null when none is focused or the list went inactive.
 */
private fun selectedChannel(state: MutableState<Channel?>): Channel? = state.value
