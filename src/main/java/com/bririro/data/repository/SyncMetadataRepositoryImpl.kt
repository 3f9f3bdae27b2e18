/*
 * Merges two observed tables, sync metadata rows and Xtream index jobs, into one map of sync
 * reports keyed by provider id. The map is rebuilt whenever either source emits, once both have
 * emitted at least once. A provider that appears in either source gets an entry, and a provider
 * with jobs but no metadata row gets a null status.
 */
package com.bririro.data.repository

import com.bririro.data.local.dao.SyncMetadataDao
import com.bririro.data.local.dao.XtreamIndexJobDao
import com.bririro.domain.repository.ProviderSyncReport
import com.bririro.domain.repository.SyncMetadataRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * Past catalog syncs as the sync_metadata table records them.
 */
@Singleton
class SyncMetadataRepositoryImpl @Inject constructor(
    private val syncMetadataDao: SyncMetadataDao,
    private val xtreamIndexJobDao: XtreamIndexJobDao
) : SyncMetadataRepository {
    /**
     * A partial sync keeps its warnings, one a line, as its error; an index section that failed
     * adds its own.
     */
    override fun observeSyncReports(): Flow<Map<Long, ProviderSyncReport>> =
        combine(syncMetadataDao.observeAll(), xtreamIndexJobDao.observeAll()) { metadata, jobs ->
            val jobsByProvider = jobs.groupBy { it.providerId }
            (metadata.map { it.providerId } + jobsByProvider.keys).distinct().associateWith { providerId ->
                val row = metadata.firstOrNull { it.providerId == providerId }
                // A provider with no jobs gets no job warnings and an empty indexSections list.
                val providerJobs = jobsByProvider[providerId].orEmpty()
                // Every job yields one section line, completed or not. For example, section MOVIE,
                // state RUNNING and 120 rows give "Movies: RUNNING · 120". Only unfinished jobs
                // that have a recorded error add a warning.
                ProviderSyncReport(
                    status = row?.lastSyncStatus,
                    warnings = row?.takeIf { it.lastSyncStatus == "PARTIAL" }?.lastSyncError?.lines()?.filter(String::isNotBlank).orEmpty() +
                        providerJobs.filter { it.lastError != null && it.state != "COMPLETED" }
                            .map { "${sectionLabel(it.section)} failed: ${it.lastError}" },
                    indexSections = providerJobs.map { "${sectionLabel(it.section)}: ${it.state} · ${it.indexedRows}" }
                )
            }
        }

    /**
     * Any section code other than these two is shown as it stands.
     */
    private fun sectionLabel(section: String): String = when (section) {
        "MOVIE" -> "Movies"
        "SERIES" -> "Series"
        else -> section
    }
}
