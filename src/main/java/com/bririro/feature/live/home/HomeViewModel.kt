package com.bririro.feature.live.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.manager.ParentalControlManager
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Favorite
import com.bririro.domain.model.RemoteShortcutPreferences
import com.bririro.domain.model.Result
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.M3uCategoryItem
import com.bririro.domain.repository.M3uClassificationTarget
import com.bririro.domain.repository.ProviderRepository
import com.bririro.feature.live.presentation.home.HomeUiState
import com.bririro.feature.live.R
import com.bririro.feature.live.api.LivePreviewHandoffPort
import com.bririro.feature.live.api.LivePreviewOrigin
import com.bririro.feature.live.api.LivePreviewStreamPreparer
import com.bririro.player.PlayerEngine
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.Job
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
    private val providerRepository: ProviderRepository,
    internal val channelRepository: ChannelRepository,
    internal val favoriteRepository: FavoriteRepository,
    private val preferencesRepository: PreferencesRepository,
    private val parentalControlManager: ParentalControlManager,
    @ApplicationContext internal val appContext: Context,
    private val playerEngineProvider: Provider<PlayerEngine>,
    private val previewStreamPreparer: LivePreviewStreamPreparer,
    private val previewHandoffPort: LivePreviewHandoffPort
) : ViewModel() {
    internal val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    private val selectedCategoryId = MutableStateFlow<Long?>(null)
    private val channelLimit = MutableStateFlow(PAGE_SIZE)
    private val searchQuery = MutableStateFlow("")
    private val categorySearchQuery = MutableStateFlow("")
    private val showFavoritesCategory = MutableStateFlow(true)
    private val showAllChannelsCategory = MutableStateFlow(true)

    val remoteShortcutPreferences: StateFlow<RemoteShortcutPreferences> = preferencesRepository.remoteShortcutPreferences
        .stateIn(viewModelScope, SharingStarted.Eagerly, RemoteShortcutPreferences())

    /**
     * The active provider's hidden channels, for the dialog that unhides them.
     */
    val hiddenChannelsLiveTv: StateFlow<List<Channel>> = providerRepository.getActiveProvider().flatMapLatest { provider ->
        if (provider == null) flowOf(emptySet()) else preferencesRepository.getHiddenChannelIds(provider.id)
    }.transformLatest<Set<Long>, List<Channel>> { ids -> HiddenChannelsLatestTransform(this@HomeViewModel).invoke(this, ids) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        providerRepository.getProviders().onEach(LoadAllProvidersCollector(this)::emit).launchIn(viewModelScope)
        preferencesRepository.parentalControlLevel.onEach { level ->
            _uiState.update { it.copy(parentalControlLevel = level) }
        }.launchIn(viewModelScope)
        preferencesRepository.liveTvCategoryFilters.onEach { filters ->
            _uiState.update { it.copy(savedCategoryFilters = filters) }
        }.launchIn(viewModelScope)
        providerRepository.getActiveProvider().flatMapLatest { provider ->
            _uiState.update { it.copy(provider = provider) }
            if (provider == null) flowOf(null) else {
                parentalControlManager.unlockedCategoriesForProvider(provider.id).onEach { ids ->
                    _uiState.update { it.copy(unlockedCategoryIds = ids) }
                }.launchIn(viewModelScope)
                if (selectedCategoryId.value == null) {
                    selectedCategoryId.value = preferencesRepository.getLastLiveCategoryId(provider.id).first()
                }
                categoriesAndChannels(provider.id)
            }
        }.onEach { loaded ->
            if (loaded == null) {
                _uiState.update { it.copy(isLoading = false, categories = emptyList(), filteredChannels = emptyList()) }
            }
        }.launchIn(viewModelScope)
    }

    private fun categoriesAndChannels(providerId: Long): Flow<Unit> {
        val favorites = favoriteRepository.getAllFavorites(providerId, ContentType.LIVE)
        val providerCategories = combine(
            channelRepository.getCategories(providerId),
            preferencesRepository.getHiddenCategoryIds(providerId, ContentType.LIVE),
            preferencesRepository.getPinnedCategoryIds(providerId, ContentType.LIVE)
        ) { list, hidden, pinned ->
            _uiState.update { it.copy(hiddenLiveCategories = list.filter { c -> c.id in hidden }, pinnedCategoryIds = pinned) }
            list.filter { it.id !in hidden }.sortedByDescending { it.id in pinned }
        }
        val categories = combine(
            providerCategories,
            favoriteRepository.getGroups(listOf(providerId), ContentType.LIVE),
            showFavoritesCategory,
            showAllChannelsCategory
        ) { provided, groups, showFavorites, showAll ->
            liveHomeCategories(provided, groups.map { Category(-it.id, it.name, isVirtual = true) }, showFavorites, showAll)
        }
        val matchingCategories = combine(categories, categorySearchQuery) { list, query ->
            _uiState.update { it.copy(categorySearchQuery = query) }
            list.filter { query.isBlank() || it.name.contains(query.trim(), ignoreCase = true) }
        }
        val hiddenIds = preferencesRepository.getHiddenChannelIds(providerId)
        return combine(matchingCategories, selectedCategoryId, favorites) { list, selectedId, favs -> Triple(list, selectedId, favs) }
            .flatMapLatest { (list, selectedId, favs) ->
                // No choice yet (or a category that went away or no longer matches the category
                // search) opens the first provider category, else the first synthetic one.
                val selected = list.firstOrNull { it.id == selectedId }
                    ?: list.firstOrNull { !it.isVirtual }
                    ?: list.firstOrNull()
                _uiState.update { it.copy(categories = list, selectedCategory = selected) }
                if (selected == null) {
                    _uiState.update { it.copy(filteredChannels = emptyList(), hasMoreChannels = false, isLoading = false) }
                    return@flatMapLatest flowOf(Unit)
                }
                val favoriteIds = favs.filter { it.groupId == null }.map(Favorite::contentId).toSet()
                val dialogChannel = _uiState.value.selectedChannelForDialog
                if (dialogChannel != null) {
                    _uiState.update { it.copy(dialogGroupMemberships = groupIdsOf(dialogChannel, favs)) }
                }
                combine(channelsOf(providerId, selected, favs), hiddenIds, searchQuery, channelLimit) { all, hidden, query, limit ->
                    // Hidden channels are left out of every category, favourites and groups included.
                    val channels = all.filter { it.id !in hidden }
                    val matching = channels
                        .map { it.copy(isFavorite = it.id in favoriteIds) }
                        .filter { query.isBlank() || it.name.contains(query.trim(), ignoreCase = true) }
                    _uiState.update {
                        it.copy(
                            filteredChannels = matching.take(limit),
                            hasChannels = channels.isNotEmpty(),
                            hasMoreChannels = matching.size > limit,
                            channelSearchQuery = query,
                            isLoading = false
                        )
                    }
                }
            }
    }

    private fun channelsOf(providerId: Long, category: Category, favorites: List<Favorite>): Flow<List<Channel>> = when {
        category.id == ALL_CHANNELS_ID -> channelRepository.getChannelsByCategory(providerId, null)
        category.id == FAVORITES_ID ->
            channelRepository.getChannelsByIds(favorites.filter { it.groupId == null }.map(Favorite::contentId))
        category.isVirtual ->
            channelRepository.getChannelsByIds(favorites.filter { it.groupId == -category.id }.map(Favorite::contentId))
        else -> channelRepository.getChannelsByCategory(providerId, category.id)
    }

    fun selectCategory(category: Category) = selectCategory(category.id)

    fun selectCategory(categoryId: Long) {
        channelLimit.value = PAGE_SIZE
        selectedCategoryId.value = categoryId
    }

    /**
     * The category a route asks for (live_tv?categoryId=5) opens instead of the remembered one.
     */
    fun setPreferredInitialCategory(categoryId: Long?) {
        if (categoryId != null) selectCategory(categoryId)
    }

    // The preview pane: the focused channel on an engine of its own, handed to fullscreen and back.
    internal val _previewUiState = MutableStateFlow(HomePreviewUiState())
    val previewUiState: StateFlow<HomePreviewUiState> = _previewUiState.asStateFlow()
    private var previewVersion = 0L
    private var previewJobs: List<Job> = emptyList()

    init {
        previewHandoffPort.reverseHandoffOrigin.onEach { origin ->
            if (origin == LivePreviewOrigin.HOME) resumePreviewFromHandoff()
        }.launchIn(viewModelScope)
    }

    internal fun isActivePreviewSession(version: Long, channelId: Long): Boolean =
        version == previewVersion && _previewUiState.value.channel?.id == channelId

    fun isPreviewing(channelId: Long): Boolean = _previewUiState.value.engine != null && _previewUiState.value.channel?.id == channelId

    fun previewChannel(channel: Channel) {
        if (_previewUiState.value.channel?.id == channel.id) return
        clearPreview()
        val version = previewVersion
        _previewUiState.value = HomePreviewUiState(channel = channel, isLoading = true)
        previewJobs = listOf(viewModelScope.launch {
            val prepared = when (val stream = channelRepository.getStreamInfo(channel)) {
                is Result.Success -> previewStreamPreparer.prepare(stream.data)
                else -> stream
            }
            if (!isActivePreviewSession(version, channel.id)) return@launch
            if (prepared !is Result.Success) {
                _previewUiState.update {
                    it.copy(isLoading = false, previewErrorMessage = (prepared as? Result.Error)?.message ?: appContext.getString(R.string.live_preview_failed))
                }
                return@launch
            }
            val engine = playerEngineProvider.get()
            engine.setMediaSessionEnabled(false)
            engine.prepare(prepared.data)
            engine.play()
            previewHandoffPort.registerPreviewSession(channel, prepared.data, engine, LivePreviewOrigin.HOME)
            _previewUiState.update { it.copy(engine = engine) }
            launch { collectPreviewChannelPlayback(engine, version, channel) }
            collectPreviewChannelError(engine, version, channel)
        })
    }

    /**
     * Hands the pane's engine to the fullscreen player; false when the pane is not playing this
     * channel.
     */
    fun beginPreviewHandoff(channel: Channel): Boolean {
        val engine = _previewUiState.value.engine?.takeIf { _previewUiState.value.channel?.id == channel.id } ?: return false
        if (!previewHandoffPort.beginFullscreenHandoff(channel.id, engine)) return false
        endPreviewSession()
        return true
    }

    internal fun resumePreviewFromHandoff() {
        val session = previewHandoffPort.consumeReverseHandoff(LivePreviewOrigin.HOME) ?: return
        clearPreview()
        val version = previewVersion
        previewJobs = listOf(viewModelScope.launch {
            val channel = channelRepository.getChannel(session.channelId)
            if (channel == null) {
                previewHandoffPort.clear(session.engine)
                session.engine.release()
                return@launch
            }
            _previewUiState.value = HomePreviewUiState(channel = channel, engine = session.engine)
            collectResumePreviewFromHandoff(session.engine, version, session)
        })
    }

    fun clearPreview() {
        val engine = _previewUiState.value.engine
        endPreviewSession()
        engine?.let {
            previewHandoffPort.clear(it)
            it.release()
        }
    }

    private fun endPreviewSession() {
        previewVersion++
        previewJobs.forEach { it.cancel() }
        previewJobs = emptyList()
        _previewUiState.value = HomePreviewUiState()
    }

    override fun onCleared() {
        clearPreview()
    }

    fun updateChannelSearchQuery(query: String) {
        channelLimit.value = PAGE_SIZE
        searchQuery.value = query
    }

    fun updateCategorySearchQuery(query: String) {
        categorySearchQuery.value = query
    }

    fun clearCategorySearchQuery() {
        categorySearchQuery.value = ""
    }

    fun loadMoreChannels() {
        if (_uiState.value.hasMoreChannels) channelLimit.update { it + PAGE_SIZE }
    }

    fun onShowDialog(channel: Channel) {
        _uiState.update { it.copy(showDialog = true, selectedChannelForDialog = channel, dialogGroupMemberships = emptyList()) }
        viewModelScope.launch {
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
        viewModelScope.launch { favoriteRepository.addFavorite(channel.providerId, channel.id, ContentType.LIVE) }
    }

    fun removeFavorite(channel: Channel) {
        viewModelScope.launch { favoriteRepository.removeFavorite(channel.providerId, channel.id, ContentType.LIVE) }
    }

    fun addToGroup(channel: Channel, category: Category) {
        viewModelScope.launch {
            favoriteRepository.addFavorite(channel.providerId, channel.id, ContentType.LIVE, groupId = -category.id)
        }
    }

    fun removeFromGroup(channel: Channel, category: Category) {
        viewModelScope.launch { removeChannelFromGroup(category, channel) }
    }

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
        val providerId = _uiState.value.provider?.id ?: return
        viewModelScope.launch { preferencesRepository.setHiddenChannelIds(providerId, emptySet()) }
    }

    fun userMessageShown() {
        _uiState.update { it.copy(userMessage = null) }
    }

    fun createCustomGroup(name: String) {
        val channel = _uiState.value.selectedChannelForDialog
        val providerId = channel?.providerId ?: _uiState.value.provider?.id ?: return
        viewModelScope.launch {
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
        viewModelScope.launch { preferencesRepository.setLastLiveCategoryId(providerId, category.id) }
    }

    fun toggleCategoryPinned(category: Category) = editCategoryIds(pinned = true) { ids ->
        if (category.id in ids) ids - category.id else ids + category.id
    }.also { dismissCategoryOptions() }

    fun hideCategory(category: Category) = editCategoryIds(pinned = false) { it + category.id }.also { dismissCategoryOptions() }

    fun unhideCategory(category: Category) = editCategoryIds(pinned = false) { it - category.id }

    fun unhideAllLiveCategories() = editCategoryIds(pinned = false) { emptySet() }

    private fun editCategoryIds(pinned: Boolean, edit: (Set<Long>) -> Set<Long>) {
        val providerId = _uiState.value.provider?.id ?: return
        viewModelScope.launch {
            if (pinned) {
                val ids = preferencesRepository.getPinnedCategoryIds(providerId, ContentType.LIVE).first()
                preferencesRepository.setPinnedCategoryIds(providerId, ContentType.LIVE, edit(ids))
            } else {
                val ids = preferencesRepository.getHiddenCategoryIds(providerId, ContentType.LIVE).first()
                preferencesRepository.setHiddenCategoryIds(providerId, ContentType.LIVE, edit(ids))
            }
        }
    }

    fun setShowFavoritesCategory(show: Boolean) {
        showFavoritesCategory.value = show
    }

    fun setShowAllChannelsCategory(show: Boolean) {
        showAllChannelsCategory.value = show
    }

    /**
     * There is no recent-channels list in this build, so the recent category is never shown.
     */
    fun setShowRecentChannelsCategory(show: Boolean) = Unit

    fun clearRecentChannels() = Unit

    fun removeChannelFromRecent(channel: Channel) = Unit

    fun requestRenameGroup(category: Category) {
        _uiState.update {
            it.copy(selectedCategoryForOptions = null, groupToRename = category, showRenameGroupDialog = true, renameGroupError = null)
        }
    }

    fun cancelRenameGroup() {
        _uiState.update { it.copy(groupToRename = null, showRenameGroupDialog = false, renameGroupError = null) }
    }

    fun confirmRenameGroup(newName: String) {
        val group = _uiState.value.groupToRename ?: return
        if (newName.isBlank()) {
            _uiState.update { it.copy(renameGroupError = "Name cannot be empty") }
            return
        }
        viewModelScope.launch {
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
            favoriteRepository.deleteGroup(-group.id)
            cancelDeleteGroup()
        }
    }

    fun enterChannelReorderMode(category: Category) {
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
        if (index < 0 || index + step !in channels.indices) return
        channels.add(index + step, channels.removeAt(index))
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
            favoriteRepository.reorderFavorites(providerId, ContentType.LIVE, if (category.id == FAVORITES_ID) null else -category.id, ids)
            exitChannelReorderMode()
        }
    }

    fun addLiveTvCategoryFilter(filter: String) {
        viewModelScope.launch {
            preferencesRepository.setLiveTvCategoryFilters(preferencesRepository.liveTvCategoryFilters.first() + filter)
        }
    }

    suspend fun verifyPin(pin: String): Boolean = preferencesRepository.verifyParentalPin(pin)

    suspend fun unlockCategoryWithPin(category: Category, pin: String): Result<Unit> {
        val providerId = _uiState.value.provider?.id ?: return Result.Error("No provider")
        if (!verifyPin(pin)) return Result.Error("Incorrect PIN")
        parentalControlManager.unlockCategory(providerId, abs(category.id))
        selectCategory(category)
        return Result.Success(Unit)
    }

    /**
     * Locks an unlocked provider category behind the PIN, or unlocks a locked one.
     */
    fun toggleCategoryLock(category: Category) {
        val providerId = _uiState.value.provider?.id ?: return
        if (category.isVirtual) return
        viewModelScope.launch {
            channelRepository.setCategoryProtected(providerId, category.id, !category.isUserProtected)
            if (category.isUserProtected) parentalControlManager.unlockCategory(providerId, category.id)
        }
    }

    /**
     * M3U reclassification waits for its repository (not in this build).
     */
    fun moveM3uChannelToMovies(channel: Channel) = Unit

    fun moveM3uChannelToSeries(channel: Channel, assignment: LiveM3uSeriesAssignment) = Unit

    fun loadM3uCategoryItems(category: Category, onLoaded: (List<M3uCategoryItem>) -> Unit) = Unit

    fun organizeM3uCategory(
        category: Category,
        target: M3uClassificationTarget,
        assignments: Map<Long, LiveM3uSeriesAssignment> = emptyMap()
    ) = Unit

    internal companion object {
        const val FAVORITES_ID = -999L
        const val ALL_CHANNELS_ID = -1000000L
        const val PAGE_SIZE = 100

        /**
         * Favourites and all channels (each unless switched off), the custom groups, then the
         * provider's categories.
         */
        fun liveHomeCategories(
            providerCategories: List<Category>,
            groups: List<Category>,
            showFavorites: Boolean,
            showAllChannels: Boolean
        ): List<Category> = listOfNotNull(
            Category(FAVORITES_ID, "Favorites", isVirtual = true).takeIf { showFavorites },
            Category(ALL_CHANNELS_ID, "All channels", isVirtual = true).takeIf { showAllChannels }
        ) + groups + providerCategories
    }
}
