package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Per-channel player settings, keyed by the channel row id: the chosen aspect ratio and the
 * audio/video offset in ms. Null means the global setting applies.
 */
@Entity(tableName = "channel_preferences")
data class ChannelPreferenceEntity(
    @PrimaryKey val channelId: Long,
    val aspectRatio: String? = null,
    val audioVideoOffsetMs: Int? = null
)
