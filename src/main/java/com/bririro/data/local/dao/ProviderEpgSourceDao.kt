package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Query

@Dao
interface ProviderEpgSourceDao {
    @Query("SELECT providerId FROM provider_epg_sources WHERE epgSourceId = :sourceId ORDER BY providerId")
    suspend fun getProviderIdsForSourceSync(sourceId: Long): List<Long>
}
