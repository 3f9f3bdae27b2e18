/*
 * Attaches a workflow lease to the coroutine context, keyed by its companion object, so the commit
 * fence can read it.
 */
package com.bririro.data.sync

import com.bririro.data.local.dao.ProviderWorkflowLease
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class ProviderWorkflowExecutionContext(
    val lease: ProviderWorkflowLease
) : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<ProviderWorkflowExecutionContext>
}
