/*
 * Outcome of one favorite action: success, or a failure carrying its reason.
 */
package com.bririro.domain.trakt

sealed interface TraktFavoriteActionResult {
    data object Success : TraktFavoriteActionResult

    data class Failure(val reason: TraktFavoriteFailure) : TraktFavoriteActionResult
}
