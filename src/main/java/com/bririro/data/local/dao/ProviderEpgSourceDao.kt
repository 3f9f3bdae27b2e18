package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import com.bririro.data.local.entity.ProviderEpgSourceEntity

@Dao
interface ProviderEpgSourceDao {
    @Query("SELECT providerId FROM provider_epg_sources WHERE epgSourceId = :sourceId ORDER BY providerId")
    suspend fun getProviderIdsForSourceSync(sourceId: Long): List<Long>

    /**
     * The provider's sources, the one to try first (lowest priority value) first.
     */
    @Query("SELECT * FROM provider_epg_sources WHERE providerId = :providerId ORDER BY priority, epgSourceId")
    suspend fun getForProviderSync(providerId: Long): List<ProviderEpgSourceEntity>
}
