package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.Fts4

/**
 * Full-text index over channel names; its content is channels, so it is rebuilt after sync writes.
 */
@Fts4(contentEntity = ChannelEntity::class)
@Entity(tableName = "channels_fts")
data class ChannelFtsEntity(
    val name: String
)
