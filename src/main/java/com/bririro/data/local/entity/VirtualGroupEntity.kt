package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.bririro.domain.model.ContentType

/**
 * A user-made group of favourites of one content type for one provider. Deleting the provider
 * deletes its groups, and deleting a group deletes the favourites filed in it.
 */
@Entity(
    tableName = "virtual_groups",
    foreignKeys = [ForeignKey(entity = ProviderEntity::class, parentColumns = ["id"], childColumns = ["providerId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = ["providerId", "contentType"])]
)
data class VirtualGroupEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val providerId: Long,
    val name: String,
    val contentType: ContentType,
    val position: Int = 0,
    val createdAt: Long = 0
)
