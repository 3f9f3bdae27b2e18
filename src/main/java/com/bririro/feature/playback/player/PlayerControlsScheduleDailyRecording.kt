/*
 * Wraps a PlayerViewModel as a no-argument function that calls its scheduleDailyRecording when
 * invoked.
 */
package com.bririro.feature.playback.player

private class PlayerControlsScheduleDailyRecording(
    private val receiver: com.bririro.feature.playback.player.PlayerViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.scheduleDailyRecording()
    }
}
