package com.bririro.data.repository

import com.bririro.data.local.dao.PlaybackHistoryDao
import com.bririro.data.mapper.toDomain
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
}
