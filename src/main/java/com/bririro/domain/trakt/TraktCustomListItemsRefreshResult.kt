package com.bririro.domain.trakt

/**
 * Item-refresh outcome. [Failure] never carries stale rows.
 */
sealed interface TraktCustomListItemsRefreshResult {
    data class Success(val itemCount: Int, val skipped: Int = 0) : TraktCustomListItemsRefreshResult

    /**
     * Carries only a category, so callers can branch without parsing text.
     */
    data class Failure(val reason: TraktCustomListsFailure) : TraktCustomListItemsRefreshResult
}
