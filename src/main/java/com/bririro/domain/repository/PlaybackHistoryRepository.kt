package com.bririro.domain.repository

import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackHistory
import kotlinx.coroutines.flow.Flow

interface PlaybackHistoryRepository {
    /**
     * While incognito mode is on, nothing about playback is recorded or shared.
     */
    suspend fun isIncognitoModeEnabled(): Boolean

    /**
     * The provider's history of every content type, most recently watched first.
     */
    fun getRecentlyWatchedByProvider(providerId: Long, limit: Int): Flow<List<PlaybackHistory>>

    suspend fun getPlaybackHistory(providerId: Long, contentType: ContentType, contentId: Long): PlaybackHistory?

    /**
     * Stores the entry, replacing the one for the same provider, content type and content id.
     */
    suspend fun recordPlayback(history: PlaybackHistory)
    suspend fun removeFromHistory(providerId: Long, contentType: ContentType, contentId: Long)

    /** Forgets what was watched, on every provider. */
    suspend fun clearHistory()
}
