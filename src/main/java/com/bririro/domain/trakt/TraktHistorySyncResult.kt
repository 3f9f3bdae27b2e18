/*
 * Describes a history sync outcome: a Success with per-category counts, or a Failure with a reason
 * plus imported and uploaded counts that default to zero.
 */
package com.bririro.domain.trakt

sealed interface TraktHistorySyncResult {
    data class Success(
        val imported: Int,
        val unchanged: Int,
        val unmatched: Int,
        val skipped: Int,
        val uploaded: Int = 0,
        val moreUploads: Boolean = false
    ) : TraktHistorySyncResult
    data class Failure(
        val reason: TraktSyncFailure,
        val imported: Int = 0,
        val uploaded: Int = 0
    ) : TraktHistorySyncResult
}
