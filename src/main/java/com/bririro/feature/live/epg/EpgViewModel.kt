package com.bririro.feature.live.epg

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.manager.ParentalControlManager
import com.bririro.domain.manager.ProgramReminderManager
import com.bririro.domain.manager.RecordingManager
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Program
import com.bririro.domain.model.RecordingItem
import com.bririro.domain.model.RecordingRecurrence
import com.bririro.domain.model.RecordingRequest
import com.bririro.domain.model.Result
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.repository.EpgRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.domain.usecase.ScheduleRecording
import com.bririro.domain.usecase.ScheduleRecordingCommand
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A recording that clashes with scheduled ones: the request waits until the user replaces them
 * or gives up.
 */
data class RecordingConflictInfo(
    val conflictingRecordings: List<RecordingItem>,
    val pendingRequest: RecordingRequest,
    val programTitle: String
)

/**
 * What a guide action behind a locked category does once the PIN is right.
 */
sealed interface LockedGuideAction {
    data class SelectCategory(val category: Category) : LockedGuideAction
    data class OpenProgram(val channel: Channel, val program: Program) : LockedGuideAction
    data class PlayChannel(val channel: Channel) : LockedGuideAction
    data class PlayArchive(val channel: Channel, val program: Program) : LockedGuideAction
}

/**
 * The guide: the category's channels (a page at a time) and their programmes in the window
 * windowStart..windowEnd. categories starts with the all-channels one (-1000000).
 */
data class EpgUiState(
    val provider: LegacyProvider? = null,
    val categories: List<Category> = emptyList(),
    val selectedCategory: Category? = null,
    val channels: List<Channel> = emptyList(),
    val programsByChannel: Map<Long, List<Program>> = emptyMap(),
    val windowStart: Long = 0,
    val windowEnd: Long = 0,
    val now: Long = 0,
    val hasMoreChannels: Boolean = false,
    val isLoading: Boolean = true,
    val selectedProgramReminderScheduled: Boolean = false,
    val statusMessage: String? = null,
    val conflictInfo: RecordingConflictInfo? = null,
    val parentalControlLevel: Int = 0,
    val unlockedCategoryIds: Set<Long> = emptySet()
)

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class EpgViewModel @Inject constructor(
    internal val providerRepository: ProviderRepository,
    private val channelRepository: ChannelRepository,
    private val epgRepository: EpgRepository,
    private val preferencesRepository: PreferencesRepository,
    private val parentalControlManager: ParentalControlManager,
    internal val programReminderManager: ProgramReminderManager,
    internal val recordingManager: RecordingManager
) : ViewModel() {
    internal val _uiState = MutableStateFlow(EpgUiState())
    val uiState: StateFlow<EpgUiState> = _uiState.asStateFlow()

    private val selectedCategoryId = MutableStateFlow(ALL_CHANNELS_ID)
    private val anchorTime = MutableStateFlow(System.currentTimeMillis())
    private val channelLimit = MutableStateFlow(PAGE_SIZE)

    init {
        preferencesRepository.parentalControlLevel.onEach { level ->
            _uiState.update { it.copy(parentalControlLevel = level) }
        }.launchIn(viewModelScope)
        val provider = providerRepository.getActiveProvider()
        provider.onEach { active -> _uiState.update { it.copy(provider = active, isLoading = active != null) } }
            .filterNotNull()
            .flatMapLatest { active ->
                parentalControlManager.unlockedCategoriesForProvider(active.id).onEach { ids ->
                    _uiState.update { it.copy(unlockedCategoryIds = ids) }
                }.launchIn(viewModelScope)
                val categories = channelRepository.getCategories(active.id)
                combine(categories, selectedCategoryId) { list, selectedId ->
                    val all = listOf(Category(ALL_CHANNELS_ID, "All channels", isVirtual = true)) + list
                    val selected = all.firstOrNull { it.id == selectedId } ?: all.first()
                    _uiState.update { it.copy(categories = all, selectedCategory = selected) }
                    selected
                }.flatMapLatest { selected ->
                    channelRepository.getChannelsByCategory(active.id, selected.id.takeIf { it != ALL_CHANNELS_ID })
                }.flatMapLatest { channels ->
                    combine(channelLimit, anchorTime) { limit, anchor -> Triple(channels, limit, anchor) }
                }.onEach { (channels, limit, anchor) ->
                    val (start, end) = guideWindow(anchor)
                    val page = channels.take(limit)
                    val programs = epgRepository.getProgramsForChannels(active.id, page, start, end)
                    _uiState.update {
                        it.copy(
                            channels = page,
                            programsByChannel = programs,
                            windowStart = start,
                            windowEnd = end,
                            now = System.currentTimeMillis(),
                            hasMoreChannels = channels.size > limit,
                            isLoading = false
                        )
                    }
                }
            }.launchIn(viewModelScope)
    }

    fun selectCategory(category: Category) {
        channelLimit.value = PAGE_SIZE
        selectedCategoryId.value = category.id
    }

    fun requestMoreChannels() {
        if (_uiState.value.hasMoreChannels) channelLimit.update { it + PAGE_SIZE }
    }

    fun jumpToNow() {
        anchorTime.value = System.currentTimeMillis()
    }

    /**
     * Moves the window by the given minutes (negative goes back).
     */
    fun shiftWindow(minutes: Int) {
        anchorTime.update { it + minutes * 60_000L }
    }

    fun isCategoryLocked(category: Category?): Boolean = category != null &&
        (category.isAdult || category.isUserProtected) &&
        _uiState.value.parentalControlLevel in 1..2 &&
        category.id !in _uiState.value.unlockedCategoryIds

    fun isChannelLocked(channel: Channel): Boolean =
        isCategoryLocked(_uiState.value.categories.firstOrNull { it.id == channel.categoryId }) ||
            ((channel.isAdult || channel.isUserProtected) && _uiState.value.parentalControlLevel in 1..2 &&
                channel.categoryId !in _uiState.value.unlockedCategoryIds)

    suspend fun verifyPin(pin: String): Boolean = preferencesRepository.verifyParentalPin(pin)

    fun unlockCategory(categoryId: Long) {
        val providerId = _uiState.value.provider?.id ?: return
        parentalControlManager.unlockCategory(providerId, categoryId)
    }

    suspend fun loadProgramReminderState(channel: Channel, program: Program) {
        val scheduled = programReminderManager.isReminderScheduled(channel.providerId, channel.id.toString(), program.title, program.startTime)
        _uiState.update { it.copy(selectedProgramReminderScheduled = scheduled) }
    }

    fun toggleProgramReminder(channel: Channel, program: Program) {
        viewModelScope.launch {
            applyProgramReminderToggle(
                _uiState.value.selectedProgramReminderScheduled,
                channel.providerId,
                channel.id.toString(),
                program,
                channel
            )
        }
    }

    internal suspend fun scheduleRecording(command: ScheduleRecordingCommand): Result<RecordingItem> =
        ScheduleRecording(recordingManager)(command)

    fun scheduleRecording(channel: Channel, program: Program, recurrence: RecordingRecurrence) {
        viewModelScope.launch { runScheduleRecording(channel, program, recurrence) }
    }

    /**
     * Cancels the clashing recordings and schedules the one that waited.
     */
    fun replaceConflictingRecordings() {
        val conflict = _uiState.value.conflictInfo ?: return
        viewModelScope.launch {
            conflict.conflictingRecordings.forEach { recordingManager.cancelRecording(it.id) }
            val result = recordingManager.scheduleRecording(conflict.pendingRequest)
            _uiState.update {
                it.copy(
                    conflictInfo = null,
                    statusMessage = if (result is Result.Success) "Recording scheduled: ${conflict.programTitle}" else (result as? Result.Error)?.message
                )
            }
        }
    }

    fun dismissConflict() {
        _uiState.update { it.copy(conflictInfo = null) }
    }

    fun statusMessageShown() {
        _uiState.update { it.copy(statusMessage = null) }
    }

    internal companion object {
        const val ALL_CHANNELS_ID = -1000000L
        const val PAGE_SIZE = 60
        const val HALF_HOUR_MS = 30 * 60_000L
        const val WINDOW_MS = 3 * 60 * 60_000L

        /**
         * The window starts at the half-hour slot the anchor falls in and spans three hours.
         */
        fun guideWindow(anchor: Long): Pair<Long, Long> {
            val start = anchor - anchor % HALF_HOUR_MS
            return start to start + WINDOW_MS
        }
    }
}
