/*
 * Maps the favorites table. The composite index serves lookups by provider, type and content id,
 * and the groupId index spares a full scan when deleting a group cascades to its favourites.
 */
package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.bririro.domain.model.ContentType

/**
 * A saved item; groupId is null for the plain favourites list. Deleting the provider or the group
 * deletes it.
 */
@Entity(
    tableName = "favorites",
    foreignKeys = [
        ForeignKey(entity = ProviderEntity::class, parentColumns = ["id"], childColumns = ["providerId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = VirtualGroupEntity::class, parentColumns = ["id"], childColumns = ["groupId"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [
        Index(value = ["providerId", "contentType", "contentId"]),
        Index("groupId")
    ]
)
/**
 * The composite index is not unique, so the same item may be saved more than once, for example in
 * several groups; id is generated when left at 0.
 */
data class FavoriteEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val providerId: Long,
    val contentId: Long,
    val contentType: ContentType,
    val groupId: Long? = null,
    val position: Int = 0,
    val remoteContentId: String? = null,
    val addedAt: Long = 0
)
