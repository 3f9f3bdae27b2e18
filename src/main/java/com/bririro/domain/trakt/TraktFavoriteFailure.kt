/*
 * Reasons a favorite action or import can fail, shared by both result types.
 */
package com.bririro.domain.trakt

enum class TraktFavoriteFailure {
    DISCONNECTED,
    INCOGNITO,
    ACCOUNT_CHANGED,
    NO_ACTIVE_PROVIDER,
    READ_LIMIT,
    REQUEST_FAILED
}
