/*
 * Outcome of a favorite write: success, disconnected, or failed, with no further detail.
 */
package com.bririro.domain.trakt

sealed interface TraktFavoriteWriteResult {
    data object Success : TraktFavoriteWriteResult

    data object Disconnected : TraktFavoriteWriteResult

    data object Failed : TraktFavoriteWriteResult
}
