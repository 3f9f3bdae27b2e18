/*
 * Wraps a parameterless suspend block as a suspend function of CoroutineScope, ignoring the scope.
 */
package com.bririro.data.remote.stalker

import kotlinx.coroutines.CoroutineScope

private class ExecuteResultSuspendLambda(
    private val block: suspend () -> Any?
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = block()
}
