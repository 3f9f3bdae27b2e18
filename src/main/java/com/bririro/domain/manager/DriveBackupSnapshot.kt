/*
 * Describes a remote backup entry: the modified time may be absent, the size defaults to zero and
 * isBundle defaults to true.
 */
package com.bririro.domain.manager

data class DriveBackupSnapshot(
    val id: String,
    val fileName: String,
    val modifiedAtMs: Long? = null,
    val sizeBytes: Long = 0L,
    val isBundle: Boolean = true
)
