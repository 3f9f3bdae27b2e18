package com.bririro.domain.trakt

/** List-refresh outcome. [Failure] never carries list rows. */
sealed interface TraktCustomListRefreshResult {
    data class Success(val listCount: Int) : TraktCustomListRefreshResult

    /**
     * The reason is one of the fixed TraktCustomListsFailure categories.
     */
    data class Failure(val reason: TraktCustomListsFailure) : TraktCustomListRefreshResult
}
