package com.bririro.domain.manager

/**
 * A per-entry M3U classification override as stored in a backup. providerId is the provider's id
 * in the backup's provider list, streamId the entry's id, target an M3uClassificationTarget name.
 */
data class M3uClassificationOverrideBackup(
    val providerId: Long,
    val streamId: Long,
    val target: String,
    val seriesName: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null
)
