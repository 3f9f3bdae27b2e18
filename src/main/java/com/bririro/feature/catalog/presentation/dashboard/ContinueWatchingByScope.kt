/*
 * Maps each continue-watching result to its history list, one list per upstream emission.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.usecase.ContinueWatchingResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal fun continueWatchingByScope(
    continueWatchingResultFlow: Flow<ContinueWatchingResult>
): Flow<List<PlaybackHistory>> = continueWatchingResultFlow.map { result ->
    when (result) {
        // A degraded result becomes an empty list, so downstream it looks the same as having no
        // history.
        ContinueWatchingResult.Degraded -> emptyList()
        is ContinueWatchingResult.Items -> result.items
    }
}
