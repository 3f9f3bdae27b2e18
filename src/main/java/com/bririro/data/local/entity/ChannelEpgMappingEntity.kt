package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * How one provider channel (providerChannelId, the channel row id) gets its guide: from an
 * external source (sourceType EXTERNAL, with epgSourceId) or from the provider (PROVIDER), keyed
 * by xmltvChannelId. matchType says how the match was made (e.g. EXACT_ID, NORMALIZED_NAME,
 * MANUAL). Deleting the provider deletes its mappings.
 */
@Entity(
    tableName = "channel_epg_mappings",
    foreignKeys = [ForeignKey(entity = ProviderEntity::class, parentColumns = ["id"], childColumns = ["providerId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = ["providerId", "providerChannelId"])]
)
data class ChannelEpgMappingEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val providerId: Long,
    val providerChannelId: Long,
    val sourceType: String,
    val epgSourceId: Long? = null,
    val xmltvChannelId: String? = null,
    val matchType: String = "",
    val confidence: Float = 0f,
    val updatedAt: Long = 0
)
