package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Query

@Dao
interface ProviderWorkflowDao {
    /**
     * 1 while the lease still owns the provider's workflow, 0 once it was taken over.
     */
    @Query(
        "SELECT COUNT(*) FROM provider_workflow_leases WHERE providerId = :providerId " +
            "AND generation = :generation AND phase = :phase AND token = :token"
    )
    suspend fun isCurrentOwner(providerId: Long, generation: Long, phase: String, token: String): Int
}
