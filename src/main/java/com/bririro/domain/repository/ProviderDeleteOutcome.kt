package com.bririro.domain.repository

/**
 * Result of a provider removal request.
 *
 * Pending cleanup actions are reported explicitly so callers can tell
 * whether cleanup is still outstanding.
 */
data class ProviderDeleteOutcome(
    val providerId: Long,
    val pendingCleanupActions: Int,
    val reconciliationRequested: Boolean,
) {
    /**
     * Only a positive count means cleanup is outstanding; zero or a negative count reports nothing
     * pending.
     */
    val cleanupPending: Boolean
        get() = pendingCleanupActions > 0
}
