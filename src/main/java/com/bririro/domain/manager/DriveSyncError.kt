/*
 * Defines eight failure codes as compile-time string constants, each a lowercase key with a drive_
 * prefix. Because they are const, each value is inlined where it is used.
 */
package com.bririro.domain.manager

/**
 * Stable error identifiers for Drive sync failures.
 */
object DriveSyncError {
    const val NOT_SIGNED_IN = "drive_not_signed_in"
    const val PLAY_SERVICES_UNAVAILABLE = "drive_play_services_unavailable"
    const val AUTH_FAILED = "drive_auth_failed"
    const val NETWORK = "drive_network"
    const val NO_REMOTE_BACKUP = "drive_no_remote_backup"
    const val PAYLOAD_TOO_LARGE = "drive_payload_too_large"
    const val EXPORT_FAILED = "drive_export_failed"
    const val IMPORT_FAILED = "drive_import_failed"
}
