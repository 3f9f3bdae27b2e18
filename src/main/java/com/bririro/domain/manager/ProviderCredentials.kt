package com.bririro.domain.manager

import com.bririro.domain.model.ProviderType

/**
 * A provider's login, kept apart from the backup body.
 */
data class ProviderCredentials(
    val serverUrl: String,
    val username: String,
    val password: String,
    val providerType: ProviderType
)
