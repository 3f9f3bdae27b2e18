/*
 * Reads the user's M3U overrides and rules for one provider or for all providers, and writes
 * overrides in bulk and rules one at a time.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bririro.data.local.entity.M3uClassificationOverrideEntity
import com.bririro.data.local.entity.M3uClassificationRuleEntity

/**
 * The user's M3U reclassifications: per entry (overrides) and per group (rules). A new one for
 * the same entry or group replaces the old.
 */
@Dao
interface M3uClassificationDao {
    /**
     * Returns all of the provider's overrides, unordered.
     */
    @Query("SELECT * FROM m3u_classification_overrides WHERE providerId = :providerId")
    suspend fun getOverrides(providerId: Long): List<M3uClassificationOverrideEntity>

    @Query("SELECT * FROM m3u_classification_rules WHERE providerId = :providerId")
    suspend fun getRules(providerId: Long): List<M3uClassificationRuleEntity>

    @Query("SELECT * FROM m3u_classification_overrides")
    suspend fun getAllOverrides(): List<M3uClassificationOverrideEntity>

    @Query("SELECT * FROM m3u_classification_rules")
    suspend fun getAllRules(): List<M3uClassificationRuleEntity>

    /**
     * Replacing deletes the clashing row and inserts the new one, so no field of the old row
     * survives.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertOverrides(overrides: List<M3uClassificationOverrideEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertRule(rule: M3uClassificationRuleEntity)
}
