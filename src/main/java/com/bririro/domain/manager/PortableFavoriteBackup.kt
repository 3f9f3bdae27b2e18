package com.bririro.domain.manager

/**
 * A favorite in a portable backup.
 */
data class PortableFavoriteBackup(
    val content: PortableContentReference,
    val group: PortableVirtualGroupReference? = null,
    val position: Int = 0
)
