/*
 * Reads and replaces the provider's configuration row in provider_configs.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.ProviderConfigEntity

@Dao
interface ProviderSnapshotDao {
    /**
     * Returns null when no configuration is stored for the provider.
     */
    @Query("SELECT * FROM provider_configs WHERE providerId = :providerId")
    suspend fun getConfig(providerId: Long): ProviderConfigEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertConfig(config: ProviderConfigEntity)
}
