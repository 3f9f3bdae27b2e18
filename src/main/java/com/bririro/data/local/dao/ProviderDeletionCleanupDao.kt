/*
 * Each method deletes the provider's rows from one table, matching on the provider id.
 * deleteProviderRows runs all sixteen deletes inside one transaction, so either every table is
 * cleared or a failure rolls back the deletes already run. A provider with no rows in a table
 * makes that delete a no-op. Because every step is a plain delete, running deleteProviderRows
 * again for the same provider removes nothing more and does not fail.
 */
package com.bririro.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

/**
 * Removes what a deleted provider leaves in the tables that its row does not cascade to: import
 * stages, hydration and index state, its configuration and sync bookkeeping.
 */
@Dao
interface ProviderDeletionCleanupDao {
    /**
     * Deletes the category rows staged during import for this provider.
     */
    @Query("DELETE FROM category_import_stage WHERE providerId = :providerId")
    suspend fun deleteCategoryImportStage(providerId: Long)

    @Query("DELETE FROM channel_import_stage WHERE providerId = :providerId")
    suspend fun deleteChannelImportStage(providerId: Long)

    @Query("DELETE FROM movie_import_stage WHERE providerId = :providerId")
    suspend fun deleteMovieImportStage(providerId: Long)

    @Query("DELETE FROM series_import_stage WHERE providerId = :providerId")
    suspend fun deleteSeriesImportStage(providerId: Long)

    @Query("DELETE FROM movie_category_hydration WHERE providerId = :providerId")
    suspend fun deleteMovieCategoryHydration(providerId: Long)

    @Query("DELETE FROM series_category_hydration WHERE providerId = :providerId")
    suspend fun deleteSeriesCategoryHydration(providerId: Long)

    @Query("DELETE FROM vod_category_hydration WHERE providerId = :providerId")
    suspend fun deleteVodCategoryHydration(providerId: Long)

    /**
     * Deletes the VOD catalog entries kept apart from the provider row.
     */
    @Query("DELETE FROM vod_catalog_entries WHERE providerId = :providerId")
    suspend fun deleteVodCatalogEntries(providerId: Long)

    @Query("DELETE FROM xtream_content_index WHERE providerId = :providerId")
    suspend fun deleteXtreamContentIndex(providerId: Long)

    @Query("DELETE FROM xtream_index_jobs WHERE providerId = :providerId")
    suspend fun deleteXtreamIndexJobs(providerId: Long)

    @Query("DELETE FROM stalker_index_jobs WHERE providerId = :providerId")
    suspend fun deleteStalkerIndexJobs(providerId: Long)

    /**
     * This table names its provider column provider_id, not providerId.
     */
    @Query("DELETE FROM stalker_portal_state WHERE provider_id = :providerId")
    suspend fun deleteStalkerPortalState(providerId: Long)

    @Query("DELETE FROM provider_account_runtime WHERE providerId = :providerId")
    suspend fun deleteAccountRuntime(providerId: Long)

    @Query("DELETE FROM provider_config_revisions WHERE providerId = :providerId")
    suspend fun deleteConfigRevisions(providerId: Long)

    @Query("DELETE FROM provider_configs WHERE providerId = :providerId")
    suspend fun deleteConfig(providerId: Long)

    /**
     * Like stalker_portal_state, this table keys the provider by provider_id.
     */
    @Query("DELETE FROM sync_metadata WHERE provider_id = :providerId")
    suspend fun deleteSyncMetadata(providerId: Long)

    @Transaction
    suspend fun deleteProviderRows(providerId: Long) {
        // Import stages are cleared first, followed by hydration, index and job state, then
        // runtime and config data, and sync metadata last.
        deleteCategoryImportStage(providerId)
        deleteChannelImportStage(providerId)
        deleteMovieImportStage(providerId)
        deleteSeriesImportStage(providerId)
        deleteMovieCategoryHydration(providerId)
        deleteSeriesCategoryHydration(providerId)
        deleteVodCategoryHydration(providerId)
        deleteVodCatalogEntries(providerId)
        deleteXtreamContentIndex(providerId)
        deleteXtreamIndexJobs(providerId)
        deleteStalkerIndexJobs(providerId)
        deleteStalkerPortalState(providerId)
        deleteAccountRuntime(providerId)
        deleteConfigRevisions(providerId)
        deleteConfig(providerId)
        deleteSyncMetadata(providerId)
    }
}
