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

    fun releaseAll() {
        if (_activeEngine.value !== mainEngine) _activeEngine.value.release()
        _activeEngine.value = mainEngine
        mainEngine.release()
    }
}
