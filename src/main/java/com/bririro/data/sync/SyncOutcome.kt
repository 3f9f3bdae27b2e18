/*
 * Result of one sync; the defaults describe a non-partial run with no warnings, staged mutations
 * or catalog change.
 */
package com.bririro.data.sync

internal data class SyncOutcome(
    val partial: Boolean = false,
    val warnings: List<String> = emptyList(),
    val stagedMutations: Int = 0,
    val continuationWork: List<SyncContinuation> = emptyList(),
    val activation: SyncActivation = SyncActivation.NO_CATALOG_CHANGE,
)
