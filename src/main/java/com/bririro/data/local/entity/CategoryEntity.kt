/*
 * Defines the Room table of categories, with each row owned by a provider and split by content
 * type.
 */
package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.bririro.domain.model.ContentType

@Entity(
    tableName = "categories",
    foreignKeys = [ForeignKey(entity = ProviderEntity::class, parentColumns = ["id"], childColumns = ["providerId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("providerId"), Index(value = ["providerId", "type", "categoryId"], unique = true)]
)
data class CategoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val categoryId: Long = 0,
    val name: String,
    val parentId: Long? = null,
    val type: ContentType = ContentType.LIVE,
    val providerId: Long = 0,
    val providerOrder: Int = 0,
    val isAdult: Boolean = false,
    val isUserProtected: Boolean = false,
    val syncFingerprint: String = ""
)
