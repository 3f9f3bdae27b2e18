/*
 * Wraps a PlayerViewModel as a no-argument function that calls its scheduleWeeklyRecording when
 * invoked.
 */
package com.bririro.feature.playback.player

private class PlayerControlsScheduleWeeklyRecording(
    private val receiver: com.bririro.feature.playback.player.PlayerViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.scheduleWeeklyRecording()
    }
}
