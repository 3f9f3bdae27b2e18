/*
 * Outcome of a custom-list action: either the Success singleton or a Failure that carries a
 * TraktCustomListsFailure reason.
 */
package com.bririro.domain.trakt

sealed interface TraktCustomListActionResult {
    data object Success : TraktCustomListActionResult
    data class Failure(val reason: TraktCustomListsFailure) : TraktCustomListActionResult
}
