package com.bririro.data.local.entity

import androidx.room.Entity

/**
 * Progress of one background index section of a provider. section is a ContentType name, or
 * "EPG"; Stalker sections reuse these rows too.
 */
@Entity(tableName = "xtream_index_jobs", primaryKeys = ["providerId", "section"])
data class XtreamIndexJobEntity(
    val providerId: Long,
    val section: String,
    val state: String,
    val totalCategories: Int = 0,
    val completedCategories: Int = 0,
    val indexedRows: Int = 0,
    val lastAttemptAt: Long? = null,
    val lastError: String? = null,
    val updatedAt: Long
)
