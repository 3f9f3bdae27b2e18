package com.bririro.feature.catalog.presentation.series

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent

import com.bririro.domain.model.Series
import com.bririro.feature.catalog.presentation.components.SeriesCard

/* synthetic */ class SeriesVodClassicGridItem(
    private val items: List<*>,
    private val isSeriesLocked: (Series) -> Boolean,
    private val uiState: SeriesUiState,
    private val onMoveReorderItemUp: (Series) -> Unit,
    private val onMoveReorderItemDown: (Series) -> Unit,
    private val initialGridSeriesId: Long?,
    private val initialFocusRequester: FocusRequester,
    private val onProtectedSeriesClick: (Series) -> Unit,
    private val onSeriesClick: (Series) -> Unit,
    private val onShowDialog: (Series) -> Unit,
    private val draggingSeries: MutableState<Series?>,
    private val showSearchBar: MutableState<Boolean>,
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq")
        var dirty = changed
        // If the caller left the scope's bits unknown, compare it with the last composition and
        // record 4 for changed or 2 for unchanged.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // The same check for index, recording 32 for changed or 16 for unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // If the checked bits report no change and no recomposition is forced, the body is
        // skipped.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1117249557,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)",
                )
            }
            // The cast throws if the list holds anything other than a Series.
            val series = items[index] as Series
            composer.startReplaceGroup(1424767521)
            sourceInformation(
                composer,
                "C*1505@74287L437,1514@74768L112,1475@72444L2462:SeriesScreen.kt#hjxw6j",
            )
            val isLocked = isSeriesLocked(series)
            // This uses ==, so it follows Series.equals rather than identity.
            val isDragging = draggingSeries.value == series
            val reorderModeEnabled = uiState.isReorderMode
            val reorderInputModifier: Modifier
            // Only the card being dragged gets the key handler, so only that card reacts to
            // reorder keys.
            if (isDragging) {
                composer.startReplaceGroup(1425305122)
                sourceInformation(composer, "1485@72957L1060")
                val keyModifierBase = Modifier
                sourceInformationMarkerStart(composer, -508209980, "CC(remember):SeriesScreen.kt#9igjgp")
                // Rebuild the handler when either move callback or the series changes; otherwise
                // reuse the remembered instance.
                val invalidKeyHandler =
                    composer.changed(onMoveReorderItemUp) or composer.changedInstance(series) or
                        composer.changed(onMoveReorderItemDown)
                var keyHandler = composer.rememberedValue()
                if (invalidKeyHandler || keyHandler === Composer.Companion.Empty) {
                    SeriesVodClassicKeyHandler(onMoveReorderItemUp, series, onMoveReorderItemDown)
                        .also { keyHandler = it;
                            composer.updateRememberedValue(it) }
                }
                sourceInformationMarkerEnd(composer)
                reorderInputModifier =
                    keyModifierBase.onKeyEvent(keyHandler as (KeyEvent) -> Boolean)
                composer.endReplaceGroup()
            } else {
                // This empty group keeps the slots separate from the dragging branch, so
                // remembered values are not mixed up when dragging toggles.
                composer.startReplaceGroup(-508175832)
                composer.endReplaceGroup()
                reorderInputModifier = Modifier
            }
            // 0.6666667 is width over height, so a cell 200 px wide is 300 px tall (2:3).
            val gridItemModifier =
                Modifier.fillMaxWidth()
                    .aspectRatio(0.6666667f) then
                    reorderInputModifier
            val initialFocusModifier =
                if (!showSearchBar.value) {
                    if (initialGridSeriesId != null && series.id == initialGridSeriesId) {
                        Modifier.focusRequester(initialFocusRequester)
                    } else {
                        Modifier
                    }
                } else {
                    Modifier
                }
            sourceInformationMarkerStart(composer, -508168043, "CC(remember):SeriesScreen.kt#9igjgp")
            // A change to the state, drag flag, series, lock or either callback rebuilds the
            // click. draggingSeries is passed as its state holder, so it is not a key.
            val invalidClick =
                composer.changedInstance(uiState) or composer.changed(isDragging) or
                    composer.changedInstance(series) or composer.changed(isLocked) or
                    composer.changed(onProtectedSeriesClick) or composer.changed(onSeriesClick)
            var rememberedClick = composer.rememberedValue()
            if (invalidClick || rememberedClick === Composer.Companion.Empty) {
                SeriesVodClassicCardClick(
                        uiState,
                        isDragging,
                        series,
                        isLocked,
                        onProtectedSeriesClick,
                        onSeriesClick,
                        draggingSeries,
                    )
                    .also { rememberedClick = it;
                        composer.updateRememberedValue(it) }
            }
            val onClick = rememberedClick as () -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, -508152976, "CC(remember):SeriesScreen.kt#9igjgp")
            // The long click is rebuilt only when the state, the dialog callback or the series
            // changes.
            val invalidLongClick =
                composer.changedInstance(uiState) or composer.changed(onShowDialog) or
                    composer.changedInstance(series)
            var rememberedLongClick = composer.rememberedValue()
            if (invalidLongClick || rememberedLongClick === Composer.Companion.Empty) {
                SeriesVodClassicLongClick(uiState, onShowDialog, series)
                    .also { rememberedLongClick = it;
                        composer.updateRememberedValue(it) }
            }
            sourceInformationMarkerEnd(composer)
            // With $changed 0, SeriesCard compares every argument itself.
            SeriesCard(
                series = series,
                onClick = onClick,
                modifier = gridItemModifier then initialFocusModifier,
                onLongClick = rememberedLongClick as () -> Unit,
                isLocked = isLocked,
                isReorderModeEnabled = reorderModeEnabled,
                isDragging = isDragging,
                composer = composer,
                `$changed` = 0,
                `$default` = 0x19e0,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing this item reads has changed, so the previous output is kept.
            composer.skipToGroupEnd()
        }
    }
}
