package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * An EPG source assigned to a provider; lower priority values are tried first. Deleting either
 * side deletes the assignment.
 */
@Entity(
    tableName = "provider_epg_sources",
    primaryKeys = ["providerId", "epgSourceId"],
    foreignKeys = [
        ForeignKey(entity = ProviderEntity::class, parentColumns = ["id"], childColumns = ["providerId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = EpgSourceEntity::class, parentColumns = ["id"], childColumns = ["epgSourceId"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index("epgSourceId")]
)
data class ProviderEpgSourceEntity(
    val providerId: Long,
    val epgSourceId: Long,
    val priority: Int = 0
)
