package com.bririro.feature.catalog.presentation.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function4

// Item content of the search list that renders one row of channel results.
internal class ChannelItemContent(private val items: List<Any>, private val uiStateDelegate: State<SearchUiState>, private val onChannelClick: (Channel) -> Unit, private val nowMsDelegate: State<Long>, private val recordingChannelIdsDelegate: State<Set<Long>>, private val scheduledChannelIdsDelegate: State<Set<Long>>, private val pendingChannelDelegate: MutableState<Channel?>, private val showPinDialogDelegate: MutableState<Boolean>, private val actionsChannelDelegate: MutableState<Channel?>, private val actionsMovieDelegate: MutableState<Movie?>, private val actionsSeriesDelegate: MutableState<Series?>, private val actionsIsFavoriteDelegate: MutableState<Boolean>, private val showActionsDialogDelegate: MutableState<Boolean>) :
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Called once per row by the lazy list, with `index` into `items`; rows are skipped when
     * nothing they depend on has changed.
     */
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Dirty bits: 4/2 for the scope, 32/16 for the index, unless the caller already knows them.
        var dirty = changed
        // Bits 4 and 2 mean the scope changed or did not. They are only filled in when the caller
        // left both clear, so known flags are never overwritten.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The row is skipped only when the masked bits equal exactly 146, which includes the
        // "unchanged" bits for scope and index. Bit 1 can still force it to run.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            @Suppress("UNCHECKED_CAST")
            val rowChannels = items.get(index) as List<Channel>
            // This group must be closed by `endReplaceGroup` before the return below, or the
            // composer's group stack is left unbalanced.
            composer.startReplaceGroup(-992995506)
            sourceInformation(composer, "C*787@35038L376,794@35469L405,802@35933L42,782@34708L1301:SearchScreen.kt#hk8kca")
            val now = nowMsDelegate.value
            val recordingIds = recordingChannelIdsDelegate.value
            val scheduledIds = scheduledChannelIdsDelegate.value
            // The three remembered slots are read in a fixed order. Adding or reordering one
            // shifts which stored value each slot gets back.
            sourceInformationMarkerStart(composer, -1971685128, "CC(remember):SearchScreen.kt#9igjgp")
            val uiStateChanged = composer.changed(uiStateDelegate)
            var rememberedIsLocked = composer.rememberedValue()
            if (uiStateChanged || rememberedIsLocked === Composer.Empty) {
                // Keyed on the delegate object, not its value. The lambda reads
                // `uiStateDelegate.value` at call time, so lock changes are seen without
                // rebuilding it.
                rememberedIsLocked = { channel: Channel -> uiStateDelegate.value.isLocked(channel) }
                composer.updateRememberedValue(rememberedIsLocked)
            }
            @Suppress("UNCHECKED_CAST")
            val isLocked = rememberedIsLocked as (Channel) -> Boolean
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, -1971671307, "CC(remember):SearchScreen.kt#9igjgp")
            val onChannelClickChanged = composer.changed(onChannelClick)
            var rememberedOpenChannel = composer.rememberedValue()
            // Rebuilt only when `onChannelClick` changes. Until then the click lambda kept from
            // the first composition stays in use.
            if (onChannelClickChanged || rememberedOpenChannel === Composer.Empty) {
                // Locked channels ask for the PIN first.
                rememberedOpenChannel = { channel: Channel, locked: Boolean ->
                    if (locked) {
                        // The pending channel is set before the dialog flag, so the PIN dialog
                        // already has its channel when it appears.
                        pendingChannelDelegate.value = channel
                        showPinDialogDelegate.value = true
                    } else {
                        onChannelClick(channel)
                    }
                }
                composer.updateRememberedValue(rememberedOpenChannel)
            }
            @Suppress("UNCHECKED_CAST")
            val openChannel = rememberedOpenChannel as (Channel, Boolean) -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, -1971656822, "CC(remember):SearchScreen.kt#9igjgp")
            // Remembered with no key, so it keeps the delegate objects captured on first
            // composition.
            var rememberedLongPress = composer.rememberedValue()
            if (rememberedLongPress === Composer.Empty) {
                // Clears the movie and series targets so that only the channel is set when the
                // actions dialog opens.
                rememberedLongPress = { channel: Channel ->
                    actionsChannelDelegate.value = channel
                    actionsMovieDelegate.value = null
                    actionsSeriesDelegate.value = null
                    actionsIsFavoriteDelegate.value = channel.isFavorite
                    showActionsDialogDelegate.value = true
                }
                composer.updateRememberedValue(rememberedLongPress)
            }
            @Suppress("UNCHECKED_CAST")
            val onChannelLongPress = rememberedLongPress as (Channel) -> Unit
            sourceInformationMarkerEnd(composer)
            SearchChannelGridRow(
                rowChannels,
                now,
                recordingIds,
                scheduledIds,
                isLocked,
                openChannel,
                onChannelLongPress,
                composer,
                1572864,
                0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Nothing changed, so the previously emitted content for this row is kept as-is.
        composer.skipToGroupEnd()
    }
}
