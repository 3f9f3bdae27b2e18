package com.bririro.domain.manager

import com.bririro.domain.model.ProviderType

/**
 * Identifies a provider across devices by server, account and MAC address instead of its local
 * id. A null providerType matches providers of any type.
 */
data class BackupProviderReference(
    val serverUrl: String,
    val username: String,
    val stalkerMacAddress: String? = null,
    val providerType: ProviderType? = null
)
