package com.bririro.data.local.entity

import androidx.room.Entity

/**
 * One remote item the provider's index has seen. contentType is a ContentType name. A rebuild
 * marks rows STALE_REMOTE; rows the rebuild does not see again stay stale and can be pruned.
 */
@Entity(tableName = "xtream_content_index", primaryKeys = ["providerId", "contentType", "remoteId"])
data class XtreamContentIndexEntity(
    val providerId: Long,
    val contentType: String,
    val remoteId: Long,
    val state: String,
    val indexedAt: Long
)
