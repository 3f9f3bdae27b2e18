/*
 * Value key equal when provider, content type and remote content ID match, with no group.
 */
package com.bririro.data.manager

import com.bririro.domain.model.ContentType

internal data class SavedHistoryConflictKey(
    val providerId: Long,
    val contentType: ContentType,
    val remoteContentId: String
)
