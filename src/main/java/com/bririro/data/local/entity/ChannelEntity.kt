package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One live upload as the provider lists it. streamId is unique per provider; uploads of one
 * channel share a non-blank logicalGroupId. isDecorative marks separator rows ("#### SPORTS ####")
 * that list no playable stream. Deleting a provider deletes its channels.
 */
@Entity(
    tableName = "channels",
    foreignKeys = [ForeignKey(entity = ProviderEntity::class, parentColumns = ["id"], childColumns = ["providerId"], onDelete = ForeignKey.CASCADE)],
    indices = [
        Index(value = ["providerId", "streamId"], unique = true),
        Index(value = ["providerId", "categoryId"]),
        Index("logicalGroupId")
    ]
)
data class ChannelEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val providerId: Long = 0,
    val streamId: Long = 0,
    val name: String,
    val streamUrl: String = "",
    val number: Int = 0,
    val logoUrl: String? = null,
    val categoryId: Long? = null,
    val epgChannelId: String? = null,
    val isAdult: Boolean = false,
    val isUserProtected: Boolean = false,
    val catchUpSupported: Boolean = false,
    val catchUpDays: Int = 0,
    val logicalGroupId: String = "",
    val isDecorative: Boolean = false,
    val errorCount: Int = 0,
    val syncFingerprint: String = ""
)
