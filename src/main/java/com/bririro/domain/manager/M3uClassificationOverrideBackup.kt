package com.bririro.domain.manager

/**
 * A per-entry M3U classification override as stored in a backup.
 */
class M3uClassificationOverrideBackup
