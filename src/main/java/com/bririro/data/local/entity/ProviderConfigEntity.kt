/*
 * Room table with one configuration row per providerId, keeping the settings as an encrypted JSON
 * string beside plain type, schema-version and generation columns.
 */
package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.bririro.domain.model.ChannelLogoSourcePolicy
import com.bririro.domain.model.GuideSourcePolicy
import com.bririro.domain.model.ProviderType

/**
 * Rows built without policies get AUTO guides and SUPPLIER_PREFERRED logos.
 */
@Entity(tableName = "provider_configs")
data class ProviderConfigEntity(
    @PrimaryKey val providerId: Long,
    val type: ProviderType,
    val schemaVersion: Int,
    val configurationGeneration: Long,
    val identityKey: String,
    val encryptedConfigJson: String,
    val guideSourcePolicy: GuideSourcePolicy = GuideSourcePolicy.AUTO,
    val channelLogoSourcePolicy: ChannelLogoSourcePolicy = ChannelLogoSourcePolicy.SUPPLIER_PREFERRED,
    val updatedAt: Long
)
