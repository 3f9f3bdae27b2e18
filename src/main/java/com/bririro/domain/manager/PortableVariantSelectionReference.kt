package com.bririro.domain.manager

/**
 * The variant chosen for a logical group, identified by remote item id where known, else by the
 * raw local item id.
 */
data class PortableVariantSelectionReference(
    val provider: BackupProviderReference,
    val logicalGroupId: String,
    val remoteItemId: String?,
    val rawItemId: Long
)
