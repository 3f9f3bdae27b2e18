package com.bririro.domain.trakt

/**
 * A raw Trakt endpoint result containing no request URL, resource ID, notes,
 * response body, or credential material.
 */
sealed interface TraktCustomListWriteResult {
    data object Success : TraktCustomListWriteResult

    /**
     * Kept apart from Failed, so a lost connection isn't reported as a request error.
     */
    data object Disconnected : TraktCustomListWriteResult

    data object Failed : TraktCustomListWriteResult
}
