/*
 * Describes a local backup file by URI string and byte size, with an optional credentials list.
 */
package com.bririro.domain.manager

data class DriveBackupArtifact(
    val localUriString: String,
    val sizeBytes: Long,
    val credentials: List<ProviderCredentials>? = null
)
