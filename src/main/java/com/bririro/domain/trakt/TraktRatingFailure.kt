/*
 * The five reasons a rating action can fail, carried by its Failure result.
 */
package com.bririro.domain.trakt

enum class TraktRatingFailure {
    DISCONNECTED,
    INCOGNITO,
    ACCOUNT_CHANGED,
    READ_LIMIT,
    REQUEST_FAILED
}
