/*
 * Holds the series screen's state and the logic that fills it for the active provider: preview
 * rows per category, a search over the library, and a paged grid of one category, user group,
 * Trakt list or the whole library. The view model's init block starts collectors that each watch
 * the active provider and one source, such as catalog inputs, the selected category, unlocks,
 * custom groups, parental level, Trakt account, watchlist and discovery, and fold their results
 * into one SeriesUiState. User actions mostly write to small MutableStateFlows (query, preview
 * batch size, load limit, filter, sort, selected key), and these flows re-run the pipelines
 * through flatMapLatest, which cancels any load still in progress. Favourites and groups are
 * written through the repositories, and a favourite change is also sent to Trakt when the series
 * has a TMDB id.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.manager.ParentalControlManager
import com.bririro.domain.model.Category
import com.bririro.domain.model.CategorySortMode
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Favorite
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.LibraryFilterType
import com.bririro.domain.model.LibrarySortBy
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.Series
import com.bririro.domain.model.VodViewMode
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.feature.catalog.presentation.vod.PlaybackHistoryGrouping
import com.bririro.domain.repository.ProviderRepository
import com.bririro.domain.repository.SeriesRepository
import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktDiscovery
import com.bririro.domain.trakt.TraktDiscoveryState
import com.bririro.domain.trakt.TraktFavoriteIdentity
import com.bririro.domain.trakt.TraktFavoriteType
import com.bririro.domain.trakt.TraktFavorites
import com.bririro.domain.trakt.TraktWatchlist
import com.bririro.domain.trakt.TraktWatchlistState
import com.bririro.feature.catalog.presentation.dashboard.UsernameFlow
import com.bririro.feature.catalog.presentation.dashboard.orderedDiscoveryItems
import com.bririro.feature.catalog.presentation.vod.VodBrowseDefaults
import com.bririro.feature.catalog.presentation.vod.refreshCatalogCategories
import com.bririro.feature.catalog.presentation.vod.traktCategoryTmdbIds
import com.bririro.domain.usecase.ContinueWatchingResult
import com.bririro.domain.usecase.ContinueWatchingScope
import com.bririro.feature.catalog.presentation.vod.setVodFavorite
import com.bririro.feature.catalog.presentation.vod.updateVodGroupMembership
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The single state object the screen renders; every collector in SeriesViewModel writes to it
 * through copy, so each one changes only the fields it owns.
 */
data class SeriesUiState(
    val hasPlaylists: Boolean = false,
    val isM3uSource: Boolean = false,
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val categories: List<Category> = emptyList(),
    val providerCategories: List<Category> = emptyList(),
    val grouped: Map<String, List<Series>> = emptyMap(),
    val categoryNames: List<String> = emptyList(),
    val categoryCounts: Map<String, Int> = emptyMap(),
    val libraryCount: Int = 0,
    val totalSeriesCount: Int = 0,
    val favoriteCount: Int = 0,
    val pinnedCategoryIds: Set<Long> = emptySet(),
    val unlockedCategoryIds: Set<Long> = emptySet(),
    val isLoadingPreviewRows: Boolean = false,
    val hasMorePreviewRows: Boolean = false,
    val fullLibraryCategoryName: String = FULL_LIBRARY_CATEGORY,
    val selectedCategory: String? = null,
    val selectedCategoryItems: List<Series> = emptyList(),
    val selectedCategoryLoadedCount: Int = 0,
    val selectedCategoryTotalCount: Int = 0,
    val canLoadMoreSelectedCategory: Boolean = false,
    val isLoadingSelectedCategory: Boolean = false,
    val isLoadingMoreSelectedCategory: Boolean = false,
    val series: List<Series> = emptyList(),
    val loadedCategoryItemCount: Int = 0,
    val totalCategoryItemCount: Int = 0,
    val canLoadMoreCategoryItems: Boolean = false,
    val isInitialLoading: Boolean = false,
    val isAppending: Boolean = false,
    val pageSize: Int = 0,
    val isProviderHydrating: Boolean = false,
    val filteredSeries: List<Series> = emptyList(),
    val isReorderMode: Boolean = false,
    val selectedSeries: Series? = null,
    val selectedGroup: Set<Long> = emptySet(),
    val continueWatchingItems: List<PlaybackHistory> = emptyList(),
    val libraryLensItems: Map<SeriesLibraryLens, List<Series>> = emptyMap(),
    val viewMode: VodViewMode = VodViewMode.MODERN,
    val traktConnected: Boolean = false,
    val isTraktConnected: Boolean = false,
    val traktWatchlistCount: Int = 0,
    val isTraktWatchlistVisible: Boolean = false,
    val isTraktPopularAvailable: Boolean = false,
    val isTraktTrendingAvailable: Boolean = false,
    val isTraktPopularVisible: Boolean = false,
    val traktTrendingCount: Int = 0,
    val traktPopularCount: Int = 0,
    val traktTrendingUnavailable: Boolean = false,
    val traktPopularUnavailable: Boolean = false,
    val parentalControlLevel: Int = 0,
    val categoryOptionsFor: String? = null
) {
    /**
     * With parental control on, adult and PIN-protected series and categories stay locked until
     * their category is unlocked.
     */
    fun isLocked(series: Series): Boolean =
        parentalControlLevel > 0 && (series.isAdult || series.isUserProtected) && series.categoryId !in unlockedCategoryIds

    // The same rule as for a series, applied to the category itself: level 0 locks nothing, and
    // unlocking is tracked by category id.
    fun isLocked(category: Category): Boolean =
        parentalControlLevel > 0 && (category.isAdult || category.isUserProtected) && category.id !in unlockedCategoryIds

    companion object {
        /** The selection key of the whole library, never a provider category's name. */
        const val FULL_LIBRARY_CATEGORY: String = "__all_series__"
    }
}

/** What the preview rows and search are built from, for one provider and query. */
data class SeriesCatalogParams(
    val activeProviderId: Long,
    val allFavorites: List<Favorite> = emptyList(),
    val customCategories: List<Category> = emptyList(),
    val providerCategories: List<Category> = emptyList(),
    val providerCategoryCounts: Map<Long, Int> = emptyMap(),
    val libraryCount: Int = 0,
    val hiddenCategoryIds: Set<Long> = emptySet(),
    val pinnedCategoryIds: Set<Long> = emptySet(),
    val categorySortMode: CategorySortMode = CategorySortMode.DEFAULT,
    val selectedCategoryId: String? = null,
    val query: String = ""
) {
    /**
     * Another name for activeProviderId.
     */
    val providerId: Long get() = activeProviderId
}

/**
 * The catalog inputs of one provider without a query or selection; ProviderSearchCombiner adds the
 * browse query to turn them into SeriesCatalogParams.
 */
data class SeriesCatalogDependencies(
    val allFavorites: List<Favorite>,
    val customCategories: List<Category>,
    val providerCategories: List<Category>,
    val providerCategoryCounts: Map<Long, Int>,
    val libraryCount: Int,
    val hiddenCategoryIds: Set<Long>,
    val categorySortMode: CategorySortMode,
    val pinnedCategoryIds: Set<Long>
)

/** The preview rows (category name to its first series) with the category facts shown beside them. */
data class SeriesCatalogSnapshot(
    val grouped: Map<String, List<Series>> = emptyMap(),
    val categoryNames: List<String> = emptyList(),
    val categoryCounts: Map<String, Int> = emptyMap(),
    val libraryCount: Int = 0,
    val providerCategories: List<Category> = emptyList(),
    val pinnedCategoryIds: Set<Long> = emptySet()
)

/**
 * The five user controls of the grid, combined into one value so that a change to any of them
 * makes a new category request.
 */
data class SelectedSeriesBrowseSelection(
    val selectedCategory: String?,
    val loadLimit: Int,
    val query: String,
    val filterType: LibraryFilterType,
    val sortBy: LibrarySortBy
)

/**
 * The favourites, history, groups, hidden ids and Trakt states that a category selection can be
 * resolved against, each defaulting to empty or null.
 */
data class SeriesCategorySelectionDependencies(
    val allFavorites: List<Favorite> = emptyList(),
    val history: List<PlaybackHistory> = emptyList(),
    val customCategories: List<Category> = emptyList(),
    val providerCategories: List<Category> = emptyList(),
    val hiddenCategoryIds: Set<Long> = emptySet(),
    val traktAccountState: TraktAccountState? = null,
    val traktWatchlistState: TraktWatchlistState? = null,
    val traktDiscoveryState: TraktDiscoveryState? = null
)

/**
 * All a grid load needs in one value; the init pipeline fills every field except history and
 * traktAccountState, which keep their defaults there.
 */
data class SelectedSeriesCategoryRequest(
    val providerId: Long,
    val selectedCategory: String?,
    val loadLimit: Int,
    val searchQuery: String,
    val filterType: LibraryFilterType,
    val sortBy: LibrarySortBy,
    val allFavorites: List<Favorite> = emptyList(),
    val history: List<PlaybackHistory> = emptyList(),
    val customCategories: List<Category> = emptyList(),
    val providerCategories: List<Category> = emptyList(),
    val hiddenCategoryIds: Set<Long> = emptySet(),
    val traktAccountState: TraktAccountState? = null,
    val traktWatchlistState: TraktWatchlistState? = null,
    val traktDiscoveryState: TraktDiscoveryState? = null
)

/**
 * One page of the grid: loadedCount is the size of items, and totalCount is how many the whole
 * selection holds after search.
 */
data class SelectedSeriesCategorySnapshot(
    val items: List<Series> = emptyList(),
    val loadedCount: Int = 0,
    val totalCount: Int = 0,
    val canLoadMore: Boolean = false,
    val isLoading: Boolean = false
)

/**
 * The active provider's series: preview rows of its categories (in batches), a search over its
 * library, and the paged grid of one category or the whole library.
 */
@HiltViewModel
class SeriesViewModel @Inject constructor(
    providerRepository: ProviderRepository,
    internal val seriesRepository: SeriesRepository,
    internal val favoriteRepository: FavoriteRepository,
    internal val playbackHistoryRepository: PlaybackHistoryRepository,
    internal val preferencesRepository: PreferencesRepository,
    internal val parentalControlManager: ParentalControlManager,
    internal val traktWatchlist: TraktWatchlist,
    private val traktFavorites: TraktFavorites,
    internal val traktAccount: TraktAccount,
    internal val traktDiscovery: TraktDiscovery
) : ViewModel() {
    /**
     * One emission of the preview pipeline: the rows built so far plus whether a batch is still
     * loading and whether more categories remain.
     */
    data class PreviewLoadResult(
        val snapshot: SeriesCatalogSnapshot,
        val isLoadingPreviewRows: Boolean,
        val hasMorePreviewRows: Boolean
    )

    /**
     * Internal so that the collector and loader classes in this package can update it; the UI only
     * sees the read-only uiState.
     */
    internal val _uiState = MutableStateFlow(SeriesUiState())
    val uiState: StateFlow<SeriesUiState> = _uiState.asStateFlow()

    /**
     * Read by toggleCategoryPinned, createGroup and unlockCategory, each of which does nothing
     * while it is null.
     */
    internal var activeProviderId: Long? = null
    internal var initialRemoteRequestInFlight: Boolean = false
    internal var remotePageRequestInFlight: Boolean = false

    internal val _searchQuery = MutableStateFlow("")
    /**
     * Grows by PREVIEW_BATCH (8) each time loadMorePreviewRows is called: 8, 16, 24.
     */
    internal val _previewBatchSize = MutableStateFlow(PREVIEW_BATCH)
    /**
     * The number of grid items to show; starts at PAGE_SIZE (48), grows by 48 per page and goes
     * back to 48 when a category is selected.
     */
    internal val _selectedCategoryLoadLimit = MutableStateFlow(PAGE_SIZE)
    internal val _selectedLibraryFilterType = MutableStateFlow(LibraryFilterType.ALL)
    internal val _selectedLibrarySortBy = MutableStateFlow(LibrarySortBy.LIBRARY)
    /**
     * Only selectCategory writes it, after resetting the grid state, so it is the trigger that
     * starts a grid load.
     */
    private val selectedCategoryKey = MutableStateFlow<String?>(null)

    /** The query the catalog is browsed with: trimmed, and a new value only when it changes. */
    internal val searchQueryForBrowse: Flow<String> = MappedSeriesFlow(_searchQuery).distinctUntilChanged()

    /**
     * Each launch below runs for the whole life of the view model; those built on filterNotNull
     * ignore a missing provider, and flatMapLatest drops the old provider's work when the active
     * one changes.
     */
    init {
        val provider = providerRepository.getActiveProvider()
        viewModelScope.launch {
            // Every emission, null included, goes to ActiveProviderUpdate, so the provider-wide
            // state is handled even when no provider is active.
            provider.collect { active -> ActiveProviderUpdate(this@SeriesViewModel).update(active) }
        }
        viewModelScope.launch {
            // Provider to catalog params to preview results: a new provider or new params cancels
            // the previous preview load before the next starts.
            provider.filterNotNull()
                .flatMapLatest { active -> flow { ProviderFlatMapTransform(this@SeriesViewModel).invoke(this, active) } }
                .flatMapLatest { params -> flow { SeriesParamsFlatMapTransform(this@SeriesViewModel).invoke(this, params) } }
                .collect(PreviewResultCollector(this@SeriesViewModel))
        }
        viewModelScope.launch {
            // Any change to the selected key, load limit, query, filter, sort, categories,
            // favourites, groups, hidden ids or Trakt states produces a new request; for example,
            // typing a character cancels the load of the previous query and starts one with the
            // new text.
            provider.filterNotNull()
                .flatMapLatest { active ->
                    combine(selectedCategoryKey, _selectedCategoryLoadLimit, searchQueryForBrowse, _selectedLibraryFilterType, _selectedLibrarySortBy) { category, limit, query, filter, sort ->
                        SelectedSeriesBrowseSelection(category, limit, query, filter, sort)
                    }.combine(seriesRepository.getCategories(active.id)) { selection, categories ->
                        selection to categories
                    }.combine(
                        combine(favoriteRepository.getAllFavorites(active.id, ContentType.SERIES), getCustomCategories(active.id, ContentType.SERIES), preferencesRepository.getHiddenCategoryIds(active.id, ContentType.SERIES), ::Triple)
                    ) { (selection, categories), (favorites, groups, hidden) ->
                        SelectedSeriesCategoryRequest(
                            providerId = active.id,
                            selectedCategory = selection.selectedCategory,
                            loadLimit = selection.loadLimit,
                            searchQuery = selection.query,
                            filterType = selection.filterType,
                            sortBy = selection.sortBy,
                            providerCategories = categories,
                            allFavorites = favorites,
                            customCategories = groups,
                            hiddenCategoryIds = hidden
                        )
                    }.combine(combine(traktWatchlist.state, traktDiscovery.state, ::Pair)) { request, (watchlist, discovery) ->
                        request.copy(traktWatchlistState = watchlist, traktDiscoveryState = discovery)
                    }
                }
                .flatMapLatest { request -> flow { SelectedCategoryFlatMapTransform(this@SeriesViewModel).invoke(this, request) } }
                .collect(SeriesUiStateCollector(this@SeriesViewModel))
        }
        viewModelScope.launch {
            // Keeps the unlocked category ids of the current provider in state, which isLocked
            // checks.
            provider.filterNotNull()
                .flatMapLatest { active -> parentalControlManager.unlockedCategoriesForProvider(active.id) }
                .collect { unlocked -> _uiState.update { it.copy(unlockedCategoryIds = unlocked) } }
        }
        viewModelScope.launch {
            // The user's groups of the current provider, as negative-id categories, go to
            // CategoriesUpdate.
            provider.filterNotNull()
                .flatMapLatest { active -> getCustomCategories(active.id, ContentType.SERIES) }
                .collect(CategoriesUpdate(this@SeriesViewModel))
        }
        viewModelScope.launch {
            // The level is global, not per provider, so it is collected without the provider flow.
            preferencesRepository.parentalControlLevel.collect { level -> _uiState.update { it.copy(parentalControlLevel = level) } }
        }
        // A connected account's watchlist and Trakt's trending and popular shows are offered as categories.
        viewModelScope.launch {
            // distinctUntilChanged makes the lists refresh once per signed-in account rather than
            // on every account state emission; a null username (signed out) refreshes nothing.
            UsernameFlow(traktAccount.state).distinctUntilChanged().collect { username ->
                if (username != null) {
                    traktWatchlist.refresh()
                    // Only the trending and popular series lists are refreshed here, matching the
                    // two Trakt discovery categories this screen offers.
                    traktDiscovery.refreshCatalogCategories(listOf(VodBrowseDefaults.TRAKT_TRENDING_SERIES, VodBrowseDefaults.TRAKT_POPULAR_SERIES))
                }
            }
        }
        viewModelScope.launch {
            // The watchlist count depends on both the account and the watchlist, so the two states
            // are combined before counting.
            combine(traktAccount.state, traktWatchlist.state) { account, watchlist -> SeriesWatchlistCounter(account, watchlist) }
                .collect(SeriesWatchlistStateCollector(this@SeriesViewModel))
        }
        viewModelScope.launch { traktDiscovery.state.collect(SeriesDiscoveryStateCollector(this@SeriesViewModel)) }
        // The open category's paging state, for the grid's loading flags.
        viewModelScope.launch {
            // The pair is made distinct so the hydration flow restarts only when the open category
            // or the provider changes, not on each unrelated state update.
            combine(SeriesCategoryIdFlow(_uiState), provider.map { it?.id }) { categoryId, providerId -> categoryId to providerId }
                .distinctUntilChanged()
                .flatMapLatest { pair -> flow { emitCategoryHydration(this@SeriesViewModel, pair) } }
                .collect { applyHydration(it) }
        }
    }

    /** The user's custom groups of series, as categories (a group's category id is its id negated). */
    internal fun getCustomCategories(providerId: Long, type: ContentType): Flow<List<Category>> =
        favoriteRepository.getGroups(listOf(providerId), type).map { groups ->
            groups.map { group -> Category(id = -group.id, name = group.name, type = type, isVirtual = true) }
        }

    /**
     * Keeps series and episode entries only and one entry per show, keyed by seriesId or, when
     * that is null, contentId; an error in the history flow emits Degraded instead of ending the
     * flow.
     */
    internal fun getContinueWatching(providerId: Long, limit: Int, scope: ContinueWatchingScope): Flow<ContinueWatchingResult> =
        playbackHistoryRepository.getRecentlyWatchedByProvider(providerId, limit)
            .map<List<PlaybackHistory>, ContinueWatchingResult> { history ->
                ContinueWatchingResult.Items(
                    history.filter { it.contentType == ContentType.SERIES || it.contentType == ContentType.SERIES_EPISODE }
                        .distinctBy { it.seriesId ?: it.contentId }
                )
            }
            .catch { emit(ContinueWatchingResult.Degraded) }

    /**
     * One row per provider category that has series in previews, pinned categories first; counts
     * are keyed by category name.
     */
    internal fun buildPreviewCatalog(params: SeriesCatalogParams, previews: Map<Long, List<Series>>): SeriesCatalogSnapshot {
        // Only favourites outside any group (groupId null) mark a series as a favourite; group
        // membership alone does not.
        val favoriteIds = params.allFavorites.filter { it.groupId == null }.mapTo(HashSet()) { it.contentId }
        // The sort is stable, so pinned categories move to the front and the rest keep the
        // provider's order: A, B, C with C pinned gives C, A, B.
        val ordered = params.providerCategories.sortedByDescending { it.id in params.pinnedCategoryIds }
        val grouped = LinkedHashMap<String, List<Series>>()
        // A category without previews, or with an empty list, gets no row but still appears in
        // categoryNames and categoryCounts.
        ordered.forEach { category ->
            previews[category.id]?.takeIf { it.isNotEmpty() }?.let { grouped[category.name] = it.markSeriesFavorites(favoriteIds) }
        }
        // A category missing from providerCategoryCounts is counted as 0.
        return SeriesCatalogSnapshot(
            grouped = grouped,
            categoryNames = ordered.map { it.name },
            categoryCounts = ordered.associate { it.name to (params.providerCategoryCounts[it.id] ?: 0) },
            libraryCount = params.libraryCount,
            providerCategories = params.providerCategories,
            pinnedCategoryIds = params.pinnedCategoryIds
        )
    }

    /** Search results grouped under their categories, in the categories' order. */
    internal fun buildSearchCatalog(
        items: List<Series>,
        allFavorites: List<Favorite>,
        customCategories: List<Category>,
        providerCategories: List<Category>,
        hiddenCategoryIds: Set<Long>,
        pinnedCategoryIds: Set<Long>
    ): SeriesCatalogSnapshot {
        val favoriteIds = allFavorites.filter { it.groupId == null }.mapTo(HashSet()) { it.contentId }
        // Series without a category are kept and counted in libraryCount, but only those whose
        // category is in providerCategories get a row.
        val visible = items.filter { it.categoryId == null || it.categoryId !in hiddenCategoryIds }.markSeriesFavorites(favoriteIds)
        val byCategory = visible.groupBy { it.categoryId }
        val grouped = LinkedHashMap<String, List<Series>>()
        // Rows follow the order of providerCategories, not the order the results arrived in.
        providerCategories.forEach { category -> byCategory[category.id]?.let { grouped[category.name] = it } }
        // Unlike the preview catalog, only categories with results are named, and each count is
        // the number of matching results.
        return SeriesCatalogSnapshot(
            grouped = grouped,
            categoryNames = grouped.keys.toList(),
            categoryCounts = grouped.mapValues { it.value.size },
            libraryCount = visible.size,
            providerCategories = providerCategories,
            pinnedCategoryIds = pinnedCategoryIds
        )
    }

    /**
     * The first loadLimit series of the selected category (or of the whole library), with the total
     * the category holds; a search narrows the selection by name.
     */
    internal suspend fun loadSelectedCategoryItems(request: SelectedSeriesCategoryRequest): SelectedSeriesCategorySnapshot {
        // With nothing selected the grid is empty.
        val selected = request.selectedCategory ?: return SelectedSeriesCategorySnapshot()
        // A user group is matched first by name, so a group named like a provider or Trakt
        // category wins over it; search, filter and sort are not applied to it.
        request.customCategories.firstOrNull { it.name == selected }?.let { group ->
            val ids = request.allFavorites.filter { it.groupId == -group.id }.sortedWith(FavoritePositionComparator()).map { it.contentId }
            // orderByIds restores the group's saved order and drops ids with no series; the total
            // is the number of ids, so a group of 60 with limit 48 shows 48 and can load more.
            val items = seriesRepository.getSeriesByIds(ids).first().orderByIds(ids).take(request.loadLimit)
            return SelectedSeriesCategorySnapshot(items, items.size, ids.size, items.size < ids.size)
        }
        // traktCategoryTmdbIds yields null when the name is not a Trakt category, which falls
        // through to the provider's categories.
        traktCategoryTmdbIds(selected, request.traktWatchlistState, request.traktDiscoveryState)?.let { tmdbIds ->
            // A Trakt category: the provider's series with the TMDB ids it lists, in its order.
            val matched = orderedDiscoveryItems(tmdbIds, seriesRepository.getSeriesByTmdbIds(request.providerId, tmdbIds), DiscoverySeriesTmdbIdSelector, DiscoverySeriesIdSelector, Int.MAX_VALUE)
            val items = matched.take(request.loadLimit)
            return SelectedSeriesCategorySnapshot(items = items, loadedCount = items.size, totalCount = matched.size, canLoadMore = items.size < matched.size)
        }
        // The whole library is every provider category that the user has not hidden.
        val categories = if (selected == SeriesUiState.FULL_LIBRARY_CATEGORY) {
            request.providerCategories.filterNot { it.id in request.hiddenCategoryIds }
        } else {
            request.providerCategories.filter { it.name == selected }
        }
        // An unknown name, or a library whose categories are all hidden, gives an empty grid.
        if (categories.isEmpty()) return SelectedSeriesCategorySnapshot()
        // Every upload of the categories is read, so that a title uploaded twice is counted once.
        val counts = seriesRepository.getCategoryItemCounts(request.providerId).first()
        // The row limit is the larger of the page size and the biggest category count, so each
        // category is read in full: limit 48 with counts 120 and 30 reads up to 120 rows of each.
        val rowLimit = maxOf(request.loadLimit, categories.maxOf { counts[it.id] ?: 0 })
        // Rows are joined in category order and kept once per logicalGroupId, or per series id
        // when that is empty, so the first occurrence wins.
        val all = seriesRepository.getCategoryPreviewRows(request.providerId, categories.map { it.id }, rowLimit).first()
            .let { rows -> categories.flatMap { rows[it.id].orEmpty() }.distinctBy { it.logicalGroupId.ifEmpty { "item:${it.id}" } } }
        // The search is a case-insensitive substring match on the name; a blank query keeps
        // everything.
        val query = request.searchQuery.trim()
        val matching = all.filter { query.isEmpty() || it.name.contains(query, ignoreCase = true) }
        // LIBRARY and any other sort keep the repository order; the watch-count sort reads up to
        // 500 recent history entries of the provider.
        val sorted = when (request.sortBy) {
            LibrarySortBy.TITLE -> matching.sortedWith(SeriesNameComparator())
            LibrarySortBy.RATING -> matching.sortedWith(RatingDescendingComparator())
            // Most watched first: the provider's history counted per series, as the unified catalog does.
            LibrarySortBy.LAST_WATCHED -> matching.sortedWith(WatchCountDescendingComparator(
                PlaybackHistoryGrouping(playbackHistoryRepository.getRecentlyWatchedByProvider(request.providerId, 500).first()).eachCount()
            ))
            else -> matching
        }
        // Paging is done here, not in the database: the whole selection is read again each time
        // and the limit only trims it, so a total of 130 shows 48, then 96, then all 130 with
        // canLoadMore false.
        val items = sorted.take(request.loadLimit)
        val total = sorted.size
        return SelectedSeriesCategorySnapshot(
            items = items,
            loadedCount = items.size,
            totalCount = total,
            canLoadMore = items.size < total,
            isLoading = false
        )
    }

    /** A portal's category named for the whole portal ("All") repeats every other category. */
    internal fun isLikelyProviderWideStalkerCategory(category: Category): Boolean =
        category.name.trim().equals("all", ignoreCase = true) || category.id == 0L

    fun selectCategory(categoryId: String?) {
        // The state is reset before the key changes: a load that completes at once is not wiped.
        _uiState.update {
            // Choosing a category shows loading at once; passing null closes the grid with loading
            // off.
            it.copy(selectedCategory = categoryId, series = emptyList(), isLoading = categoryId != null, loadedCategoryItemCount = 0, totalCategoryItemCount = 0)
        }
        // The limit is reset before the key changes, so the new category's first load uses one
        // page of 48.
        _selectedCategoryLoadLimit.value = PAGE_SIZE
        selectedCategoryKey.value = categoryId
    }

    fun selectFullLibraryBrowse() = selectCategory(SeriesUiState.FULL_LIBRARY_CATEGORY)

    fun loadMorePreviewRows() {
        // The preview pipeline restarts with the larger batch through SeriesPreviewTransform.
        _previewBatchSize.update { it + PREVIEW_BATCH }
    }

    fun loadMoreSelectedCategory() {
        // Does nothing while the state says no more items remain, so repeated scroll-end calls do
        // not raise the limit past the total.
        if (!_uiState.value.canLoadMoreCategoryItems) return
        _selectedCategoryLoadLimit.update { it + PAGE_SIZE }
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setSelectedLibraryFilterType(filterType: LibraryFilterType) {
        _selectedLibraryFilterType.value = filterType
    }

    fun setSelectedLibrarySortBy(sortBy: LibrarySortBy) {
        _selectedLibrarySortBy.value = sortBy
    }

    fun toggleCategoryPinned(category: Category) {
        val providerId = activeProviderId ?: return
        viewModelScope.launch {
            // The new set is the current one with the category toggled: removed if it was pinned,
            // added otherwise.
            val pinned = _uiState.value.pinnedCategoryIds
            preferencesRepository.setPinnedCategoryIds(
                providerId,
                ContentType.SERIES,
                if (category.id in pinned) pinned - category.id else pinned + category.id
            )
        }
    }

    fun onShowDialog(series: Series?) {
        // The group selection is cleared before the lookup so the dialog never shows the previous
        // series' groups; a null series only closes the dialog.
        _uiState.update { it.copy(selectedSeries = series, selectedGroup = emptySet()) }
        series ?: return
        viewModelScope.launch {
            // The stored group ids are negated into category ids, matching the categories from
            // getCustomCategories.
            val groupIds = favoriteRepository.getAllFavorites(series.providerId, ContentType.SERIES).first()
                .filter { it.contentId == selectedRawSeriesId(series) && it.groupId != null }
                .mapNotNull { it.groupId?.let { id -> -id } }
                .toSet()
            // The result is dropped if the dialog has since switched to another series.
            _uiState.update { state -> if (state.selectedSeries?.id == series.id) state.copy(selectedGroup = groupIds) else state }
        }
    }

    fun toggleFavorite(series: Series) {
        viewModelScope.launch {
            // Adding is handed to SeriesViewModelAddFavorite; the lines below handle removal only.
            if (!series.isFavorite) return@launch SeriesViewModelAddFavorite(series, this@SeriesViewModel)()
            setVodFavorite(series.providerId, selectedRawSeriesId(series), ContentType.SERIES, false, favoriteRepository)
            // The open dialog's series is updated so its favourite mark changes without a reload.
            _uiState.update { it.copy(selectedSeries = series.copy(isFavorite = false)) }
            syncTraktFavorite(series.tmdbId, false)
        }
    }

    fun removeFromGroup(series: Series, group: Category) {
        viewModelScope.launch {
            // The call returns the series' remaining group ids, which replace the dialog's
            // selection.
            val groupIds = updateVodGroupMembership(series.providerId, selectedRawSeriesId(series), group.id, ContentType.SERIES, false, favoriteRepository)
            _uiState.update { it.copy(selectedGroup = groupIds) }
        }
    }

    /** A new custom group of series, which the series then joins. */
    fun createGroup(name: String) {
        // Both an active provider and an open series dialog are needed; otherwise nothing is
        // created.
        val providerId = activeProviderId ?: return
        val series = _uiState.value.selectedSeries ?: return
        viewModelScope.launch {
            val groupId = favoriteRepository.createGroup(providerId, name.trim(), ContentType.SERIES)
            // The new group is passed as a category with the negated id, the same form
            // getCustomCategories produces.
            addToGroup(series, Category(id = -groupId, name = name.trim(), type = ContentType.SERIES, isVirtual = true))
        }
    }

    suspend fun verifyPin(pin: String): Boolean = preferencesRepository.verifyParentalPin(pin)

    fun unlockCategory(categoryId: Long) {
        val providerId = activeProviderId ?: return
        // The unlocked set in state changes through the unlockedCategoriesForProvider collector in
        // init, not here.
        parentalControlManager.unlockCategory(providerId, categoryId)
    }

    fun showCategoryOptions(categoryId: String) {
        _uiState.update { it.copy(categoryOptionsFor = categoryId) }
    }

    fun dismissCategoryOptions() {
        _uiState.update { it.copy(categoryOptionsFor = null) }
    }

    /** Reordering applies to the user's own groups, whose series keep the order they are saved in. */
    fun enterCategoryReorderMode() {
        // The current grid is copied into filteredSeries, which moveItem edits while reorder mode
        // is on.
        _uiState.update { it.copy(isReorderMode = true, filteredSeries = it.series) }
    }

    fun moveItemUp(series: Series) = moveItem(series, -1)

    fun moveItemDown(series: Series) = moveItem(series, 1)

    /**
     * Moves one series by offset within filteredSeries and mirrors the result into series; for a,
     * b, c, moving c up gives a, c, b, while moving the first item up or the last down changes
     * nothing.
     */
    private fun moveItem(series: Series, offset: Int) {
        _uiState.update { state ->
            val list = state.filteredSeries.toMutableList()
            val index = list.indexOfFirst { it.id == series.id }
            val target = index + offset
            if (index < 0 || target !in list.indices) return@update state
            list.add(target, list.removeAt(index))
            state.copy(filteredSeries = list, series = list)
        }
    }

    fun exitCategoryReorderMode() {
        // The state is read before it is reset so that the reordered list and the mode flag are
        // still available to save.
        val state = _uiState.value
        val group = state.categories.firstOrNull { it.name == state.selectedCategory }
        _uiState.update { it.copy(isReorderMode = false, filteredSeries = emptyList()) }
        // The order is saved only when reorder mode was on and the selected name is one of the
        // state's categories.
        if (group != null && state.isReorderMode) viewModelScope.launch { saveReorder(group, state.filteredSeries) }
    }

    internal suspend fun syncTraktFavorite(tmdbId: Long?, isFavorite: Boolean) {
        // A missing or non-positive TMDB id cannot identify the show on Trakt, so nothing is sent.
        val id = tmdbId?.takeIf { it > 0L } ?: return
        traktFavorites.setFavorited(TraktFavoriteIdentity(TraktFavoriteType.SHOW, id), isFavorite)
    }

    /** The stored row a favourite or group names: the series' own id. */
    internal fun selectedRawSeriesId(series: Series): Long = series.id

    companion object {
        /**
         * Preview rows are added 8 categories at a time, and the grid grows 48 series per page.
         */
        internal const val PREVIEW_BATCH = 8
        internal const val PAGE_SIZE = 48
    }
}

/**
 * Only sets the mark; a series already marked keeps it even if its id is not in favoriteIds.
 */
internal fun List<Series>.markSeriesFavorites(favoriteIds: Set<Long>): List<Series> =
    map { series -> if (series.id in favoriteIds) series.copy(isFavorite = true) else series }

/**
 * Returns series in the order of ids and skips ids with no series: ids 3, 1, 9 with series 1 and 3
 * give 3, 1; a repeated id repeats its series.
 */
internal fun List<Series>.orderByIds(ids: List<Long>): List<Series> {
    val byId = associateBy { it.id }
    return ids.mapNotNull(byId::get)
}

/** Restarts the preview load of params whenever the batch size grows. */
internal class SeriesPreviewTransform(
    private val params: SeriesCatalogParams,
    private val viewModel: SeriesViewModel
) : suspend (FlowCollector<SeriesViewModel.PreviewLoadResult>, Int) -> Unit {
    /**
     * The batch size is the only input that changes here; the params stay fixed for this
     * transform's life.
     */
    override suspend fun invoke(collector: FlowCollector<SeriesViewModel.PreviewLoadResult>, batchSize: Int) {
        SeriesPreviewFlatMapLatest(viewModel, params)(collector, batchSize)
    }
}

/** Rows without previews: the provider has no categories yet. */
internal fun categoryFallbackFlow(viewModel: SeriesViewModel, params: SeriesCatalogParams): Flow<SeriesViewModel.PreviewLoadResult> =
    flow { SeriesPreviewLoader(viewModel, params).load(this) }

/** One character is too short to search: the catalog's categories without results. */
internal fun shortQueryFlow(viewModel: SeriesViewModel, params: SeriesCatalogParams): Flow<SeriesViewModel.PreviewLoadResult> =
    flow { SeriesSearchLoader(viewModel, params).load(this) }

/** The browse query with the provider's catalog dependencies, as the preview rows' parameters. */
internal class ProviderSearchCombiner(
    private val provider: LegacyProvider
) : suspend (SeriesCatalogDependencies, String) -> SeriesCatalogParams {
    /**
     * The params are built with an empty query and the browse query is copied in afterwards, so
     * the factory's own query handling does not apply.
     */
    override suspend fun invoke(dependencies: SeriesCatalogDependencies, query: String): SeriesCatalogParams =
        SeriesCatalogParamsFactory(provider)(dependencies, "").copy(query = query)
}

/** Parameters are told apart by all their fields, so an unchanged emission loads nothing again. */
internal object ProviderDistinctKey : (SeriesCatalogParams) -> Any? {
    /**
     * The params themselves are the key, so data-class equality over every field, lists included,
     * decides whether an emission is new.
     */
    override fun invoke(params: SeriesCatalogParams): Any? = params
}

/** Tells the portal's categories that list the whole catalog again. */
internal fun visibleProviderCategoriesPredicate(viewModel: SeriesViewModel): (Category) -> Boolean =
    ProviderWideStalkerCategoryFilter(viewModel)

/**
 * Builds the search results for params through PreviewSearchCollector, emitting into the new flow.
 */
internal fun searchFlow(viewModel: SeriesViewModel, params: SeriesCatalogParams): Flow<SeriesViewModel.PreviewLoadResult> =
    flow { PreviewSearchCollector(viewModel, params).invoke(this) }
