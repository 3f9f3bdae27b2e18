package com.bririro.domain.manager

/**
 * The user's choices for one restore.
 */
data class BackupImportPlan(
    val conflictStrategy: BackupConflictStrategy,
    val importSavedLibrary: Boolean,
    val importPlaybackHistory: Boolean
)
