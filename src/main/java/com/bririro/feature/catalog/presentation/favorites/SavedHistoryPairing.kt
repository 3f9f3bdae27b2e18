/*
 * Splits a continue-watching result into the pair (continue-watching items, recent live history).
 * A Degraded result gives an empty first list, while recent live history passes through unchanged.
 */
package com.bririro.feature.catalog.presentation.favorites

import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.usecase.ContinueWatchingResult

internal class SavedHistoryPairing {
    operator fun invoke(
        continueWatchingResult: ContinueWatchingResult,
        recentLiveHistory: List<PlaybackHistory>
    ): Pair<List<PlaybackHistory>, List<PlaybackHistory>> = when (continueWatchingResult) {
        is ContinueWatchingResult.Items -> continueWatchingResult.items to recentLiveHistory
        ContinueWatchingResult.Degraded -> emptyList<PlaybackHistory>() to recentLiveHistory
    }
}
