package com.bririro.feature.live.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Favorite
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.feature.live.presentation.home.HomeUiState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Synthetic category ids: -999L favorites, -998L recent channels, -1000000L all channels.
// Custom groups show as virtual categories whose id is the negated group id.
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val providerRepository: ProviderRepository,
    internal val channelRepository: ChannelRepository,
    internal val favoriteRepository: FavoriteRepository,
    private val preferencesRepository: PreferencesRepository
) : ViewModel() {
    internal val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    private val selectedCategoryId = MutableStateFlow<Long?>(null)
    private val channelLimit = MutableStateFlow(PAGE_SIZE)
    private val searchQuery = MutableStateFlow("")
    private val categorySearchQuery = MutableStateFlow("")

    /**
     * The active provider's hidden channels, for the dialog that unhides them.
     */
    val hiddenChannelsLiveTv: Flow<List<Channel>> = providerRepository.getActiveProvider().flatMapLatest { provider ->
        if (provider == null) flowOf(emptySet()) else preferencesRepository.getHiddenChannelIds(provider.id)
    }.transformLatest<Set<Long>, List<Channel>> { ids -> HiddenChannelsLatestTransform(this@HomeViewModel).invoke(this, ids) }

    init {
        providerRepository.getProviders().onEach(LoadAllProvidersCollector(this)::emit).launchIn(viewModelScope)
        providerRepository.getActiveProvider().flatMapLatest { provider ->
            _uiState.update { it.copy(provider = provider) }
            if (provider == null) flowOf(null) else categoriesAndChannels(provider.id)
        }.onEach { loaded ->
            if (loaded == null) {
                _uiState.update { it.copy(isLoading = false, categories = emptyList(), filteredChannels = emptyList()) }
            }
        }.launchIn(viewModelScope)
    }

    private fun categoriesAndChannels(providerId: Long): Flow<Unit> {
        val favorites = favoriteRepository.getAllFavorites(providerId, ContentType.LIVE)
        val categories = combine(
            channelRepository.getCategories(providerId),
            favoriteRepository.getGroups(listOf(providerId), ContentType.LIVE)
        ) { providerCategories, groups ->
            listOf(
                Category(FAVORITES_ID, "Favorites", isVirtual = true),
                Category(ALL_CHANNELS_ID, "All channels", isVirtual = true)
            ) + groups.map { Category(-it.id, it.name, isVirtual = true) } + providerCategories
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

    fun selectCategory(category: Category) {
        channelLimit.value = PAGE_SIZE
        selectedCategoryId.value = category.id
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
        _uiState.update { it.copy(showDialog = true, selectedChannelForDialog = channel) }
    }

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

    fun userMessageShown() {
        _uiState.update { it.copy(message = null) }
    }

    private companion object {
        const val FAVORITES_ID = -999L
        const val ALL_CHANNELS_ID = -1000000L
        const val PAGE_SIZE = 100
    }
}
