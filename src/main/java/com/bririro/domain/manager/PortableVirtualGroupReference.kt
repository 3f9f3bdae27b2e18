package com.bririro.domain.manager

import com.bririro.domain.model.ContentType

/**
 * Identifies a custom group across devices by provider, content type and name.
 */
data class PortableVirtualGroupReference(
    val provider: BackupProviderReference,
    val contentType: ContentType,
    val name: String
)
