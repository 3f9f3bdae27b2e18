/*
 * Responds to each live timeshift state update by resyncing the engine's timeshift state.
 */
package com.bririro.player

import com.bririro.player.timeshift.LiveTimeshiftState

internal fun Media3PlayerEngine.onLiveTimeshiftState(state: LiveTimeshiftState) {
    syncTimeshiftState()
}
