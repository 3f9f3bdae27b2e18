/*
 * Coroutine context element carrying a StalkerRequestPriority.
 */
package com.bririro.data.remote.stalker

import com.bririro.domain.model.StalkerRequestPriority
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class StalkerRequestPriorityContext(
    val priority: StalkerRequestPriority
) : AbstractCoroutineContextElement(Key) {
    /**
     * The companion is the key, so adding a newer element of this type replaces the older one.
     */
    companion object Key : CoroutineContext.Key<StalkerRequestPriorityContext>
}
