/*
 * Records ERROR as a provider's sync status, but only after the repository's commit fence is
 * checked for that provider.
 */
package com.bririro.data.repository

import com.bririro.domain.model.ProviderStatus

private class ProviderSyncErrorAfterCommitCheck(
    private val repository: ProviderRepositoryImpl,
    private val providerId: Long
) {
    suspend operator fun invoke() {
        // The fence check runs before the status write.
        repository.providerWorkflowCommitFence.assertCanCommit(providerId)
        repository.updateProviderSyncStatus(providerId, ProviderStatus.ERROR)
    }
}
