package com.bririro.domain.settings

/**
 * Result of one database maintenance run: what was deleted, whether VACUUM ran, and the sizes and
 * row counts measured afterwards.
 */
data class DatabaseMaintenanceSnapshot(
    val ranAt: Long,
    val deletedPrograms: Int,
    val deletedExternalProgrammes: Int,
    val deletedOrphanEpisodes: Int,
    val deletedStaleFavorites: Int,
    val vacuumRan: Boolean,
    val mainDbBytes: Long,
    val walBytes: Long,
    val reclaimableBytes: Long,
    val channelRows: Int,
    val movieRows: Int,
    val seriesRows: Int,
    val episodeRows: Int,
    val programRows: Int,
    val epgProgrammeRows: Int,
    val playbackHistoryRows: Int,
    val favoriteRows: Int
)
