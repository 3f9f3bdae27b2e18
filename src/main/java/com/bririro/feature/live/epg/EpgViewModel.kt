/*
 * Holds the guide screen's state and drives its loading. The active provider feeds its categories.
 * The selected category, the anchor time and the EPG time shift feed the channel list, and each
 * change runs loadBaseGuide, which publishes a GuideBaseSnapshot of the first page of channels
 * with their programmes. init combines that snapshot with the fallback programme map into
 * EpgUiState, so the screen reads only uiState. Further pages come from a page fetched ahead, and
 * the preview pane runs its own engine, guarded by a version counter and shared with fullscreen
 * through the handoff port.
 */
package com.bririro.feature.live.epg

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.provider.ProviderCapabilityResolver
import com.bririro.domain.manager.ParentalControlManager
import com.bririro.domain.manager.ProgramReminderManager
import com.bririro.domain.manager.RecordingManager
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Program
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.RecordingItem
import com.bririro.domain.model.RecordingRecurrence
import com.bririro.domain.model.RecordingRequest
import com.bririro.domain.model.Result
import com.bririro.domain.provider.PlayerPlaybackResolver
import com.bririro.domain.provider.playableLiveStream
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.provider.CapabilityResolution
import com.bririro.domain.provider.GuideRequest
import com.bririro.domain.repository.EpgRepository
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.domain.usecase.ScheduleRecording
import com.bririro.domain.usecase.ScheduleRecordingCommand
import com.bririro.feature.live.api.LivePreviewHandoffPort
import com.bririro.feature.live.api.LivePreviewOrigin
import com.bririro.feature.live.api.LivePreviewStreamPreparer
import com.bririro.feature.live.presentation.model.guideLookupKey
import com.bririro.player.PlayerEngine
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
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
    /**
     * The chosen category becomes selectedCategoryId, which reloads the guide.
     */
    data class SelectCategory(val category: Category) : LockedGuideAction
    /**
     * Opens the programme dialog for this programme.
     */
    data class OpenProgram(val channel: Channel, val program: Program) : LockedGuideAction
    /**
     * Plays the channel fullscreen, handing over the preview engine when the pane shows this
     * channel.
     */
    data class PlayChannel(val channel: Channel) : LockedGuideAction
    /**
     * Plays the programme from the archive.
     */
    data class PlayArchive(val channel: Channel, val program: Program) : LockedGuideAction
}

/**
 * Programmes keyed by guide key. A channel with a key but nothing in the window maps to an empty
 * list, and a channel without a key has no entry.
 */
internal data class GuideProgramsResult(
    val programsByChannel: Map<String, List<Program>>
)

/**
 * The channels after rawOffset in the category's list (a page), loaded ahead of the request.
 */
internal data class GuidePrefetchedPage(
    val channels: List<Channel>,
    val programs: GuideProgramsResult,
    val nextRawOffset: Int
)

/**
 * The guide as loaded from the repositories, before the Xtream fallback fills channels that have
 * no programmes in the window.
 */
internal data class GuideBaseSnapshot(
    val providerId: Long,
    val selectedCategoryId: Long,
    val channels: List<Channel>,
    val filteredChannels: List<Channel>,
    val baseProgramsByChannel: Map<String, List<Program>>,
    val rawNextPageOffset: Int,
    val hasMoreChannels: Boolean,
    val windowStart: Long,
    val windowEnd: Long
) {
    /**
     * The channels the grid shows; here this is the same list as filteredChannels.
     */
    val visibleChannels: List<Channel> get() = filteredChannels
}

/**
 * The guide a fallback fetch belongs to; its results are dropped once the guide moved on.
 */
internal data class GuideFallbackContext(
    val providerId: Long,
    val selectedCategoryId: Long,
    val guideWindowStart: Long,
    val guideWindowEnd: Long
)

/**
 * The guide: the category's channels (a page at a time) and their programmes in the window
 * windowStart..windowEnd, keyed by the channel's guide key. categories starts with the
 * all-channels one (-1000000). The preview pane plays previewChannel on previewEngine.
 */
data class EpgUiState(
    val provider: LegacyProvider? = null,
    val categories: List<Category> = emptyList(),
    val selectedCategory: Category? = null,
    val channels: List<Channel> = emptyList(),
    val favoriteChannelIds: Set<Long> = emptySet(),
    val programsByChannel: Map<String, List<Program>> = emptyMap(),
    val windowStart: Long = 0,
    val windowEnd: Long = 0,
    val now: Long = 0,
    val hasMoreChannels: Boolean = false,
    val isLoading: Boolean = true,
    val selectedProgramReminderScheduled: Boolean = false,
    val statusMessage: String? = null,
    val conflictInfo: RecordingConflictInfo? = null,
    val parentalControlLevel: Int = 0,
    val unlockedCategoryIds: Set<Long> = emptySet(),
    val previewChannel: Channel? = null,
    val previewEngine: PlayerEngine? = null,
    val isPreviewLoading: Boolean = false,
    val previewErrorMessage: String? = null
)

/**
 * The opt-in covers the flatMapLatest calls in init.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class EpgViewModel @Inject constructor(
    @ApplicationContext internal val appContext: Context,
    internal val providerRepository: ProviderRepository,
    private val channelRepository: ChannelRepository,
    private val epgRepository: EpgRepository,
    private val favoriteRepository: FavoriteRepository,
    private val preferencesRepository: PreferencesRepository,
    private val parentalControlManager: ParentalControlManager,
    internal val programReminderManager: ProgramReminderManager,
    internal val recordingManager: RecordingManager,
    private val providerCapabilities: ProviderCapabilityResolver,
    private val playerEngineProvider: Provider<PlayerEngine>,
    private val previewStreamPreparer: LivePreviewStreamPreparer,
    private val previewHandoffPort: LivePreviewHandoffPort,
    private val playbackResolver: PlayerPlaybackResolver
) : ViewModel() {
    // Internal, so module code that is handed this view model can update it; the screen reads only
    // uiState.
    internal val _uiState = MutableStateFlow(EpgUiState())
    val uiState: StateFlow<EpgUiState> = _uiState.asStateFlow()

    // Starts on the all-channels entry. It is not reset when the provider changes, and an id
    // missing from the category list is shown as all channels.
    private val selectedCategoryId = MutableStateFlow(ALL_CHANNELS_ID)
    // The time the guide window is built around. It is set at construction, replaced by jumpToNow
    // and moved by shiftWindow, and any changed value reloads the guide.
    private val anchorTime = MutableStateFlow(System.currentTimeMillis())

    // Null until the first load finishes; init only reads it once it is non-null.
    internal val baseGuideSnapshot = MutableStateFlow<GuideBaseSnapshot?>(null)
    // Programmes from the Xtream fallback, keyed like the snapshot's map and laid over it in init.
    private val fallbackProgramsByChannel = MutableStateFlow<Map<String, List<Program>>>(emptyMap())
    // The whole channel list of the selected category. Pages are slices of it, taken from a raw
    // offset.
    private var categoryChannels: List<Channel> = emptyList()
    // The next page, loading or loaded. requestMoreChannels takes it, and each
    // schedulePrefetchNextPage replaces it.
    private var prefetchedPage: Deferred<GuidePrefetchedPage?>? = null
    // Jobs for the running more-channels load and fallback fetch; both are cancelled when a new
    // base guide loads.
    private var moreChannelsJob: Job? = null
    private var fallbackJob: Job? = null

    // Raised each time a preview session ends. A preview coroutine that captured an older value
    // drops its result.
    private var previewVersion = 0L
    private var previewJob: Job? = null
    // Collectors for the active provider's unlocked categories and favourites. They are launched
    // outside flatMapLatest, so they have to be cancelled by hand when the provider changes.
    private var unlockedCategoriesJob: Job? = null
    private var favoritesJob: Job? = null

    init {
        // The map sum lets a fallback entry replace the base entry under the same key.
        // fetchXtreamGuideFallback only returns keys whose base list is empty, so stored
        // programmes are not hidden. now is stamped at each emission and does not tick on its own.
        combine(baseGuideSnapshot.filterNotNull(), fallbackProgramsByChannel) { snapshot, fallback ->
            _uiState.update {
                it.copy(
                    channels = snapshot.visibleChannels,
                    programsByChannel = snapshot.baseProgramsByChannel + fallback,
                    windowStart = snapshot.windowStart,
                    windowEnd = snapshot.windowEnd,
                    now = System.currentTimeMillis(),
                    hasMoreChannels = snapshot.hasMoreChannels,
                    isLoading = false
                )
            }
        }.launchIn(viewModelScope)
        // A handed-back engine is taken only when its origin is the guide; other origins are
        // ignored here.
        previewHandoffPort.reverseHandoffOrigin.onEach { origin ->
            if (origin == LivePreviewOrigin.GUIDE) resumePreviewFromHandoff()
        }.launchIn(viewModelScope)
        preferencesRepository.parentalControlLevel.onEach { level ->
            _uiState.update { it.copy(parentalControlLevel = level) }
        }.launchIn(viewModelScope)
        // isLoading stays true only while a provider is active and no snapshot has been published.
        // With no provider it turns false, which the screen shows as having no provider.
        val provider = providerRepository.getActiveProvider()
        provider.onEach { active -> _uiState.update { it.copy(provider = active, isLoading = active != null && baseGuideSnapshot.value == null) } }
            .filterNotNull()
            .flatMapLatest { active ->
                unlockedCategoriesJob?.cancel()
                // Both per-provider collectors are stopped before new ones start for this
                // provider.
                favoritesJob?.cancel()
                unlockedCategoriesJob = parentalControlManager.unlockedCategoriesForProvider(active.id).onEach { ids ->
                    _uiState.update { it.copy(unlockedCategoryIds = ids) }
                }.launchIn(viewModelScope)
                // Only favourites without a group count as favourite channels here.
                favoritesJob = favoriteRepository.getAllFavorites(active.id, ContentType.LIVE).onEach { favorites ->
                    _uiState.update { it.copy(favoriteChannelIds = favorites.filter { f -> f.groupId == null }.map { f -> f.contentId }.toSet()) }
                }.launchIn(viewModelScope)
                val categories = channelRepository.getCategories(active.id)
                // The virtual all-channels entry is put first. The combine runs again when either
                // the stored categories or the selection change.
                combine(categories, selectedCategoryId) { list, selectedId ->
                    val all = listOf(Category(ALL_CHANNELS_ID, "All channels", isVirtual = true)) + list
                    // An id missing from the list falls back to the first entry, which is always
                    // the all-channels one.
                    val selected = all.firstOrNull { it.id == selectedId } ?: all.first()
                    _uiState.update { it.copy(categories = all, selectedCategory = selected) }
                    // The selection is passed on, so flatMapLatest drops the previous category's
                    // channel flow.
                    selected
                }.flatMapLatest { selected ->
                    // A changed EPG time shift loads the window again.
                    combine(
                        channelRepository.getChannelsByCategory(active.id, selected.id.takeIf { it != ALL_CHANNELS_ID }),
                        anchorTime,
                        preferencesRepository.getEpgTimeShiftMinutes(active.id).distinctUntilChanged()
                    ) { channels, anchor, _ -> Triple(selected.id, channels, anchor) }
                }.onEach { (categoryId, channels, anchor) -> loadBaseGuide(active.id, categoryId, channels, anchor) }
            }.launchIn(viewModelScope)
    }

    /**
     * The first page of the category with its programmes; the next page is fetched ahead, and the
     * Xtream fallback fills the channels the stored guide leaves empty.
     */
    private suspend fun loadBaseGuide(providerId: Long, categoryId: Long, channels: List<Channel>, anchor: Long) {
        // Example: an anchor of 10:47 gives the window 10:30 to 13:30.
        val (start, end) = guideWindow(anchor)
        // Stored before the prefetch is scheduled, because the prefetch slices this list.
        categoryChannels = channels
        // Work for the previous guide is stopped, so it does not run on against the new category
        // list.
        moreChannelsJob?.cancel()
        fallbackJob?.cancel()
        // Example: 150 channels give a first page of 60, rawNextPageOffset 60 and hasMoreChannels
        // true; 40 channels give one page and false.
        val page = channels.take(PAGE_SIZE)
        val programs = loadGuidePrograms(providerId, page, start, end)
        // The unfiltered and the filtered channel lists are both the page here.
        val snapshot = GuideBaseSnapshot(
            providerId, categoryId, page, page, programs.programsByChannel, page.size, channels.size > page.size, start, end
        )
        // Cleared before the new snapshot is set. In the other order, init would briefly combine
        // the new snapshot with the old fallback programmes.
        fallbackProgramsByChannel.value = emptyMap()
        baseGuideSnapshot.value = snapshot
        schedulePrefetchNextPage(snapshot)
        // The context records which provider, category and window the fetch belongs to. The base
        // map tells it which channels are still empty.
        fallbackJob = viewModelScope.launch {
            enrichGuideFallback(page, GuideFallbackContext(providerId, categoryId, start, end), programs.programsByChannel)
        }
    }

    private suspend fun loadGuidePrograms(providerId: Long, channels: List<Channel>, start: Long, end: Long): GuideProgramsResult {
        // Programmes come back by channel id and are re-keyed below by guide key, which is what
        // the grid and the preview pane look up.
        val byChannelId = epgRepository.shiftedProgramsForChannels(preferencesRepository, providerId, channels, start, end)
        // Channels without a guide key are left out. A channel with a key but no programmes gets
        // an empty list, which marks it for the fallback. When two channels share a key, the later
        // one's list wins.
        return GuideProgramsResult(
            channels.mapNotNull { channel -> channel.guideLookupKey()?.let { key -> key to byChannelId[channel.id].orEmpty() } }.toMap()
        )
    }

    /**
     * Starts loading the page after the snapshot's channels, so scrolling to the end finds it ready.
     */
    internal fun schedulePrefetchNextPage(snapshot: GuideBaseSnapshot) {
        // Null when the snapshot has no more channels. The async starts at once and reads
        // categoryChannels as it stands when it runs. Example: offset 60 with 150 channels loads
        // channels 60 to 119 and gives nextRawOffset 120.
        prefetchedPage = if (!snapshot.hasMoreChannels) null else viewModelScope.async {
            val page = categoryChannels.drop(snapshot.rawNextPageOffset).take(PAGE_SIZE)
            // An empty slice gives null rather than an empty page.
            if (page.isEmpty()) null else GuidePrefetchedPage(
                page,
                loadGuidePrograms(snapshot.providerId, page, snapshot.windowStart, snapshot.windowEnd),
                snapshot.rawNextPageOffset + page.size
            )
        }
    }

    /**
     * Only the Xtream panel's short EPG serves as a fallback: channels of other providers, and
     * channels that have programmes in the window, are left as they are. Each channel answered is
     * passed on at once through onPartial.
     */
    internal suspend fun fetchXtreamGuideFallback(
        provider: LegacyProvider,
        providerId: Long,
        channels: List<Channel>,
        existingProgramsByChannel: Map<String, List<Program>>,
        windowStart: Long,
        windowEnd: Long,
        onPartial: (Map<String, List<Program>>) -> Unit
    ): Map<String, List<Program>> {
        if (provider.type != ProviderType.XTREAM_CODES) return emptyMap()
        // A channel counts as missing when it has a guide key and an empty or absent list in the
        // existing map; channels without a key are skipped.
        val missing = channels.filter { channel ->
            channel.guideLookupKey()?.let { existingProgramsByChannel[it].isNullOrEmpty() } == true
        }
        if (missing.isEmpty()) return emptyMap()
        // Two steps must both succeed: the provider's capability must resolve as available, and
        // then its guide capability must too. Any other resolution ends the fetch with nothing.
        val guide = (providerCapabilities.resolve(providerId) as? CapabilityResolution.Available)?.capability?.guide()
        val source = (guide as? CapabilityResolution.Available)?.capability ?: return emptyMap()
        // A LinkedHashMap keeps the order in which channels were answered.
        val loaded = LinkedHashMap<String, List<Program>>()
        // Channels are asked one after another, not in parallel.
        missing.forEach { channel ->
            val key = channel.guideLookupKey() ?: return@forEach
            // The request carries the stream id, the EPG channel id and FALLBACK_LIMIT.
            val result = source.getShortEpg(GuideRequest(channel.streamId, channel.epgChannelId, FALLBACK_LIMIT))
            // A failed call counts as no programmes. Only programmes overlapping the window are
            // kept: with a window of 10:30 to 13:30, 10:00–11:00 stays and 13:30–14:00 goes. Each
            // kept one is re-keyed to the guide key and provider so it matches the snapshot's map.
            val programs = (result as? Result.Success)?.data.orEmpty()
                .filter { it.endTime > windowStart && it.startTime < windowEnd }
                .map { it.copy(channelId = key, providerId = providerId) }
            // A channel that is still empty after filtering gets no entry, so it stays as it was.
            if (programs.isNotEmpty()) {
                loaded[key] = programs
                // onPartial receives a copy of everything loaded so far, not just this channel.
                onPartial(loaded.toMap())
            }
        }
        return loaded
    }

    // Drops the update when the current snapshot belongs to another provider, category or window.
    // Only the window start is compared, since guideWindow derives the end from it.
    internal fun publishGuideFallbackUpdate(snapshotContext: GuideFallbackContext, programsByChannel: Map<String, List<Program>>) {
        val snapshot = baseGuideSnapshot.value ?: return
        if (snapshot.providerId != snapshotContext.providerId ||
            snapshot.selectedCategoryId != snapshotContext.selectedCategoryId ||
            snapshot.windowStart != snapshotContext.guideWindowStart
        ) return
        // A copy is stored, so later changes to the passed map do not reach the state.
        fallbackProgramsByChannel.value = programsByChannel.toMap()
    }

    // Only sets the id; init picks it up and reloads the guide.
    fun selectCategory(category: Category) {
        selectedCategoryId.value = category.id
    }

    fun requestMoreChannels() {
        val snapshot = baseGuideSnapshot.value ?: return
        // Ignored at the end of the list and while a previous request is still running.
        if (!snapshot.hasMoreChannels || moreChannelsJob?.isActive == true) return
        // The prefetched page is taken once and cleared, so a second request cannot reuse it.
        // Without a prefetched page the request does nothing.
        val deferred = prefetchedPage ?: return
        prefetchedPage = null
        moreChannelsJob = viewModelScope.launch { RequestMoreChannelsTask(deferred, this@EpgViewModel, snapshot).execute() }
    }

    /**
     * Plays the channel in the preview pane on an engine of its own, registered for the handoff
     * to fullscreen.
     */
    fun previewChannel(channel: Channel) {
        // A channel already in the pane, whether loading, playing or failed, is not started again.
        if (_uiState.value.previewChannel?.id == channel.id) return
        // The current session ends first and the raised version is captured afterwards, so only
        // this launch matches it.
        clearPreview()
        val version = previewVersion
        _uiState.update { it.copy(previewChannel = channel, isPreviewLoading = true, previewErrorMessage = null) }
        previewJob = viewModelScope.launch {
            // The stored stream info is turned into a playable live stream; a failure passes
            // through unchanged.
            val stream = channelRepository.getStreamInfo(channel).let { if (it is Result.Success) playbackResolver.playableLiveStream(channel, it.data) else it }
            val prepared = when (stream) {
                is Result.Success -> previewStreamPreparer.prepare(stream.data)
                else -> stream
            }
            // Checked after the suspending calls. If the pane moved to another channel or was
            // cleared in the meantime, the result is dropped before any engine is made.
            if (!isActivePreviewSession(version, channel.id)) return@launch
            if (prepared !is Result.Success) {
                // An error without a message, or any other non-success result, shows the generic
                // preview failure text.
                _uiState.update {
                    it.copy(
                        isPreviewLoading = false,
                        previewErrorMessage = (prepared as? Result.Error)?.message ?: appContext.getString(com.bririro.feature.live.R.string.live_preview_failed)
                    )
                }
                return@launch
            }
            // Each preview gets a fresh engine from the provider.
            val engine = playerEngineProvider.get()
            engine.setMediaSessionEnabled(false)
            engine.prepare(prepared.data)
            engine.play()
            // Registered with the handoff port only after it plays, and published to the state
            // after that.
            previewHandoffPort.registerPreviewSession(channel, prepared.data, engine, LivePreviewOrigin.GUIDE)
            _uiState.update { it.copy(previewEngine = engine, isPreviewLoading = false) }
            PreviewChannelCollector(engine, this@EpgViewModel, version, channel).execute()
        }
    }

    // Both the version and the channel must still match; clearPreview and a new preview both raise
    // the version.
    internal fun isActivePreviewSession(version: Long, channelId: Long): Boolean =
        version == previewVersion && _uiState.value.previewChannel?.id == channelId

    // False while the stream is still being prepared, because the engine is set only after that.
    fun isPreviewing(channelId: Long): Boolean = _uiState.value.previewEngine != null && _uiState.value.previewChannel?.id == channelId

    /**
     * Hands the pane's engine to the fullscreen player; false when the pane is not playing this
     * channel. Either way the pane is empty afterwards.
     */
    fun beginPreviewHandoff(channel: Channel): Boolean {
        // Only an engine that shows this very channel is handed over.
        val engine = _uiState.value.previewEngine?.takeIf { _uiState.value.previewChannel?.id == channel.id } ?: return false
        // The port may refuse. In that case the pane keeps playing, and the caller decides what to
        // stop.
        if (!previewHandoffPort.beginFullscreenHandoff(channel.id, engine)) return false
        // On success the engine is taken out of the state without being released, because
        // fullscreen now holds it.
        endPreviewSession()
        return true
    }

    /**
     * The player gave the guide's engine back: the pane shows it again without a new start.
     */
    internal fun resumePreviewFromHandoff() {
        // Nothing resumes unless the port holds a session returned to the guide; consuming it
        // takes it only once.
        val session = previewHandoffPort.consumeReverseHandoff(LivePreviewOrigin.GUIDE) ?: return
        // Any engine now in the pane is released before the returned one takes its place.
        clearPreview()
        val version = previewVersion
        previewJob = viewModelScope.launch {
            // The channel comes from the loaded page when present, otherwise from the repository.
            val channel = try {
                _uiState.value.channels.firstOrNull { it.id == session.channelId }
                    ?: channelRepository.getChannel(session.channelId)
            } catch (e: CancellationException) {
                previewHandoffPort.clear(session.engine)
                session.engine.release()
                throw e
            }
            // The same happens when the channel cannot be found.
            if (channel == null) {
                previewHandoffPort.clear(session.engine)
                session.engine.release()
                return@launch
            }
            // The returned engine is shown as it is; no new stream is prepared.
            _uiState.update { it.copy(previewChannel = channel, previewEngine = session.engine, isPreviewLoading = false, previewErrorMessage = null) }
            ResumePreviewCollector(session.engine, this@EpgViewModel, version, session).execute()
        }
    }

    // The engine is read before endPreviewSession removes it from the state; it is then cleared
    // from the port and released.
    fun clearPreview() {
        val engine = _uiState.value.previewEngine
        endPreviewSession()
        engine?.let {
            previewHandoffPort.clear(it)
            it.release()
        }
    }

    private fun endPreviewSession() {
        // Raising the version makes any running preview coroutine drop its result.
        previewVersion++
        previewJob?.cancel()
        previewJob = null
        _uiState.update { it.copy(previewChannel = null, previewEngine = null, isPreviewLoading = false, previewErrorMessage = null) }
    }

    // The pane's engine does not outlive the view model.
    override fun onCleared() {
        clearPreview()
    }

    fun jumpToNow() {
        // A new anchor reloads the window around the current time.
        anchorTime.value = System.currentTimeMillis()
    }

    /**
     * Moves the window by the given minutes (negative goes back).
     */
    fun shiftWindow(minutes: Int) {
        // Example: an anchor of 10:47 moved by -30 becomes 10:17, so the window becomes 10:00 to
        // 13:00.
        anchorTime.update { it + minutes * 60_000L }
    }

    // A category is locked when it is adult or user-protected, the parental control level is 1 or
    // 2, and it has not been unlocked. A null category is never locked.
    fun isCategoryLocked(category: Category?): Boolean = category != null &&
        (category.isAdult || category.isUserProtected) &&
        _uiState.value.parentalControlLevel in 1..2 &&
        category.id !in _uiState.value.unlockedCategoryIds

    // A channel is locked through its category or through its own flags, and unlocking its
    // category lifts both. A category missing from the loaded list only counts through the
    // channel's own flags.
    fun isChannelLocked(channel: Channel): Boolean =
        isCategoryLocked(_uiState.value.categories.firstOrNull { it.id == channel.categoryId }) ||
            ((channel.isAdult || channel.isUserProtected) && _uiState.value.parentalControlLevel in 1..2 &&
                channel.categoryId !in _uiState.value.unlockedCategoryIds)

    suspend fun verifyPin(pin: String): Boolean = preferencesRepository.verifyParentalPin(pin)

    fun unlockCategory(categoryId: Long) {
        // Without an active provider nothing is unlocked. The new unlocked ids reach the state
        // through the collector started in init.
        val providerId = _uiState.value.provider?.id ?: return
        parentalControlManager.unlockCategory(providerId, categoryId)
    }

    suspend fun loadProgramReminderState(channel: Channel, program: Program) {
        // The channel id as text, the title and the start time identify the reminder.
        val scheduled = programReminderManager.isReminderScheduled(channel.providerId, channel.id.toString(), program.title, program.startTime)
        _uiState.update { it.copy(selectedProgramReminderScheduled = scheduled) }
    }

    fun toggleProgramReminder(channel: Channel, program: Program) {
        viewModelScope.launch {
            // Passes the scheduled flag as it stands in the state at the time of the click.
            applyProgramReminderToggle(
                _uiState.value.selectedProgramReminderScheduled,
                channel.providerId,
                channel.id.toString(),
                program,
                channel
            )
        }
    }

    // A new use case is built around recordingManager on each call.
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
            // Each clashing recording is cancelled in turn before the waiting request is
            // scheduled; the cancel results are not checked.
            conflict.conflictingRecordings.forEach { recordingManager.cancelRecording(it.id) }
            val result = recordingManager.scheduleRecording(conflict.pendingRequest)
            // conflictInfo is cleared whatever the outcome. A result that is neither success nor
            // error leaves no message.
            _uiState.update {
                it.copy(
                    conflictInfo = null,
                    statusMessage = if (result is Result.Success) "Recording scheduled: ${conflict.programTitle}" else (result as? Result.Error)?.message
                )
            }
        }
    }

    // Drops the waiting request without scheduling it.
    fun dismissConflict() {
        _uiState.update { it.copy(conflictInfo = null) }
    }

    fun statusMessageShown() {
        _uiState.update { it.copy(statusMessage = null) }
    }

    internal companion object {
        /**
         * Not a real category id. It marks the all-channels entry and is sent to the repository as
         * a null category.
         */
        const val ALL_CHANNELS_ID = -1000000L
        /**
         * The first page and each prefetched page hold at most this many channels.
         */
        const val PAGE_SIZE = 60
        /**
         * Passed with each short-EPG request of the fallback.
         */
        const val FALLBACK_LIMIT = 12
        const val HALF_HOUR_MS = 30 * 60_000L
        const val WINDOW_MS = 3 * 60 * 60_000L

        /**
         * The window starts at the half-hour slot the anchor falls in and spans three hours.
         */
        fun guideWindow(anchor: Long): Pair<Long, Long> {
            // Example: an anchor of 10:47:20 drops 17 min 20 s, so the window starts at 10:30:00
            // and ends at 13:30:00. The slot is counted from the epoch, so it lines up with half
            // hours in UTC.
            val start = anchor - anchor % HALF_HOUR_MS
            return start to start + WINDOW_MS
        }
    }
}

/**
 * The stored programmes of the channels as the guide shows them: moved by the provider's EPG time
 * shift (Settings → EPG sources), so the window [start, end) is looked up shifted back.
 */
internal suspend fun EpgRepository.shiftedProgramsForChannels(
    preferences: PreferencesRepository,
    providerId: Long,
    channels: List<Channel>,
    start: Long,
    end: Long
): Map<Long, List<Program>> {
    // The shift is read once per call. Example: a shift of 60 minutes looks up 09:30 to 12:30 for
    // the window 10:30 to 13:30, then moves each programme one hour later into the window. With no
    // shift, the lists are passed on as they are.
    val shift = preferences.getEpgTimeShiftMinutes(providerId).first() * 60_000L
    return getProgramsForChannels(providerId, channels, start - shift, end - shift).mapValues { (_, programs) ->
        if (shift == 0L) programs else programs.map { it.copy(startTime = it.startTime + shift, endTime = it.endTime + shift) }
    }
}
