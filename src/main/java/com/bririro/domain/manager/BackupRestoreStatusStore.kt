package com.bririro.domain.manager

/**
 * Keeps the state of the last backup restore.
 */
interface BackupRestoreStatusStore
