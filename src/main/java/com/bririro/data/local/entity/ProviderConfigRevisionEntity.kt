package com.bririro.data.local.entity

/**
 * A new revision starts with zero attempts and a null lastError.
 */
data class ProviderConfigRevisionEntity(
    val providerId: Long,
    val revision: Long,
    val configJson: String,
    val state: ProviderConfigRevisionState,
    val attemptCount: Int = 0,
    val lastError: String? = null,
    val createdAt: Long,
    val updatedAt: Long
)
