/*
 * Wraps a PlayerViewModel as a no-argument function that calls its scheduleRecording when invoked.
 */
package com.bririro.feature.playback.player

private class PlayerControlsScheduleRecording(
    private val receiver: com.bririro.feature.playback.player.PlayerViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.scheduleRecording()
    }
}
