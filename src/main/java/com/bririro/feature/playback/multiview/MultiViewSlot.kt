package com.bririro.feature.playback.multiview

import com.bririro.domain.model.Channel
import com.bririro.player.PlayerEngine

/**
 * One multiview tile: its channel and the engine playing it once started.
 */
data class MultiViewSlot(
    val index: Int,
    val channel: Channel? = null,
    val player: PlayerEngine? = null,
    val isLoading: Boolean = false,
    val hasError: Boolean = false,
    val error: String? = null
) {
    val title: String get() = channel?.name.orEmpty()
}

/**
 * How hard multiview drives the device: the delay between slot startups.
 */
enum class MultiViewPerformancePolicy(val startupDelayMs: Int) {
    CONSERVATIVE(300),
    BALANCED(150),
    MAXIMUM(0);

    companion object {
        fun fromMode(mode: String?): MultiViewPerformancePolicy =
            entries.firstOrNull { it.name.equals(mode, ignoreCase = true) } ?: BALANCED
    }
}

data class MultiViewUiState(
    val slots: List<MultiViewSlot> = List(MultiViewManager.MAX_SLOTS) { MultiViewSlot(it) },
    val focusedSlotIndex: Int = 0,
    val pinnedAudioSlotIndex: Int? = null,
    val centerTwoSlotLayout: Boolean = false,
    val performancePolicy: MultiViewPerformancePolicy = MultiViewPerformancePolicy.BALANCED,
    val categories: List<com.bririro.domain.model.Category> = emptyList(),
    val parentalControlLevel: Int = 0,
    val message: String? = null
) {
    /** The slots the layout shows: two with the centred layout, else four. */
    val slotCapacity: Int
        get() = if (centerTwoSlotLayout) MultiViewManager.CENTERED_LAYOUT_SLOTS else MultiViewManager.MAX_SLOTS
}
