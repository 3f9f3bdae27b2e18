package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import com.bririro.data.local.entity.ProviderConfigRevisionState

@Dao
interface ProviderConfigRevisionDao {
    /**
     * Null when the provider has no such revision.
     */
    @Query("SELECT state FROM provider_config_revisions WHERE providerId = :providerId AND revision = :revision")
    suspend fun getState(providerId: Long, revision: Long): ProviderConfigRevisionState?

    /**
     * The highest revision recorded for the provider, null when it has none.
     */
    @Query("SELECT MAX(revision) FROM provider_config_revisions WHERE providerId = :providerId")
    suspend fun latestRevision(providerId: Long): Long?
}
