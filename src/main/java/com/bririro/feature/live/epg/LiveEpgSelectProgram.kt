package com.bririro.feature.live.epg

import androidx.compose.runtime.MutableState
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program
import kotlinx.coroutines.delay

/**
 * Waits 350 ms first; if the coroutine is cancelled meanwhile, selection stays unchanged.
 */
internal suspend fun liveEpgSelectProgram(
    channel: Channel,
    program: Program,
    selectedProgram: MutableState<Pair<Channel, Program>?>
) {
    // Short delay before the program becomes the selected one
    delay(350L)
    selectedProgram.value = channel to program
}
