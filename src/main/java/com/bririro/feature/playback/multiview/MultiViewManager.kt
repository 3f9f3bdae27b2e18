package com.bririro.feature.playback.multiview

import com.bririro.domain.model.Channel
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The channels queued for multiview, one entry a slot (null for an empty one). The planner in
 * live TV, live TV's status and the multiview screen share it, so what the planner queues is what
 * the screen plays.
 */
@Singleton
class MultiViewManager @Inject constructor() {
    private val _slots = MutableStateFlow<List<Channel?>>(List(MAX_SLOTS) { null })
    val slots: StateFlow<List<Channel?>> = _slots.asStateFlow()

    fun setSlot(index: Int, channel: Channel?) {
        if (index !in 0 until MAX_SLOTS) return
        _slots.update { current -> current.toMutableList().also { it[index] = channel } }
    }

    /** Puts the channels in the slots from the first on; the rest are emptied. */
    fun setSlots(channels: List<Channel?>) {
        _slots.value = List(MAX_SLOTS) { channels.getOrNull(it) }
    }

    companion object {
        const val MAX_SLOTS = 4
        const val CENTERED_LAYOUT_SLOTS = 2
    }
}
