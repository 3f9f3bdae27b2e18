/*
 * Outcome of a history fetch: a page, a disconnected state, or a failure message.
 */
package com.bririro.domain.trakt

sealed interface TraktHistoryResult {
    data class Success(val history: TraktHistoryPage) : TraktHistoryResult
    data object Disconnected : TraktHistoryResult
    data class Failure(val message: TraktMessage) : TraktHistoryResult
}
