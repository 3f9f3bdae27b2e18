/*
 * Immutable snapshot of sync progress, tagged with the Section it belongs to.
 */
package com.bririro.domain.sync

data class SyncProgress(
    val section: Section,
    val current: Int,
    val total: Int,
    val currentLabel: String,
    val itemsIndexed: Int
)
