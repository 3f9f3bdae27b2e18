/*
 * Being a fun interface, any suspending function reference can act as the refresh step.
 */
package com.bririro.app.live

fun interface LiveSurfaceRefreshDelegate {
    suspend fun refresh()
}
