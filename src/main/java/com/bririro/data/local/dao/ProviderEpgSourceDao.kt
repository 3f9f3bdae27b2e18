/*
 * Manages which EPG sources each provider uses and in what order. Assignments are keyed by
 * provider and source, and a lower priority value is tried first. Each read orders by priority and
 * then by epgSourceId. Appending a source means calling nextPriority and then insert with that
 * value. The two policy setters write to provider_configs rather than to the assignment table.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.ProviderEpgSourceEntity
import com.bririro.domain.model.ChannelLogoSourcePolicy
import com.bririro.domain.model.GuideSourcePolicy
import com.bririro.domain.model.ProviderEpgSourceAssignment
import kotlinx.coroutines.flow.Flow

@Dao
interface ProviderEpgSourceDao {
    /**
     * Returns the providers that use the source, in ascending id order, or an empty list when none
     * do.
     */
    @Query("SELECT providerId FROM provider_epg_sources WHERE epgSourceId = :sourceId ORDER BY providerId")
    suspend fun getProviderIdsForSourceSync(sourceId: Long): List<Long>

    /**
     * The provider's sources, the one to try first (lowest priority value) first.
     */
    @Query("SELECT * FROM provider_epg_sources WHERE providerId = :providerId ORDER BY priority, epgSourceId")
    suspend fun getForProviderSync(providerId: Long): List<ProviderEpgSourceEntity>

    @Query(
        "SELECT a.providerId, a.epgSourceId, s.name AS epgSourceName, a.priority FROM provider_epg_sources a " +
            "JOIN epg_sources s ON s.id = a.epgSourceId WHERE a.providerId = :providerId ORDER BY a.priority, a.epgSourceId"
    )
    /**
     * The join with epg_sources supplies each source's name. Because it is an inner join, an
     * assignment whose source row is missing is left out.
     */
    fun observeAssignments(providerId: Long): Flow<List<ProviderEpgSourceAssignment>>

    /**
     * Returns one more than the highest priority, or 0 when the provider has no sources. Example:
     * stored priorities 0 and 2 give 3.
     */
    @Query("SELECT COALESCE(MAX(priority) + 1, 0) FROM provider_epg_sources WHERE providerId = :providerId")
    suspend fun nextPriority(providerId: Long): Int

    /**
     * When the new row conflicts with a stored one, the stored row and its priority stay
     * unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(assignment: ProviderEpgSourceEntity)

    @Query("DELETE FROM provider_epg_sources WHERE providerId = :providerId AND epgSourceId = :sourceId")
    suspend fun delete(providerId: Long, sourceId: Long)

    /**
     * Other sources' priorities are not shifted, so two sources can share a value; epgSourceId
     * then orders them in the reads.
     */
    @Query("UPDATE provider_epg_sources SET priority = :priority WHERE providerId = :providerId AND epgSourceId = :sourceId")
    suspend fun updatePriority(providerId: Long, sourceId: Long, priority: Int)

    /**
     * Only updates a provider_configs row that already exists; if the provider has none, nothing
     * is written.
     */
    @Query("UPDATE provider_configs SET guideSourcePolicy = :policy WHERE providerId = :providerId")
    suspend fun setGuideSourcePolicy(providerId: Long, policy: GuideSourcePolicy)

    /**
     * Same rule as setGuideSourcePolicy: a missing config row means nothing changes.
     */
    @Query("UPDATE provider_configs SET channelLogoSourcePolicy = :policy WHERE providerId = :providerId")
    suspend fun setChannelLogoSourcePolicy(providerId: Long, policy: ChannelLogoSourcePolicy)
}
