/*
 * Turns the active live source into one DashboardUiState that the home screen reads. The init
 * block picks the active source from the saved preference and the active provider, and on each
 * change cancels the previous dashboard build and starts a new one. observeDashboard combines 21
 * flows into that state: shelf order, live channels, continue-watching, pinned categories, VOD
 * previews, favourites, stats, the Trakt watchlists and the update notice. visibleShelves then
 * keeps only the shelves that have content. Two other collectors in init keep the recording and
 * scheduled channel id sets current.
 */
package com.bririro.feature.catalog.presentation.dashboard

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.remote.stalker.portalWildcardLiveCategoryId
import com.bririro.domain.manager.RecordingManager
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.AppHomeDashboardShelf
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LegacyProvider
import com.bririro.domain.model.Movie
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.PlaybackWatchedStatus
import com.bririro.domain.model.Series
import com.bririro.domain.repository.CategoryRepository
import com.bririro.domain.repository.ChannelRepository
import com.bririro.domain.repository.CombinedM3uRepository
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.MovieRepository
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.domain.repository.SeriesRepository
import com.bririro.domain.usecase.ContinueWatchingResult
import com.bririro.domain.usecase.ContinueWatchingScope
import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktWatchlist
import com.bririro.domain.trakt.TraktWatchlistIdentity
import com.bririro.domain.trakt.TraktWatchlistState
import com.bririro.domain.trakt.TraktWatchlistType
import com.bririro.feature.catalog.api.CatalogUpdatePort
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
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Where a dashboard shelf's "browse all" leads.
 */
enum class AppHomeDestination { Favorites, LiveTv, Movies, Series }

/**
 * categoryId is the constant FAVORITES_CATEGORY_ID or RECENT_CATEGORY_ID for those two kinds, the
 * saved category id for the last group, and the negated group id for a custom group, so group 5
 * gives -5.
 */
data class DashboardLiveShortcut(
    val categoryId: Long?,
    val type: DashboardShortcutType,
    /** The group's name for a custom group; the other kinds are labelled by their type. */
    val title: String
)

/**
 * One entry of the stats row with its count already in the text, such as "42 movies".
 */
data class DashboardStat(val label: String)

/**
 * The VOD shelves gathered before they are laid out.
 */
data class DashboardContentShelves(
    val movies: List<Movie> = emptyList(),
    val newMovies: List<Movie> = emptyList(),
    val favoriteMovies: List<Movie> = emptyList(),
    val favoriteSeries: List<Series> = emptyList(),
    val continueWatching: List<PlaybackHistory> = emptyList(),
    val favorites: List<PlaybackHistory> = emptyList(),
    val pinnedMoviesByCategory: Map<String, List<Movie>> = emptyMap(),
    val pinnedSeriesByCategory: Map<String, List<Series>> = emptyMap(),
    val knownPinnedMovies: List<Movie> = emptyList(),
    val knownPinnedSeries: List<Series> = emptyList()
)

/**
 * A continue-watching entry; series holds the show of an episode entry once it is looked up.
 */
data class ContinueWatchingItem(val history: PlaybackHistory, val series: Series? = null)

/** A movie of the provider's catalog that is on the Trakt watchlist, with its watchlist entry. */
data class WatchlistMovie(val movie: Movie, val identity: TraktWatchlistIdentity?)

/**
 * True only for entries typed MOVIE; show entries and any other type give false.
 */
internal val TraktWatchlistIdentity.isMovie: Boolean get() = type == TraktWatchlistType.MOVIE

/**
 * When unavailable is true, continueWatchingShelf turns the shelf into an empty list, so the shelf
 * is hidden instead of showing an error.
 */
data class ContinueWatchingShelf(
    val items: List<PlaybackHistory> = emptyList(),
    val enrichedSeries: List<Series> = emptyList(),
    val unavailable: Boolean = false
) {
    /**
     * Each entry with its show: episodes match by seriesId, series entries by their content id.
     */
    fun toItems(): List<ContinueWatchingItem> {
        // If two series share an id, associateBy keeps the last one.
        val seriesById = enrichedSeries.associateBy { it.id }
        return items.map { history ->
            val seriesId = history.seriesId ?: history.contentId.takeIf { history.contentType == ContentType.SERIES }
            // An entry whose show is not in enrichedSeries is still kept, with series left null.
            ContinueWatchingItem(history, seriesId?.let(seriesById::get))
        }
    }
}

/**
 * isLoading defaults to false, and observeDashboard never sets it, so the first combined state
 * clears the loading state the view model starts with.
 */
data class DashboardUiState(
    val combinedProfileId: Long? = null,
    val providerName: String? = null,
    val isLoading: Boolean = false,
    val homeDashboardShelves: List<AppHomeDashboardShelf> = AppHomeDashboardShelf.DefaultOrder,
    val liveShortcuts: List<DashboardLiveShortcut> = emptyList(),
    val favoriteChannels: List<Channel> = emptyList(),
    val recentChannels: List<Channel> = emptyList(),
    val continueWatching: List<ContinueWatchingItem> = emptyList(),
    val continueWatchingMovies: List<PlaybackHistory> = emptyList(),
    val continueWatchingSeriesItems: List<ContinueWatchingItem> = emptyList(),
    val pinnedMovieCategories: Map<String, List<Movie>> = emptyMap(),
    val pinnedSeriesCategories: Map<String, List<Series>> = emptyMap(),
    val recentMovies: List<Movie> = emptyList(),
    val recentSeries: List<Series> = emptyList(),
    val favoriteMovies: List<Movie> = emptyList(),
    val favoriteSeries: List<Series> = emptyList(),
    val traktWatchlistMovies: List<Movie> = emptyList(),
    val traktWatchlistSeries: List<Series> = emptyList(),
    val topRatedMovies: List<Movie> = emptyList(),
    val recommendedMovies: List<Movie> = emptyList(),
    val stats: List<DashboardStat> = emptyList(),
    val liveCategories: List<Category> = emptyList(),
    val favoriteLiveCategoryIds: Set<Long> = emptySet(),
    val updateNotice: DashboardUpdateNotice? = null
) {
    /**
     * Falls back to -1 when the dashboard shows a plain provider rather than a combined profile.
     */
    val currentCombinedProfileId: Long get() = combinedProfileId ?: -1L

    /**
     * The user's shelves in their order, less those with nothing to show.
     */
    val visibleShelves: List<AppHomeDashboardShelf>
        get() = homeDashboardShelves.distinct().filter { shelf ->
            when (shelf) {
                // The live shortcuts shelf also shows when there are only live categories, even
                // with no favourites, recents, last group or custom groups.
                AppHomeDashboardShelf.LIVE_SHORTCUTS -> liveShortcuts.isNotEmpty() || liveCategories.isNotEmpty()
                AppHomeDashboardShelf.FAVORITE_CHANNELS -> favoriteChannels.isNotEmpty()
                AppHomeDashboardShelf.RECENT_CHANNELS -> recentChannels.isNotEmpty()
                AppHomeDashboardShelf.CONTINUE_WATCHING -> continueWatching.isNotEmpty()
                // Shown when at least one pinned movie or series category has titles; an empty
                // map, or one whose lists are all empty, hides the shelf.
                AppHomeDashboardShelf.PINNED_CATEGORIES -> pinnedMovieCategories.values.any { it.isNotEmpty() } ||
                    pinnedSeriesCategories.values.any { it.isNotEmpty() }
                AppHomeDashboardShelf.RECENT_MOVIES -> recentMovies.isNotEmpty()
                AppHomeDashboardShelf.RECENT_SERIES -> recentSeries.isNotEmpty()
                AppHomeDashboardShelf.FAVORITE_MOVIES -> favoriteMovies.isNotEmpty()
                AppHomeDashboardShelf.FAVORITE_SERIES -> favoriteSeries.isNotEmpty()
                AppHomeDashboardShelf.TRAKT_WATCHLIST_MOVIES -> traktWatchlistMovies.isNotEmpty()
                AppHomeDashboardShelf.TRAKT_WATCHLIST_SERIES -> traktWatchlistSeries.isNotEmpty()
                AppHomeDashboardShelf.CONTINUE_WATCHING_MOVIES -> continueWatchingMovies.isNotEmpty()
                AppHomeDashboardShelf.CONTINUE_WATCHING_SERIES -> continueWatchingSeriesItems.isNotEmpty()
                AppHomeDashboardShelf.TOP_RATED_MOVIES -> topRatedMovies.isNotEmpty()
                // The when has no else branch, so a new AppHomeDashboardShelf constant will not
                // compile until it is given a rule here.
                AppHomeDashboardShelf.RECOMMENDED_MOVIES -> recommendedMovies.isNotEmpty()
            }
        }
}

/**
 * The home dashboard of the active live source: a provider, or a combined M3U profile through one
 * of its members. The Trakt watchlist shelves show the connected account's watchlist.
 */
@HiltViewModel
class DashboardViewModel @Inject constructor(
    internal val providerRepository: ProviderRepository,
    internal val combinedM3uRepository: CombinedM3uRepository,
    internal val channelRepository: ChannelRepository,
    internal val categoryRepository: CategoryRepository,
    internal val movieRepository: MovieRepository,
    internal val seriesRepository: SeriesRepository,
    internal val favoriteRepository: FavoriteRepository,
    internal val playbackHistoryRepository: PlaybackHistoryRepository,
    internal val preferencesRepository: PreferencesRepository,
    internal val traktAccount: TraktAccount,
    internal val traktWatchlist: TraktWatchlist,
    internal val updatePort: CatalogUpdatePort,
    internal val recordingManager: RecordingManager
) : ViewModel() {
    /**
     * Starts in the loading state until UiStateCollector delivers the first combined dashboard.
     */
    internal val _uiState = MutableStateFlow(DashboardUiState(isLoading = true))
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()
    /**
     * Written by the recording collector launched in init; each set holds channel ids and starts
     * empty.
     */
    internal val _recordingChannelIds = MutableStateFlow<Set<Long>>(emptySet())
    val recordingChannelIds: StateFlow<Set<Long>> = _recordingChannelIds.asStateFlow()
    internal val _scheduledChannelIds = MutableStateFlow<Set<Long>>(emptySet())
    val scheduledChannelIds: StateFlow<Set<Long>> = _scheduledChannelIds.asStateFlow()

    // The series shelf's watchlist entries and their TMDB ids (DashboardObserveTraktSeriesShelf), set before init's
    // collectors start, which may run at once.
    internal val seriesTmdbIdFilter: (TraktWatchlistIdentity) -> Boolean = SeriesWatchlistShowFilter
    /**
     * Returns null where an entry yields no id; traktSeriesShelfFlow accepts such nullable ids and
     * drops the nulls before the lookup.
     */
    internal val seriesTmdbIdMapper: (TraktWatchlistIdentity) -> Long? = SeriesWatchlistTmdbIdSelector

    /**
     * Each launch is its own coroutine in viewModelScope, so each runs independently and all stop
     * when the view model is cleared.
     */
    init {
        // The channels being recorded or scheduled, for the channel cards' badges.
        viewModelScope.launch { recordingManager.observeRecordingItems().collect(RecordingChannelsCollector(_recordingChannelIds, _scheduledChannelIds)) }
        // A connected account's watchlist is refreshed for the Trakt shelves.
        viewModelScope.launch {
            // distinctUntilChanged passes on only changes of the value UsernameFlow derives from
            // the account state, so repeats of that value do not start another refresh.
            UsernameFlow(traktAccount.state).distinctUntilChanged().collect(TraktRefreshCollector(this@DashboardViewModel))
        }
        viewModelScope.launch {
            // combine first emits once both the preference and the active provider have a value,
            // then again on each change of either. distinctUntilChanged drops resolved pairs that
            // did not change, and flatMapLatest cancels the old dashboard's collection, so data
            // from a previous source cannot reach the state.
            combine(preferencesRepository.activeLiveSource, providerRepository.getActiveProvider()) { source, provider ->
                resolveActiveSource(source, provider)
            }.distinctUntilChanged()
                .flatMapLatest { (source, provider) -> flow { collectDashboardState(this@DashboardViewModel, source, provider) } }
                .collect(UiStateCollector(this@DashboardViewModel))
        }
    }

    /**
     * memberIds feeds only the recent-channels query. profileId decides whether the live source is
     * a combined profile or the provider itself, and is copied into the state.
     */
    internal fun observeDashboard(provider: LegacyProvider, memberIds: List<Long>, profileId: Long?): Flow<DashboardUiState> {
        val providerId = provider.id
        // The one parental level flow filters favourite and recent channels, gates the Trakt
        // shelves and hides VOD previews in the final combine.
        val level = preferencesRepository.parentalControlLevel
        val shelves = preferencesRepository.appHomeDashboardShelves
        // Favourite channel ids are loaded in their saved order and then filtered by parental
        // level, and the result is recomputed when either the favourites or the level change.
        val favoriteChannels = FavoriteChannelIdsFlow(favoriteRepository.getAllFavorites(providerId, ContentType.LIVE))
            .flatMapLatest { ids -> loadChannelsByOrderedIds(ids) }
            .combine(level) { channels, parentalLevel -> filterRecentChannels(channels, parentalLevel) }
        // Only switching the recent-channels shelf on or off restarts the query; reordering the
        // shelves leaves it alone because of distinctUntilChanged.
        val recentChannels = shelves.map { AppHomeDashboardShelf.RECENT_CHANNELS in it }
            .distinctUntilChanged()
            .flatMapLatest { enabled -> flow { emitRecentChannels(this, memberIds, enabled) } }
            .combine(level) { channels, parentalLevel -> filterRecentChannels(channels, parentalLevel) }
        // Three separate continue-watching flows: all kinds with shows attached, movie history
        // entries only, and series entries with shows attached. Each one runs its own history
        // query.
        val continueWatching = continueWatchingShelf(providerId, null)
        val continueWatchingMovies = continueWatchingByScope(continueWatching(providerId, ContinueWatchingScope.MOVIES))
        val continueWatchingSeries = continueWatchingShelf(providerId, ContinueWatchingScope.SERIES)
        // A change in the pinned id set cancels the previous category load and starts a new one
        // for the new ids.
        val pinnedMovies = preferencesRepository.getPinnedCategoryIds(providerId, ContentType.MOVIE)
            .flatMapLatest { ids -> flow { PinnedMovieCategoriesFlatMap(this@DashboardViewModel, providerId)(this, ids) } }
        val pinnedSeries = preferencesRepository.getPinnedCategoryIds(providerId, ContentType.SERIES)
            .flatMapLatest { ids -> flow { PinnedSeriesCategoriesFlatMap(this@DashboardViewModel, providerId)(this, ids) } }
        // An empty favourites list gives an empty shelf at once instead of querying the movie
        // repository with no ids.
        val favoriteMovies = FavoriteChannelIdsFlow(favoriteRepository.getAllFavorites(providerId, ContentType.MOVIE))
            .flatMapLatest { ids -> if (ids.isEmpty()) flowOf(emptyList()) else MovieOrderingFlow(movieRepository.getMoviesByIds(ids), this, ids) }
        val favoriteSeries = FavoriteChannelIdsFlow(favoriteRepository.getAllFavorites(providerId, ContentType.SERIES))
            .flatMapLatest { ids -> if (ids.isEmpty()) flowOf(emptyList()) else SeriesOrderingFlow(seriesRepository.getSeriesByIds(ids), this, ids) }
        val groups = favoriteRepository.getGroups(listOf(providerId), ContentType.LIVE)
        val lastCategory = preferencesRepository.getLastLiveCategoryId(providerId)
        // The counts of every live category are summed except the portal's wildcard one:
        // categories of 100 and 40 plus a wildcard of 140 give "140 channels", not 280.
        val stats = combine(
            categoryRepository.getCategories(providerId, ContentType.LIVE),
            movieRepository.getLibraryCount(providerId),
            seriesRepository.getLibraryCount(providerId)
        ) { liveCategories, movieCount, seriesCount ->
            listOf(
                // a portal's "*" category repeats every channel
                DashboardStat("${liveCategories.filterNot { it.id == portalWildcardLiveCategoryId(providerId) }.sumOf { it.count }} channels"),
                DashboardStat("$movieCount movies"),
                DashboardStat("$seriesCount series")
            )
        }
        // The watchlist of the connected account only; empty without one, which hides both shelves.
        val watchlist = combine(traktAccount.state, traktWatchlist.state) { account, state -> activeTraktWatchlistState(account, state) }
            .combine(level) { state, parentalLevel -> state to parentalLevel }
        // Only movie entries that have a TMDB id are looked up; when none do, the shelf is an
        // empty list without a catalog query.
        val traktMovies = watchlist.flatMapLatest { (state, parentalLevel) ->
            val tmdbIds = state.items.filter(MovieWatchlistFilter).mapNotNull(MovieTmdbIdSelector)
            if (tmdbIds.isEmpty()) flowOf(emptyList()) else flow { emitTraktWatchlistMovies(this@DashboardViewModel, provider, tmdbIds, state, parentalLevel) }
        }
        // The series watchlist shelf is built by observeTraktSeriesShelf from the same watchlist
        // and parental level pair.
        val traktSeries = watchlist.flatMapLatest { pair -> flow<Any?> { observeTraktSeriesShelf(this, provider, pair) } }
        // A profile id means the dashboard shows a combined M3U profile; otherwise it shows the
        // provider itself.
        val source = if (profileId != null) ActiveLiveSource.CombinedM3uSource(profileId) else ActiveLiveSource.ProviderSource(providerId)
        val liveSource = flow<DashboardProvidersData> { emitLiveSource(source to provider, this@DashboardViewModel) }
        // The position of each flow in this list is its index in values below, for example level
        // at 13 and liveSource at 19. Moving or inserting a flow without updating the casts makes
        // them fail at run time.
        val flows: List<Flow<Any?>> = listOf(
            shelves, favoriteChannels, recentChannels, continueWatching, continueWatchingMovies,
            continueWatchingSeries, pinnedMovies, pinnedSeries, movieRepository.getFreshPreview(providerId, 12),
            seriesRepository.getFreshPreview(providerId, 12), favoriteMovies, favoriteSeries,
            movieRepository.getTopRatedPreview(providerId, 12), level, groups, lastCategory, stats, traktMovies, traktSeries, liveSource,
            UpdateNoticeMapFlow(updatePort.updateNotice)
        )
        // combine emits nothing until every one of the 21 flows has emitted at least once, so a
        // flow that never emits keeps the screen in its loading state.
        @Suppress("UNCHECKED_CAST")
        return combine(flows) { values ->
            val parentalLevel = values[13] as Int
            val favorites = values[1] as List<Channel>
            val recents = values[2] as List<Channel>
            // The live source data supplies the live categories, sorted with the favourite
            // category ids, and the favourite id set.
            val live = values[19] as DashboardProvidersData
            DashboardUiState(
                combinedProfileId = profileId,
                providerName = provider.name,
                homeDashboardShelves = values[0] as List<AppHomeDashboardShelf>,
                liveShortcuts = liveShortcuts(
                    favorites,
                    recents,
                    values[14] as List<com.bririro.domain.model.VirtualGroup>,
                    values[15] as Long?
                ),
                favoriteChannels = favorites,
                recentChannels = recents,
                continueWatching = values[3] as List<ContinueWatchingItem>,
                continueWatchingMovies = values[4] as List<PlaybackHistory>,
                continueWatchingSeriesItems = values[5] as List<ContinueWatchingItem>,
                pinnedMovieCategories = values[6] as Map<String, List<Movie>>,
                pinnedSeriesCategories = values[7] as Map<String, List<Series>>,
                recentMovies = (values[8] as List<Movie>).filterNot { shouldHideVodFromHome(it, parentalLevel) },
                recentSeries = (values[9] as List<Series>).filterNot { shouldHideVodFromHome(it, parentalLevel) },
                favoriteMovies = (values[10] as List<Movie>).filterNot { shouldHideVodFromHome(it, parentalLevel) },
                favoriteSeries = (values[11] as List<Series>).filterNot { shouldHideVodFromHome(it, parentalLevel) },
                topRatedMovies = (values[12] as List<Movie>).filterNot { shouldHideVodFromHome(it, parentalLevel) },
                stats = values[16] as List<DashboardStat>,
                traktWatchlistMovies = values[17] as List<Movie>,
                traktWatchlistSeries = values[18] as List<Series>,
                liveCategories = live.categories.sortedWith(PromotedGroupComparator(live.favoriteCategoryIds)),
                favoriteLiveCategoryIds = live.favoriteCategoryIds,
                updateNotice = values[20] as DashboardUpdateNotice?
            )
        }
    }

    /** Hands the downloaded update to the system installer. */
    fun installDownloadedUpdate() {
        // Launched in viewModelScope, so the install call stops if the view model is cleared
        // first.
        viewModelScope.launch { updatePort.installDownloadedUpdate() }
    }

    /**
     * Favourites and recents first, then the last opened category, then the saved live groups,
     * whose virtual categories carry the negated group id.
     */
    private fun liveShortcuts(
        favorites: List<Channel>,
        recents: List<Channel>,
        groups: List<com.bririro.domain.model.VirtualGroup>,
        lastCategoryId: Long?
    ): List<DashboardLiveShortcut> = buildList {
        // The shortcut order is fixed: favourites, recents, last category, then the groups in the
        // order they are listed. Only custom groups carry a title.
        if (favorites.isNotEmpty()) {
            add(DashboardLiveShortcut(FAVORITES_CATEGORY_ID, DashboardShortcutType.FAVORITES, ""))
        }
        if (recents.isNotEmpty()) {
            add(DashboardLiveShortcut(RECENT_CATEGORY_ID, DashboardShortcutType.RECENT, ""))
        }
        if (lastCategoryId != null) {
            add(DashboardLiveShortcut(lastCategoryId, DashboardShortcutType.LAST_GROUP, ""))
        }
        // Group 12 becomes category id -12, the same negation used for group ids elsewhere in the
        // catalog.
        groups.forEach { group ->
            add(DashboardLiveShortcut(-group.id, DashboardShortcutType.CUSTOM_GROUP, group.name))
        }
    }

    /**
     * The provider's unfinished playback, newest first: no live channels, one entry per show (its
     * latest episode), and only the scope's kinds when a scope is given.
     */
    internal fun continueWatching(providerId: Long, scope: ContinueWatchingScope?): Flow<ContinueWatchingResult> =
        playbackHistoryRepository.getRecentlyWatchedByProvider(providerId, CONTINUE_WATCHING_SCAN_LIMIT)
            .map<List<PlaybackHistory>, ContinueWatchingResult> { history ->
                ContinueWatchingResult.Items(
                    history.asSequence()
                        .filterNot(LiveFilterPredicate).filter { it.watchedStatus == PlaybackWatchedStatus.IN_PROGRESS }
                        .filter { scope == null || it.contentType in scopeTypes(scope) }
                        .sortedWith(DashboardContinueWatchingComparator())
                        .distinctBy { if (it.contentType == ContentType.SERIES_EPISODE) "s${it.seriesId ?: it.contentId}" else "${it.contentType}${it.contentId}" }
                        .take(CONTINUE_WATCHING_LIMIT)
                        .toList()
                )
            }
            .catch { emit(ContinueWatchingResult.Degraded) }

    /**
     * Each new continue-watching result replaces the shelf being built for the previous one. An
     * unavailable shelf becomes an empty list, which visibleShelves hides.
     */
    private fun continueWatchingShelf(providerId: Long, scope: ContinueWatchingScope?): Flow<List<ContinueWatchingItem>> =
        continueWatching(providerId, scope)
            .flatMapLatest { result -> flow { emitContinueWatchingShelf(result, this@DashboardViewModel) } }
            .map { shelf -> if (shelf.unavailable) emptyList() else shelf.toItems() }

    /**
     * Movies cover both MOVIE and VOD entries; series cover whole shows and single episodes.
     */
    private fun scopeTypes(scope: ContinueWatchingScope): Set<ContentType> = when (scope) {
        ContinueWatchingScope.MOVIES -> setOf(ContentType.MOVIE, ContentType.VOD)
        ContinueWatchingScope.SERIES -> setOf(ContentType.SERIES, ContentType.SERIES_EPISODE)
    }

    /**
     * An empty id list gives an empty list at once; otherwise ChannelOrderingFlow receives the
     * requested ids for ordering.
     */
    internal fun loadChannelsByOrderedIds(ids: List<Long>): Flow<List<Channel>> =
        if (ids.isEmpty()) flowOf(emptyList()) else ChannelOrderingFlow(channelRepository.getChannelsByIds(ids), ids)

    /**
     * The newest distinct live channels watched on any of the providers.
     */
    internal fun observeRecentLiveIds(providerIds: List<Long>, limit: Int): Flow<List<Long>> =
        if (providerIds.isEmpty()) {
            // With no providers there is nothing to query, so the flow emits one empty list.
            flowOf(emptyList())
        } else {
            // One history query runs per provider, each reading up to CONTINUE_WATCHING_SCAN_LIMIT
            // entries, and limit is handed on to RecentLiveIdsCombineFlow.
            RecentLiveIdsCombineFlow(
                providerIds.map { playbackHistoryRepository.getRecentlyWatchedByProvider(it, CONTINUE_WATCHING_SCAN_LIMIT) }.toTypedArray(),
                limit
            )
        }

    /**
     * Results follow the order of ids. An id with no match is dropped, and an id listed twice
     * appears twice: ids [3, 1, 9] with movies 1 and 3 give [3, 1].
     */
    internal fun List<Movie>.orderedByRequestedMovieIds(ids: List<Long>): List<Movie> {
        val byId = associateBy { it.id }
        return ids.mapNotNull(byId::get)
    }

    /**
     * Same ordering rule as for movies: id order kept, unmatched ids dropped.
     */
    internal fun List<Series>.orderedByRequestedSeriesIds(ids: List<Long>): List<Series> {
        val byId = associateBy { it.id }
        return ids.mapNotNull(byId::get)
    }

    /**
     * The JvmName is required because this function and the extension above would both compile to
     * a JVM method taking two lists under the same name.
     */
    @JvmName("orderSeriesByRequestedIds")
    internal fun orderedByRequestedSeriesIds(series: List<Series>, ids: List<Long>): List<Series> =
        series.orderedByRequestedSeriesIds(ids)

    /** A live source the dashboard cannot read is reported in the log; the dashboard goes on without it. */
    internal fun <T> error(error: AppDataSourceError): T? {
        // The failing source is logged as a warning, and null is returned for any T, so callers go
        // on with no value for that source.
        Log.w(TAG, "Live source ${error.source}: ${error.message}")
        return null
    }

    /**
     * With parental control on, adult and PIN-protected titles stay off the home screen.
     */
    internal fun shouldHideVodFromHome(movie: Movie, parentalLevel: Int): Boolean =
        parentalLevel > 0 && (movie.isAdult || movie.isUserProtected)

    /**
     * Same rule as for movies: with a level above 0, adult or user-protected series are hidden,
     * and at level 0 nothing is.
     */
    internal fun shouldHideVodFromHome(series: Series, parentalLevel: Int): Boolean =
        parentalLevel > 0 && (series.isAdult || series.isUserProtected)

    /**
     * Null TMDB ids are dropped, and the series overload of shouldHideVodFromHome is passed so the
     * shelf applies the parental rule itself.
     */
    internal suspend fun FlowCollector<List<Series>>.traktSeriesShelfFlow(
        provider: LegacyProvider,
        tmdbIds: List<Long?>,
        watchlist: TraktWatchlistState,
        parentalLevel: Int
    ) = emitSeriesWatchlistShelf(this@DashboardViewModel, provider, tmdbIds.filterNotNull(), watchlist, parentalLevel, this@DashboardViewModel::shouldHideVodFromHome)

    /**
     * A category is hidden only when the level is above 0 and it is adult or user-protected.
     */
    internal fun shouldHideVodCategoryFromHome(category: Category, parentalLevel: Int): Boolean =
        parentalLevel > 0 && (category.isAdult || category.isUserProtected)

    companion object {
        const val ALL_CHANNELS_ID = -1L
        // The categoryId used by the favourites and recents live shortcuts.
        const val FAVORITES_CATEGORY_ID = -999L
        const val RECENT_CATEGORY_ID = -998L
        private const val TAG = "DashboardViewModel"
        // At most this many continue-watching entries are kept after deduplication.
        private const val CONTINUE_WATCHING_LIMIT = 20
        // The number of newest history entries read per provider for continue watching and recent
        // channels.
        private const val CONTINUE_WATCHING_SCAN_LIMIT = 200
    }
}

/**
 * Binds a fixed set of pinned ids so the filter can be called with only the categories, hidden ids
 * and level.
 */
internal class PinnedSeriesCategoriesFilter(
    private val pinnedIds: Set<Long>,
    private val viewModel: DashboardViewModel
) {
    operator fun invoke(categories: List<Category>, hiddenCategoryIds: Set<Long>, parentalLevel: Int): List<Category> =
        viewModel.filterPinnedSeriesCategories(pinnedIds, categories, hiddenCategoryIds, parentalLevel)
}

/**
 * Each call returns a new cold flow that emits the pinned series of the given categories for the
 * bound provider.
 */
internal class PinnedSeriesCategoryFlatMap(
    private val viewModel: DashboardViewModel,
    private val providerId: Long
) {
    operator fun invoke(categories: List<Category>): Flow<Map<String, List<Series>>> =
        flow { viewModel.emitPinnedSeriesCategories(this, providerId, categories) }
}
