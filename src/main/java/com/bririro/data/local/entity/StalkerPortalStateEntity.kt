package com.bririro.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * What the app has learned about one provider's Stalker portal. The column names and the
 * constructor order are fixed by the checked-in StalkerPortalStateDao_Impl. A null capability flag
 * means not yet known.
 */
@Entity(tableName = "stalker_portal_state")
data class StalkerPortalStateEntity(
    @PrimaryKey @ColumnInfo(name = "provider_id") val providerId: Long,
    @ColumnInfo(name = "working_endpoint") val workingEndpoint: String?,
    @ColumnInfo(name = "bootstrap_recipe") val bootstrapRecipe: String?,
    @ColumnInfo(name = "bulk_live_supported") val bulkLiveSupported: Boolean?,
    @ColumnInfo(name = "bulk_live_category_fidelity") val bulkLiveCategoryFidelity: Boolean?,
    @ColumnInfo(name = "movie_wildcard_supported") val movieWildcardSupported: Boolean?,
    @ColumnInfo(name = "series_wildcard_supported") val seriesWildcardSupported: Boolean?,
    @ColumnInfo(name = "epg_supported") val epgSupported: Boolean?,
    @ColumnInfo(name = "safe_metadata_concurrency") val safeMetadataConcurrency: Int,
    @ColumnInfo(name = "stress_cooldown_until") val stressCooldownUntil: Long,
    @ColumnInfo(name = "endpoint_health_json") val endpointHealthJson: String,
    @ColumnInfo(name = "endpoint_failed_until") val endpointFailedUntil: Long,
    @ColumnInfo(name = "validated_at") val validatedAt: Long,
    @ColumnInfo(name = "schema_version") val schemaVersion: Int,
    @ColumnInfo(name = "configuration_generation") val configurationGeneration: Long,
    @ColumnInfo(name = "learning_json") val learningJson: String,
    @ColumnInfo(name = "observation_source") val observationSource: String,
    @ColumnInfo(name = "observed_at") val observedAt: Long
)
