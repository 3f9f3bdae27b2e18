package com.bririro.domain.usecase

import com.bririro.domain.model.PlaybackHistory

/**
 * Degraded means the history could not be read; callers show no row rather than a stale one.
 */
sealed interface ContinueWatchingResult {
    data class Items(val items: List<PlaybackHistory>) : ContinueWatchingResult

    data object Degraded : ContinueWatchingResult
}
