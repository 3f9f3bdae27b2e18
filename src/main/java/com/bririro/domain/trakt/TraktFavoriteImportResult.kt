/*
 * Outcome of an import into local storage, with per-item counts on success.
 */
package com.bririro.domain.trakt

sealed interface TraktFavoriteImportResult {
    data class Success(
        val imported: Int,
        val alreadyPresent: Int,
        val unmatched: Int,
        val skipped: Int
    ) : TraktFavoriteImportResult

    data class Failure(
        val reason: TraktFavoriteFailure,
        val imported: Int = 0
    ) : TraktFavoriteImportResult
}
