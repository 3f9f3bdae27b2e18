package com.bririro.domain.model

/**
 * Whether a provider's sync is running.
 */
sealed class SyncState {
    data object Idle : SyncState()

    data object Syncing : SyncState()
}

/**
 * When each part of a provider's catalog last synced successfully, in epoch milliseconds; 0 means
 * never.
 */
data class SyncMetadata(
    val providerId: Long,
    val lastLiveSync: Long = 0,
    val lastMovieSync: Long = 0,
    val lastSeriesSync: Long = 0,
    val lastEpgSync: Long = 0
)
