package com.bririro.domain.manager

/**
 * The recording storage location as stored in a backup.
 */
class RecordingStorageBackup
