package com.bririro.data.local.entity

import androidx.room.Entity
import com.bririro.domain.model.ContentType

/**
 * The index job of one Stalker catalog section, one row per provider and content type.
 */
@Entity(tableName = "stalker_index_jobs", primaryKeys = ["providerId", "contentType"])
data class StalkerIndexJobEntity(
    val providerId: Long,
    val contentType: ContentType,
    val state: String,
    val updatedAt: Long
)
