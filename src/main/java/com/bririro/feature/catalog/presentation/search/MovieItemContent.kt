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

// Item content of the search list that renders one row of movie results.
internal class MovieItemContent(private val items: List<Any>, private val uiStateDelegate: State<SearchUiState>,
                                private val onMovieClick: (Movie) -> Unit,
                                private val pendingMovieDelegate: MutableState<Movie?>,
                                private val showPinDialogDelegate: MutableState<Boolean>,
                                private val actionsChannelDelegate: MutableState<Channel?>,
                                private val actionsMovieDelegate: MutableState<Movie?>,
                                private val actionsSeriesDelegate: MutableState<Series?>,
                                private val actionsIsFavoriteDelegate: MutableState<Boolean>,
                                private val showActionsDialogDelegate: MutableState<Boolean>) :
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Same skipping and remember layout as the channel row, but movie rows take no time or
     * recording state.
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
        // Bits 4 and 2 record whether the scope changed. They are only filled in when the caller
        // did not already supply them.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips only when the masked bits equal 146. Bit 1 still forces the body to run.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            @Suppress("UNCHECKED_CAST")
            val rowMovies = items.get(index) as List<Movie>
            // Must be closed by `endReplaceGroup` on the running path, before the early return.
            composer.startReplaceGroup(-175107616)
            sourceInformation(composer, "C*813@36497L368,820@36918L395,828@37370L36,811@36380L1060:SearchScreen.kt#hk8kca")
            // The remembered slots are read in this fixed order on every composition; reordering
            // them mixes up their stored values.
            sourceInformationMarkerStart(composer, -144192913, "CC(remember):SearchScreen.kt#9igjgp")
            val uiStateChanged = composer.changed(uiStateDelegate)
            var rememberedIsLocked = composer.rememberedValue()
            if (uiStateChanged || rememberedIsLocked === Composer.Empty) {
                // The lambda reads the state at call time, so it stays current even while the same
                // instance is reused.
                rememberedIsLocked = { movie: Movie -> uiStateDelegate.value.isLocked(movie) }
                composer.updateRememberedValue(rememberedIsLocked)
            }
            @Suppress("UNCHECKED_CAST")
            val isLocked = rememberedIsLocked as (Movie) -> Boolean
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, -144179414, "CC(remember):SearchScreen.kt#9igjgp")
            val onMovieClickChanged = composer.changed(onMovieClick)
            var rememberedOpenMovie = composer.rememberedValue()
            if (onMovieClickChanged || rememberedOpenMovie === Composer.Empty) {
                // Locked movies ask for the PIN first.
                rememberedOpenMovie = { movie: Movie, locked: Boolean ->
                    if (locked) {
                        // The pending movie is stored before the PIN dialog is shown, so the
                        // dialog can find it.
                        pendingMovieDelegate.value = movie
                        showPinDialogDelegate.value = true
                    } else {
                        onMovieClick(movie)
                    }
                }
                composer.updateRememberedValue(rememberedOpenMovie)
            }
            @Suppress("UNCHECKED_CAST")
            val openMovie = rememberedOpenMovie as (Movie, Boolean) -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, -144165309, "CC(remember):SearchScreen.kt#9igjgp")
            // No key, so the first composition's delegates stay captured for as long as this slot
            // lives.
            var rememberedLongPress = composer.rememberedValue()
            if (rememberedLongPress === Composer.Empty) {
                // Clears the channel and series targets so that the actions dialog sees only this
                // movie.
                rememberedLongPress = { movie: Movie ->
                    actionsChannelDelegate.value = null
                    actionsMovieDelegate.value = movie
                    actionsSeriesDelegate.value = null
                    actionsIsFavoriteDelegate.value = movie.isFavorite
                    showActionsDialogDelegate.value = true
                }
                composer.updateRememberedValue(rememberedLongPress)
            }
            @Suppress("UNCHECKED_CAST")
            val onMovieLongPress = rememberedLongPress as (Movie) -> Unit
            sourceInformationMarkerEnd(composer)
            SearchMovieGridRow(
                rowMovies,
                isLocked,
                openMovie,
                onMovieLongPress,
                composer,
                3072
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Skipping keeps the row's existing content untouched.
        composer.skipToGroupEnd()
    }

}
