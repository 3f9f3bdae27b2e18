package com.bririro.domain.manager

/**
 * Exports and imports the app's backup files.
 */
interface BackupManager
