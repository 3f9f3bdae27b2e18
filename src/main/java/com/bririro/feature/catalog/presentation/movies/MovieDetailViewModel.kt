/*
 * Loads the movie named by the saved-state ids and publishes everything the detail shows as one
 * MovieDetailUiState; messages go out as one-off events on a SharedFlow. Construction starts the
 * load plus three collectors, for the Trakt watchlist, Trakt ratings and cast playback, all of
 * which live as long as the view model. A load runs the details lookup, then applyLoadedMovie
 * (favourite, resume position, watchlist mark, related movies), then loadExternalRatings. Each
 * user action reads the movie currently in state, does nothing if none is loaded, launches its
 * work in viewModelScope and usually reports the outcome as a message. A presentation hint can
 * restart the load once, before any movie has been loaded.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bririro.app.navigation.toMovieDetailPresentationHint
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Movie
import com.bririro.domain.model.MovieDetailPresentationHint
import com.bririro.domain.model.PlaybackWatchedStatus
import com.bririro.domain.model.Result
import com.bririro.domain.provider.PlayerPlaybackResolver
import com.bririro.domain.repository.FavoriteRepository
import com.bririro.domain.repository.MovieRepository
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.trakt.TraktFavorites
import com.bririro.domain.trakt.TraktRatingActionResult
import com.bririro.domain.trakt.TraktRatingIdentity
import com.bririro.domain.trakt.TraktRatingType
import com.bririro.domain.trakt.TraktRatings
import com.bririro.domain.trakt.TraktWatchlist
import com.bririro.domain.trakt.TraktWatchlistActionResult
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
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Defaults describe a load in progress with no movie. A resumePositionMs of 0 means no resume is
 * offered.
 */
data class MovieDetailUiState(
    val isLoading: Boolean = true,
    val movie: Movie? = null,
    val errorMessage: String? = null,
    val resumePositionMs: Long = 0,
    val relatedMovies: List<Movie> = emptyList(),
    val traktConnected: Boolean = false,
    val traktLoaded: Boolean = false,
    val traktOnWatchlist: Boolean = false,
    val traktWatchlistBusy: Boolean = false,
    val traktWatchlistFailure: TraktWatchlistFailure? = null,
    val traktRating: Int? = null,
    val traktRatingBusy: Boolean = false
)

/**
 * One movie of the route's provider and id: its details and versions, where playback stopped, the
 * favourite and the Trakt watchlist and rating, and movies of its category.
 */
@HiltViewModel
class MovieDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val movieRepository: MovieRepository,
    internal val favoriteRepository: FavoriteRepository,
    internal val playbackHistoryRepository: PlaybackHistoryRepository,
    internal val preferencesRepository: PreferencesRepository,
    internal val traktFavorites: TraktFavorites,
    internal val traktWatchlist: TraktWatchlist,
    internal val traktRatings: TraktRatings,
    private val castPort: CatalogCastPort,
    private val playbackResolver: PlayerPlaybackResolver,
    private val streamPreparer: CatalogStreamPreparer,
    private val downloadStarter: CatalogDownloadStarter
) : ViewModel() {
    /**
     * Internal rather than private, so code in this module that is handed this view model, such as
     * the collectors created in init, can reach the state.
     */
    internal val _uiState = MutableStateFlow(MovieDetailUiState())
    val uiState: StateFlow<MovieDetailUiState> = _uiState.asStateFlow()
    /**
     * With no replay, an event emitted while nobody collects is lost. With collectors present, up
     * to four events are buffered before emit suspends.
     */
    internal val _uiEvents = MutableSharedFlow<CatalogUiEvent>(extraBufferCapacity = 4)
    val uiEvents: SharedFlow<CatalogUiEvent> = _uiEvents.asSharedFlow()
    /**
     * A missing argument becomes -1; the load still runs with it, and the repository's result
     * decides what is shown.
     */
    private val providerId: Long = savedStateHandle.get<Long>(PROVIDER_ID_ARG) ?: -1L
    private val movieId: Long = savedStateHandle.get<Long>(MOVIE_ID_ARG) ?: -1L
    /**
     * Passed to every details lookup. It is filled either by applyPresentationHint or from the
     * first loaded movie.
     */
    internal var knownPresentationHint: MovieDetailPresentationHint? = null
    /**
     * Kept so that a new hint can cancel a load that is still running.
     */
    private var detailsJob: Job? = null

    init {
        detailsJob = viewModelScope.launch { loadMovie() }
        // The three collectors are started after the load and never stop before viewModelScope is
        // cancelled.
        viewModelScope.launch { traktWatchlist.state.collect(TraktWatchlistCollector(this@MovieDetailViewModel)) }
        viewModelScope.launch { traktRatings.state.collect(TraktRatingsCollector(this@MovieDetailViewModel)) }
        viewModelScope.launch { castPort.playbackEvents.collect(CastPlaybackEventCollector(this@MovieDetailViewModel)) }
    }

    /**
     * A Loading result changes nothing, so isLoading stays true. An Error keeps any movie already
     * in state and only sets the message and clears loading.
     */
    private suspend fun loadMovie() {
        when (val result = movieRepository.getMovieDetails(providerId, movieId, knownPresentationHint)) {
            is Result.Success -> {
                applyLoadedMovie(providerId, result.data)
                loadExternalRatings(result.data)
            }
            is Result.Error -> _uiState.update { it.copy(isLoading = false, errorMessage = result.message) }
            Result.Loading -> Unit
        }
    }

    /** The uploads the list showed as this one title, handed on by the navigation: the movie loads again with them. */
    fun applyPresentationHint(hint: MovieDetailPresentationHint) {
        // Only the first hint counts. A loaded movie also fills knownPresentationHint, so once a
        // movie has loaded, later hints are ignored.
        if (knownPresentationHint != null) return
        knownPresentationHint = hint
        // Cancelling first stops a load without the hint from finishing later and overwriting the
        // one with it.
        detailsJob?.cancel()
        detailsJob = viewModelScope.launch { loadMovie() }
    }

    internal suspend fun handleCastPlaybackEvent(event: CatalogCastPlaybackEvent) {
        // Cast playback events reach the screen unchanged, apart from the conversion to a UI
        // event.
        _uiEvents.emit(event.toUiEvent())
    }

    /**
     * Shows the loaded movie with its favourite mark, where its playback stopped and the movies
     * like it.
     */
    internal suspend fun applyLoadedMovie(providerId: Long, movie: Movie) {
        // A hint that is already known is kept; otherwise one is derived from this movie, which
        // also blocks later applyPresentationHint calls.
        knownPresentationHint = knownPresentationHint ?: movie.toMovieDetailPresentationHint()
        // The repository's answer replaces whatever isFavorite the loaded movie carried.
        val isFavorite = favoriteRepository.isFavorite(providerId, movie.id, ContentType.MOVIE)
        _uiState.update {
            it.copy(isLoading = false, errorMessage = null, movie = movie.copy(isFavorite = isFavorite), resumePositionMs = resumePosition(movie))
        }
        // The watchlist mark needs the movie's TMDB id: the watchlist's state may have come before the movie.
        TraktWatchlistCollector(this).emit(traktWatchlist.state.value)
        // Related movies are fetched after the first update, so the detail appears without waiting
        // for them; at most RELATED_LIMIT, 12, are requested.
        val related = movieRepository.getRelatedContent(movie, RELATED_LIMIT)
        _uiState.update { it.copy(relatedMovies = related) }
    }

    /** The movie's Trakt rating comes with the ratings of the connected account. */
    internal suspend fun loadExternalRatings(movie: Movie) {
        // A null or non-positive TMDB id skips the refresh, so no Trakt rating is requested.
        if (movie.tmdbId?.takeIf { it > 0L } == null) return
        traktRatings.refresh(TraktRatingType.MOVIE)
    }

    /** Where playback stopped, while it is unfinished. */
    private suspend fun resumePosition(movie: Movie): Long =
        playbackHistoryRepository.getPlaybackHistory(movie.providerId, ContentType.MOVIE, movie.id)
            ?.takeIf { it.watchedStatus == PlaybackWatchedStatus.IN_PROGRESS }
            ?.resumePositionMs ?: 0L

    /** Where playback stopped is read again when the detail is shown after the player. */
    fun refreshResumePosition() {
        // The movie is read at call time; the position is written into state once the history has
        // been read.
        val movie = _uiState.value.movie ?: return
        viewModelScope.launch { _uiState.update { it.copy(resumePositionMs = resumePosition(movie)) } }
    }

    /**
     * The movie is captured as it is at the click and handed to the suspending toggleFavorite
     * overload.
     */
    fun toggleFavorite() {
        val movie = _uiState.value.movie ?: return
        viewModelScope.launch { toggleFavorite(movie) }
    }

    /**
     * rawMovieId is the id of a variant chosen in the versions row; the work runs in
     * selectMovieVariant.
     */
    fun selectVariant(rawMovieId: Long) {
        val movie = _uiState.value.movie ?: return
        viewModelScope.launch { selectMovieVariant(movie, rawMovieId) }
    }

    fun toggleWatchlist() {
        val identity = watchlistIdentity() ?: return
        // The desired state is the opposite of the mark shown at the click. The mark itself is
        // updated by the watchlist collector, not here, and a success gives no message.
        val watchlisted = !_uiState.value.traktOnWatchlist
        viewModelScope.launch {
            if (traktWatchlist.setWatchlisted(identity, watchlisted) is TraktWatchlistActionResult.Failure) {
                _uiEvents.emit(CatalogUiEvent.ShowMessage(CatalogMessage.TraktWatchlistFailed))
            }
        }
    }

    fun setRating(rating: Int) {
        // Without a positive TMDB id the rating is not sent at all.
        val tmdbId = _uiState.value.movie?.tmdbId?.takeIf { it > 0L } ?: return
        viewModelScope.launch {
            // Success and failure each produce a message, so every rating that is sent shows a
            // result.
            val message = when (traktRatings.setRating(TraktRatingIdentity(TraktRatingType.MOVIE, tmdbId), rating)) {
                TraktRatingActionResult.Success -> CatalogMessage.TraktRatingSaved
                is TraktRatingActionResult.Failure -> CatalogMessage.TraktRatingFailed
            }
            _uiEvents.emit(CatalogUiEvent.ShowMessage(message))
        }
    }

    /** Downloads the movie's stream; the Downloads screen lists it. */
    fun download() {
        // The stream info is looked up again on every download. The message from
        // startCatalogDownload is emitted whatever its outcome.
        val movie = _uiState.value.movie ?: return
        viewModelScope.launch {
            val item = CatalogDownloadItem(movie.providerId, movie.streamId, ContentType.MOVIE)
            val message = startCatalogDownload(movieRepository.getStreamInfo(movie), movie.name, movie.posterUrl, item, playbackResolver, streamPreparer, downloadStarter)
            _uiEvents.emit(CatalogUiEvent.ShowMessage(message))
        }
    }

    /**
     * What the player opens for the movie; it looks up the stream and offers to resume from the
     * history itself.
     */
    suspend fun playerRequest(): PlayerNavigationRequest? {
        val movie = _uiState.value.movie ?: return null
        // When the stream lookup is not a Success, streamUrl is an empty string and the request is
        // still built.
        val streamUrl = (movieRepository.getStreamInfo(movie) as? Result.Success)?.data?.url.orEmpty()
        return PlayerNavigationRequest(
            streamUrl = streamUrl,
            title = movie.name,
            channelId = movie.id,
            providerId = movie.providerId,
            contentType = ContentType.MOVIE.name,
            categoryId = movie.categoryId
        )
    }

    /**
     * Yields an identity only for a positive TMDB id, so toggleWatchlist does nothing otherwise.
     */
    private fun watchlistIdentity(): TraktWatchlistIdentity? =
        _uiState.value.movie?.tmdbId?.takeIf { it > 0L }?.let { TraktWatchlistIdentity(TraktWatchlistType.MOVIE, it) }

    companion object {
        /**
         * These keys have to match the argument names the navigation puts into the
         * SavedStateHandle.
         */
        const val PROVIDER_ID_ARG = "providerId"
        const val MOVIE_ID_ARG = "movieId"
        private const val RELATED_LIMIT = 12
    }
}
