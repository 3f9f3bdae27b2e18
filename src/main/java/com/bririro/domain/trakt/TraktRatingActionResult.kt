/*
 * A rating action's outcome: a Success with no data, or a Failure carrying its reason.
 */
package com.bririro.domain.trakt

sealed interface TraktRatingActionResult {
    data object Success : TraktRatingActionResult
    data class Failure(val reason: TraktRatingFailure) : TraktRatingActionResult
}
