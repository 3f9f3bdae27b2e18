/*
 * Before a commit, checks the coroutine's workflow lease, if any, against this provider and the
 * DAO's current owner; commits run without a lease pass unchecked.
 */
package com.bririro.data.sync

import com.bririro.data.local.dao.ProviderWorkflowDao
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext

@Singleton
class ProviderWorkflowCommitFence @Inject constructor(
    private val workflowDao: ProviderWorkflowDao? = null
) {
    suspend fun assertCanCommit(providerId: Long) {
        val lease = coroutineContext[ProviderWorkflowExecutionContext]?.lease ?: return
        if (
            lease.providerId != providerId ||
            workflowDao?.isCurrentOwner(lease.providerId, lease.generation, lease.phase, lease.token) != 1
        ) {
            throw ProviderWorkflowSupersededException(providerId, lease.generation)
        }
    }
}
