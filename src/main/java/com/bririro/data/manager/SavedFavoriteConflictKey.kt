/*
 * Value key whose data-class equality compares provider, content type, remote content ID and a
 * nullable group.
 */
package com.bririro.data.manager

import com.bririro.domain.model.ContentType

internal data class SavedFavoriteConflictKey(
    val providerId: Long,
    val contentType: ContentType,
    val remoteContentId: String,
    val group: String?
)
