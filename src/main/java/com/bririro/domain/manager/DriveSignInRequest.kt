package com.bririro.domain.manager

/**
 * Domain-level sign-in request; the platform intent is kept as an untyped value.
 */
data class DriveSignInRequest(
    val intent: Any?
)
