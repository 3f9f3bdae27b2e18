/*
 * Holds the state of one series page for the route's series id and updates it from four flows
 * started in init: the active provider, the Trakt watchlist and ratings state, and cast playback
 * events. A details load sets loading, fetches the series, and merges in the favourite flag and
 * any presentation hint. It then re-emits the current Trakt marks and follows the provider's
 * playback history to fill resume positions and the unwatched count. User actions launch in
 * viewModelScope and report their outcome through uiEvents as messages, while lasting changes go
 * through uiState. The screen reads uiState and collects uiEvents.
 */
package com.bririro.feature.catalog.presentation.series

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Episode
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.PlaybackWatchedStatus
import com.bririro.domain.model.Result
import com.bririro.domain.model.Series
import com.bririro.domain.model.SeriesDetailPresentationHint
import com.bririro.domain.provider.PlayerPlaybackResolver
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.repository.ProviderRepository
import com.bririro.domain.repository.SeriesRepository
import com.bririro.domain.trakt.TraktFavorites
import com.bririro.domain.trakt.TraktRatingType
import com.bririro.domain.trakt.TraktRatings
import com.bririro.domain.trakt.TraktWatchlist
import com.bririro.domain.trakt.TraktWatchlistFailure
import com.bririro.domain.trakt.TraktWatchlistIdentity
import com.bririro.domain.trakt.TraktWatchlistType
import com.bririro.feature.catalog.api.CatalogCastPlaybackEvent
import com.bririro.feature.catalog.api.CatalogCastPort
import com.bririro.feature.catalog.api.CatalogDownloadStarter
import com.bririro.feature.catalog.api.CatalogMessage
import com.bririro.feature.catalog.api.CatalogStreamPreparer
import com.bririro.feature.catalog.api.CatalogUiEvent
import com.bririro.feature.catalog.api.toUiEvent
import com.bririro.feature.catalog.presentation.CatalogDownloadItem
import com.bririro.feature.catalog.presentation.startCatalogDownload
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * series stays null until the first successful load. The busy flags let the screen disable the
 * matching buttons while a Trakt request runs.
 */
data class SeriesDetailUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val series: Series? = null,
    val unwatchedCount: Int = 0,
    val traktConnected: Boolean = false,
    val traktLoaded: Boolean = false,
    val traktInWatchlist: Boolean = false,
    val traktWatchlistBusy: Boolean = false,
    val traktWatchlistFailure: TraktWatchlistFailure? = null,
    val traktRating: Int? = null,
    val traktRatingBusy: Boolean = false
)

/**
 * One series of the active provider (seriesId, the stored row's id, from the route): its seasons and
 * episodes as the provider lists them, each episode with its resume position, favourite, versions
 * and the Trakt watchlist and rating of the show.
 */
@HiltViewModel
class SeriesDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    providerRepository: ProviderRepository,
    private val seriesRepository: SeriesRepository,
    internal val favoriteRepository: FavoriteRepository,
    internal val preferencesRepository: PreferencesRepository,
    private val playbackHistoryRepository: PlaybackHistoryRepository,
    internal val traktFavorites: TraktFavorites,
    private val traktWatchlist: TraktWatchlist,
    private val traktRatings: TraktRatings,
    private val castPort: CatalogCastPort,
    private val playbackResolver: PlayerPlaybackResolver,
    private val streamPreparer: CatalogStreamPreparer,
    private val downloadStarter: CatalogDownloadStarter
) : ViewModel() {
    /**
     * -1 when the route carries no series id.
     */
    internal val seriesId: Long = savedStateHandle.get<Long>(SERIES_ID_ARG) ?: -1L

    /**
     * Starts as loading so the screen shows the loading text before the provider's first emission
     * triggers a load.
     */
    internal val _uiState = MutableStateFlow(SeriesDetailUiState(isLoading = true))
    val uiState: StateFlow<SeriesDetailUiState> = _uiState.asStateFlow()

    /**
     * No replay: an event emitted while nobody collects is dropped. With a collector, up to 8
     * undelivered events are buffered before emit suspends.
     */
    internal val _uiEvents = MutableSharedFlow<CatalogUiEvent>(extraBufferCapacity = 8)
    val uiEvents: SharedFlow<CatalogUiEvent> = _uiEvents.asSharedFlow()

    /**
     * Replaced on each version pick after the previous job is cancelled, so only the newest pick
     * goes on to write the state.
     */
    internal var providerDetailJob: Job? = null

    /** The uploads the list showed as this one series; each load of its details keeps them. */
    internal var knownPresentationHint: SeriesDetailPresentationHint? = null

    /**
     * Each flow is collected in its own coroutine until the view model is cleared; the order of
     * launch does not order their emissions.
     */
    init {
        viewModelScope.launch { providerRepository.getActiveProvider().collect(ProviderCollector(this@SeriesDetailViewModel, viewModelScope)) }
        viewModelScope.launch { traktWatchlist.state.collect(TraktWatchlistCollector(this@SeriesDetailViewModel)) }
        viewModelScope.launch { traktRatings.state.collect(TraktRatingsCollector(this@SeriesDetailViewModel)) }
        viewModelScope.launch { castPort.playbackEvents.collect(CastPlaybackEventCollector(this@SeriesDetailViewModel)) }
    }

    /**
     * Casts the episode's stream (a provider's internal URL resolved first, as the player does); the
     * route chooser opens first when no route is connected.
     */
    fun castEpisode(episode: Episode) {
        viewModelScope.launch {
            // Any non-success result becomes null and ends in the unavailable message.
            val stream = (seriesRepository.getEpisodeStreamInfo(episode) as? Result.Success)?.data
            // Only URLs the resolver calls internal are resolved; any other URL is cast as given.
            val resolved = stream?.takeIf { playbackResolver.isInternalStreamUrl(it.url) }?.let {
                playbackResolver.resolveAndCommitMetadata(
                    it.url, episode.providerId, episode.episodeId, ContentType.SERIES_EPISODE, episode.containerExtension
                ) as? Result.Success
            }?.data
            // Two cases give the unavailable message: no stream at all, or an internal URL whose
            // resolution failed. Otherwise a resolved stream has its URL, headers and user agent
            // copied onto the stream info, and an external stream is cast unchanged.
            when {
                stream == null || (resolved == null && playbackResolver.isInternalStreamUrl(stream.url)) ->
                    _uiEvents.emit(CatalogUiEvent.ShowMessage(CatalogMessage.CastItemUnavailable))
                else -> castPort.cast(resolved?.let { stream.copy(url = it.url, headers = it.headers, userAgent = it.userAgent) } ?: stream)
            }
        }
    }

    /**
     * Cast playback events are passed on to the screen as UI events.
     */
    internal suspend fun handleCastPlaybackEvent(event: CatalogCastPlaybackEvent) {
        _uiEvents.emit(event.toUiEvent())
    }

    /** The series opens on the provider it is stored under, whichever provider is active. */
    internal suspend fun resolveEffectiveProviderId(providerId: Long): Long = providerId

    /**
     * Fetches the series with its episodes and the show's Trakt marks; the watched state then follows
     * the provider's history.
     */
    internal suspend fun loadSeriesDetailsForProvider(providerId: Long, seriesId: Long) {
        // The error is cleared but the current series is kept, so the screen keeps showing it
        // while the new load runs.
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        when (val result = seriesRepository.getSeriesDetails(providerId, seriesId)) {
            is Result.Success -> {
                // Favourite state is read per load from the repository and replaces whatever the
                // details carried.
                val isFavorite = favoriteRepository.isFavorite(providerId, seriesId, ContentType.SERIES)
                // Reapplying the stored hint keeps the known versions on a reloaded series.
                _uiState.update { it.copy(isLoading = false, series = result.data.copy(isFavorite = isFavorite).withVariantsOf(knownPresentationHint)) }
                // The Trakt marks need the show's TMDB id; the provider's emission reset them with the state.
                TraktWatchlistCollector(this).emit(traktWatchlist.state.value)
                TraktRatingsCollector(this).emit(traktRatings.state.value)
                // A series without a positive TMDB id has no show rating to refresh.
                if ((result.data.tmdbId ?: 0L) > 0L) traktRatings.refresh(TraktRatingType.SHOW)
                // collect suspends for as long as the history flow emits. Each emission rewrites
                // resume positions and hands the new unwatched count to the collector. The history
                // is requested with a limit of 500, so episodes missing from the returned list
                // count as unwatched and get progress 0.
                playbackHistoryRepository.getRecentlyWatchedByProvider(providerId, HISTORY_LIMIT)
                    .map { history -> applyHistory(history) }
                    .collect(UnwatchedCountCollector(this))
            }
            is Result.Error -> _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
            // A loading result changes nothing, so isLoading stays true.
            Result.Loading -> Unit
        }
    }

    /** Puts each episode's resume position in place and gives the count of episodes not watched to the end. */
    private fun applyHistory(history: List<PlaybackHistory>): Int {
        // Before a series exists there is nothing to mark, and the count is 0.
        val series = _uiState.value.series ?: return 0
        // Episodes are matched by episodeId against contentId. For duplicate entries of one
        // episode, associateBy keeps the last one in the list.
        val byEpisode = history.filter { it.contentType == ContentType.SERIES_EPISODE }.associateBy { it.contentId }
        // Built inside update from the state's own series, so a concurrent change to other fields
        // is not lost. Episodes without an entry are reset to progress 0.
        _uiState.update { state ->
            state.copy(series = state.series?.copy(seasons = state.series.seasons.map { season ->
                season.copy(episodes = season.episodes.map { it.copy(watchProgress = byEpisode[it.episodeId]?.resumePositionMs ?: 0L) })
            }))
        }
        // Counts on the snapshot taken above, which has the same episodes. For example, 10
        // episodes with 3 history entries, one of them IN_PROGRESS, give 10 − 2 = 8.
        return unwatchedEpisodeCount(series.seasons.flatMap { it.episodes }, history)
    }

    /** The uploads handed on by the navigation, shown on the series as soon as it is there. */
    fun applyPresentationHint(hint: SeriesDetailPresentationHint) {
        // Stored so each later load reapplies it. If no series is loaded yet, the update leaves
        // series null and the hint waits for the load.
        knownPresentationHint = hint
        _uiState.update { state -> state.copy(series = state.series?.withVariantsOf(hint)) }
    }

    /**
     * The hint replaces the group id, the version list and the confidence together; a null hint
     * returns the series unchanged.
     */
    private fun Series.withVariantsOf(hint: SeriesDetailPresentationHint?): Series =
        hint?.let { copy(logicalGroupId = it.logicalGroupId, variants = it.variants, duplicateConfidence = it.duplicateConfidence) } ?: this

    /**
     * Does nothing until a series is loaded.
     */
    fun toggleFavorite() {
        val series = _uiState.value.series ?: return
        viewModelScope.launch { toggleFavorite(series) }
    }

    fun selectVariant(rawSeriesId: Long) {
        val series = _uiState.value.series ?: return
        // Cancelling first means a slower earlier load cannot overwrite the state of the version
        // picked last.
        providerDetailJob?.cancel()
        providerDetailJob = viewModelScope.launch { selectSeriesVariantAndReload(series, rawSeriesId) }
    }

    fun toggleTraktWatchlist() {
        val state = _uiState.value
        // Without a positive TMDB id the press does nothing and no message is sent.
        val tmdbId = state.series?.tmdbId?.takeIf { it > 0L } ?: return
        viewModelScope.launch {
            // The target is the opposite of the watchlist flag read at press time. Only a failure
            // is reported as a message.
            val result = traktWatchlist.setWatchlisted(TraktWatchlistIdentity(TraktWatchlistType.SHOW, tmdbId), !state.traktInWatchlist)
            if (result !is com.bririro.domain.trakt.TraktWatchlistActionResult.Success) {
                _uiEvents.emit(CatalogUiEvent.ShowMessage(CatalogMessage.TraktWatchlistFailed))
            }
        }
    }

    fun setTraktRating(rating: Int) {
        // No rating is sent without a positive TMDB id.
        val tmdbId = _uiState.value.series?.tmdbId?.takeIf { it > 0L } ?: return
        viewModelScope.launch {
            val result = traktRatings.setRating(
                com.bririro.domain.trakt.TraktRatingIdentity(com.bririro.domain.trakt.TraktRatingType.SHOW, tmdbId),
                rating
            )
            // Both a success and a failure are reported, so the closed dialog always gets
            // feedback.
            val saved = result is com.bririro.domain.trakt.TraktRatingActionResult.Success
            _uiEvents.emit(CatalogUiEvent.ShowMessage(if (saved) CatalogMessage.TraktRatingSaved else CatalogMessage.TraktRatingFailed))
        }
    }

    /** The address an episode plays from, as the provider's catalog gave it. */
    /** Downloads the episode's stream under the series' name and the episode's numbers. */
    fun downloadEpisode(episode: Episode) {
        // Does nothing until a series is loaded.
        val series = _uiState.value.series ?: return
        viewModelScope.launch {
            // For example, series "Alpha", S1E2 with a blank episode title gives "Alpha S1E2 "
            // trimmed to "Alpha S1E2". A blank series name and title trim from the front in the
            // same way.
            val title = "${series.name} S${episode.seasonNumber}E${episode.episodeNumber} ${episode.title}".trim()
            val item = CatalogDownloadItem(episode.providerId, episode.episodeId, ContentType.SERIES_EPISODE)
            // The episode cover is used when present, otherwise the series poster.
            val message = startCatalogDownload(
                seriesRepository.getEpisodeStreamInfo(episode), title, episode.coverUrl ?: series.posterUrl, item, playbackResolver, streamPreparer, downloadStarter
            )
            _uiEvents.emit(CatalogUiEvent.ShowMessage(message))
        }
    }

    /**
     * Null when the lookup fails or the stream info has no URL.
     */
    suspend fun episodeStreamUrl(episode: Episode): String? = seriesRepository.getEpisodeStreamInfo(episode).getOrNull()?.url

    companion object {
        const val SERIES_ID_ARG = "seriesId"
        /**
         * The history limit passed to the playback history lookup in each details load.
         */
        private const val HISTORY_LIMIT = 500

        /**
         * Episodes not played to their end; an episode counts by its provider id.
         */
        internal fun unwatchedEpisodeCount(episodes: List<Episode>, history: List<PlaybackHistory>): Int {
            // Any status other than IN_PROGRESS counts as watched. The ids go into a hash set so
            // each episode check is a single lookup.
            val watched = history
                .filter { it.contentType == ContentType.SERIES_EPISODE && it.watchedStatus != PlaybackWatchedStatus.IN_PROGRESS }
                .mapTo(HashSet()) { it.contentId }
            // Counts over the list passed in, so an episode appearing twice is counted twice.
            return episodes.count { it.episodeId !in watched }
        }
    }
}
