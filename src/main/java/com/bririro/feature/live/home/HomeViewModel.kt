/*
 * Drives the Live TV home screen: it builds the category list, opens one category and streams its
 * channels into one HomeUiState, and it runs a separate preview pane. The category list is the
 * synthetic entries (favourites, recent, all channels), the custom groups and the provider's
 * categories, and the channels are filtered by hidden ids and the search, then paged. The init
 * observers hand the active source to applyActiveSource. load cancels any earlier loadJob and
 * collects categoriesAndChannels until the next load. User actions mostly write to repositories or
 * preferences, and the stored change returns through the observed flows. The preview pane keeps
 * its own state, a version counter and its jobs, so a stale result is dropped and an engine is
 * released or handed over exactly once.
 */
package com.bririro.feature.live.home

import android.content.Context
import androidx.lifecycle.ViewModel
import com.bririro.data.remote.stalker.portalWildcardLiveCategoryId
import com.bririro.data.repository.ActiveLiveSourceOptionsBuilder
import com.bririro.data.sync.SyncManager
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.CombinedCategory
import com.bririro.domain.model.CombinedCategoryBinding
import com.bririro.domain.model.LiveTvQuickFilterVisibilityMode
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.SyncState
import com.bririro.domain.repository.CombinedM3uRepository
import com.bririro.domain.repository.PlaybackHistoryRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import androidx.lifecycle.viewModelScope
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.manager.ParentalControlManager
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Favorite
import com.bririro.domain.model.RemoteShortcutPreferences
import com.bririro.domain.model.Result
import com.bririro.domain.provider.PlayerPlaybackResolver
import com.bririro.domain.provider.playableLiveStream
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.repository.EpgRepository
import com.bririro.data.local.dao.M3uClassificationDao
import com.bririro.data.local.entity.M3uClassificationOverrideEntity
import com.bririro.data.local.entity.M3uClassificationRuleEntity
import com.bririro.domain.model.Program
import com.bririro.feature.live.epg.shiftedProgramsForChannels
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.M3uCategoryItem
import com.bririro.domain.repository.M3uClassificationTarget
import com.bririro.domain.repository.ProviderRepository
import com.bririro.feature.live.presentation.home.HomeUiState
import com.bririro.feature.live.R
import com.bririro.feature.live.api.LiveMultiViewStatusPort
import com.bririro.feature.live.api.LivePreviewHandoffPort
import com.bririro.feature.live.api.LivePreviewOrigin
import com.bririro.feature.live.api.LivePreviewStreamPreparer
import com.bririro.player.PlayerEngine
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.abs

/**
 * The preview pane's channel and the engine playing it (null until it is ready).
 */
data class HomePreviewUiState(
    val channel: Channel? = null,
    val engine: PlayerEngine? = null,
    val isLoading: Boolean = false,
    val previewErrorMessage: String? = null
)

// Synthetic category ids: -999L favorites, -998L recent channels, -1000000L all channels.
// Custom groups show as virtual categories whose id is the negated group id.
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class HomeViewModel @Inject constructor(
    internal val providerRepository: ProviderRepository,
    internal val channelRepository: ChannelRepository,
    internal val favoriteRepository: FavoriteRepository,
    internal val preferencesRepository: PreferencesRepository,
    internal val parentalControlManager: ParentalControlManager,
    internal val combinedM3uRepository: CombinedM3uRepository,
    internal val syncManager: SyncManager,
    private val playbackHistoryRepository: PlaybackHistoryRepository,
    @ApplicationContext internal val appContext: Context,
    private val playerEngineProvider: Provider<PlayerEngine>,
    private val previewStreamPreparer: LivePreviewStreamPreparer,
    private val previewHandoffPort: LivePreviewHandoffPort,
    private val playbackResolver: PlayerPlaybackResolver,
    private val epgRepository: EpgRepository,
    private val m3uClassificationDao: M3uClassificationDao,
    multiViewStatusPort: LiveMultiViewStatusPort
) : ViewModel() {
    /**
     * Every pipeline writes through update with copy, so concurrent collectors each change only
     * their own fields and do not overwrite one another's.
     */
    internal val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Null means nothing is chosen yet: load then fills it with the remembered category, and
     * categoriesAndChannels falls back to the first suitable category when the id is missing from
     * the list.
     */
    private val selectedCategoryId = MutableStateFlow<Long?>(null)
    /**
     * The number of matching channels put on screen. It starts at PAGE_SIZE, grows by PAGE_SIZE in
     * loadMoreChannels, and is reset on a category change, a new search or a source switch. With
     * 250 matches, a limit of 100 shows 100 with more left; at 300 all 250 show and none are left.
     */
    private val channelLimit = MutableStateFlow(PAGE_SIZE)
    /**
     * The channel search, applied to channel names in categoriesAndChannels.
     */
    private val searchQuery = MutableStateFlow("")
    /**
     * The category search; a saved quick filter is applied through this same value.
     */
    private val categorySearchQuery = MutableStateFlow("")
    private val showFavoritesCategory = MutableStateFlow(true)
    private val showAllChannelsCategory = MutableStateFlow(true)
    /**
     * Recent is listed only when this toggle and the stored showRecentChannelsCategory preference
     * are both true.
     */
    private val showRecentChannelsCategory = MutableStateFlow(true)
    /**
     * Holds the ids last passed to updateVisibleChannelWindow.
     */
    private val visibleChannelWindow = MutableStateFlow<List<Long>>(emptyList())
    /**
     * The running load. Cancelling it also stops the unlocked-category collector that load
     * launches inside it.
     */
    private var loadJob: Job? = null
    /**
     * Cancelled and replaced on each observeCombinedRecentChannels call, so only one history
     * stream feeds _localChannels.
     */
    internal var recentChannelsJob: Job? = null

    // The recent channels (-998) of the active source, latest first.
    internal val _localChannels = MutableStateFlow<List<Channel>>(emptyList())

    // The categories of the active combined M3U profile by the id they are listed under.
    internal var combinedCategoriesById: Map<Long, CombinedCategory> = emptyMap()

    /**
     * Eagerly shared, with the default preferences until the stored ones arrive.
     */
    val remoteShortcutPreferences: StateFlow<RemoteShortcutPreferences> = preferencesRepository.remoteShortcutPreferences
        .stateIn(viewModelScope, SharingStarted.Eagerly, RemoteShortcutPreferences())

    /**
     * The active provider's hidden channels, for the dialog that unhides them.
     */
    val hiddenChannelsLiveTv: StateFlow<List<Channel>> = HiddenChannelsSortedFlow(
        providerRepository.getActiveProvider().flatMapLatest { provider ->
            if (provider == null) flowOf(emptySet()) else preferencesRepository.getHiddenChannelIds(provider.id)
        }.transformLatest<Set<Long>, List<Channel>> { ids -> HiddenChannelsLatestTransform(this@HomeViewModel).invoke(this, ids) }
    ).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Each observer here is launched in viewModelScope and runs for the view model's lifetime.
     */
    init {
        // The channels queued for multiview and its slots, for the split launcher.
        viewModelScope.launch { multiViewStatusPort.status.collect(MultiViewStatusCollector(this@HomeViewModel)) }
        // Runs again whenever the provider list or the combined profiles change.
        combine(providerRepository.getProviders(), combinedM3uRepository.getProfiles()) { providers, profiles ->
            LoadAllProvidersCollector(this).emit(providers)
            // Only M3U providers go into the source options, together with the combined profiles.
            ActiveLiveSourceOptionsBuilder()(providers.filter { it.type == ProviderType.M3U }, profiles)
        }.onEach { options ->
            _uiState.update { it.copy(showLiveSourceSwitcher = options.size > 1) }
            filterM3uSources(options)
        }.launchIn(viewModelScope)
        preferencesRepository.parentalControlLevel.onEach { level ->
            _uiState.update { it.copy(parentalControlLevel = level) }
        }.launchIn(viewModelScope)
        preferencesRepository.liveTvCategoryFilters.onEach { filters ->
            _uiState.update { it.copy(savedCategoryFilters = filters) }
            // Called after the filters are stored in the state, so it sees the new
            // savedCategoryFilters.
            reconcileCategoryFilter(filters)
        }.launchIn(viewModelScope)
        StoredQuickFilterModeFlow(preferencesRepository.liveTvQuickFilterVisibility, LiveTvQuickFilterVisibilityMode.Companion)
            .onEach { applyQuickFilterMode(it) }
            .launchIn(viewModelScope)
        // distinctUntilChanged together with transformLatest means that a new provider id cancels
        // the sync-state collection of the previous one, while repeated state updates with the
        // same id do not restart it.
        ProviderIdFlow(_uiState).distinctUntilChanged()
            .transformLatest<Long?, SyncState> { collectSyncStateFor(it, this) }
            .onEach { applySyncState(it) }
            .launchIn(viewModelScope)
        // Both the stored source choice and the active provider feed the resolution;
        // distinctUntilChanged skips results equal to the previous one.
        combine(preferencesRepository.activeLiveSource, providerRepository.getActiveProvider(), ::resolveActiveSource)
            .distinctUntilChanged()
            .onEach { resolved ->
                applyActiveSource(resolved)
                // When the resolved pair has no first value, nothing new is loaded. Cancelling the
                // running load and clearing both spinners keeps the screen from waiting for a load
                // that will not finish.
                if (resolved.first == null) {
                    loadJob?.cancel()
                    _uiState.update { it.copy(isLoading = false, isCategoriesLoading = false) }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * A single provider is loaded as a one-element list, without merging categories by name.
     */
    internal fun loadCategoriesAndChannels(providerId: Long) = load(listOf(providerId), combined = false)

    /**
     * Loads currentCombinedProviderIds, so the profile's members must already be in the ui state
     * when this is called.
     */
    internal suspend fun loadCombinedCategoriesAndChannels(profileId: Long) =
        load(currentCombinedProviderIds(), combined = true)

    /**
     * The enabled members of the active combined profile, by priority.
     */
    internal fun currentCombinedProviderIds(): List<Long> =
        _uiState.value.currentCombinedProfileMembers.filter { it.enabled }.sortedBy { it.priority }.map { it.providerId }

    /**
     * One provider is the one-member case of the combined history.
     */
    internal fun observeRecentChannels(providerId: Long) = observeCombinedRecentChannels(listOf(providerId))

    /**
     * Each provider contributes up to MAX_RECENT_CHANNELS entries, so two providers can give up to
     * 100 recent channels.
     */
    internal fun observeCombinedRecentChannels(providerIds: List<Long>) {
        recentChannelsJob?.cancel()
        // The histories are merged, only LIVE entries are kept, and they are sorted newest first
        // by lastWatchedAt. The channels are then put back in that id order, since the order of
        // the getChannelsByIds result is not relied on. An id with no channel is dropped by
        // mapNotNull.
        recentChannelsJob = combine(providerIds.map { playbackHistoryRepository.getRecentlyWatchedByProvider(it, MAX_RECENT_CHANNELS) }) { lists ->
            lists.flatMap { it.toList() }.filter { it.contentType == ContentType.LIVE }.sortedByDescending { it.lastWatchedAt }.map { it.contentId }
        }.flatMapLatest { ids ->
            channelRepository.getChannelsByIds(ids).map { channels -> ids.mapNotNull { id -> channels.firstOrNull { it.id == id } } }
        }.onEach { _localChannels.value = it }.launchIn(viewModelScope)
    }

    /**
     * Called for each newly active source; the spinners stay up until categoriesAndChannels
     * publishes a list.
     */
    private fun load(providerIds: List<Long>, combined: Boolean) {
        // Only one load runs at a time; the earlier load's collectors stop here.
        loadJob?.cancel()
        _uiState.update { it.copy(isLoading = true, isCategoriesLoading = true, filteredChannels = emptyList()) }
        loadJob = viewModelScope.launch {
            // The unlocked category ids of all the providers are merged into one set and follow
            // later unlocks, for as long as this load lives.
            combine(providerIds.map { parentalControlManager.unlockedCategoriesForProvider(it) }) { sets ->
                sets.flatMap { it.toList() }.toSet()
            }.onEach { ids ->
                _uiState.update { it.copy(unlockedCategoryIds = ids) }
            }.launchIn(this)
            // In a combined load the first id is the highest-priority enabled member.
            val providerId = providerIds.firstOrNull()
            // The remembered category is restored only when nothing is selected, so a category
            // given by setPreferredInitialCategory wins, while switchLiveSource clears the
            // selection so the new source opens on its own last category.
            if (selectedCategoryId.value == null && providerId != null) {
                selectedCategoryId.value = preferencesRepository.getLastLiveCategoryId(providerId).first()
            }
            // An empty provider list ends in an empty, settled screen.
            if (providerId == null) {
                _uiState.update { it.copy(isLoading = false, isCategoriesLoading = false, categories = emptyList(), filteredChannels = emptyList()) }
            } else {
                // These flows keep emitting, so collect suspends until this load's job is
                // cancelled.
                categoriesAndChannels(providerIds, combined).collect()
            }
        }
    }

    /**
     * providerIds must not be empty, since first() throws on an empty list; load calls this only
     * when a first id exists.
     */
    private fun categoriesAndChannels(providerIds: List<Long>, combined: Boolean): Flow<Unit> {
        // Used for the wildcard exclusion in the All channels count and for plain provider
        // categories in channelsOf.
        val providerId = providerIds.first()
        // All LIVE favourites of every provider, grouped or not, in one list.
        val favorites = combine(providerIds.map { favoriteRepository.getAllFavorites(it, ContentType.LIVE) }) { lists -> lists.flatMap { it.toList() } }
        val providerCategories = if (combined) {
            combine(providerIds.map { id -> channelRepository.getCategories(id).map { list -> list.map { id to it } } }) { lists ->
                combinedCategoriesById = combinedLiveCategories(lists.flatMap { it.toList() })
                // Hidden and pinned categories are stored per provider, so a combined profile
                // shows none of them.
                _uiState.update { it.copy(hiddenLiveCategories = emptyList(), pinnedCategoryIds = emptySet()) }
                combinedCategoriesById.values.map(CombinedCategory::category)
            }
        } else combine(
            channelRepository.getCategories(providerId),
            preferencesRepository.getHiddenCategoryIds(providerId, ContentType.LIVE),
            preferencesRepository.getPinnedCategoryIds(providerId, ContentType.LIVE)
        ) { list, hidden, pinned ->
            _uiState.update { it.copy(hiddenLiveCategories = list.filter { c -> c.id in hidden }, pinnedCategoryIds = pinned) }
            // sortedByDescending on a Boolean is stable, so pinned categories move to the front in
            // their own order: A, B, C with C pinned gives C, A, B.
            list.filter { it.id !in hidden }.sortedByDescending { it.id in pinned }
        }
        // A custom group with id 7 becomes the virtual category -7, counted by favourites with
        // groupId 7. The Favorites count covers only favourites with no group, and the Recent
        // count is the size of _localChannels.
        val categories = combine(
            providerCategories,
            combine(favoriteRepository.getGroups(providerIds, ContentType.LIVE), favorites, _localChannels) { groups, favs, recent ->
                Triple(groups.map { group -> Category(-group.id, group.name, count = favs.count { it.groupId == group.id }, isVirtual = true) }, favs.count { it.groupId == null }, recent.size)
            },
            combine(showFavoritesCategory, showRecentChannelsCategory, preferencesRepository.showRecentChannelsCategory) { favorites, recent, recentSetting ->
                favorites to (recent && recentSetting)
            },
            showAllChannelsCategory
        ) { provided, (groups, favoriteCount, recentCount), (showFavorites, showRecent), showAll ->
            liveHomeCategories(provided, groups, showFavorites, showAll, showRecent, favoriteCount, recentCount, providerId)
        }
        // Case-insensitive substring match on the trimmed query. A blank query keeps every
        // category, and the synthetic entries are filtered like the others.
        val matchingCategories = combine(categories, categorySearchQuery) { list, query ->
            _uiState.update { it.copy(categorySearchQuery = query) }
            list.filter { query.isBlank() || it.name.contains(query.trim(), ignoreCase = true) }
        }
        // A channel hidden under any member provider is hidden in the combined view.
        val hiddenIds = combine(providerIds.map { preferencesRepository.getHiddenChannelIds(it) }) { sets -> sets.flatMap { it.toList() }.toSet() }
        // flatMapLatest makes a new category list, selection or favourites change cancel the
        // channel stream of the previous selection.
        return combine(matchingCategories, selectedCategoryId, favorites) { list, selectedId, favs -> Triple(list, selectedId, favs) }
            .flatMapLatest { (list, selectedId, favs) ->
                // No choice yet (or a category that went away or no longer matches the category
                // search) opens the first provider category, else the first synthetic one.
                val selected = list.firstOrNull { it.id == selectedId }
                    ?: list.firstOrNull { !it.isVirtual && it.id != ALL_CHANNELS_ID }
                    ?: list.firstOrNull()
                // isCategoriesLoading turns off here, before the channels arrive.
                _uiState.update { it.copy(categories = list, selectedCategory = selected, isCategoriesLoading = false) }
                // With no category to show, one Unit is emitted and the channel list is cleared.
                if (selected == null) {
                    _uiState.update { it.copy(filteredChannels = emptyList(), hasMoreChannels = false, isLoading = false) }
                    return@flatMapLatest flowOf(Unit)
                }
                // Only ungrouped favourites mark a channel as favourite; group membership goes to
                // dialogGroupMemberships.
                val favoriteIds = favs.filter { it.groupId == null }.map(Favorite::contentId).toSet()
                // Read on each favourites change, so an add or remove made from the dialog shows
                // up while it stays open.
                val dialogChannel = _uiState.value.selectedChannelForDialog
                if (dialogChannel != null) {
                    // The open options dialog offers what the channel is now (added to or removed from favourites).
                    _uiState.update {
                        it.copy(
                            dialogGroupMemberships = groupIdsOf(dialogChannel, favs),
                            selectedChannelForDialog = it.selectedChannelForDialog?.copy(isFavorite = dialogChannel.id in favoriteIds)
                        )
                    }
                }
                // Any change in the channel source, the hidden ids, the search or the limit
                // recomputes the page.
                combine(channelsOf(providerIds, selected, favs), hiddenIds, searchQuery, channelLimit) { all, hidden, query, limit ->
                    // Hidden channels are left out of every category, favourites and groups included.
                    val channels = all.filter { it.id !in hidden }
                    // Search matches the trimmed query case-insensitively against channel names.
                    val matching = channels
                        .map { it.copy(isFavorite = it.id in favoriteIds) }
                        .filter { query.isBlank() || it.name.contains(query.trim(), ignoreCase = true) }
                    // Programmes are looked up only for the channels on this page, not for every
                    // match.
                    val shown = withCurrentPrograms(matching.take(limit))
                    // hasChannels reflects the category before the search, so an empty search
                    // result can be told apart from an empty category.
                    _uiState.update {
                        it.copy(
                            filteredChannels = shown,
                            hasChannels = channels.isNotEmpty(),
                            hasMoreChannels = matching.size > limit,
                            channelSearchQuery = query,
                            isLoading = false
                        )
                    }
                }
            }
    }

    /**
     * Ids are checked in this order: the fixed synthetic ids come before isVirtual, because
     * Favorites and Recent are virtual too. A custom group category -7 lists the favourites in
     * group 7. Merged ids from combinedCategoriesById map to each member's own category, and any
     * other id is a category of the first provider.
     */
    private fun channelsOf(providerIds: List<Long>, category: Category, favorites: List<Favorite>): Flow<List<Channel>> = when {
        category.id == ALL_CHANNELS_ID ->
            combine(providerIds.map { channelRepository.getChannelsByCategory(it, null) }) { lists -> lists.flatMap { it.toList() } }
        category.id == FAVORITES_ID ->
            channelRepository.getChannelsByIds(favorites.filter { it.groupId == null }.map(Favorite::contentId))
        // Already ordered newest first by observeCombinedRecentChannels.
        category.id == RECENT_ID -> _localChannels
        category.isVirtual ->
            channelRepository.getChannelsByIds(favorites.filter { it.groupId == -category.id }.map(Favorite::contentId))
        category.id in combinedCategoriesById -> combine(
            combinedCategoriesById.getValue(category.id).bindings.map { channelRepository.getChannelsByCategory(it.providerId, it.categoryId) }
        ) { lists -> lists.flatMap { it.toList() } }
        else -> channelRepository.getChannelsByCategory(providerIds.first(), category.id)
    }

    /**
     * The channels with the programme on air now from the guide (moved by the provider's EPG time
     * shift, as the guide shows it).
     */
    private suspend fun withCurrentPrograms(channels: List<Channel>): List<Channel> {
        // One timestamp for all the lookups, so every channel is judged at the same instant.
        val now = System.currentTimeMillis()
        val current = HashMap<Long, Program>()
        // Grouped by provider, because the guide's time shift is applied per provider.
        channels.groupBy(Channel::providerId).forEach { (providerId, list) ->
            epgRepository.shiftedProgramsForChannels(preferencesRepository, providerId, list, now, now + 1).forEach { (id, programs) ->
                programs.firstOrNull { it.startTime <= now && it.endTime > now }?.let { current[id] = it }
            }
        }
        // Replaces the whole map, so it covers only the channels on the current page.
        _uiState.update { it.copy(currentProgramsByChannel = current) }
        return channels.map { channel -> current[channel.id]?.let { channel.copy(currentProgram = it) } ?: channel }
    }

    /**
     * Switching through a Category uses its id, like a route-given id.
     */
    fun selectCategory(category: Category) = selectCategory(category.id)

    fun selectCategory(categoryId: Long) {
        // Reset first, so the new category opens on its first page.
        channelLimit.value = PAGE_SIZE
        selectedCategoryId.value = categoryId
    }

    /**
     * The category a route asks for (live_tv?categoryId=5) opens instead of the remembered one.
     */
    fun setPreferredInitialCategory(categoryId: Long?) {
        // A null id keeps the current or remembered category and turns off the first-channel
        // autofocus.
        if (categoryId != null) selectCategory(categoryId)
        _uiState.update { it.copy(shouldAutoFocusFirstChannelOnEntry = categoryId != null) }
    }

    // The preview pane: the focused channel on an engine of its own, handed to fullscreen and back.
    internal val _previewUiState = MutableStateFlow(HomePreviewUiState())
    /**
     * Kept apart from uiState so that preview updates do not go through the channel pipeline.
     */
    val previewUiState: StateFlow<HomePreviewUiState> = _previewUiState.asStateFlow()
    /**
     * Bumped on each session end. A preview coroutine compares the version it captured after its
     * suspensions, so a stream that arrives after the channel changed is dropped.
     */
    private var previewVersion = 0L
    /**
     * The jobs of the current session, all cancelled by endPreviewSession.
     */
    private var previewJobs: List<Job> = emptyList()

    /**
     * Declared after the preview fields, so they are initialised before this observer can resume a
     * session.
     */
    init {
        previewHandoffPort.reverseHandoffOrigin.onEach { origin ->
            if (origin == LivePreviewOrigin.HOME) resumePreviewFromHandoff()
        }.launchIn(viewModelScope)
    }

    /**
     * True only when no session has ended since version was captured and the pane still shows this
     * channel.
     */
    internal fun isActivePreviewSession(version: Long, channelId: Long): Boolean =
        version == previewVersion && _previewUiState.value.channel?.id == channelId

    /**
     * A channel that is still loading has no engine yet, so it does not count as previewing.
     */
    fun isPreviewing(channelId: Long): Boolean = _previewUiState.value.engine != null && _previewUiState.value.channel?.id == channelId

    fun previewChannel(channel: Channel) {
        // The same channel is never restarted, even while it is loading or after it failed.
        if (_previewUiState.value.channel?.id == channel.id) return
        // Releases any earlier engine and bumps the version, so the version captured next belongs
        // to this session.
        clearPreview()
        val version = previewVersion
        _previewUiState.value = HomePreviewUiState(channel = channel, isLoading = true)
        previewJobs = listOf(viewModelScope.launch {
            // Only a successful lookup goes through the resolver; an error result is passed on
            // unchanged.
            val stream = channelRepository.getStreamInfo(channel).let { if (it is Result.Success) playbackResolver.playableLiveStream(channel, it.data) else it }
            val prepared = when (stream) {
                is Result.Success -> previewStreamPreparer.prepare(stream.data)
                else -> stream
            }
            // Checked after all the suspending work, before an engine is created.
            if (!isActivePreviewSession(version, channel.id)) return@launch
            if (prepared !is Result.Success) {
                _previewUiState.update {
                    // Uses the error's own message, else the generic preview failure text.
                    it.copy(isLoading = false, previewErrorMessage = (prepared as? Result.Error)?.message ?: appContext.getString(R.string.live_preview_failed))
                }
                return@launch
            }
            // A fresh engine per session, with no media session, since it is a pane and not the
            // main player.
            val engine = playerEngineProvider.get()
            engine.setMediaSessionEnabled(false)
            engine.prepare(prepared.data)
            engine.play()
            // Registered so that a later fullscreen handoff can take this engine over.
            previewHandoffPort.registerPreviewSession(channel, prepared.data, engine, LivePreviewOrigin.HOME)
            _previewUiState.update { it.copy(engine = engine) }
            // The playback collector runs as a child, so cancelling the session's job stops both
            // collectors.
            launch { collectPreviewChannelPlayback(engine, version, channel) }
            collectPreviewChannelError(engine, version, channel)
        })
    }

    /**
     * Hands the pane's engine to the fullscreen player; false when the pane is not playing this
     * channel.
     */
    fun beginPreviewHandoff(channel: Channel): Boolean {
        // Requires both a ready engine and the pane showing this channel.
        val engine = _previewUiState.value.engine?.takeIf { _previewUiState.value.channel?.id == channel.id } ?: return false
        // The port may refuse; the pane then keeps playing.
        if (!previewHandoffPort.beginFullscreenHandoff(channel.id, engine)) return false
        // endPreviewSession, not clearPreview, so the engine is neither released nor cleared from
        // the port: the fullscreen player now owns it.
        endPreviewSession()
        return true
    }

    internal fun resumePreviewFromHandoff() {
        // A null session means nothing was handed back for HOME.
        val session = previewHandoffPort.consumeReverseHandoff(LivePreviewOrigin.HOME) ?: return
        // Any current pane engine is released before the handed-back one is shown.
        clearPreview()
        val version = previewVersion
        previewJobs = listOf(viewModelScope.launch {
            val channel = try {
                channelRepository.getChannel(session.channelId)
            } catch (e: CancellationException) {
                previewHandoffPort.clear(session.engine)
                session.engine.release()
                throw e
            }
            // With no channel found, the engine is released instead of being shown.
            if (channel == null) {
                previewHandoffPort.clear(session.engine)
                session.engine.release()
                return@launch
            }
            // The engine is already playing, so the pane skips the loading state.
            _previewUiState.value = HomePreviewUiState(channel = channel, engine = session.engine)
            collectResumePreviewFromHandoff(session.engine, version, session)
        })
    }

    fun clearPreview() {
        // Read before endPreviewSession resets the state, which would lose the reference.
        val engine = _previewUiState.value.engine
        endPreviewSession()
        engine?.let {
            previewHandoffPort.clear(it)
            it.release()
        }
    }

    private fun endPreviewSession() {
        // Stale coroutines fail isActivePreviewSession from here on.
        previewVersion++
        previewJobs.forEach { it.cancel() }
        previewJobs = emptyList()
        _previewUiState.value = HomePreviewUiState()
    }

    /**
     * The pane's engine is released with the view model.
     */
    override fun onCleared() {
        clearPreview()
    }

    fun updateChannelSearchQuery(query: String) {
        // A new search starts again from the first page.
        channelLimit.value = PAGE_SIZE
        searchQuery.value = query
        _uiState.update { it.copy(channelSearchQuery = query) }
    }

    fun updateCategorySearchQuery(query: String) {
        // Clearing the active chip marks the query as typed by hand rather than a saved filter.
        categorySearchQuery.value = query
        // A typed query is a manual search; a saved filter's chip is chosen through applySavedCategoryFilter.
        _uiState.update { it.copy(activeCategoryFilter = null) }
    }

    fun clearCategorySearchQuery() = updateCategorySearchQuery("")

    fun loadMoreChannels() {
        // The limit grows only while matches are left, so repeated calls at the end add nothing.
        if (_uiState.value.hasMoreChannels) channelLimit.update { it + PAGE_SIZE }
    }

    fun onShowDialog(channel: Channel) {
        // The dialog opens at once with no memberships, which are filled in below.
        _uiState.update { it.copy(showDialog = true, selectedChannelForDialog = channel, dialogGroupMemberships = emptyList()) }
        viewModelScope.launch {
            // A one-time snapshot of the channel's provider favourites; later changes reach the
            // dialog through categoriesAndChannels.
            val favorites = favoriteRepository.getAllFavorites(channel.providerId, ContentType.LIVE).first()
            _uiState.update { it.copy(dialogGroupMemberships = groupIdsOf(channel, favorites)) }
        }
    }

    // Custom groups show as categories whose id is the negated group id.
    private fun groupIdsOf(channel: Channel, favorites: List<Favorite>): List<Long> =
        favorites.filter { it.contentId == channel.id && it.groupId != null }.map { -it.groupId!! }

    fun onDismissDialog() {
        _uiState.update { it.copy(showDialog = false, selectedChannelForDialog = null) }
    }

    fun addFavorite(channel: Channel) {
        // The favourites flow re-emits, which updates the list and any open dialog.
        viewModelScope.launch { favoriteRepository.addFavorite(channel.providerId, channel.id, ContentType.LIVE) }
    }

    fun removeFavorite(channel: Channel) {
        viewModelScope.launch { favoriteRepository.removeFavorite(channel.providerId, channel.id, ContentType.LIVE) }
    }

    fun addToGroup(channel: Channel, category: Category) {
        viewModelScope.launch {
            // The group id is the negated category id: category -7 adds to group 7.
            favoriteRepository.addFavorite(channel.providerId, channel.id, ContentType.LIVE, groupId = -category.id)
        }
    }

    fun removeFromGroup(channel: Channel, category: Category) {
        viewModelScope.launch { removeChannelFromGroup(category, channel) }
    }

    /**
     * Reads the stored set and writes it back with the id added; adding an id already present
     * changes nothing.
     */
    fun hideChannel(channel: Channel) {
        viewModelScope.launch {
            val hidden = preferencesRepository.getHiddenChannelIds(channel.providerId).first()
            preferencesRepository.setHiddenChannelIds(channel.providerId, hidden + channel.id)
        }
    }

    fun unhideChannel(channel: Channel) {
        viewModelScope.launch {
            val hidden = preferencesRepository.getHiddenChannelIds(channel.providerId).first()
            preferencesRepository.setHiddenChannelIds(channel.providerId, hidden - channel.id)
        }
    }

    fun unhideAllChannels() {
        // Only the active provider's hidden channels are cleared.
        val providerId = _uiState.value.provider?.id ?: return
        viewModelScope.launch { preferencesRepository.setHiddenChannelIds(providerId, emptySet()) }
    }

    fun userMessageShown() {
        _uiState.update { it.copy(userMessage = null) }
    }

    fun createCustomGroup(name: String) {
        val channel = _uiState.value.selectedChannelForDialog
        // The dialog channel's provider wins, else the active provider; with neither, no group is
        // made.
        val providerId = channel?.providerId ?: _uiState.value.provider?.id ?: return
        viewModelScope.launch {
            // The name is trimmed before it is stored.
            val groupId = favoriteRepository.createGroup(providerId, name.trim(), ContentType.LIVE)
            // A group made from a channel's dialog takes that channel in.
            if (channel != null) favoriteRepository.addFavorite(providerId, channel.id, ContentType.LIVE, groupId = groupId)
        }
    }

    fun showCategoryOptions(category: Category) {
        _uiState.update { it.copy(selectedCategoryForOptions = category) }
    }

    fun dismissCategoryOptions() {
        _uiState.update { it.copy(selectedCategoryForOptions = null) }
    }

    /**
     * The default category is the one the screen opens with.
     */
    fun setDefaultCategory(category: Category) {
        val providerId = _uiState.value.provider?.id ?: return
        // Stored as the last live category, the value load restores when nothing is selected.
        viewModelScope.launch { preferencesRepository.setLastLiveCategoryId(providerId, category.id) }
    }

    /**
     * Adds the id when absent and removes it when present. The options dialog closes at once,
     * without waiting for the write.
     */
    fun toggleCategoryPinned(category: Category) = editCategoryIds(pinned = true) { ids ->
        if (category.id in ids) ids - category.id else ids + category.id
    }.also { dismissCategoryOptions() }

    fun hideCategory(category: Category) = editCategoryIds(pinned = false) { it + category.id }.also { dismissCategoryOptions() }

    fun unhideCategory(category: Category) = editCategoryIds(pinned = false) { it - category.id }

    fun unhideAllLiveCategories() = editCategoryIds(pinned = false) { emptySet() }

    /**
     * Serialises the read-modify-write below, so two quick edits each start from the previous
     * result.
     */
    private val categoryIdsMutex = Mutex()

    private fun editCategoryIds(pinned: Boolean, edit: (Set<Long>) -> Set<Long>) {
        // Nothing is edited without an active provider.
        val providerId = _uiState.value.provider?.id ?: return
        viewModelScope.launch {
            // The read and the write happen under the lock, so edits are not lost between them.
            categoryIdsMutex.withLock {
                if (pinned) {
                    val ids = preferencesRepository.getPinnedCategoryIds(providerId, ContentType.LIVE).first()
                    preferencesRepository.setPinnedCategoryIds(providerId, ContentType.LIVE, edit(ids))
                } else {
                    val ids = preferencesRepository.getHiddenCategoryIds(providerId, ContentType.LIVE).first()
                    preferencesRepository.setHiddenCategoryIds(providerId, ContentType.LIVE, edit(ids))
                }
            }
        }
    }

    fun setShowFavoritesCategory(show: Boolean) {
        // The category list is rebuilt by the combine in categoriesAndChannels.
        showFavoritesCategory.value = show
    }

    fun setShowAllChannelsCategory(show: Boolean) {
        showAllChannelsCategory.value = show
    }

    fun setShowRecentChannelsCategory(show: Boolean) {
        showRecentChannelsCategory.value = show
    }

    /**
     * Recent channels are the live channels in the playback history; clearing drops them there.
     */
    fun clearRecentChannels() {
        // The list is taken before launching; each removal from history updates _localChannels
        // through the recent-channel observer.
        val channels = _localChannels.value
        viewModelScope.launch { channels.forEach { playbackHistoryRepository.removeFromHistory(it.providerId, ContentType.LIVE, it.id) } }
    }

    fun removeChannelFromRecent(channel: Channel) {
        viewModelScope.launch { playbackHistoryRepository.removeFromHistory(channel.providerId, ContentType.LIVE, channel.id) }
    }

    /**
     * One provider or a combined M3U profile becomes the live source; it opens on its own last
     * category.
     */
    fun switchLiveSource(source: ActiveLiveSource) {
        // Picking the current source again changes nothing.
        if (source == _uiState.value.activeLiveSource) return
        // Cleared so that load restores the new source's own remembered category.
        selectedCategoryId.value = null
        channelLimit.value = PAGE_SIZE
        // The stored choice reaches the init observer, which applies the new source.
        viewModelScope.launch { preferencesRepository.setActiveLiveSource(source) }
    }

    /**
     * A saved quick filter narrows the categories to the names containing it.
     */
    fun applySavedCategoryFilter(filter: String) {
        // The chip is marked first, then the query narrows the categories.
        _uiState.update { it.copy(activeCategoryFilter = filter) }
        categorySearchQuery.value = filter
    }

    fun resetCategoryFilters() {
        _uiState.update { it.copy(activeCategoryFilter = null) }
        categorySearchQuery.value = ""
    }

    /**
     * Keeps the ids of the channel rows on screen (anchorChannelId is the focused one).
     */
    fun updateVisibleChannelWindow(channelIds: List<Long>, anchorChannelId: Long?) {
        // Holds channelIds as given.
        visibleChannelWindow.value = channelIds
    }

    fun consumeInitialChannelFocusRequest() {
        _uiState.update { it.copy(shouldAutoFocusFirstChannelOnEntry = false) }
    }

    fun requestRenameGroup(category: Category) {
        _uiState.update {
            // Closes the category options while opening the rename dialog.
            it.copy(selectedCategoryForOptions = null, groupToRename = category, showRenameGroupDialog = true, renameGroupError = null)
        }
    }

    fun cancelRenameGroup() {
        _uiState.update { it.copy(groupToRename = null, showRenameGroupDialog = false, renameGroupError = null) }
    }

    fun confirmRenameGroup(newName: String) {
        val group = _uiState.value.groupToRename ?: return
        // A blank name keeps the dialog open with an error and stores nothing.
        if (newName.isBlank()) {
            _uiState.update { it.copy(renameGroupError = "Name cannot be empty") }
            return
        }
        viewModelScope.launch {
            // The group id is the negated category id; the dialog closes only after the rename
            // finishes.
            favoriteRepository.renameGroup(-group.id, newName.trim())
            cancelRenameGroup()
        }
    }

    fun requestDeleteGroup(category: Category) {
        _uiState.update { it.copy(selectedCategoryForOptions = null, groupToDelete = category, showDeleteGroupDialog = true) }
    }

    fun cancelDeleteGroup() {
        _uiState.update { it.copy(groupToDelete = null, showDeleteGroupDialog = false) }
    }

    fun confirmDeleteGroup() {
        val group = _uiState.value.groupToDelete ?: return
        viewModelScope.launch {
            // The dialog closes only after the deletion finishes.
            favoriteRepository.deleteGroup(-group.id)
            cancelDeleteGroup()
        }
    }

    fun enterChannelReorderMode(category: Category) {
        // Also resets the page, so only the first PAGE_SIZE channels can be reordered.
        selectCategory(category)
        _uiState.update { it.copy(selectedCategoryForOptions = null, isChannelReorderMode = true, reorderCategory = category) }
    }

    fun exitChannelReorderMode() {
        _uiState.update { it.copy(isChannelReorderMode = false, reorderCategory = null) }
    }

    fun moveChannelUp(channel: Channel) = moveChannel(channel, -1)

    fun moveChannelDown(channel: Channel) = moveChannel(channel, 1)

    private fun moveChannel(channel: Channel, step: Int) {
        val channels = _uiState.value.filteredChannels.toMutableList()
        val index = channels.indexOfFirst { it.id == channel.id }
        // Moves past either end are ignored: moving index 0 up gives -1, which is outside the
        // indices.
        if (index < 0 || index + step !in channels.indices) return
        // removeAt shifts the later items, so inserting at index + step lands one place up or
        // down.
        channels.add(index + step, channels.removeAt(index))
        // Only the on-screen list changes until saveChannelReorder stores it.
        _uiState.update { it.copy(filteredChannels = channels) }
    }

    /**
     * Stores the order shown for the favourites or the custom group being reordered.
     */
    fun saveChannelReorder() {
        val category = _uiState.value.reorderCategory ?: return
        val providerId = _uiState.value.provider?.id ?: return
        val ids = _uiState.value.filteredChannels.map(Channel::id)
        viewModelScope.launch {
            // Favorites is stored with a null group; a custom group category -7 is stored as group
            // 7, in the order on screen.
            favoriteRepository.reorderFavorites(providerId, ContentType.LIVE, if (category.id == FAVORITES_ID) null else -category.id, ids)
            exitChannelReorderMode()
        }
    }

    fun addLiveTvCategoryFilter(filter: String) {
        viewModelScope.launch {
            // Appends to the stored filters without checking for duplicates.
            preferencesRepository.setLiveTvCategoryFilters(preferencesRepository.liveTvCategoryFilters.first() + filter)
        }
    }

    suspend fun verifyPin(pin: String): Boolean = preferencesRepository.verifyParentalPin(pin)

    suspend fun unlockCategoryWithPin(category: Category, pin: String): Result<Unit> {
        // Each failure returns a Result.Error instead of throwing.
        val providerId = _uiState.value.provider?.id ?: return Result.Error("No provider")
        if (!verifyPin(pin)) return Result.Error("Incorrect PIN")
        // abs turns a negative id positive, so category -7 unlocks id 7.
        parentalControlManager.unlockCategory(providerId, abs(category.id))
        // The unlocked category opens right away.
        selectCategory(category)
        return Result.Success(Unit)
    }

    /**
     * Locks an unlocked provider category behind the PIN, or unlocks a locked one.
     */
    fun toggleCategoryLock(category: Category) {
        val providerId = _uiState.value.provider?.id ?: return
        // Virtual categories and All channels cannot be locked.
        if (category.isVirtual || category.id == ALL_CHANNELS_ID) return
        viewModelScope.launch {
            // Flips the stored flag of the snapshot passed in; an unlocked category becomes
            // protected.
            channelRepository.setCategoryProtected(providerId, category.id, !category.isUserProtected)
            // When a protected category is being unprotected, it is also unlocked so that its
            // channels show at once.
            if (category.isUserProtected) parentalControlManager.unlockCategory(providerId, category.id)
        }
    }

    /**
     * M3U reclassification: where an M3U channel, or every entry of an M3U category, goes is
     * stored, and the playlist is synced again, which files the entries there (and every later
     * sync does the same).
     */
    fun moveM3uChannelToMovies(channel: Channel) {
        // The channel leaves Live TV, and its options dialog with it.
        onDismissDialog()
        // A single channel with no series assignment.
        classifyM3u(channel.providerId, null, mapOf(channel.id to null), M3uClassificationTarget.VOD)
    }

    fun moveM3uChannelToSeries(channel: Channel, assignment: LiveM3uSeriesAssignment) =
        classifyM3u(channel.providerId, null, mapOf(channel.id to assignment), M3uClassificationTarget.SERIES)

    /**
     * The category's channels, to be named as episodes.
     */
    fun loadM3uCategoryItems(category: Category, onLoaded: (List<M3uCategoryItem>) -> Unit) {
        // Reads the active provider's channels of that category once.
        val providerId = _uiState.value.provider?.id ?: return
        viewModelScope.launch {
            // The callback gets each channel's id and name, in repository order.
            onLoaded(channelRepository.getChannelsByCategory(providerId, category.id).first().map { M3uCategoryItem(it.id, it.name) })
        }
    }

    /**
     * The category's entries go to target; assignments (by channel id) name the series episode
     * of each channel filed as one, the others become episodes of a series named after the category.
     */
    fun organizeM3uCategory(
        category: Category,
        target: M3uClassificationTarget,
        assignments: Map<Long, LiveM3uSeriesAssignment> = emptyMap()
    ) {
        val providerId = _uiState.value.provider?.id ?: return
        // Nothing happens without an active provider.
        classifyM3u(providerId, category, assignments, target)
    }

    private fun classifyM3u(providerId: Long, category: Category?, channels: Map<Long, LiveM3uSeriesAssignment?>, target: M3uClassificationTarget) {
        viewModelScope.launch {
            // A category's rule files all its items; a review's assignments file only the rows filled in.
            if (category != null && channels.isEmpty()) {
                // A rule covers the whole category and is written only when no channels are given.
                m3uClassificationDao.upsertRule(M3uClassificationRuleEntity(providerId = providerId, categoryId = category.id, categoryName = category.name, target = target.name))
            }
            // Channels missing from the repository get no override.
            val entries = if (channels.isEmpty()) emptyList() else channelRepository.getChannelsByIds(channels.keys.toList()).first()
            m3uClassificationDao.upsertOverrides(
                entries.map { channel ->
                    val assignment = channels[channel.id]
                    // Overrides are keyed by streamId, so they can be matched to the playlist
                    // entries on sync.
                    M3uClassificationOverrideEntity(
                        providerId = providerId, streamId = channel.streamId, target = target.name,
                        seriesName = assignment?.seriesName, seasonNumber = assignment?.seasonNumber, episodeNumber = assignment?.episodeNumber
                    )
                }
            )
            // The sync that files the entries runs after both writes.
            syncManager.syncProvider(providerId)
        }
    }

    internal companion object {
        /**
         * The synthetic ids are negative, so they sit apart from the provider ids they are mixed
         * with.
         */
        const val FAVORITES_ID = -999L
        const val RECENT_ID = -998L
        /**
         * Per provider, as passed to getRecentlyWatchedByProvider.
         */
        const val MAX_RECENT_CHANNELS = 50
        const val ALL_CHANNELS_ID = -1000000L
        /**
         * Both the first page size and the step of loadMoreChannels.
         */
        const val PAGE_SIZE = 100

        /**
         * Favourites, recent and all channels (each unless switched off), the custom groups, then the
         * provider's categories.
         */
        fun liveHomeCategories(
            providerCategories: List<Category>,
            groups: List<Category>,
            showFavorites: Boolean,
            showAllChannels: Boolean,
            showRecent: Boolean = false,
            favoriteCount: Int = 0,
            recentCount: Int = 0,
            providerId: Long = 0
        ): List<Category> {
            // A portal's "*" category repeats every channel, so it stays out of the sum.
            val counted = providerCategories.filterNot { it.id == portalWildcardLiveCategoryId(providerId) }
            // All channels is no group of the app's own (Category.isVirtual), so it is not listed among the custom groups.
            val synthetic = listOf(
                Category(FAVORITES_ID, "Favorites", count = favoriteCount, isVirtual = true),
                Category(RECENT_ID, "Recent", count = recentCount, isVirtual = true),
                Category(ALL_CHANNELS_ID, "All channels", count = counted.sumOf { it.count })
            )
            // The order is synthetic, then groups, then provider categories. The group and
            // provider categories appear here unchanged.
            val context = CategorySelectionContext(synthetic + groups + providerCategories, null, null, emptySet(), emptyList())
            // Each step removes only its own id, so with favourites off and the rest on the list
            // starts Recent, All channels. showRecent defaults to false, so without it Recent is
            // left out.
            return ExcludeAllChannelsCategory()(
                ExcludeRecentChannelsCategory()(ExcludeFavoritesCategory()(context, showFavorites), showRecent),
                showAllChannels
            ).categories
        }

        /**
         * A combined profile's categories: the same-named categories of its members (given by
         * priority, with their provider ids) as one, numbered from 1 in order, since the members'
         * own category ids can repeat.
         */
        fun combinedLiveCategories(categories: List<Pair<Long, Category>>): Map<Long, CombinedCategory> =
            categories.groupBy { (_, category) -> category.name.trim().lowercase() }.values.withIndex().associate { (index, members) ->
                val id = index + 1L
                // groupBy keeps the first-seen name order, so the highest-priority member names
                // each category. Provider 1's "News" (id 5, count 10) and provider 2's " news" (id
                // 9, count 4) become id 1, named "News", with count 14 and bindings (1,5) and
                // (2,9).
                id to CombinedCategory(members.first().second.copy(id = id, count = members.sumOf { it.second.count }), members.map { (providerId, category) -> CombinedCategoryBinding(providerId, category.id) })
            }
    }
}
