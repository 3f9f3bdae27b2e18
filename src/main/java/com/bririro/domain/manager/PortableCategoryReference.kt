package com.bririro.domain.manager

import com.bririro.domain.model.ContentType

/**
 * Identifies a category across devices: by remote id when the provider has one, else by name.
 */
data class PortableCategoryReference(
    val provider: BackupProviderReference,
    val type: ContentType,
    val remoteCategoryId: Long?,
    val name: String
)
