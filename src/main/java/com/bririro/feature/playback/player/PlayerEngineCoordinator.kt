package com.bririro.feature.playback.player

import com.bririro.player.PlayerEngine
import dagger.hilt.android.scopes.ViewModelScoped
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the engine the player screen drives: its own, or a preview's engine adopted on a
 * fullscreen handoff. One per player view model, shared by its coordinators.
 */
@ViewModelScoped
class PlayerEngineCoordinator @Inject constructor(
    private val mainEngine: PlayerEngine
) {
    private val _activeEngine = MutableStateFlow(mainEngine)
    val activeEngine: StateFlow<PlayerEngine> = _activeEngine.asStateFlow()

    val engine: PlayerEngine get() = _activeEngine.value

    fun adopt(engine: PlayerEngine) {
        _activeEngine.value = engine
    }

    /** An adopted engine that keepAdopted takes back is not released. */
    fun releaseAll(keepAdopted: (PlayerEngine) -> Boolean = { false }) {
        if (_activeEngine.value !== mainEngine && !keepAdopted(_activeEngine.value)) _activeEngine.value.release()
        _activeEngine.value = mainEngine
        mainEngine.release()
    }
}
