/*
 * Holds one remote backup entry's id, name, size, optional modification time and bundle flag.
 */
package com.bririro.data.manager

private data class RemoteBackupFile(
    val id: String,
    val name: String,
    val modifiedAtMs: Long?,
    val sizeBytes: Long,
    val isBundle: Boolean
)
