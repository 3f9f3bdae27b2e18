package com.bririro.data.local.entity

/**
 * Restore progress keyed by restoreKey; all four stage flags default to false.
 */
data class BackupRestoreCheckpointEntity(
    val restoreKey: String,
    val roomComplete: Boolean = false,
    val preferencesComplete: Boolean = false,
    val presetsComplete: Boolean = false,
    val schedulesComplete: Boolean = false,
    val state: String,
    val preferenceSnapshotJson: String? = null,
    val lastError: String? = null,
    val createdAt: Long,
    val updatedAt: Long
)
