/*
 * Defines a Room staging table of category rows, grouped by import session.
 */
package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import com.bririro.domain.model.ContentType

@Entity(
    tableName = "category_import_stage",
    primaryKeys = ["sessionId", "providerId", "categoryId", "type"],
    indices = [
        Index(value = ["sessionId", "providerId", "categoryId", "type"], unique = true),
        Index("providerId")
    ]
)
/**
 * Unlike categories, this table has no foreign key to providers and no user-protection flag.
 */
data class CategoryImportStageEntity(
    val sessionId: Long,
    val providerId: Long,
    val categoryId: Long,
    val name: String,
    val parentId: Long? = null,
    val type: ContentType = ContentType.LIVE,
    val providerOrder: Int = 0,
    val isAdult: Boolean = false,
    val syncFingerprint: String = ""
)
