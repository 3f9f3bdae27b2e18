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

// Item content of the search list that renders one row of series results.
internal class SeriesItemContent(private val items: List<Any>, private val uiStateDelegate: State<SearchUiState>,
                                 private val onSeriesClick: (Series) -> Unit,
                                 private val pendingSeriesDelegate: MutableState<Series?>,
                                 private val showPinDialogDelegate: MutableState<Boolean>,
                                 private val actionsChannelDelegate: MutableState<Channel?>,
                                 private val actionsMovieDelegate: MutableState<Movie?>,
                                 private val actionsSeriesDelegate: MutableState<Series?>,
                                 private val actionsIsFavoriteDelegate: MutableState<Boolean>,
                                 private val showActionsDialogDelegate: MutableState<Boolean>) :
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Renders one row of series. It mirrors the movie row, with series-typed lock, open and
     * long-press handlers.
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
        // The scope dirty bits, 4 or 2, are computed only when the caller left them unset.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the masked bits equal 146 and bit 1 does not force a run.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            @Suppress("UNCHECKED_CAST")
            val rowSeries = items.get(index) as List<Series>
            // Paired with `endReplaceGroup` on the running path.
            composer.startReplaceGroup(642789481)
            sourceInformation(composer, "C*839@37936L388,846@38378L412,854@38848L47,837@37813L1116:SearchScreen.kt#hk8kca")
            // The remember slots rely on a stable read order across compositions.
            sourceInformationMarkerStart(composer, 1683306338, "CC(remember):SearchScreen.kt#9igjgp")
            val uiStateChanged = composer.changed(uiStateDelegate)
            var rememberedIsLocked = composer.rememberedValue()
            if (uiStateChanged || rememberedIsLocked === Composer.Empty) {
                // The lambda looks up the lock at call time through `uiStateDelegate`, so it is
                // not tied to the state when it was created.
                rememberedIsLocked = { series: Series -> uiStateDelegate.value.isLocked(series) }
                composer.updateRememberedValue(rememberedIsLocked)
            }
            @Suppress("UNCHECKED_CAST")
            val isLocked = rememberedIsLocked as (Series) -> Boolean
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 1683320506, "CC(remember):SearchScreen.kt#9igjgp")
            val onSeriesClickChanged = composer.changed(onSeriesClick)
            var rememberedOpenSeries = composer.rememberedValue()
            if (onSeriesClickChanged || rememberedOpenSeries === Composer.Empty) {
                // Locked series ask for the PIN first.
                rememberedOpenSeries = { series: Series, locked: Boolean ->
                    if (locked) {
                        // Sets the pending series before raising the PIN dialog flag.
                        pendingSeriesDelegate.value = series
                        showPinDialogDelegate.value = true
                    } else {
                        onSeriesClick(series)
                    }
                }
                composer.updateRememberedValue(rememberedOpenSeries)
            }
            @Suppress("UNCHECKED_CAST")
            val openSeries = rememberedOpenSeries as (Series, Boolean) -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 1683335181, "CC(remember):SearchScreen.kt#9igjgp")
            // Remembered without a key, so the delegates from the first composition are kept.
            var rememberedLongPress = composer.rememberedValue()
            if (rememberedLongPress === Composer.Empty) {
                // Only the series target is left set; the channel and movie targets are cleared
                // for the actions dialog.
                rememberedLongPress = { series: Series ->
                    actionsChannelDelegate.value = null
                    actionsMovieDelegate.value = null
                    actionsSeriesDelegate.value = series
                    actionsIsFavoriteDelegate.value = series.isFavorite
                    showActionsDialogDelegate.value = true
                }
                composer.updateRememberedValue(rememberedLongPress)
            }
            @Suppress("UNCHECKED_CAST")
            val onSeriesLongPress = rememberedLongPress as (Series) -> Unit
            sourceInformationMarkerEnd(composer)
            SearchSeriesGridRow(
                rowSeries,
                isLocked,
                openSeries,
                onSeriesLongPress,
                composer,
                3072
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Unchanged input keeps the existing row content.
        composer.skipToGroupEnd()
    }
}
