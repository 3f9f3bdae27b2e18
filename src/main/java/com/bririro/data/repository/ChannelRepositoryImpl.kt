package com.bririro.data.repository

import com.bririro.data.local.dao.CategoryDao
import com.bririro.data.local.dao.ChannelDao
import com.bririro.data.local.dao.ProviderDao
import com.bririro.data.local.entity.ChannelBrowseEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.mapper.toDomain
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.repository.ChannelRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@Singleton
class ChannelRepositoryImpl @Inject constructor(
    private val channelDao: ChannelDao,
    private val categoryDao: CategoryDao,
    private val providerDao: ProviderDao
) : ChannelRepository {
    override fun getCategories(providerId: Long): Flow<List<Category>> =
        categoryDao.getByProviderAndType(providerId, ContentType.LIVE.name).map { rows -> rows.map { it.toDomain() } }

    override suspend fun getChannel(id: Long): Channel? = channelDao.getById(id)?.toDomain()

    override fun getChannelsByIds(ids: List<Long>): Flow<List<Channel>> {
        if (ids.isEmpty()) return flowOf(emptyList())
        return channelDao.getBrowseByIds(ids).map { rows ->
            val byId = rows.associateBy { it.id }
            ids.mapNotNull { byId[it]?.toDomain() }
        }
    }

    override fun getChannelsByCategory(providerId: Long, categoryId: Long?): Flow<List<Channel>> =
        channelDao.getIdsByCategory(providerId, categoryId).flatMapLatest(::getChannelsByIds)

    /**
     * The address the provider's catalog gave the channel. A Stalker portal's channel address is a
     * portal command, not a stream: it plays only through the portal's link, which this repository
     * does not create.
     */
    override suspend fun getStreamInfo(channel: Channel): Result<StreamInfo> {
        val provider = providerDao.getById(channel.providerId)
            ?: return Result.error("The channel's provider no longer exists")
        if (provider.type == ProviderType.STALKER_PORTAL) {
            return Result.error("A portal channel plays through the portal's link")
        }
        if (channel.streamUrl.isBlank()) return Result.error("The channel has no stream address")
        return Result.success(StreamInfo(url = channel.streamUrl, title = channel.name))
    }

    private fun ChannelEntity.toDomain(): Channel = Channel(
        id = id,
        providerId = providerId,
        name = name,
        streamId = streamId,
        streamUrl = streamUrl,
        number = number,
        logoUrl = logoUrl,
        categoryId = categoryId,
        epgChannelId = epgChannelId,
        isAdult = isAdult,
        isUserProtected = isUserProtected,
        catchUpSupported = catchUpSupported,
        catchUpDays = catchUpDays
    )

    private fun ChannelBrowseEntity.toDomain(): Channel = Channel(
        id = id,
        providerId = providerId,
        name = name,
        streamId = streamId,
        streamUrl = streamUrl,
        number = number,
        logoUrl = logoUrl,
        categoryId = categoryId,
        categoryName = categoryName,
        epgChannelId = epgChannelId,
        isAdult = isAdult,
        isUserProtected = isUserProtected,
        catchUpSupported = catchUpSupported,
        catchUpDays = catchUpDays
    )
}
