package com.bririro.domain.provider

/**
 * Playback failed because the provider rejected the account's credentials.
 */
class PlayerCredentialFailure(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
