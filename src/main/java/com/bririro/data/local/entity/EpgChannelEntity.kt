package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A channel an XMLTV source declares; channelId is its XMLTV id. Deleting the source deletes it.
 */
@Entity(
    tableName = "epg_channels",
    foreignKeys = [ForeignKey(entity = EpgSourceEntity::class, parentColumns = ["id"], childColumns = ["epgSourceId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = ["epgSourceId", "channelId"])]
)
data class EpgChannelEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val epgSourceId: Long,
    val channelId: String,
    val displayName: String,
    val iconUrl: String? = null
)
