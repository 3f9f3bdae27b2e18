package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * A channel staged by a sync session before it is applied to channels. One row per stream id per
 * session; no foreign key, so provider deletion leaves staged rows.
 */
@Entity(
    tableName = "channel_import_stage",
    primaryKeys = ["sessionId", "providerId", "streamId"],
    indices = [Index("providerId")]
)
data class ChannelImportStageEntity(
    val sessionId: Long,
    val providerId: Long,
    val streamId: Long,
    val name: String,
    val streamUrl: String = "",
    val number: Int = 0,
    val logoUrl: String? = null,
    val categoryId: Long? = null,
    val epgChannelId: String? = null,
    val isAdult: Boolean = false,
    val catchUpSupported: Boolean = false,
    val catchUpDays: Int = 0,
    val logicalGroupId: String = "",
    val isDecorative: Boolean = false,
    val syncFingerprint: String = ""
)
