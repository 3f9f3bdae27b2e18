package com.bririro.domain.manager

import com.bririro.domain.model.Result
import java.io.File
import kotlinx.coroutines.flow.StateFlow

/**
 * Keeps backups in the user's Google Drive. Failures carry a DriveSyncError identifier as their
 * message.
 */
interface DriveBackupSyncManager {
    /** The signed-in account; null when signed out. */
    val account: StateFlow<DriveAccount?>

    /** When the last push and pull went through, and the last error. */
    val status: StateFlow<DriveSyncStatus>

    suspend fun signIn(): Result<DriveAccount>

    suspend fun signOut()

    /** Uploads the backup file the artifact names. */
    suspend fun pushBackup(artifact: DriveBackupArtifact): Result<DriveBackupSnapshot>

    /** The backups kept in Drive, newest first. */
    suspend fun listBackups(): Result<List<DriveBackupSnapshot>>

    /** Downloads the backup into target. */
    suspend fun pullBackup(backupId: String, target: File): Result<Unit>

    suspend fun deleteBackup(backupId: String): Result<Unit>
}
