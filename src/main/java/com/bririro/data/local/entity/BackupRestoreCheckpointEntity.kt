/*
 * A Room table row records, for each restore key, which of four restore stages have finished, plus
 * a state string, an optional error and timestamps.
 */
package com.bririro.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * restoreKey is the primary key, so each key has at most one row, and all four completion flags
 * default to false.
 */
@Entity(tableName = "backup_restore_checkpoints")
data class BackupRestoreCheckpointEntity(
    @PrimaryKey val restoreKey: String,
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
