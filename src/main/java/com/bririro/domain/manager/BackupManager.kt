package com.bririro.domain.manager

import com.bririro.domain.model.Result

/**
 * Exports and imports the app's backup files.
 */
interface BackupManager {
    /** Writes the stored providers and the active one to the document at uriString. */
    suspend fun exportConfig(uriString: String): Result<Unit>

    /** Restores the backup at uriString as plan says; the sections restored are given back. */
    suspend fun importConfig(uriString: String, plan: BackupImportPlan): Result<List<String>>

    /** The ids of the providers the last restore wrote, whose catalogs want a sync. */
    val lastRestoredProviderIds: List<Long>

    /** Restores what the last restore left waiting for its providers' catalogs, once a sync has brought them. */
    suspend fun resumePendingRestore()
}
