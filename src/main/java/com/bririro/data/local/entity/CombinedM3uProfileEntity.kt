package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A combined M3U profile: several M3U providers shown as one live source.
 */
@Entity(tableName = "combined_m3u_profiles")
data class CombinedM3uProfileEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val enabled: Boolean = true
)

/**
 * A provider in a combined profile; a member goes with its profile and with its provider.
 */
@Entity(
    tableName = "combined_m3u_profile_members",
    primaryKeys = ["profileId", "providerId"],
    foreignKeys = [
        ForeignKey(entity = CombinedM3uProfileEntity::class, parentColumns = ["id"], childColumns = ["profileId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = ProviderEntity::class, parentColumns = ["id"], childColumns = ["providerId"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index("providerId")]
)
data class CombinedM3uProfileMemberEntity(
    val profileId: Long,
    val providerId: Long,
    val priority: Int,
    val enabled: Boolean = true
)
