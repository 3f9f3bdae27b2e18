/*
 * Holds the unified movie and series catalog as a set of state flows and composes them into one
 * VodUiState for the screen. User choices (search text, chosen category, page size, filter, sort,
 * number of visible categories, row item limit) each sit in a MutableStateFlow, and the public
 * methods only write to them. The active provider, the visible category count and the row limit
 * drive catalog, a shared flow of category rows that restarts on each change. Catalog and the
 * choices drive selected, the chosen category's snapshot, and all of it combines into uiState. The
 * file also holds the row, snapshot and state types and the card that opens an item by its kind.
 */
package com.bririro.feature.catalog.presentation.vod

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.bririro.core.ui.design.AppColors
import com.bririro.core.ui.interaction.TvClickableSurface
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.Category
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.LibraryFilterType
import com.bririro.domain.model.LibrarySortBy
import com.bririro.domain.model.Movie
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Series
import com.bririro.domain.model.VodCatalogItem
import com.bririro.domain.model.VodCategoryHydration
import com.bririro.domain.model.VodViewMode
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.domain.repository.VodRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** A movie as the unified catalog's grid opens it. */
typealias VodItem = Movie

/** How far a category row's items are hydrated. */
enum class VodCategoryKind { LOADING, APPENDING, READY }

/**
 * A category with the items loaded for it so far and how far that loading has got.
 */
data class VodCategoryRow(val category: Category, val items: List<VodCatalogItem>, val kind: VodCategoryKind) {
    /** A short note while the row's category is still loading or loading more. */
    val statusText: String?
        get() = when (kind) {
            // While appending, the note counts the items already present, so a row holding 20
            // items reads "20+".
            VodCategoryKind.LOADING -> "…"
            VodCategoryKind.APPENDING -> "${items.size}+"
            VodCategoryKind.READY -> null
        }
}

/**
 * totalCategoryCount lets the screen compare loaded rows with all categories to decide on the
 * load-more button.
 */
data class UnifiedVodCatalogSnapshot(val rows: List<VodCategoryRow>, val totalCategoryCount: Int)

/**
 * The defaults describe no chosen category: no items, a total of zero and no hydration.
 */
data class SelectedVodSnapshot(
    val category: Category? = null,
    val items: List<VodCatalogItem> = emptyList(),
    val localTotal: Int = 0,
    val hydration: VodCategoryHydration? = null
)

/**
 * The defaults are an idle search that belongs to no provider, has no items and is not loading.
 */
data class PortalVodSearchSnapshot(
    val providerId: Long? = null,
    val items: List<VodCatalogItem> = emptyList(),
    val totalCount: Int = 0,
    val pageSize: Int = 0,
    val hasMore: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null
)

/**
 * These defaults are uiState's value before any flow emits: no rows, no selection, and
 * isCatalogLayoutPending set to true.
 */
data class VodUiState(
    val provider: LegacyProvider? = null,
    val rows: List<VodCategoryRow> = emptyList(),
    val totalCategoryCount: Int = 0,
    val selectedCategory: Category? = null,
    val selectedItems: List<VodCatalogItem> = emptyList(),
    val loadedCount: Int = 0,
    val totalCount: Int = 0,
    val pageSize: Int = 0,
    val canLoadMore: Boolean = false,
    val isCategoryLoading: Boolean = false,
    val isPageAppending: Boolean = false,
    val isSearchExpanded: Boolean = false,
    val isSearching: Boolean = false,
    val hasCompletedInitialCatalogLoad: Boolean = false,
    val searchQuery: String = "",
    val filterType: LibraryFilterType = LibraryFilterType.ALL,
    val sortBy: LibrarySortBy = LibrarySortBy.LIBRARY,
    val viewMode: VodViewMode = VodViewMode.MODERN,
    val isPortalSearch: Boolean = false,
    val portalSearchItems: List<VodCatalogItem> = emptyList(),
    val portalSearchTotalCount: Int = 0,
    val portalSearchPageSize: Int = 0,
    val canLoadMorePortalSearch: Boolean = false,
    val isPortalSearching: Boolean = false,
    val isLoadingMorePortalSearch: Boolean = false,
    val portalSearchError: String? = null,
    val isCatalogLayoutPending: Boolean = true
)

/** A portal's own search answers a query of two or more letters while searching a portal provider. */
fun isPortalVodSearchQuery(providerType: ProviderType?, isSearching: Boolean, query: String): Boolean =
    providerType == ProviderType.STALKER_PORTAL && isSearching && query.trim().length >= 2

/**
 * A null search provider never matches, not even a null provider id: (null, null) gives false and
 * (5, 5) gives true.
 */
fun portalVodSearchBelongsToProvider(searchProviderId: Long?, providerId: Long?): Boolean =
    searchProviderId != null && searchProviderId == providerId

/**
 * Binds limit, the view model and the provider into a suspending transform with a FlowCollector
 * receiver, so emitCatalogRows can emit snapshots for each list of categories it receives.
 */
internal fun catalogCategoryTransform(
    limit: Int,
    viewModel: VodViewModel,
    provider: LegacyProvider
): suspend FlowCollector<UnifiedVodCatalogSnapshot>.(List<Category>) -> Unit = { categories ->
    emitCatalogRows(categories, limit, viewModel, provider)
}

/**
 * Binds the browse settings, the category and the page size into a suspending function that turns
 * items, hydration and history into a SelectedVodSnapshot.
 */
internal fun selectedVodTransform(
    viewModel: VodViewModel,
    filterType: LibraryFilterType,
    sortBy: LibrarySortBy,
    query: String,
    category: Category,
    page: Int
): suspend (List<VodCatalogItem>, VodCategoryHydration?, List<PlaybackHistory>) -> SelectedVodSnapshot = { items, hydration, history ->
    buildSelectedSnapshot(viewModel, filterType, sortBy, query, category, page, items, hydration, history)
}

/**
 * Movies and series together, by category, when the provider's catalog is not split: the first
 * categories' rows, more as asked, and a category's paged grid, searched and sorted.
 */
@HiltViewModel
class VodViewModel @Inject constructor(
    providerRepository: ProviderRepository,
    internal val vodRepository: VodRepository,
    internal val playbackHistoryRepository: PlaybackHistoryRepository,
    preferencesRepository: PreferencesRepository
) : ViewModel() {
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    private val selectedCategoryId = MutableStateFlow<Long?>(null)
    /**
     * This holds a count of items rather than a page index: it starts at 60 and grows by 60 with
     * each load more.
     */
    private val page = MutableStateFlow(PAGE_SIZE)
    private val filterType = MutableStateFlow(LibraryFilterType.ALL)
    private val sortBy = MutableStateFlow(LibrarySortBy.LIBRARY)
    private val isSearching = MutableStateFlow(false)
    private val portalSearch = MutableStateFlow(PortalVodSearchSnapshot())
    private val hasCompletedInitialCatalogLoad = MutableStateFlow(false)
    /**
     * Starts at 12 and grows by 12 per request; catalog reacts to each change.
     */
    internal val visibleCategoryCount = MutableStateFlow(CATEGORY_BATCH)
    /**
     * A plain map keyed by category id, not a flow, so writing to it triggers no emission by
     * itself.
     */
    internal val cachedRows = mutableMapOf<Long, VodCategoryRow>()
    internal val completedEmptyCategoryIds = mutableSetOf<Long>()
    internal var cachedProviderId: Long? = null
    /**
     * Started eagerly with null, so reads of provider.value give null until the repository emits.
     */
    private val provider = providerRepository.getActiveProvider()
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** A row's items: a preview, or while a search runs all of them, so the search covers them. */
    internal val rowItemLimit = MutableStateFlow(ROW_PREVIEW)

    /**
     * While a search has raised the row limit to Int.MAX_VALUE, the category limit is raised too,
     * so every category loads. For example (p, 24, 20) yields (p, 24) and (p, 24, MAX) yields (p,
     * MAX). transformLatest cancels an unfinished build when a new pair arrives, and the cast
     * requires that only snapshots are emitted. The load flag turns true on the first snapshot and
     * never goes back. Replay 1 hands the latest snapshot to each collector without restarting the
     * build.
     */
    private val catalog: Flow<UnifiedVodCatalogSnapshot> = combine(provider, visibleCategoryCount, rowItemLimit) { active, limit, rowLimit ->
        active to if (rowLimit == Int.MAX_VALUE) Int.MAX_VALUE else limit
    }
        .transformLatest<Pair<LegacyProvider?, Int>, Any?> { emitCatalogLatest(this, it) }
        .map { it as UnifiedVodCatalogSnapshot }
        .onEach { hasCompletedInitialCatalogLoad.value = true }
        .shareIn(viewModelScope, SharingStarted.Eagerly, 1)

    /**
     * Eight inputs travel together as one array in this order; any change cancels the snapshot
     * still being built, and the cast requires that only SelectedVodSnapshot values are emitted.
     */
    private val selected: Flow<SelectedVodSnapshot> = VodSpecialCombinedFlow(
        arrayOf<Flow<Any?>>(provider, selectedCategoryId, catalog, page, _searchQuery, isSearching, filterType, sortBy)
    ).transformLatest<Array<Any?>, Any?> { emitSelectedLatest(this, it) }.map { it as SelectedVodSnapshot }

    /**
     * Eleven inputs in a fixed order feed the state. The rows input is catalog filtered by the
     * query through searchedRows, and flowOf(false) fills its position with a constant.
     */
    val uiState: StateFlow<VodUiState> = VodUiStateCombine(
        arrayOf<Flow<Any?>>(
            provider, combine(catalog, _searchQuery, ::searchedRows), selected, portalSearch, preferencesRepository.vodViewMode, hasCompletedInitialCatalogLoad,
            flowOf(false), isSearching, _searchQuery, filterType, sortBy
        )
    ).stateIn(viewModelScope, SharingStarted.Eagerly, VodUiState())

    init {
        viewModelScope.launch {
            // Combining with the query re-emits the provider id on every query change as well as
            // on every provider change, so the collector runs for both.
            combine(ProviderIdFlow(provider), _searchQuery) { providerId, _ -> providerId }.collect(SearchQueryCollector(this@VodViewModel))
        }
    }

    fun selectCategory(category: Category?) {
        // The page size is reset before the category changes, so a newly chosen category starts at
        // 60 items.
        page.value = PAGE_SIZE
        selectedCategoryId.value = category?.id
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
        // A query of only spaces counts as blank, so it ends the search and puts rows back to the
        // 20-item preview. This method never raises the limit; ensureCompleteForBrowseOperation
        // does that.
        isSearching.value = query.isNotBlank()
        if (query.isBlank()) rowItemLimit.value = ROW_PREVIEW
    }

    fun setSelectedLibraryFilterType(type: LibraryFilterType) {
        filterType.value = type
    }

    fun setSelectedLibrarySortBy(order: LibrarySortBy) {
        sortBy.value = order
    }

    fun loadMoreCategories() {
        // Adds a batch to the current count, for example 12 to 24.
        visibleCategoryCount.update { it + CATEGORY_BATCH }
    }

    fun loadMoreSelectedCategory() {
        page.update { it + PAGE_SIZE }
    }

    /**
     * Uses the current provider type and search flag, so with a portal provider and searching on,
     * " ab " trims to two letters and qualifies, while "a" does not.
     */
    internal fun isPortalSearchQuery(query: String): Boolean =
        isPortalVodSearchQuery(provider.value?.type, isSearching.value, query)

    /** The repository holds no portal search, so a portal query finds what is stored. */
    internal fun startPortalSearch(query: String) {
        // The query is not used: the snapshot carries only the active provider id, so it belongs
        // to that provider while its items stay empty and it is not loading.
        portalSearch.value = PortalVodSearchSnapshot(providerId = provider.value?.id)
    }

    internal fun resetPortalSearch() {
        portalSearch.value = PortalVodSearchSnapshot()
    }

    /** A search covers every category and all of each one's items, not the first rows' previews. */
    internal fun ensureCompleteForBrowseOperation() {
        // Raising the limit to Int.MAX_VALUE also lifts the category limit in catalog's combine,
        // which restarts the catalog build.
        rowItemLimit.value = Int.MAX_VALUE
    }

    /** While a search runs, each row keeps the titles that match it, and a row without any goes. */
    private fun searchedRows(snapshot: UnifiedVodCatalogSnapshot, query: String): UnifiedVodCatalogSnapshot {
        // A blank query returns the snapshot unchanged; otherwise the query is trimmed and matched
        // inside titles without regard to case.
        if (query.isBlank()) return snapshot
        val rows = snapshot.rows.mapNotNull { row ->
            row.items.filter { it.title.contains(query.trim(), ignoreCase = true) }.takeIf { it.isNotEmpty() }?.let { row.copy(items = it) }
        }
        // Rows with no match are dropped and the total becomes their count, so 3 matching rows out
        // of 40 give a total of 3 and the screen's load-more button hides.
        return snapshot.copy(rows = rows, totalCategoryCount = rows.size)
    }

    /**
     * channelFlow lets sendProgressiveRows send snapshots from more than one coroutine into one
     * flow.
     */
    internal fun progressiveCategoryRows(providerId: Long, categories: List<Category>, totalCategoryCount: Int): Flow<UnifiedVodCatalogSnapshot> =
        channelFlow { sendProgressiveRows(categories, totalCategoryCount, this@VodViewModel, providerId) }

    internal fun toCategoryKind(hydration: VodCategoryHydration?, items: List<VodCatalogItem>): VodCategoryKind = when {
        // Without hydration data, an empty row counts as still loading and a filled one as ready.
        hydration == null -> if (items.isEmpty()) VodCategoryKind.LOADING else VodCategoryKind.READY
        // Initial loading is checked before appending, so hydration with both set reads as
        // LOADING.
        hydration.isInitialLoading -> VodCategoryKind.LOADING
        hydration.isAppending -> VodCategoryKind.APPENDING
        else -> VodCategoryKind.READY
    }

    /** The history key of an item: a series collects the history of its episodes. */
    internal fun getHistoryId(item: VodCatalogItem): Long = when (item) {
        is VodCatalogItem.MovieItem -> item.movie.id
        is VodCatalogItem.SeriesItem -> item.series.id
    }

    internal fun applyBrowse(
        items: List<VodCatalogItem>,
        history: List<PlaybackHistory>,
        filterType: LibraryFilterType,
        sortBy: LibrarySortBy,
        query: String
    ): List<VodCatalogItem> {
        // A blank query keeps every item; otherwise the trimmed query must appear in the title,
        // ignoring case.
        val matching = items.filter { query.isBlank() || it.title.contains(query.trim(), ignoreCase = true) }
        return when (sortBy) {
            // LIBRARY keeps the order the items arrived in.
            LibrarySortBy.LIBRARY -> matching
            LibrarySortBy.TITLE -> matching.sortedWith(TitleComparator())
            // Sorts by the movie's or series' rating, highest first; the sort is stable, so equal
            // ratings keep their incoming order.
            LibrarySortBy.RATING -> matching.sortedByDescending { item ->
                when (item) {
                    is VodCatalogItem.MovieItem -> item.movie.rating
                    is VodCatalogItem.SeriesItem -> item.series.rating
                }
            }
            LibrarySortBy.LAST_WATCHED -> {
                // History is grouped and counted into a map; items that compare equal by watch
                // count then fall to the descending timestamp comparator.
                val watchCounts = HashMap<Any?, Int>(PlaybackHistoryGrouping(history).eachCount())
                matching.sortedWith(WatchCountComparator(watchCounts, this).then(SortTimestampDescendingComparator()))
            }
        }
    }

    private companion object {
        /**
         * PAGE_SIZE is the grid's step in items, CATEGORY_BATCH the step in category rows, and
         * ROW_PREVIEW the items per row outside a search.
         */
        const val PAGE_SIZE = 60
        const val CATEGORY_BATCH = 12
        const val ROW_PREVIEW = 20
    }
}

/** A movie or a series of the unified catalog, opened by its kind. */
@Composable
fun VodItemCard(
    item: VodCatalogItem,
    onMovieClick: (VodItem) -> Unit,
    onSeriesClick: (Series) -> Unit,
    useTypeBadgeIcon: Boolean
) {
    // The badge is a glyph when useTypeBadgeIcon is set and a word otherwise.
    val (title, badge) = when (item) {
        is VodCatalogItem.MovieItem -> item.movie.name to if (useTypeBadgeIcon) "▶" else "Movie"
        is VodCatalogItem.SeriesItem -> item.series.name to if (useTypeBadgeIcon) "▤" else "Series"
    }
    // A click goes to the movie or the series callback according to the item's kind.
    TvClickableSurface(
        onClick = {
            when (item) {
                is VodCatalogItem.MovieItem -> onMovieClick(item.movie)
                is VodCatalogItem.SeriesItem -> onSeriesClick(item.series)
            }
        },
        modifier = Modifier.width(168.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Titles are cut to two lines with an ellipsis, which keeps each 168 dp card to a
            // bounded height.
            Text(text = title, color = AppColors.textPrimary, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(text = badge, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
        }
    }
}
