package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.Fts4

/**
 * Full-text index over series names; its content is series, so it is rebuilt after sync writes.
 */
@Fts4(contentEntity = SeriesEntity::class)
@Entity(tableName = "series_fts")
data class SeriesFtsEntity(
    val name: String
)
