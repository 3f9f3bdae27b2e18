package com.bririro.domain.trakt

/** Failure categories for custom-list operations. */
enum class TraktCustomListsFailure {
    /**
     * DISCONNECTED matches the Disconnected outcomes of page and write results.
     */
    DISCONNECTED,
    INCOGNITO,
    ACCOUNT_CHANGED,
    READ_LIMIT,
    REQUEST_FAILED
}
