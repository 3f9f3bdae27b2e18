package com.bririro.data.repository

import com.bririro.data.local.dao.CategoryDao
import com.bririro.data.local.dao.ChannelDao
import com.bririro.data.remote.stalker.portalWildcardLiveCategoryId
import com.bririro.data.mapper.toDomain
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.Category
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LiveChannelGroupingMode
import com.bririro.domain.repository.CategoryRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

/**
 * A provider's categories of one content type, in the provider's order. The favourite ones are
 * those the user pinned.
 */
@Singleton
class CategoryRepositoryImpl @Inject constructor(
    private val categoryDao: CategoryDao,
    private val channelDao: ChannelDao,
    private val preferencesRepository: PreferencesRepository
) : CategoryRepository {
    /** A live category carries the number of its channels. */
    override fun getCategories(providerId: Long, contentType: ContentType): Flow<List<Category>> {
        if (contentType == ContentType.LIVE) return liveCategoriesWithCounts(categoryDao, channelDao, providerId, preferencesRepository.liveChannelGroupingMode)
        return categoryDao.getByProviderAndType(providerId, contentType.name).map { rows -> rows.map { it.toDomain() } }
    }

    override fun getFavoriteCategories(providerId: Long, contentType: ContentType): Flow<List<Category>> =
        combine(
            getCategories(providerId, contentType),
            preferencesRepository.getPinnedCategoryIds(providerId, contentType)
        ) { categories, pinnedIds -> categories.filter { it.id in pinnedIds } }
}

/**
 * A provider's live categories, each carrying the number of its channels (in grouped mode a
 * channel's uploads once, as the lists show them); a portal's "*" category counts all of them.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
internal fun liveCategoriesWithCounts(
    categoryDao: CategoryDao,
    channelDao: ChannelDao,
    providerId: Long,
    groupingMode: Flow<LiveChannelGroupingMode>
): Flow<List<Category>> =
    combine(
        categoryDao.getByProviderAndType(providerId, ContentType.LIVE.name),
        groupingMode.flatMapLatest { mode ->
            if (mode == LiveChannelGroupingMode.GROUPED) channelDao.getGroupedCategoryCounts(providerId) else channelDao.getCategoryCounts(providerId)
        }
    ) { rows, counts ->
        val countById = counts.associate { it.categoryId to it.item_count }
        val wildcardId = portalWildcardLiveCategoryId(providerId)
        rows.map { it.toDomain().let { category ->
            category.copy(count = if (category.id == wildcardId) counts.sumOf { c -> c.item_count } else countById[category.id] ?: 0)
        } }
    }
