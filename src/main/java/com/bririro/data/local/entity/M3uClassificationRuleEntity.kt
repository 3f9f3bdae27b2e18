package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Where every entry of one M3U group goes: target is an M3uClassificationTarget name, categoryId the
 * group's id (from its name, as the sync gives it). An entry's own override comes first.
 */
@Entity(
    tableName = "m3u_classification_rules",
    foreignKeys = [ForeignKey(entity = ProviderEntity::class, parentColumns = ["id"], childColumns = ["providerId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = ["providerId", "categoryId"], unique = true)]
)
data class M3uClassificationRuleEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val providerId: Long,
    val categoryId: Long,
    val categoryName: String,
    val target: String
)
