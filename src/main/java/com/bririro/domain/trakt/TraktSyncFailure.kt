package com.bririro.domain.trakt

/**
 * Why a Trakt sync run failed.
 */
enum class TraktSyncFailure {
    /**
     * Shares several names with TraktWatchlistFailure but is a separate type.
     */
    DISCONNECTED,
    ACCOUNT_CHANGED,
    READ_FAILED,
    READ_LIMIT,
    IMPORT_FAILED,
    UPLOAD_FAILED,
    INCOGNITO,
}
