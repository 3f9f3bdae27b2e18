package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A programme of an XMLTV source; xmltvChannelId is the XMLTV id of its channel and times are
 * epoch milliseconds. Deleting the source deletes it.
 */
@Entity(
    tableName = "epg_programmes",
    foreignKeys = [ForeignKey(entity = EpgSourceEntity::class, parentColumns = ["id"], childColumns = ["epgSourceId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index(value = ["epgSourceId", "xmltvChannelId", "startTime"])]
)
data class EpgProgrammeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val epgSourceId: Long,
    val xmltvChannelId: String,
    val title: String,
    val description: String = "",
    val startTime: Long,
    val endTime: Long,
    val categories: String? = null,
    val rating: String? = null,
    val iconUrl: String? = null
)
