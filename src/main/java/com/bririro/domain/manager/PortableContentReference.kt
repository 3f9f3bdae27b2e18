package com.bririro.domain.manager

import com.bririro.domain.model.ContentType

/**
 * Identifies a title across devices by its provider and remote ids. The fallback title and URL
 * help when the remote ids no longer match.
 */
data class PortableContentReference(
    val provider: BackupProviderReference,
    val contentType: ContentType,
    val remoteContentId: String,
    val remoteSeriesId: String? = null,
    val remoteCategoryId: String? = null,
    val fallbackTitle: String? = null,
    val fallbackStreamUrl: String? = null
)
