package com.bririro.domain.manager

/**
 * What importing one scheduled recording from a backup did.
 */
enum class RecordingScheduleImportDisposition {
    IMPORTED,
    REPLACED_EXISTING,
    SKIPPED_EXISTING,
    SKIPPED_MISSING_PROVIDER,
    SKIPPED_EXPIRED,
    FAILED
}
