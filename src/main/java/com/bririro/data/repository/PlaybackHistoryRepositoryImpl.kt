package com.bririro.data.repository

import com.bririro.data.local.dao.PlaybackHistoryDao
import com.bririro.data.mapper.toDomain
import com.bririro.data.mapper.toEntity
import com.bririro.domain.model.ContentType
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.repository.PlaybackHistoryRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class PlaybackHistoryRepositoryImpl @Inject constructor(
    private val playbackHistoryDao: PlaybackHistoryDao,
    private val preferencesRepository: PreferencesRepository
) : PlaybackHistoryRepository {
    override suspend fun isIncognitoModeEnabled(): Boolean = preferencesRepository.incognitoMode.first()

    override fun getRecentlyWatchedByProvider(providerId: Long, limit: Int): Flow<List<PlaybackHistory>> =
        playbackHistoryDao.getRecentlyWatchedByProvider(providerId, limit).map { rows -> rows.map { it.toDomain() } }

    override suspend fun getPlaybackHistory(providerId: Long, contentType: ContentType, contentId: Long): PlaybackHistory? =
        playbackHistoryDao.get(providerId, contentType, contentId)?.toDomain()

    override suspend fun recordPlayback(history: PlaybackHistory) {
        if (isIncognitoModeEnabled()) return
        val previous = playbackHistoryDao.get(history.providerId, history.contentType, history.contentId)
        playbackHistoryDao.insertOrUpdate(
            history.copy(id = previous?.id ?: history.id, watchCount = previous?.watchCount ?: history.watchCount).toEntity()
        )
    }
}
