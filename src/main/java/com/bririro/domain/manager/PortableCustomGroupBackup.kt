package com.bririro.domain.manager

/**
 * A custom favorites group in a portable backup.
 */
data class PortableCustomGroupBackup(
    val group: PortableVirtualGroupReference,
    val position: Int = 0
)
