/*
 * Room table of configuration revisions; the composite providerId and revision key allows many
 * rows per provider, each tracking state, attempts and last error.
 */
package com.bririro.data.local.entity

import androidx.room.Entity

@Entity(tableName = "provider_config_revisions", primaryKeys = ["providerId", "revision"])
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
