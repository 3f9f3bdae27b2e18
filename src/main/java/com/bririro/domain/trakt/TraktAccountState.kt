/*
 * Immutable account snapshot in which every field has a default, so TraktAccountState() describes
 * an unconfigured, disconnected account with no profile or message.
 */
package com.bririro.domain.trakt

data class TraktAccountState(
    val configured: Boolean = false,
    val connected: Boolean = false,
    val username: String? = null,
    val connecting: Boolean = false,
    val pendingSignIn: Boolean = false,
    val message: TraktMessage? = null,
    val profile: TraktUserProfile? = null
)
