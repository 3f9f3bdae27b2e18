package com.bririro.domain.provider

import com.bririro.domain.model.ContentType

/**
 * preferStableUrl asks for a URL that stays valid rather than a short-lived token URL.
 */
data class PlaybackRequest(
    val source: String,
    val reference: ProviderContentReference,
    val contentType: ContentType,
    val containerExtension: String?,
    val preferStableUrl: Boolean
)
