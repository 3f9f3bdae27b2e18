/*
 * Turns the active provider, a debounced query and the selected tab into SearchUiState for
 * SearchScreen. init starts four collectors. One mirrors recording and scheduled channel ids, and
 * three collect the same active-provider flow to keep recent queries with the Stalker flag,
 * unlocked categories with the parental level, and search results. All of them write into one
 * MutableStateFlow through update, and the results collector copies the other collectors' fields
 * from the current state so that no result wipes them. History, unlock, protection and index
 * actions use the provider cached by the recent-queries collector, and return early while none is
 * cached.
 */
package com.bririro.feature.catalog.presentation.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.data.local.dao.CategoryDao
import com.bririro.data.local.dao.SearchHistoryDao
import com.bririro.data.local.entity.SearchHistoryEntity
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.sync.SyncManager
import com.bririro.domain.manager.ParentalControlManager
import com.bririro.domain.manager.RecordingManager
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Movie
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Series
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.MovieRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.domain.repository.SeriesRepository
import com.bririro.feature.catalog.presentation.dashboard.RecordingChannelsCollector
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * hasProvider defaults to true, so before the first search emission the screen does not show the
 * no-provider message.
 */
data class SearchUiState(
    val hasProvider: Boolean = true,
    val query: String = "",
    val selectedTab: SearchTab = SearchTab.ALL,
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val channels: List<Channel> = emptyList(),
    val movies: List<Movie> = emptyList(),
    val series: List<Series> = emptyList(),
    val recentQueries: List<String> = emptyList(),
    val parentalControlLevel: Int = 0,
    val unlockedCategoryIds: Set<Long> = emptySet(),
    val isStalkerProvider: Boolean = false
) {
    /**
     * Each overload passes its item's three fields to the general check. For example, with level
     * 1, an adult movie in category 7 is not locked when the unlocked set is {7}. With level 0,
     * nothing is locked. A null categoryId is never in the set, so such an adult or protected item
     * stays locked.
     */
    fun isLocked(channel: Channel): Boolean = isLocked(channel.categoryId, channel.isAdult, channel.isUserProtected)

    fun isLocked(movie: Movie): Boolean = isLocked(movie.categoryId, movie.isAdult, movie.isUserProtected)

    fun isLocked(series: Series): Boolean = isLocked(series.categoryId, series.isAdult, series.isUserProtected)

    /**
     * With parental control on, adult and PIN-protected items ask for the PIN until their category
     * is unlocked for this session.
     */
    fun isLocked(categoryId: Long?, isAdult: Boolean, isUserProtected: Boolean): Boolean =
        parentalControlLevel > 0 && (isAdult || isUserProtected) && categoryId !in unlockedCategoryIds

    /**
     * Derived on each read, so copies that change the lists never leave it stale.
     */
    val hasResults: Boolean get() = channels.isNotEmpty() || movies.isNotEmpty() || series.isNotEmpty()
}

/**
 * Reads the State when called rather than a captured snapshot, so a check at click time sees
 * categories unlocked since the last composition.
 */
internal fun isLocked(uiState: androidx.compose.runtime.State<SearchUiState>, categoryId: Long?, isAdult: Boolean, isUserProtected: Boolean): Boolean =
    uiState.value.isLocked(categoryId, isAdult, isUserProtected)

/**
 * Searches the active provider's live channels, movies and series by part of their names. The
 * selected tab narrows the results to one kind; closer matches rank first. Each search is kept
 * among the provider's recent queries.
 */
@OptIn(FlowPreview::class)
@HiltViewModel
class SearchViewModel @Inject constructor(
    private val providerRepository: ProviderRepository,
    private val channelRepository: ChannelRepository,
    private val movieRepository: MovieRepository,
    private val seriesRepository: SeriesRepository,
    private val searchHistoryDao: SearchHistoryDao,
    private val preferencesRepository: PreferencesRepository,
    private val parentalControlManager: ParentalControlManager,
    private val favoriteRepository: FavoriteRepository,
    private val categoryDao: CategoryDao,
    private val syncManager: SyncManager,
    internal val recordingManager: RecordingManager
) : ViewModel() {
    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()
    private val _recordingChannelIds = MutableStateFlow<Set<Long>>(emptySet())
    val recordingChannelIds: StateFlow<Set<Long>> = _recordingChannelIds.asStateFlow()
    private val _scheduledChannelIds = MutableStateFlow<Set<Long>>(emptySet())
    val scheduledChannelIds: StateFlow<Set<Long>> = _scheduledChannelIds.asStateFlow()
    // Raw text as typed; only the search pipeline debounces it.
    private val query = MutableStateFlow("")
    private val tab = MutableStateFlow(SearchTab.ALL)
    // Last provider seen by the recent-queries collector. It is null until that collector has
    // received one, and whenever no provider is active.
    private var provider: LegacyProvider? = null

    init {
        // The channels being recorded or scheduled, for the channel results' badges, as on Home.
        viewModelScope.launch { recordingManager.observeRecordingItems().collect(RecordingChannelsCollector(_recordingChannelIds, _scheduledChannelIds)) }
        // One flow object shared by the three collectors below; each collect is its own
        // subscription.
        val activeProvider = providerRepository.getActiveProvider()
        viewModelScope.launch {
            // flatMapLatest drops the previous provider's history subscription when the provider
            // changes, and a null provider yields an empty list.
            activeProvider.flatMapLatest { provider ->
                this@SearchViewModel.provider = provider
                _uiState.update { it.copy(isStalkerProvider = provider?.type == ProviderType.STALKER_PORTAL) }
                if (provider == null) flowOf(emptyList()) else searchHistoryDao.getRecent(provider.id, RECENT_LIMIT)
            }.collect { recent -> _uiState.update { it.copy(recentQueries = recent.map(SearchHistoryEntity::query)) } }
        }
        viewModelScope.launch {
            // combine emits only once both the unlocked set and the parental level have a value,
            // so parentalControlLevel stays at its default 0 until then.
            activeProvider.flatMapLatest { provider ->
                if (provider == null) flowOf(emptySet()) else parentalControlManager.unlockedCategoriesForProvider(provider.id)
            }.combine(preferencesRepository.parentalControlLevel) { unlocked, level -> unlocked to level }
                .collect { (unlocked, level) -> _uiState.update { it.copy(unlockedCategoryIds = unlocked, parentalControlLevel = level) } }
        }
        viewModelScope.launch {
            // Typing "a", "ab", "abc" within 250 ms of each other gives one search for "abc".
            // flatMapLatest cancels a search still running when any input changes. Text is
            // trimmed, so "  abc " searches "abc".
            combine(activeProvider, query.debounce(QUERY_DEBOUNCE_MS), tab) { provider, text, selectedTab -> Triple(provider, text.trim(), selectedTab) }
                .flatMapLatest { (provider, text, selectedTab) -> search(provider, text, selectedTab) }
                .collect { results -> _uiState.update { results.copy(query = it.query, recentQueries = it.recentQueries, unlockedCategoryIds = it.unlockedCategoryIds, parentalControlLevel = it.parentalControlLevel, isStalkerProvider = it.isStalkerProvider) } }
        }
    }

    // The base state uses the untrimmed query.value while the search uses trimmed text. No
    // provider or empty text yields that base state alone, with no loading flag.
    private fun search(provider: LegacyProvider?, text: String, selectedTab: SearchTab): Flow<SearchUiState> {
        val base = SearchUiState(hasProvider = provider != null, query = query.value, selectedTab = selectedTab)
        if (provider == null || text.isEmpty()) return flowOf(base)
        // A kind is searched when the tab is ALL or that kind. Other kinds contribute one empty
        // list, so combine still emits.
        val wants = { kind: SearchTab -> selectedTab == SearchTab.ALL || selectedTab == kind }
        // combine waits for a first list from each of the three sources, then re-ranks on every
        // later emission. onStart shows loading before that. catch turns any failure into the
        // error state and ends this flow until an input changes.
        return combine(
            if (wants(SearchTab.LIVE)) channelRepository.searchChannels(provider.id, text) else flowOf(emptyList()),
            if (wants(SearchTab.MOVIES)) movieRepository.searchMovies(provider.id, text) else flowOf(emptyList()),
            if (wants(SearchTab.SERIES)) seriesRepository.searchSeries(provider.id, text) else flowOf(emptyList())
        ) { channels, movies, series ->
            base.copy(
                channels = rankByName(channels, text) { it.name },
                movies = rankByName(movies, text) { it.name },
                series = rankByName(series, text) { it.name }
            )
        }.onStart { emit(base.copy(isLoading = true)) }
            .catch { emit(base.copy(isError = true)) }
    }

    fun onQueryChange(newQuery: String) {
        // The flow feeds the debounced search, and the state echoes the text to the field right
        // away.
        query.value = newQuery
        _uiState.update { it.copy(query = newQuery) }
    }

    fun onTabSelected(selected: SearchTab) {
        // selectedTab in the UI state changes only when the search pipeline emits for the new tab,
        // starting with its loading state.
        tab.value = selected
    }

    /**
     * Keeps the current query among the provider's recent ones; running it again moves it to the
     * front.
     */
    /** Indexes every section of the active Stalker portal, so that search covers its whole catalog. */
    fun buildCompleteStalkerSearchIndex() {
        // Does nothing unless the cached provider is a Stalker portal.
        val stalker = provider?.takeIf { it.type == ProviderType.STALKER_PORTAL } ?: return
        syncManager.scheduleStalkerIndexSync(stalker.id, null, forceRefresh = true)
    }

    fun saveCurrentQuery() {
        // Uses the live text, not the debounced one, so saving right after typing stores what the
        // field shows, trimmed. Blank text or no provider saves nothing.
        val text = query.value.trim()
        val providerId = provider?.id ?: return
        if (text.isEmpty()) return
        viewModelScope.launch {
            // Each save is a new row stamped with the current time. getRecent reads up to
            // RECENT_LIMIT rows for the provider.
            searchHistoryDao.insert(SearchHistoryEntity(providerId = providerId, query = text, searchedAt = System.currentTimeMillis()))
        }
    }

    // Suspends, so callers must run it in a coroutine, as the screen does by launching submitPin.
    suspend fun verifyPin(pin: String): Boolean = preferencesRepository.verifyParentalPin(pin)

    fun unlockCategory(categoryId: Long) {
        val providerId = provider?.id ?: return
        // The unlock applies per provider and category; without a cached provider it is ignored.
        parentalControlManager.unlockCategory(providerId, categoryId)
    }

    /**
     * Locks the category behind the PIN, or unlocks it when it is protected now.
     */
    fun toggleCategoryProtection(categoryId: Long, type: ContentType, currentlyProtected: Boolean) {
        val providerId = provider?.id ?: return
        // Writes the opposite of currentlyProtected, keyed by the content type's name, for example
        // "MOVIE".
        viewModelScope.launch { categoryDao.setUserProtected(providerId, categoryId, type.name, !currentlyProtected) }
    }

    // Uses the providerId it is given rather than the cached provider. true adds the favorite and
    // false removes it.
    fun setFavorite(providerId: Long, contentId: Long, type: ContentType, isFavorite: Boolean) {
        viewModelScope.launch {
            if (isFavorite) favoriteRepository.addFavorite(providerId, contentId, type) else favoriteRepository.removeFavorite(providerId, contentId, type)
        }
    }

    fun clearRecentQueries() {
        val providerId = provider?.id ?: return
        // Clears only the cached provider's history.
        viewModelScope.launch { searchHistoryDao.clear(providerId) }
    }

    companion object {
        /**
         * Number of recent queries requested from getRecent.
         */
        private const val RECENT_LIMIT = 10
        /**
         * Quiet time in milliseconds after the last query change before a search starts.
         */
        private const val QUERY_DEBOUNCE_MS = 250L

        /**
         * Whole-name matches first, then names starting with the query, then names with a word
         * starting with it, then the rest; alphabetical within each rank.
         */
        internal fun <T> rankByName(items: List<T>, query: String, nameOf: (T) -> String): List<T> {
            // For the query "news": "News" ranks 0, "News 24" ranks 1, "BBC World-News" ranks 2
            // after splitting into "bbc", "world", "news", and "Sports" ranks 3. Ties sort by
            // lowercase name. The query is trimmed and lowercased here as well, so callers may
            // pass it raw.
            val needle = query.trim().lowercase()
            return items.sortedWith(
                compareBy<T> { item ->
                    val name = nameOf(item).lowercase()
                    when {
                        name == needle -> 0
                        name.startsWith(needle) -> 1
                        // Word starts are found after a space, hyphen, underscore, dot or colon,
                        // so "fi" matches "Sci-Fi" at rank 2.
                        name.split(' ', '-', '_', '.', ':').any { it.startsWith(needle) } -> 2
                        else -> 3
                    }
                }.thenBy { nameOf(it).lowercase() }
            )
        }
    }
}
