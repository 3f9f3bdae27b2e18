package com.bririro.feature.playback.player

// Bound reference to the startManualRecording extension on PlayerViewModel.
private class PlayerControlsStartManualRecording(
    private val receiver: com.bririro.feature.playback.player.PlayerViewModel,
) : () -> Unit {
    /**
     * Each call re-runs startManualRecording on the captured view model.
     */
    override fun invoke() {
        receiver.startManualRecording()
    }
}
