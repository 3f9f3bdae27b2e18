package com.bririro.domain.repository

import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import kotlinx.coroutines.flow.Flow

interface ChannelRepository {
    fun getCategories(providerId: Long): Flow<List<Category>>

    suspend fun getChannel(id: Long): Channel?

    /**
     * Emits the channels in the order of ids; ids that match no visible channel are left out.
     */
    fun getChannelsByIds(ids: List<Long>): Flow<List<Channel>>

    /**
     * The provider's channels of categoryId (every category for null), in channel-number order.
     */
    fun getChannelsByCategory(providerId: Long, categoryId: Long?): Flow<List<Channel>>

    suspend fun getStreamInfo(channel: Channel): Result<StreamInfo>

    /**
     * The provider's channels whose name contains query, ignoring case.
     */
    fun searchChannels(providerId: Long, query: String): Flow<List<Channel>>

    /**
     * Locks (or unlocks) the provider's live category behind the parental PIN.
     */
    suspend fun setCategoryProtected(providerId: Long, categoryId: Long, isProtected: Boolean)
}
