/*
 * Value key that is equal only when provider ID, name and content type all match.
 */
package com.bririro.data.manager

import com.bririro.domain.model.ContentType

internal data class SavedGroupConflictKey(
    val providerId: Long,
    val name: String,
    val contentType: ContentType
)
