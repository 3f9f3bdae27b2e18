/*
 * Contract for running one history sync pass and returning its result.
 */
package com.bririro.domain.trakt

interface TraktHistorySync {
    suspend fun sync(): TraktHistorySyncResult
}
