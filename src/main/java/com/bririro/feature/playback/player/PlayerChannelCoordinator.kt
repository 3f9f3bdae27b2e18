/*
 * Forwards channel and category lookups unchanged to ChannelRepository; it keeps no state and adds
 * no filtering or caching.
 */
package com.bririro.feature.playback.player

import com.bririro.domain.model.Channel
import com.bririro.domain.repository.ChannelRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class PlayerChannelCoordinator @Inject constructor(
    private val repository: ChannelRepository
) {
    suspend fun getChannel(id: Long): Channel? = repository.getChannel(id)

    fun getChannelsByIds(ids: List<Long>): Flow<List<Channel>> = repository.getChannelsByIds(ids)

    /**
     * categoryId may be null and is passed on as is; the repository decides what null selects.
     */
    fun getChannelsByCategory(providerId: Long, categoryId: Long?): Flow<List<Channel>> =
        repository.getChannelsByCategory(providerId, categoryId)

    fun getCategories(providerId: Long) = repository.getCategories(providerId)
}
