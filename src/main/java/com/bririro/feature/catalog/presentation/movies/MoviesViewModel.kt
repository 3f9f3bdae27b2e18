/*
 * Holds the movie browse screen's state and the view model that fills it for the active provider.
 * The init block starts one coroutine per concern, and each one rebuilds its part whenever the
 * active provider changes. The parts are preview rows or search results, the selected grid, the
 * library lenses, continue watching, unlocked and custom categories, preferences and Trakt state.
 * UI actions write to small state flows (search text, preview batch size, grid load limit, filter,
 * sort) or straight into _uiState. The data classes carry inputs between stages: catalog params
 * become a MovieCatalogSnapshot, and a SelectedMovieCategoryRequest becomes a
 * SelectedMovieCategorySnapshot.
 */
package com.bririro.feature.catalog.presentation.movies

import com.bririro.feature.catalog.presentation.dashboard.ContentIdSelector
import com.bririro.feature.catalog.presentation.dashboard.MovieContinueWatchingComparator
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
import com.bririro.domain.model.Movie
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.PlaybackWatchedStatus
import com.bririro.domain.model.VodViewMode
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.MovieRepository
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktAccountState
import com.bririro.domain.trakt.TraktDiscovery
import com.bririro.domain.trakt.TraktDiscoveryState
import com.bririro.domain.trakt.TraktFavoriteIdentity
import com.bririro.domain.trakt.TraktFavoriteType
import com.bririro.domain.trakt.TraktFavorites
import com.bririro.domain.trakt.TraktWatchlist
import com.bririro.domain.trakt.TraktWatchlistState
import com.bririro.domain.usecase.ContinueWatchingResult
import com.bririro.domain.usecase.ContinueWatchingScope
import com.bririro.domain.usecase.GetCustomCategories
import com.bririro.feature.catalog.presentation.dashboard.orderedDiscoveryItems
import com.bririro.feature.catalog.presentation.vod.VodBrowseDefaults
import com.bririro.feature.catalog.presentation.vod.refreshCatalogCategories
import com.bririro.feature.catalog.presentation.vod.setVodFavorite
import com.bririro.feature.catalog.presentation.vod.traktCategoryTmdbIds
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
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The selection that browses the whole library rather than one category. */
const val MOVIES_FULL_LIBRARY = "__full_library__"

/**
 * The one immutable state the screen renders; every change is a copy made inside _uiState.update.
 * isLoading and hasProviders start true, so the screen shows loading rather than "no providers"
 * before any data arrives.
 */
data class MoviesUiState(
    val isLoading: Boolean = true,
    val hasProviders: Boolean = true,
    val isXtreamProvider: Boolean = false,
    val isM3uProvider: Boolean = false,
    val categories: List<Category> = emptyList(),
    val customCategories: List<Category> = emptyList(),
    val providerCategories: List<Category> = emptyList(),
    val groupedCategories: Map<String, List<Movie>> = emptyMap(),
    val categoryNames: List<String> = emptyList(),
    val categoryCounts: Map<String, Int> = emptyMap(),
    val libraryCount: Int = 0,
    val pinnedCategoryIds: Set<Long> = emptySet(),
    val unlockedCategoryIds: Set<Long> = emptySet(),
    val isLoadingPreviewRows: Boolean = false,
    val hasMorePreviewRows: Boolean = false,
    val fullLibraryCategoryName: String = MOVIES_FULL_LIBRARY,
    val selectedCategory: String? = null,
    val selectedCategoryItems: List<Movie> = emptyList(),
    val selectedCategoryLoadedCount: Int = 0,
    val selectedCategoryTotalCount: Int = 0,
    val canLoadMoreSelectedCategory: Boolean = false,
    val isLoadingSelectedCategory: Boolean = false,
    val isLoadingMoreSelectedCategory: Boolean = false,
    val isSelectedCategoryLoading: Boolean = false,
    val isCategoryInitialLoading: Boolean = false,
    val isCategoryAppending: Boolean = false,
    val categoryPageSize: Int = 0,
    val movies: List<Movie> = emptyList(),
    val filteredMovies: List<Movie> = emptyList(),
    val movieViewportTotalCount: Int = 0,
    val movieViewportTotalLoadedCount: Int = 0,
    val hasMoreMovies: Boolean = false,
    val hasMoreProviderMovies: Boolean = false,
    val isLoadingMoreMovies: Boolean = false,
    val loadedProviderMoviesCatalog: Boolean = false,
    val continueWatching: List<PlaybackHistory> = emptyList(),
    val libraryLensMovies: Map<MovieLibraryLens, List<Movie>> = emptyMap(),
    val isReorderMode: Boolean = false,
    val reorderMovies: List<Movie> = emptyList(),
    val selectedMovie: Movie? = null,
    val selectedMovieGroupIds: Set<Long> = emptySet(),
    val categoryOptionsFor: String? = null,
    val showTmdbSortUnavailableModal: Boolean = false,
    val isTraktConnected: Boolean = false,
    val traktWatchlistMovieCount: Int = 0,
    val traktTrendingMovieCount: Int = 0,
    val traktPopularMovieCount: Int = 0,
    val traktTrendingFailed: Boolean = false,
    val traktPopularFailed: Boolean = false,
    val indexingProgress: Int = 0,
    val viewMode: VodViewMode = VodViewMode.MODERN,
    val parentalControlLevel: Int = 0
) {
    /**
     * With parental control on, adult and PIN-protected movies and categories ask for the PIN
     * until their category is unlocked.
     */
    fun isLocked(movie: Movie): Boolean =
        parentalControlLevel > 0 && (movie.isAdult || movie.isUserProtected) && movie.categoryId !in unlockedCategoryIds

    // The same rule as for movies, keyed on the category's own id. For example, with level 1, an
    // adult category with id 7 stays locked until 7 is in unlockedCategoryIds, and level 0 turns
    // every lock off. A movie is checked against its categoryId, so unlocking a category unlocks
    // its movies too.
    fun isLocked(category: Category): Boolean =
        parentalControlLevel > 0 && (category.isAdult || category.isUserProtected) && category.id !in unlockedCategoryIds
}

/**
 * The inputs of one preview or search build. A blank query sends it down the preview-row path in
 * init, and any other query sends it down the search path.
 */
data class MovieCatalogParams(
    val providerId: Long,
    val allFavorites: List<Favorite>,
    val customCategories: List<Category>,
    val providerCategories: List<Category>,
    val providerCategoryCounts: Map<Long, Int>,
    val libraryCount: Int,
    val hiddenCategoryIds: Set<Long>,
    val pinnedCategoryIds: Set<Long>,
    val categorySortMode: CategorySortMode,
    val selectedCategory: String,
    val query: String = ""
)

/**
 * The provider's catalog inputs; fetchedCats are the user's custom groups and providerCats the
 * provider's visible categories.
 */
data class MovieCatalogDependencies(
    val allFavorites: List<Favorite>,
    val fetchedCats: List<Category>,
    val providerCats: List<Category>,
    val categoryCounts: Map<Long, Int>,
    val libraryCount: Int,
    val hiddenCategoryIds: Set<Long>,
    val pinnedCategoryIds: Set<Long>,
    val categorySortMode: CategorySortMode
) {
    /**
     * These getters give the fields the names MovieCatalogParams uses; they return the same
     * objects.
     */
    val customCategories: List<Category> get() = fetchedCats
    val providerCategories: List<Category> get() = providerCats
    val providerCategoryCounts: Map<Long, Int> get() = categoryCounts
}

/**
 * What a preview or search build produces. providerMovieUnderlyingTotalCategoryCount is the number
 * of provider categories for previews, but the number of result groups for search.
 */
data class MovieCatalogSnapshot(
    val grouped: Map<String, List<Movie>> = emptyMap(),
    val categoryNames: List<String> = emptyList(),
    val categoryCounts: Map<String, Int> = emptyMap(),
    val libraryCount: Int = 0,
    val providerCategories: List<Category> = emptyList(),
    val pinnedCategoryIds: Set<Long> = emptySet(),
    val providerMovieUnderlyingTotalCategoryCount: Int = 0
)

/**
 * The Trakt states default to empty ones, so this can be built before Trakt reports anything. The
 * Trakt combiners below take it together with fresh Trakt state and return a new instance.
 */
data class MovieCategorySelectionDependencies(
    val favorites: List<Favorite>,
    val customCategories: List<Category>,
    val categories: List<Category>,
    val categoryCounts: Map<Long, Int>,
    val hiddenCategoryIds: Set<Long>,
    val traktAccountState: TraktAccountState = TraktAccountState(),
    val traktWatchlistState: TraktWatchlistState = TraktWatchlistState(),
    val traktDiscoveryState: TraktDiscoveryState = TraktDiscoveryState()
) {
    /**
     * Aliases that return the same objects under the names the request and params types use.
     */
    val allFavorites: List<Favorite> get() = favorites
    val providerCategories: List<Category> get() = categories
    val providerCategoryCounts: Map<Long, Int> get() = categoryCounts
}

/**
 * Everything loadSelectedCategoryItems reads. A null or empty selectedCategory yields an empty
 * snapshot, and loadLimit caps how many sorted items are returned.
 */
data class SelectedMovieCategoryRequest(
    val providerId: Long,
    val selectedCategory: String?,
    val loadLimit: Int,
    val query: String,
    val filterType: LibraryFilterType,
    val sortBy: LibrarySortBy,
    val allFavorites: List<Favorite>,
    val customCategories: List<Category>,
    val providerCategories: List<Category>,
    val hasProviderCategories: Boolean,
    val hiddenCategoryIds: Set<Long>,
    val traktAccountState: TraktAccountState,
    val traktWatchlistState: TraktWatchlistState,
    val traktDiscoveryState: TraktDiscoveryState
)

/**
 * The defaults form the empty result that is returned when nothing is selected.
 */
data class SelectedMovieCategorySnapshot(
    val items: List<Movie> = emptyList(),
    val loadedCount: Int = 0,
    val totalCount: Int = 0,
    val canLoadMore: Boolean = false,
    val isLoading: Boolean = false
)

/**
 * Returns a transform over preview batch sizes. Each batch size builds a fresh
 * CategoryPreviewFlatMapLatest with the same params and view model, which emits into the collector
 * this lambda receives.
 */
internal fun previewLoadTransform(
    params: MovieCatalogParams,
    viewModel: MoviesViewModel
): suspend FlowCollector<MoviesViewModel.PreviewLoadResult>.(Int) -> Unit = { batchSize ->
    CategoryPreviewFlatMapLatest(params, viewModel).invoke(this, batchSize)
}

/**
 * Builds the params with an empty selected category and only then sets the query. For example,
 * query "dune" gives selectedCategory "" and query "dune", so search params never carry a
 * selection.
 */
internal fun searchQueryCombiner(provider: LegacyProvider): suspend (MovieCatalogDependencies, String) -> MovieCatalogParams =
    { dependencies, query -> providerMovieCatalogParams(provider, dependencies, "").copy(query = query) }

/**
 * Returns the params themselves. Any comparison by this key therefore falls back to data class
 * equality over every field, including the full favourites and category lists.
 */
internal val dependenciesKey: (MovieCatalogParams) -> Any = { it }

/**
 * Merges selected category, load limit, search text, filter and sort into one selection. The
 * parameter order is the order in which the combining flows must supply them.
 */
internal fun SelectedCategoryInputsCombiner(): suspend (String, Int, String, LibraryFilterType, LibrarySortBy) -> SelectedMovieBrowseSelection =
    BrowseSelectionCombiner()::invoke

/**
 * The builder is bound to one provider, so a provider change needs a new combiner.
 */
internal fun SelectedCategoryRequestCombiner(provider: LegacyProvider): suspend (MovieCategorySelectionDependencies, SelectedMovieBrowseSelection) -> SelectedMovieCategoryRequest =
    SelectedMovieCategoryRequestBuilder(provider)::invoke

/**
 * Pairs the account and watchlist states so they can travel as one combine input.
 */
internal fun TraktLibraryStateCombiner(): suspend (TraktAccountState, TraktWatchlistState) -> Pair<TraktAccountState, TraktWatchlistState> =
    TraktStatesPairCombiner()::invoke

/**
 * Returns dependencies with the Trakt account and watchlist states from the pair applied.
 */
internal fun TraktDependenciesCombiner(): suspend (MovieCategorySelectionDependencies, Pair<TraktAccountState, TraktWatchlistState>) -> MovieCategorySelectionDependencies =
    WatchlistDependenciesUpdate()::invoke

/**
 * Returns dependencies with the given discovery state applied.
 */
internal fun TraktDiscoveryCombiner(): suspend (MovieCategorySelectionDependencies, TraktDiscoveryState) -> MovieCategorySelectionDependencies =
    DiscoveryDependenciesUpdate()::invoke

/** The search text as the browse uses it: without surrounding whitespace. */
class MappedStringFlowCollector(private val downstream: FlowCollector<String>) : FlowCollector<String> {
    /**
     * Trims before passing on. For example, "  dune " reaches the browse as "dune", and with the
     * distinctUntilChanged in searchQueryForBrowse, typing a trailing space does not restart a
     * search.
     */
    override suspend fun emit(value: String) = downstream.emit(value.trim())
}

/**
 * The movies of the active provider: preview rows by category, then the paged grid of one
 * category or the whole library, with search, sort and the library lenses.
 */
@HiltViewModel
class MoviesViewModel @Inject constructor(
    internal val providerRepository: ProviderRepository,
    internal val movieRepository: MovieRepository,
    internal val favoriteRepository: FavoriteRepository,
    internal val playbackHistoryRepository: PlaybackHistoryRepository,
    internal val preferencesRepository: PreferencesRepository,
    internal val parentalControlManager: ParentalControlManager,
    private val customCategories: GetCustomCategories,
    internal val traktAccount: TraktAccount,
    internal val traktWatchlist: TraktWatchlist,
    internal val traktDiscovery: TraktDiscovery,
    internal val traktFavorites: TraktFavorites
) : ViewModel() {
    /**
     * One step of preview loading: the rows built so far and whether more batches remain.
     */
    data class PreviewLoadResult(
        val snapshot: MovieCatalogSnapshot,
        val isLoadingPreviewRows: Boolean,
        val hasMorePreviewRows: Boolean
    )

    /**
     * Internal and mutable so that helper classes in this module can write it; the screen only
     * sees the read-only uiState.
     */
    internal val _uiState = MutableStateFlow(MoviesUiState())
    val uiState: StateFlow<MoviesUiState> = _uiState.asStateFlow()
    /**
     * The raw text as typed; trimming happens only in searchQueryForBrowse.
     */
    internal val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    /**
     * Starts at PREVIEW_BATCH (20), and loadMorePreviewRows grows it by 20 at a time.
     */
    internal val _previewBatchSize = MutableStateFlow(PREVIEW_BATCH)
    /**
     * Starts at PAGE_SIZE (60). selectCategory resets it and loadMoreSelectedCategory grows it.
     */
    internal val _selectedCategoryLoadLimit = MutableStateFlow(PAGE_SIZE)
    internal val _selectedLibraryFilterType = MutableStateFlow(LibraryFilterType.ALL)
    internal val _selectedLibrarySortBy = MutableStateFlow(LibrarySortBy.LIBRARY)
    internal val searchQueryForBrowse: Flow<String> = MappedStringFlow(_searchQuery).distinctUntilChanged()
    /**
     * Null until a provider is known. Pinning, creating a group and unlocking a category return
     * without doing anything while it is null.
     */
    internal var activeProviderId: Long? = null
    internal var initialRemoteRequestInFlight = false
    internal var remotePageRequestInFlight = false

    /**
     * getActiveProvider is called once and its flow is collected by several coroutines. All of
     * them run in viewModelScope, so they stop when the view model is cleared.
     */
    init {
        val activeProvider = providerRepository.getActiveProvider()
        // Unlike the collectors below, this one does not filter out null, so it also sees when no
        // provider is active.
        viewModelScope.launch { activeProvider.collect { applyActiveProvider(it) } }
        viewModelScope.launch { providerRepository.getProviders().collect { ProvidersUiStateUpdate(this@MoviesViewModel)(it) } }
        viewModelScope.launch {
            // distinctUntilChanged skips re-emissions of the same provider. Each flatMapLatest
            // cancels the work for the previous provider or params as soon as new ones arrive, so
            // stale previews never reach the state.
            activeProvider.filterNotNull().distinctUntilChanged()
                .flatMapLatest { provider -> flow<MovieCatalogParams> { emitProviderDependencies(this@MoviesViewModel, provider) } }
                .flatMapLatest { params ->
                    flow<PreviewLoadResult> {
                        // A blank query loads preview rows in growing batches; any other query
                        // builds one search result.
                        if (params.query.isBlank()) emitPreviewLoads(this@MoviesViewModel, params)
                        else emitPreviewLoadResult(this@MoviesViewModel, params)
                    }
                }
                .collect(MoviesUiStateUpdater(this@MoviesViewModel))
        }
        // The transformLatest stages can emit values of other types. The filterIsInstance steps
        // drop those, so only requests reach the loader and only snapshots reach the collector.
        viewModelScope.launch {
            activeProvider.filterNotNull().distinctUntilChanged()
                .transformLatest(ProviderDependenciesFlatMap(this@MoviesViewModel))
                .filterIsInstance<SelectedMovieCategoryRequest>()
                .transformLatest(SelectedCategoryFlatMap(this@MoviesViewModel))
                .filterIsInstance<SelectedMovieCategorySnapshot>()
                .collect(SelectedCategorySnapshotCollector(this@MoviesViewModel))
        }
        // The library lenses are rebuilt per provider, and flatMapLatest drops the previous
        // provider's lens flow.
        viewModelScope.launch {
            activeProvider.filterNotNull().distinctUntilChanged()
                .flatMapLatest { provider -> flow<MovieLibraryLensDependencies> { MovieLibraryLensTransform(this@MoviesViewModel)(this, provider) } }
                .collect { MovieLibraryLensUpdater(this@MoviesViewModel)(it) }
        }
        // The launcher gets this coroutine's scope, so whatever it starts belongs to this
        // coroutine.
        viewModelScope.launch {
            val launcher = ContinueWatchingLauncher(this, this@MoviesViewModel)
            activeProvider.filterNotNull().distinctUntilChanged().collect { launcher(it) }
        }
        // flatMapLatest switches to the new provider's unlocked set and stops following the old
        // one.
        viewModelScope.launch {
            activeProvider.filterNotNull().distinctUntilChanged()
                .flatMapLatest { provider -> unlockedCategoriesFor(provider.id) }
                .collect { updateUnlockedCategoryIds(it) }
        }
        // The user's custom groups for the active provider; they are replaced as a whole on each
        // emission.
        viewModelScope.launch {
            activeProvider.filterNotNull().distinctUntilChanged()
                .flatMapLatest { provider -> customCategoriesFor(provider.id) }
                .collect { updateCustomCategories(it) }
        }
        // categories is derived as provider categories followed by custom ones. This collector
        // writes back into _uiState, and distinctUntilChanged keeps it from reacting to its own
        // write or to unrelated state changes.
        viewModelScope.launch {
            _uiState.map { state -> state.providerCategories + state.customCategories }
                .distinctUntilChanged()
                .collect { categories -> _uiState.update { it.copy(categories = categories) } }
        }
        viewModelScope.launch {
            preferencesRepository.parentalControlLevel.collect { level -> _uiState.update { it.copy(parentalControlLevel = level) } }
        }
        // A missing preference is passed on as an empty string.
        viewModelScope.launch { preferencesRepository.vodViewMode.collect { StoredViewModeUpdate(this@MoviesViewModel)(it.orEmpty()) } }
        viewModelScope.launch {
            // Reacts only when the username changes (sign-in, sign-out or a switch of account). A
            // non-null name also refreshes the trending and popular movie lists.
            flow<String?> { traktAccount.state.collect(TraktUsernameCollector(this)) }.distinctUntilChanged().collect {
                onTraktUsernameChanged(it)
                if (it != null) traktDiscovery.refreshCatalogCategories(listOf(VodBrowseDefaults.TRAKT_TRENDING_MOVIES, VodBrowseDefaults.TRAKT_POPULAR_MOVIES))
            }
        }
        viewModelScope.launch {
            // Recounts whenever either the account or the watchlist state changes.
            combine(traktAccount.state, traktWatchlist.state, ::watchlistMovieCount).collect(WatchlistCountCollector(this@MoviesViewModel))
        }
        viewModelScope.launch { traktDiscovery.state.collect(DiscoveryStateCollector(this@MoviesViewModel)) }
        // Keyed on the provider id, null included, so hydration also sees when no provider is
        // active.
        viewModelScope.launch { collectCategoryHydration(activeProvider.map { it?.id }) }
    }

    /**
     * Resets the load limit so a new category starts at its first page, clears the old grid and
     * leaves reorder mode. The loading flag is set only for a real selection, because null returns
     * to the preview rows.
     */
    fun selectCategory(category: String?) {
        _selectedCategoryLoadLimit.value = PAGE_SIZE
        _uiState.update {
            it.copy(
                selectedCategory = category,
                movies = emptyList(),
                isSelectedCategoryLoading = category != null,
                isReorderMode = false
            )
        }
    }

    /**
     * Uses whatever name the state holds for the full library, which is MOVIES_FULL_LIBRARY by
     * default.
     */
    fun selectFullLibraryBrowse() = selectCategory(_uiState.value.fullLibraryCategoryName)

    /**
     * Does nothing once no more rows remain; otherwise it grows the batch, for example from 20 to
     * 40.
     */
    fun loadMorePreviewRows() {
        if (_uiState.value.hasMorePreviewRows) _previewBatchSize.update { it + PREVIEW_BATCH }
    }

    /**
     * Grows the limit by one page, for example from 60 to 120. loadSelectedCategoryItems then cuts
     * the sorted list to the larger limit.
     */
    fun loadMoreSelectedCategory() {
        if (_uiState.value.hasMoreMovies) _selectedCategoryLoadLimit.update { it + PAGE_SIZE }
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

    /**
     * Works only on the stored preference; it never touches _uiState, so the pinned set in the
     * state changes only when the stored ids are read back. The pinned set is read inside the
     * coroutine, at the time it runs.
     */
    fun toggleCategoryPinned(category: Category) {
        val providerId = activeProviderId ?: return
        viewModelScope.launch {
            val pinned = _uiState.value.pinnedCategoryIds
            preferencesRepository.setPinnedCategoryIds(
                providerId,
                ContentType.MOVIE,
                if (category.id in pinned) pinned - category.id else pinned + category.id
            )
        }
    }

    fun showCategoryOptions(category: String) {
        _uiState.update { it.copy(categoryOptionsFor = category) }
    }

    fun dismissCategoryOptions() {
        _uiState.update { it.copy(categoryOptionsFor = null) }
    }

    /**
     * Clears the group ids first, so the previous movie's groups never show for this one.
     */
    fun onShowDialog(movie: Movie) {
        _uiState.update { it.copy(selectedMovie = movie, selectedMovieGroupIds = emptySet()) }
        viewModelScope.launch {
            // Group favourites are stored with the positive group id, while custom categories use
            // the negated id (see createGroup). The ids are therefore negated to match the
            // Category ids the dialog compares against.
            val groupIds = favoriteRepository.getAllFavorites(movie.providerId, ContentType.MOVIE).first()
                .filter { it.contentId == selectedRawMovieId(movie) && it.groupId != null }
                .mapNotNull { it.groupId?.let { id -> -id } }
                .toSet()
            // Applies the result only while the dialog still shows the same movie, so a slow load
            // for an earlier movie cannot overwrite it.
            _uiState.update { state -> if (state.selectedMovie?.id == movie.id) state.copy(selectedMovieGroupIds = groupIds) else state }
        }
    }

    fun dismissDialog() {
        _uiState.update { it.copy(selectedMovie = null) }
    }

    fun addToFavorites(movie: Movie) {
        viewModelScope.launch { AddFavoriteAction(movie, this@MoviesViewModel)() }
    }

    /**
     * The favourite is removed under the raw upload id. Trakt is then synced, which is skipped for
     * a movie without a positive TMDB id.
     */
    fun removeFromFavorites(movie: Movie) {
        viewModelScope.launch {
            setVodFavorite(movie.providerId, selectedRawMovieId(movie), ContentType.MOVIE, false, favoriteRepository)
            _uiState.update { it.copy(selectedMovie = movie.copy(isFavorite = false)) }
            syncTraktFavorite(movie.tmdbId, false)
        }
    }

    fun addToGroup(movie: Movie, group: Category) {
        viewModelScope.launch { addMovieToGroup(this@MoviesViewModel, movie, group) }
    }

    /** A new group of the user's, with the movie whose options are open as its first member. */
    fun createGroup(name: String) {
        // Without a provider or an open movie dialog, no group is created.
        val providerId = activeProviderId ?: return
        val movie = _uiState.value.selectedMovie ?: return
        viewModelScope.launch {
            val groupId = favoriteRepository.createGroup(providerId, name.trim(), ContentType.MOVIE)
            // The category id is the negated group id, the same sign convention that groupId ==
            // -category.id checks elsewhere rely on.
            addMovieToGroup(this@MoviesViewModel, movie, Category(id = -groupId, name = name.trim(), type = ContentType.MOVIE, isVirtual = true))
        }
    }

    fun removeFromGroup(movie: Movie, group: Category) {
        viewModelScope.launch {
            // The membership update returns the movie's remaining group ids, which replace the
            // dialog's set.
            val groupIds = updateVodGroupMembership(movie.providerId, selectedRawMovieId(movie), group.id, ContentType.MOVIE, false, favoriteRepository)
            _uiState.update { it.copy(selectedMovieGroupIds = groupIds) }
        }
    }

    suspend fun verifyPin(pin: String): Boolean = preferencesRepository.verifyParentalPin(pin)

    /**
     * Requires an active provider; otherwise the call is ignored.
     */
    fun unlockCategory(categoryId: Long) {
        val providerId = activeProviderId ?: return
        parentalControlManager.unlockCategory(providerId, categoryId)
    }

    /** Reordering applies to the user's own groups, whose movies keep the order they are saved in. */
    fun enterCategoryReorderMode() {
        // The working list starts as a copy of the grid's current movies.
        _uiState.update { it.copy(isReorderMode = true, reorderMovies = it.movies) }
    }

    fun moveItemUp(movie: Movie) = moveItem(movie, -1)

    fun moveItemDown(movie: Movie) = moveItem(movie, 1)

    /**
     * Moves one step and mirrors the result into movies so the grid shows it live. For example, in
     * [A, B, C], moving C up gives index 2 and target 1, removing C gives [A, B], and inserting at
     * 1 gives [A, C, B]. Moving the first item up, the last item down, or a movie not in the list
     * leaves the state unchanged.
     */
    private fun moveItem(movie: Movie, offset: Int) {
        _uiState.update { state ->
            val list = state.reorderMovies.toMutableList()
            val index = list.indexOfFirst { it.id == movie.id }
            val target = index + offset
            if (index < 0 || target !in list.indices) return@update state
            list.add(target, list.removeAt(index))
            state.copy(reorderMovies = list, movies = list)
        }
    }

    fun exitCategoryReorderMode() {
        // The state is read before the update, because the update clears reorderMovies and the
        // order to save would be lost.
        val state = _uiState.value
        val category = state.categories.firstOrNull { it.name == state.selectedCategory && it.isVirtual }
        _uiState.update { it.copy(isReorderMode = false, reorderMovies = emptyList()) }
        // Only a virtual (user) category with the selected name is saved; for a provider category
        // the mode just ends.
        if (category != null) viewModelScope.launch { saveMovieReorder(this@MoviesViewModel, category, state.reorderMovies) }
    }

    internal fun getCustomCategories(providerId: Long, contentType: ContentType): Flow<List<Category>> =
        customCategories(providerId, contentType)

    /**
     * The provider's unfinished movies, newest first.
     */
    internal fun getContinueWatching(providerId: Long, limit: Int, scope: ContinueWatchingScope): Flow<ContinueWatchingResult> =
        playbackHistoryRepository.getRecentlyWatchedByProvider(providerId, limit * 2)
            .map<List<PlaybackHistory>, ContinueWatchingResult> { history ->
                ContinueWatchingResult.Items(
                    history.filter {
                        // Twice the limit is read because this filter drops rows, for example 20
                        // read for a limit of 10. The MOVIES scope keeps only MOVIE and VOD
                        // entries, other scopes keep every in-progress entry, and distinctBy after
                        // the sort leaves one entry per content. A failing source emits Degraded
                        // instead of an error.
                        it.watchedStatus == PlaybackWatchedStatus.IN_PROGRESS &&
                            (scope != ContinueWatchingScope.MOVIES || it.contentType == ContentType.MOVIE || it.contentType == ContentType.VOD)
                    }.sortedWith(MovieContinueWatchingComparator()).distinctBy(ContentIdSelector).take(limit)
                )
            }
            .catch { emit(ContinueWatchingResult.Degraded) }

    /**
     * A grouped movie counts as a favourite if its own id or any variant's raw id is favourited.
     * For example, a favourite on variant 42 marks the merged title.
     */
    internal fun markMovieFavorites(movies: List<Movie>, favoriteIds: Set<Long>): List<Movie> =
        movies.map { movie -> movie.copy(isFavorite = movie.id in favoriteIds || movie.variants.any { it.rawMovieId in favoriteIds }) }

    /**
     * The result follows orderedIds, and ids with no entity are dropped. For example, ids [5, 3]
     * with entities [3, 5] give [5, 3].
     */
    internal fun orderByIds(entities: List<Movie>, orderedIds: List<Long>): List<Movie> {
        val byId = entities.associateBy { it.id }
        return orderedIds.mapNotNull(byId::get)
    }

    /** The row of the upload that stands for the movie: the first variant when duplicates are grouped. */
    internal fun selectedRawMovieId(movie: Movie): Long = movie.variants.firstOrNull()?.rawMovieId ?: movie.id

    /**
     * A null or non-positive TMDB id means no Trakt call.
     */
    internal suspend fun syncTraktFavorite(tmdbId: Long?, favorited: Boolean) {
        val id = tmdbId?.takeIf { it > 0L } ?: return
        traktFavorites.setFavorited(TraktFavoriteIdentity(TraktFavoriteType.MOVIE, id), favorited)
    }

    /** Tells the portal's categories that list the whole catalog again from the genres. */
    internal fun visibleProviderCategories(): (Category) -> Boolean = ProviderWideStalkerFilter(this)

    /**
     * A portal category that lists the whole catalog again ("All", "Все") rather than a genre.
     */
    internal fun isLikelyProviderWideStalkerCategory(category: Category): Boolean =
        category.name.trim().lowercase() in PROVIDER_WIDE_NAMES

    /**
     * Only favourites without a group count as plain favourites; grouped rows are group membership
     * instead.
     */
    internal fun buildPreviewCatalog(params: MovieCatalogParams, previews: Map<Long, List<Movie>>): MovieCatalogSnapshot {
        val favoriteIds = params.allFavorites.filter { it.groupId == null }.map { it.contentId }.toSet()
        // LinkedHashMap keeps the provider category order. Categories with a missing or empty
        // preview get no row.
        val grouped = LinkedHashMap<String, List<Movie>>()
        params.providerCategories.forEach { category ->
            previews[category.id]?.takeIf { it.isNotEmpty() }?.let { grouped[category.name] = markMovieFavorites(it, favoriteIds) }
        }
        return MovieCatalogSnapshot(
            grouped = grouped,
            categoryNames = params.customCategories.map { it.name } + params.providerCategories.map { it.name },
            categoryCounts = params.providerCategories.associate { it.name to (params.providerCategoryCounts[it.id] ?: 0) } +
                params.customCategories.associate { category -> category.name to params.allFavorites.count { it.groupId == -category.id } },
            libraryCount = params.libraryCount,
            providerCategories = params.providerCategories,
            pinnedCategoryIds = params.pinnedCategoryIds,
            providerMovieUnderlyingTotalCategoryCount = params.providerCategories.size
        )
    }

    /**
     * Search results grouped under their categories, hidden categories left out.
     */
    internal fun buildSearchCatalog(
        allMovies: List<Movie>,
        allFavorites: List<Favorite>,
        customCats: List<Category>,
        providerCategories: List<Category>,
        hiddenCategoryIds: Set<Long>,
        pinnedCategoryIds: Set<Long>
    ): MovieCatalogSnapshot {
        // Movies of hidden categories are dropped before grouping, so they are counted nowhere.
        val favoriteIds = allFavorites.filter { it.groupId == null }.map { it.contentId }.toSet()
        val visible = allMovies.filter { movie -> searchCatalogCategoryId(movie) !in hiddenCategoryIds }
        // A movie is grouped under its provider category's name, falling back to its own category
        // name and then to an empty string.
        val grouped = markMovieFavorites(visible, favoriteIds).groupBy { movie ->
            providerCategories.firstOrNull { it.id == searchCatalogCategoryId(movie) }?.name ?: searchCatalogCategoryName(movie).orEmpty()
        }
        // Counts come from the result groups only, so custom groups have names here but no counts.
        return MovieCatalogSnapshot(
            grouped = grouped,
            categoryNames = customCats.map { it.name } + providerCategories.map { it.name },
            categoryCounts = grouped.mapValues { it.value.size },
            libraryCount = visible.size,
            providerCategories = providerCategories,
            pinnedCategoryIds = pinnedCategoryIds,
            providerMovieUnderlyingTotalCategoryCount = grouped.size
        )
    }

    /**
     * The grid of the selected category (a provider category, a custom group or the whole
     * library), searched, sorted and cut to the load limit.
     */
    internal suspend fun loadSelectedCategoryItems(request: SelectedMovieCategoryRequest): SelectedMovieCategorySnapshot {
        // A null or empty selection returns the empty default snapshot, with isLoading false.
        val selected = request.selectedCategory?.takeIf { it.isNotEmpty() } ?: return SelectedMovieCategorySnapshot()
        val favoriteIds = request.allFavorites.filter { it.groupId == null }.map { it.contentId }.toSet()
        // Custom groups are checked before provider categories in the when below, so a name used
        // by both resolves to the custom group.
        val customCategory = request.customCategories.firstOrNull { it.name == selected }
        val providerCategory = request.providerCategories.firstOrNull { it.name == selected }
        val all: List<Movie> = when {
            customCategory != null -> {
                // Group favourites are sorted by their saved position, and orderByIds restores
                // that order after the repository lookup.
                val ids = request.allFavorites.filter { it.groupId == -customCategory.id }.sortedWith(groupFavoritePositionComparator).map { it.contentId }
                orderByIds(movieRepository.getMoviesByIds(ids).first(), ids)
            }
            // A provider category is read in full, up to FULL_LOAD_LIMIT.
            providerCategory != null -> movieRepository.getMoviesByCategoryPreview(request.providerId, providerCategory.id, FULL_LOAD_LIMIT).first()
            // The whole library is the preview rows of every provider category, merged. Titles are
            // deduped by logicalGroupId so a title listed in two categories appears once; an empty
            // key becomes "item:<id>", so those movies are never merged with others. With no
            // provider categories, the library is empty.
            selected == MOVIES_FULL_LIBRARY -> {
                val ids = request.providerCategories.map { it.id }
                if (ids.isEmpty()) emptyList()
                else movieRepository.getCategoryPreviewRows(request.providerId, ids, FULL_LOAD_LIMIT).first().values.flatten().distinctBy { it.logicalGroupId.ifEmpty { "item:${it.id}" } }
            }
            // A Trakt category: the provider's movies with the TMDB ids it lists, in its order.
            else -> traktCategoryTmdbIds(selected, request.traktWatchlistState, request.traktDiscoveryState)?.let { tmdbIds ->
                orderedDiscoveryItems(tmdbIds, movieRepository.getMoviesByTmdbIds(request.providerId, tmdbIds), Movie::tmdbId, Movie::id, FULL_LOAD_LIMIT)
            }.orEmpty()
        }
        // A lens keeps its own movies: every favourite, or those the lens lists, under any of the title's uploads.
        val lensIds: Set<Long>? = when (request.filterType) {
            // ALL sets no lens filter. Any filter other than ALL or FAVORITES must match exactly
            // one lens's filterType, or the lookup by first() throws.
            LibraryFilterType.ALL -> null
            LibraryFilterType.FAVORITES -> favoriteIds
            else -> _uiState.value.libraryLensMovies[MovieLibraryLens.entries.first { it.filterType == request.filterType }].orEmpty().map { it.id }.toSet()
        }
        // The search is a case-insensitive substring test on the name. A lens matches if the
        // title's id or any variant's raw id is in its set.
        val matching = all.filter { movie ->
            (request.query.isBlank() || movie.name.contains(request.query, ignoreCase = true)) &&
                (lensIds == null || (movie.variants.map { it.rawMovieId } + movie.id).any(lensIds::contains))
        }
        // LIBRARY keeps the source order from the when above.
        val sorted = when (request.sortBy) {
            LibrarySortBy.LIBRARY -> matching
            LibrarySortBy.TITLE -> matching.sortedWith(movieNameComparator)
            LibrarySortBy.RATING -> matching.sortedWith(movieRatingDescendingComparator)
            LibrarySortBy.LAST_WATCHED -> matching.sortedWith(movieLastWatchedDescendingComparator)
        }
        // Only the visible page is marked. For example, 150 matches with a limit of 60 give 60
        // items, a total of 150, and canLoadMore true.
        val items = markMovieFavorites(sorted.take(request.loadLimit), favoriteIds)
        return SelectedMovieCategorySnapshot(
            items = items,
            loadedCount = items.size,
            totalCount = sorted.size,
            canLoadMore = sorted.size > items.size,
            isLoading = false
        )
    }

    private companion object {
        const val PREVIEW_BATCH = 20
        const val PAGE_SIZE = 60
        const val FULL_LOAD_LIMIT = 100_000
        /**
         * Names are compared after trimming and lowercasing, so " All " matches.
         */
        val PROVIDER_WIDE_NAMES = setOf("all", "все", "tous", "todos", "alle")
    }
}

/** The grid filter that keeps this lens's movies. */
internal val MovieLibraryLens.filterType: LibraryFilterType
    get() = when (this) {
        // Each lens maps to exactly one filter type; the lens lookup in loadSelectedCategoryItems
        // inverts this mapping.
        MovieLibraryLens.FAVORITES -> LibraryFilterType.FAVORITES
        MovieLibraryLens.CONTINUE -> LibraryFilterType.CONTINUE_WATCHING
        MovieLibraryLens.TOP_RATED -> LibraryFilterType.TOP_RATED
        MovieLibraryLens.FRESH -> LibraryFilterType.FRESH
    }
