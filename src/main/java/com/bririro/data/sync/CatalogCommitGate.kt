/*
 * Runs the callback until one call completes, after which apply calls do nothing.
 */
package com.bririro.data.sync

internal class CatalogCommitGate(
    private val afterCatalogApply: suspend () -> Unit
) {
    private var applied = false

    suspend fun apply() {
        if (applied) return
        afterCatalogApply()
        // Set only after the callback returns, so a throwing callback is retried next time.
        applied = true
    }

    val hasApplied: Boolean
        get() = applied
}
