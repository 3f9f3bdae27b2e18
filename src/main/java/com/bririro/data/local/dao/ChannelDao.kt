package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import com.bririro.data.local.entity.CategoryCount
import com.bririro.data.local.entity.ChannelBrowseEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.ChannelGuideLookup
import kotlinx.coroutines.flow.Flow

/**
 * Counts come in two forms: the plain ones leave decorative rows out, the raw ones count every
 * row. Grouped counts count each logical group once; a channel without a group counts alone.
 * A browse row of a channel in an adult or protected category is adult or protected itself.
 */
@Dao
interface ChannelDao {
    @Query("SELECT * FROM channels WHERE id = :id")
    suspend fun getById(id: Long): ChannelEntity?

    /**
     * The channels among ids, decorative rows left out, in no particular order.
     */
    @Query(
        """
        SELECT c.id, c.providerId, c.streamId, c.name, c.streamUrl, c.number, c.logoUrl, c.categoryId,
            cat.name AS categoryName, c.epgChannelId, c.isAdult OR COALESCE(cat.isAdult, 0) AS isAdult,
            c.isUserProtected OR COALESCE(cat.isUserProtected, 0) AS isUserProtected, c.catchUpSupported,
            c.catchUpDays, c.logicalGroupId, c.isDecorative, c.errorCount
        FROM channels c
        LEFT JOIN categories cat
            ON cat.providerId = c.providerId AND cat.type = 'LIVE' AND cat.categoryId = c.categoryId
        WHERE c.id IN (:ids) AND c.isDecorative = 0
        """
    )
    fun getBrowseByIds(ids: List<Long>): Flow<List<ChannelBrowseEntity>>

    /**
     * The provider's channels whose name contains query, ignoring case, in channel number order.
     */
    @Query(
        """
        SELECT c.id, c.providerId, c.streamId, c.name, c.streamUrl, c.number, c.logoUrl, c.categoryId,
            cat.name AS categoryName, c.epgChannelId, c.isAdult OR COALESCE(cat.isAdult, 0) AS isAdult,
            c.isUserProtected OR COALESCE(cat.isUserProtected, 0) AS isUserProtected, c.catchUpSupported,
            c.catchUpDays, c.logicalGroupId, c.isDecorative, c.errorCount
        FROM channels c
        LEFT JOIN categories cat
            ON cat.providerId = c.providerId AND cat.type = 'LIVE' AND cat.categoryId = c.categoryId
        WHERE c.providerId = :providerId AND c.isDecorative = 0 AND c.name LIKE '%' || :query || '%'
        ORDER BY c.number, c.name
        LIMIT :limit
        """
    )
    fun searchBrowse(providerId: Long, query: String, limit: Int): Flow<List<ChannelBrowseEntity>>

    @Query("SELECT id, streamId, epgChannelId FROM channels WHERE id IN (:ids)")
    suspend fun getGuideLookupsByIds(ids: List<Long>): List<ChannelGuideLookup>

    /**
     * Every upload of the given logical groups, ordered by channel number, then name.
     */
    @Query(
        """
        SELECT c.id, c.providerId, c.streamId, c.name, c.streamUrl, c.number, c.logoUrl, c.categoryId,
            cat.name AS categoryName, c.epgChannelId, c.isAdult OR COALESCE(cat.isAdult, 0) AS isAdult,
            c.isUserProtected OR COALESCE(cat.isUserProtected, 0) AS isUserProtected, c.catchUpSupported,
            c.catchUpDays, c.logicalGroupId, c.isDecorative, c.errorCount
        FROM channels c
        LEFT JOIN categories cat
            ON cat.providerId = c.providerId AND cat.type = 'LIVE' AND cat.categoryId = c.categoryId
        WHERE c.logicalGroupId IN (:logicalGroupIds)
        ORDER BY c.number, c.name, c.id
        """
    )
    fun getByLogicalGroupIds(logicalGroupIds: List<String>): Flow<List<ChannelBrowseEntity>>

    @Query("SELECT COUNT(*) FROM channels WHERE providerId = :providerId AND isDecorative = 0")
    fun getCount(providerId: Long): Flow<Int>

    @Query("SELECT COUNT(*) FROM channels WHERE providerId = :providerId")
    fun getRawCount(providerId: Long): Flow<Int>

    @Query(
        """
        SELECT categoryId, COUNT(*) AS item_count FROM channels
        WHERE providerId = :providerId AND categoryId IS NOT NULL AND isDecorative = 0
        GROUP BY categoryId
        """
    )
    fun getCategoryCounts(providerId: Long): Flow<List<CategoryCount>>

    @Query(
        """
        SELECT categoryId, COUNT(*) AS item_count FROM channels
        WHERE providerId = :providerId AND categoryId IS NOT NULL
        GROUP BY categoryId
        """
    )
    fun getRawCategoryCounts(providerId: Long): Flow<List<CategoryCount>>

    @Query(
        """
        SELECT categoryId,
            COUNT(DISTINCT CASE WHEN logicalGroupId != '' THEN logicalGroupId ELSE 'channel:' || id END) AS item_count
        FROM channels
        WHERE providerId = :providerId AND categoryId IS NOT NULL AND isDecorative = 0
        GROUP BY categoryId
        """
    )
    fun getGroupedCategoryCounts(providerId: Long): Flow<List<CategoryCount>>

    @Query(
        """
        SELECT categoryId,
            COUNT(DISTINCT CASE WHEN logicalGroupId != '' THEN logicalGroupId ELSE 'channel:' || id END) AS item_count
        FROM channels
        WHERE providerId = :providerId AND categoryId IS NOT NULL
        GROUP BY categoryId
        """
    )
    fun getRawGroupedCategoryCounts(providerId: Long): Flow<List<CategoryCount>>

    @Query("SELECT * FROM channels WHERE providerId = :providerId AND isDecorative = 0 ORDER BY id")
    suspend fun getByProviderSync(providerId: Long): List<ChannelEntity>

    /**
     * The ids of the provider's channels in one category (every category when categoryId is
     * null), decorative rows left out, ordered by channel number, then name.
     */
    @Query(
        """
        SELECT id FROM channels
        WHERE providerId = :providerId AND (:categoryId IS NULL OR categoryId = :categoryId) AND isDecorative = 0
        ORDER BY number, name, id
        """
    )
    fun getIdsByCategory(providerId: Long, categoryId: Long?): Flow<List<Long>>

    @Query("SELECT COALESCE(MAX(catchUpDays), 0) FROM channels WHERE providerId = :providerId")
    suspend fun getMaxCatchUpDays(providerId: Long): Int
}
