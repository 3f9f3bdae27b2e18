/*
 * Five message constants that callers can branch on by name.
 */
package com.bririro.domain.trakt

enum class TraktMessage {
    CONFIGURATION_REQUIRED,
    SIGN_IN_FAILED,
    RECONNECT_REQUIRED,
    NETWORK_ERROR,
    RATE_LIMITED
}
