/*
 * Describes a history upload outcome: a Success with uploaded and unmatched counts, or one of two
 * outcomes without data, Disconnected and Failed.
 */
package com.bririro.domain.trakt

sealed interface TraktHistoryUploadResult {
    data class Success(val uploaded: Int, val unmatched: Int = 0) : TraktHistoryUploadResult
    data object Disconnected : TraktHistoryUploadResult
    data object Failed : TraktHistoryUploadResult
}
