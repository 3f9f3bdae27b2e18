/*
 * Waits for any earlier timeshift cleanup job to finish, then stops the live timeshift session.
 */
package com.bririro.player

import kotlinx.coroutines.Job

internal suspend fun Media3PlayerEngine.resetEngineState(
    previousTimeshiftCleanup: Job?
) {
    previousTimeshiftCleanup?.join()
    liveTimeshiftManager.stopSession()
}
