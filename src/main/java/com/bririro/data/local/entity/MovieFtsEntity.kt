package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.Fts4

/**
 * Full-text index over movie names; its content is movies, so it is rebuilt after sync writes.
 */
@Fts4(contentEntity = MovieEntity::class)
@Entity(tableName = "movies_fts")
data class MovieFtsEntity(
    val name: String
)
