package com.bririro.feature.playback.multiview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.manager.ParentalControlManager
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Result
import com.bririro.domain.model.StreamInfo
import com.bririro.domain.provider.PlayerPlaybackResolver
import com.bririro.domain.provider.playableLiveStream
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.player.PlayerEngine
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Multiview: up to four channels (two with the centred layout), each on its own engine. The
 * channels live in [MultiViewManager]; this view model starts an engine for each filled slot,
 * staggered by the performance policy, and lets the focused (or pinned) slot be heard.
 */
@HiltViewModel
class MultiViewViewModel @Inject constructor(
    private val multiViewManager: MultiViewManager,
    internal val channelRepository: ChannelRepository,
    internal val preferencesRepository: PreferencesRepository,
    private val providerRepository: ProviderRepository,
    private val parentalControlManager: ParentalControlManager,
    private val playbackResolver: PlayerPlaybackResolver,
    internal val playerEngineProvider: Provider<PlayerEngine>
) : ViewModel() {
    internal val _uiState = MutableStateFlow(MultiViewUiState())
    val uiState: StateFlow<MultiViewUiState> = _uiState.asStateFlow()

    val slotsFlow: StateFlow<List<Channel?>> = multiViewManager.slots

    internal var slotInitVersion = 0L
    internal val slotGenerations = mutableMapOf<Int, Long>()
    internal val playerEngines = mutableMapOf<Int, PlayerEngine>()
    internal val slotStartupJobs = mutableMapOf<Int, Job>()
    internal val slotErrorJobs = mutableMapOf<Int, Job>()
    private var playersActive = false

    init {
        preferencesRepository.multiViewCenterTwoSlotLayout.onEach { centered ->
            _uiState.update { it.copy(centerTwoSlotLayout = centered) }
        }.launchIn(viewModelScope)
        preferencesRepository.multiViewPerformanceMode.onEach { mode ->
            _uiState.update { it.copy(performancePolicy = MultiViewPerformancePolicy.fromMode(mode)) }
        }.launchIn(viewModelScope)
        preferencesRepository.parentalControlLevel.onEach { level ->
            _uiState.update { it.copy(parentalControlLevel = level) }
        }.launchIn(viewModelScope)
        providerRepository.getActiveProvider().flatMapLatest { provider ->
            if (provider == null) flowOf(emptyList()) else channelRepository.getCategories(provider.id)
        }.onEach { categories ->
            _uiState.update { it.copy(categories = categories) }
        }.launchIn(viewModelScope)
    }

    fun isQueued(channelId: Long): Boolean = slotsFlow.value.any { it?.id == channelId }

    /** Puts the channel in the slot; a slot beyond the layout's capacity is left alone. */
    fun assignChannelToSlot(index: Int, channel: Channel) {
        if (index !in 0 until _uiState.value.slotCapacity) return
        multiViewManager.setSlot(index, channel)
    }

    fun clearSlot(index: Int) {
        multiViewManager.setSlot(index, null)
    }

    fun clearAll() {
        multiViewManager.setSlots(emptyList())
    }

    /**
     * The centred layout shows slots 0 and 1 only: the queued channels move to the front and what
     * does not fit is dropped.
     */
    fun normalizeCenteredTwoSlotLayoutIfNeeded() {
        val slots = slotsFlow.value
        if (slots.drop(MultiViewManager.CENTERED_LAYOUT_SLOTS).all { it == null }) return
        multiViewManager.setSlots(slots.filterNotNull().take(MultiViewManager.CENTERED_LAYOUT_SLOTS))
    }

    fun channelsForCategory(category: Category): Flow<List<Channel>> =
        providerRepository.getActiveProvider().flatMapLatest { provider ->
            if (provider == null) flowOf(emptyList()) else channelRepository.getChannelsByCategory(provider.id, category.id)
        }

    suspend fun verifyPin(pin: String): Boolean = preferencesRepository.verifyParentalPin(pin)

    fun unlockCategory(categoryId: Long) {
        viewModelScope.launch {
            providerRepository.getActiveProvider().first()?.let { parentalControlManager.unlockCategory(it.id, categoryId) }
        }
    }

    /** Saves the queued channels, in slot order, as the numbered preset. */
    fun saveCurrentAsPreset(preset: Int) {
        val ids = slotsFlow.value.filterNotNull().map { it.id }
        viewModelScope.launch { preferencesRepository.setMultiViewPreset(preset, ids) }
    }

    /** Queues the preset's channels from the first slot on; an empty preset changes nothing. */
    fun loadPreset(preset: Int) {
        viewModelScope.launch {
            val ids = preferencesRepository.getMultiViewPreset(preset).first()
            if (ids.isEmpty()) return@launch
            val channels = channelRepository.getChannelsByIds(ids).first().associateBy { it.id }
            multiViewManager.setSlots(ids.mapNotNull(channels::get).take(_uiState.value.slotCapacity))
        }
    }

    fun focusSlot(index: Int) {
        _uiState.update { it.copy(focusedSlotIndex = index) }
        applyFocusAudio(index)
    }

    fun pinAudioToFocusedSlot() {
        _uiState.update { it.copy(pinnedAudioSlotIndex = it.focusedSlotIndex) }
        applyFocusAudio(_uiState.value.focusedSlotIndex)
    }

    fun clearPinnedAudio() {
        _uiState.update { it.copy(pinnedAudioSlotIndex = null) }
        applyFocusAudio(_uiState.value.focusedSlotIndex)
    }

    fun removeFocusedSlot() {
        clearSlot(_uiState.value.focusedSlotIndex)
    }

    /** Only the pinned slot, else the focused one, is heard. */
    internal fun applyFocusAudio(focusedIndex: Int) {
        val audibleIndex = _uiState.value.pinnedAudioSlotIndex ?: focusedIndex
        playerEngines.forEach { (index, engine) -> engine.setMuted(index != audibleIndex) }
    }

    internal fun updateSlot(index: Int, transform: (MultiViewSlot) -> MultiViewSlot) {
        _uiState.update { state ->
            state.copy(slots = state.slots.map { if (it.index == index) transform(it) else it })
        }
    }

    internal fun observeSlotErrors(index: Int, player: PlayerEngine, initVersion: Long) {
        slotErrorJobs.remove(index)?.cancel()
        slotErrorJobs[index] = player.error.filterNotNull().onEach { error ->
            if (initVersion == slotInitVersion) {
                updateSlot(index) { it.copy(hasError = true, error = error.message) }
            }
        }.launchIn(viewModelScope)
    }

    /** A stored internal address (a provider's stream token) becomes the provider's own, as the player resolves it. */
    internal suspend fun playableStream(channel: Channel, stream: StreamInfo): StreamInfo =
        playbackResolver.playableLiveStream(channel, stream).let { it.getOrNull() ?: error((it as Result.Error).message) }

    internal suspend fun effectiveAudioVideoOffsetForChannel(channelId: Long): Int =
        preferencesRepository.observeAudioVideoOffsetForChannel(channelId).first()
            ?: preferencesRepository.playerAudioVideoOffsetMs.first()

    /** Starts the engines for the queued channels; called when the screen comes to the front. */
    fun startPlayers() {
        if (playersActive) return
        playersActive = true
        slotsFlow.value.forEachIndexed { index, channel -> startSlot(index, channel) }
    }

    /** Stops and releases every engine; the queued channels stay for the next start. */
    fun releasePlayersForBackground() {
        playersActive = false
        slotInitVersion++
        slotStartupJobs.values.forEach { it.cancel() }
        slotStartupJobs.clear()
        slotErrorJobs.values.forEach { it.cancel() }
        slotErrorJobs.clear()
        playerEngines.values.forEach { engine ->
            runCatching { engine.stop() }
            runCatching { engine.release() }
        }
        playerEngines.clear()
        _uiState.update { state -> state.copy(slots = state.slots.map { it.copy(player = null, isLoading = false) }) }
    }

    private fun startSlot(index: Int, channel: Channel?) {
        slotGenerations[index] = slotGenerations.getOrDefault(index, 0L) + 1
        slotStartupJobs.remove(index)?.cancel()
        slotErrorJobs.remove(index)?.cancel()
        playerEngines.remove(index)?.let { engine ->
            runCatching { engine.stop() }
            runCatching { engine.release() }
        }
        val slot = MultiViewSlot(index = index, channel = channel, isLoading = channel != null)
        updateSlot(index) { slot }
        if (channel == null) return
        val startup = SlotStartupJob(index, this, slotInitVersion, slot)
        slotStartupJobs[index] = viewModelScope.launch { startup.run() }
    }

    init {
        // While the screen plays, a slot whose channel changes restarts on its own and the others
        // play on; the planner's view model only follows the queue.
        slotsFlow.onEach { channels ->
            channels.forEachIndexed { index, channel ->
                if (_uiState.value.slots[index].channel?.id == channel?.id) return@forEachIndexed
                if (playersActive) startSlot(index, channel) else updateSlot(index) { MultiViewSlot(index, channel) }
            }
        }.launchIn(viewModelScope)
    }

    override fun onCleared() {
        releasePlayersForBackground()
    }
}
