/*
 * Records and reads what the user played, kept in PlaybackHistoryDao per provider, content type
 * and content id. recordPlayback first checks incognito mode, then merges with any existing entry
 * and writes it. For movies it then asks MovieDao to restore watch progress from history. Other
 * reads and deletes pass straight to the DAO.
 */
package com.bririro.data.repository

import com.bririro.data.local.dao.MovieDao
import com.bririro.data.local.dao.PlaybackHistoryDao
import com.bririro.data.mapper.toDomain
import com.bririro.data.mapper.toEntity
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.repository.PlaybackHistoryRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

@Singleton
class PlaybackHistoryRepositoryImpl @Inject constructor(
    internal val dao: PlaybackHistoryDao,
    private val preferencesRepository: PreferencesRepository,
    private val movieDao: MovieDao
) : PlaybackHistoryRepository {
    /**
     * Reads the current value of the preference once; the method does not observe it.
     */
    override suspend fun isIncognitoModeEnabled(): Boolean = preferencesRepository.incognitoMode.first()

    override fun getRecentlyWatchedByProvider(providerId: Long, limit: Int): Flow<List<PlaybackHistory>> =
        RecentlyWatchedByProviderFlow(dao.getRecentlyWatchedByProvider(providerId, limit))

    /**
     * Copies the history's resume position back onto the provider's movies; other content types
     * keep theirs only in history.
     */
    internal suspend fun syncDenormalizedProgress(contentId: Long, contentType: ContentType, providerId: Long) {
        // restoreWatchProgress is given only the provider, so the call covers that provider's
        // movies as a whole.
        if (contentType == ContentType.MOVIE) movieDao.restoreWatchProgress(providerId)
    }

    override suspend fun getPlaybackHistory(providerId: Long, contentType: ContentType, contentId: Long): PlaybackHistory? =
        dao.get(providerId, contentType, contentId)?.toDomain()

    override suspend fun removeFromHistory(providerId: Long, contentType: ContentType, contentId: Long) =
        dao.delete(providerId, contentType, contentId)

    override suspend fun clearHistory() = dao.deleteAll()

    override suspend fun recordPlayback(history: PlaybackHistory) {
        // In incognito mode nothing is written, and the movie progress restore is skipped as well.
        if (isIncognitoModeEnabled()) return
        // When an entry exists, its id and watchCount replace the ones passed in, so replaying the
        // same content rewrites the same row. history.watchCount only takes effect on the first
        // record.
        val previous = dao.get(history.providerId, history.contentType, history.contentId)
        dao.insertOrUpdate(
            history.copy(id = previous?.id ?: history.id, watchCount = previous?.watchCount ?: history.watchCount).toEntity()
        )
        // This runs after the write, so the restore sees the position just saved.
        syncDenormalizedProgress(history.contentId, history.contentType, history.providerId)
    }
}
