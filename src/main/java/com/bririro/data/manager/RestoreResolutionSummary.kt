/*
 * Counts of restored items that were applied, left unresolved or failed, each defaulting to zero.
 */
package com.bririro.data.manager

data class RestoreResolutionSummary(
    val appliedCount: Int = 0,
    val unresolvedCount: Int = 0,
    val failedCount: Int = 0
)
