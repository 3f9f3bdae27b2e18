package com.bririro.domain.manager

/**
 * What a restore does with an entry that already exists locally.
 */
enum class BackupConflictStrategy {
    KEEP_EXISTING,
    REPLACE_EXISTING
}
