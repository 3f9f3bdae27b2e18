package com.bririro.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per provider: when each catalog section last synced, epoch milliseconds, 0 for never,
 * and how the last sync ended (SUCCESS, PARTIAL or ERROR, with the error's message).
 */
@Entity(tableName = "sync_metadata")
data class SyncMetadataEntity(
    @PrimaryKey @ColumnInfo(name = "provider_id") val providerId: Long,
    @ColumnInfo(name = "last_live_sync") val lastLiveSync: Long = 0,
    @ColumnInfo(name = "last_movie_sync") val lastMovieSync: Long = 0,
    @ColumnInfo(name = "last_series_sync") val lastSeriesSync: Long = 0,
    @ColumnInfo(name = "last_epg_sync") val lastEpgSync: Long = 0,
    @ColumnInfo(name = "last_sync_status") val lastSyncStatus: String? = null,
    @ColumnInfo(name = "last_sync_error") val lastSyncError: String? = null
)
