package com.bririro.feature.catalog.presentation.series

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.bririro.domain.model.Series
import com.bririro.feature.catalog.presentation.components.SeriesCard

/* synthetic */ class SeriesVodCardContent(
    private val isSeriesLocked: (Series) -> Boolean,
    private val fallbackSeriesId: Long?,
    private val initialFocusRequester: FocusRequester,
    private val onProtectedSeriesClick: (Series) -> Unit,
    private val onSeriesClick: (Series) -> Unit,
    private val onShowDialog: (Series) -> Unit,
) : (Series, Composer, Int) -> Unit {
    /**
     * Draws one series card, wiring focus, click and long click for that series.
     */
    override fun invoke(
        series: Series,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C813@39539L75,814@39654L24,810@39407L425:SeriesScreen.kt#hjxw6j")
        if (isTraceInProgress()) {
            traceEventStart(
                -1691296756,
                changed,
                -1,
                "com.bririro.feature.catalog.presentation.series.SeriesVodContent.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SeriesScreen.kt:809)",
            )
        }
        // The lock state is read on every composition so that the remembered click can be keyed on
        // it.
        val isLocked = isSeriesLocked(series)
        // The focus requester is attached only to the card whose id matches fallbackSeriesId.
        // Unlike the classic grid, this ignores the search bar.
        val cardFocusModifier =
            if (fallbackSeriesId != null && series.id == fallbackSeriesId) {
                Modifier.focusRequester(initialFocusRequester)
            } else {
                Modifier
            }
        sourceInformationMarkerStart(composer, -1838537449, "CC(remember):SeriesScreen.kt#9igjgp")
        // Rebuild the click whenever the lock state, either callback or the series changes; a
        // stale lock flag would route to the wrong handler.
        val invalidClick =
            composer.changed(isLocked) or composer.changed(onProtectedSeriesClick) or
                composer.changedInstance(series) or composer.changed(onSeriesClick)
        var rememberedClick = composer.rememberedValue()
        if (invalidClick || rememberedClick === Composer.Companion.Empty) {
            SeriesCardClick(isLocked, onProtectedSeriesClick, series, onSeriesClick)
                .also { rememberedClick = it;
                    composer.updateRememberedValue(it) }
        }
        val onClick = rememberedClick as () -> Unit
        sourceInformationMarkerEnd(composer)
        sourceInformationMarkerStart(composer, -1838533820, "CC(remember):SeriesScreen.kt#9igjgp")
        // The long click depends only on the dialog callback and the series.
        val invalidLongClick =
            composer.changed(onShowDialog) or composer.changedInstance(series)
        var rememberedLongClick = composer.rememberedValue()
        if (invalidLongClick || rememberedLongClick === Composer.Companion.Empty) {
            SeriesInfoClick(onShowDialog, series)
                .also { rememberedLongClick = it;
                    composer.updateRememberedValue(it) }
        }
        sourceInformationMarkerEnd(composer)
        // changed and 0xe forwards only the series argument's known change state, so SeriesCard
        // can skip comparing it again.
        SeriesCard(
            series,
            onClick,
            cardFocusModifier,
            rememberedLongClick as () -> Unit,
            isLocked,
            composer = composer,
            `$changed` = changed and 0xe,
            `$default` = 0x1fe0,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
