package com.bririro.domain.manager

/**
 * Keeps backups in the user's Google Drive.
 */
interface DriveBackupSyncManager
