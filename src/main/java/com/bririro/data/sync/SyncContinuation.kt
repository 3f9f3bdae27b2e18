/*
 * One follow-up sync step; section defaults to null and force to false.
 */
package com.bririro.data.sync

import com.bririro.domain.model.ContentType

data class SyncContinuation(
    val operation: SyncContinuationOperation,
    val section: ContentType? = null,
    val reason: String,
    val force: Boolean = false
)
