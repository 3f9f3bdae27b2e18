package com.bririro.data.local.entity

import androidx.room.Entity
import com.bririro.domain.model.ContentType

/**
 * One item of a unified VOD category (movies and series together), placed by the page it came on
 * and its position there. itemId is the movie's stream id or the series id.
 */
@Entity(tableName = "vod_catalog_entries", primaryKeys = ["providerId", "categoryId", "page", "position"])
data class VodCatalogEntryEntity(
    val providerId: Long,
    val categoryId: Long,
    val page: Int,
    val position: Int,
    val contentType: ContentType,
    val itemId: Long
)
