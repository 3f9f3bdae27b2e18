/*
 * Registers the catalog feature's destinations in the navigation graph. Each destination builds
 * its screen with the shared scaffold and a handful of click lambdas defined once at the top. A
 * click either navigates inside the graph, through actions.navigate or through navController with
 * a route string from CatalogRoutePatterns, or opens the player with a PlayerNavigationRequest
 * built by the private converters at the end of the file. The detail routes rely on a fixed order:
 * the list first hands a presentation hint to payloads and then navigates, and the detail
 * destination consumes that hint for its back stack entry and passes it to its view model.
 * Optional string arguments are nullable with a null default, so the bare route matches too.
 */
package com.bririro.feature.catalog.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.bririro.app.navigation.AppNavigationPayloadStore
import com.bririro.app.navigation.toMovieDetailPresentationHint
import com.bririro.app.navigation.toSeriesDetailPresentationHint
import com.bririro.app.playback.rememberPlaybackPlatformHost
import com.bririro.core.navigation.AppDestination
import com.bririro.core.navigation.NavigationActions
import com.bririro.core.navigation.PlayerNavigationRequest
import com.bririro.domain.model.Channel
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Movie
import com.bririro.domain.model.Episode
import com.bririro.domain.model.Series
import com.bririro.domain.model.PlaybackHistory
import com.bririro.feature.catalog.presentation.dashboard.DashboardScreen
import com.bririro.feature.catalog.presentation.favorites.FavoritesScreen
import com.bririro.feature.catalog.presentation.movies.MovieDetailScreen
import com.bririro.feature.catalog.presentation.movies.MovieDetailViewModel
import com.bririro.feature.catalog.presentation.movies.MoviesScreen
import com.bririro.feature.catalog.presentation.search.SearchScreen
import com.bririro.feature.catalog.api.CatalogPlatformHost
import com.bririro.feature.catalog.presentation.series.SeriesDetailScreen
import com.bririro.feature.catalog.presentation.series.SeriesDetailViewModel
import com.bririro.feature.catalog.presentation.series.SeriesScreen
import com.bririro.feature.catalog.presentation.vod.VodScreen

/**
 * Registers the home dashboard, search, the saved library, movies, series and their details, and
 * the unified VOD catalog. A channel plays at once, with its row's category; a history entry
 * resumes what it recorded; a movie opens its detail; an episode plays from its series' detail. A
 * list's title with several uploads hands them on to its detail through payloads.
 */
internal fun NavGraphBuilder.registerCatalogGraph(
    actions: NavigationActions,
    scaffold: @Composable (AppDestination, String, String, Boolean, Boolean, @Composable ColumnScope.() -> Unit) -> Unit,
    navController: NavController,
    payloads: AppNavigationPayloadStore
) {
    // Wraps actions.navigate as a function value so that one lambda can be handed to several
    // screens.
    val navigate: (AppDestination) -> Unit = { destination -> actions.navigate(destination) }
    // The second parameter, the row's channel list, is ignored. The request carries only the
    // channel's own fields, including its categoryId.
    val playChannel: (Channel, List<Channel>) -> Unit = { channel, _ -> actions.openPlayer(channel.toPlayerRequest()) }
    val playHistory: (PlaybackHistory) -> Unit = { history -> actions.openPlayer(history.toPlayerRequest()) }
    // The hint is handed on before navigating, so the movie detail destination finds it when it
    // consumes payloads for its new entry. Movie detail is reached by a route string built from
    // provider and movie ids.
    val openMovie: (Movie) -> Unit = { movie ->
        payloads.handOn(movie.toMovieDetailPresentationHint())
        navController.navigate(CatalogRoutePatterns.movieDetail(movie.providerId, movie.id))
    }
    // Uses the same hand-on-then-navigate order as openMovie, but goes through AppDestination with
    // only the series id.
    val openSeries: (Series) -> Unit = { series ->
        payloads.handOn(series.toSeriesDetailPresentationHint())
        navigate(AppDestination.SeriesDetail(series.id))
    }

    // Category browse clicks build the movies or series route with the name URL-encoded. For
    // example, "Action & Drama" becomes movies?category=Action%20%26%20Drama.
    composable(CatalogRoutePatterns.HOME) {
        DashboardScreen(
            scaffold = scaffold,
            onDestinationRequested = navigate,
            onChannelClick = playChannel,
            onPlaybackHistoryClick = playHistory,
            onMovieClick = openMovie,
            onMovieCategoryBrowse = { name -> navController.navigate(CatalogRoutePatterns.movies(name)) },
            onSeriesCategoryBrowse = { name -> navController.navigate(CatalogRoutePatterns.series(name)) }
        )
    }

    // The query argument is nullable with a null default, so a plain "search" route matches and
    // initialQuery is then null.
    composable(
        CatalogRoutePatterns.SEARCH,
        arguments = listOf(navArgument(CatalogRoutePatterns.QUERY_ARG) { type = NavType.StringType; nullable = true; defaultValue = null })
    ) { entry ->
        SearchScreen(
            scaffold = scaffold,
            initialQuery = entry.arguments?.getString(CatalogRoutePatterns.QUERY_ARG),
            onChannelClick = playChannel,
            onMovieClick = openMovie,
            onSeriesClick = openSeries
        )
    }

    // Shared by the movies and series routes. A null category opens the screen on its rows instead
    // of a single category.
    val categoryArgument = listOf(navArgument(CatalogRoutePatterns.CATEGORY_ARG) { type = NavType.StringType; nullable = true; defaultValue = null })
    composable(CatalogRoutePatterns.MOVIES, arguments = categoryArgument) { entry ->
        MoviesScreen(
            scaffold = scaffold,
            onMovieClick = openMovie,
            onPlaybackHistoryClick = playHistory,
            initialCategory = entry.arguments?.getString(CatalogRoutePatterns.CATEGORY_ARG)
        )
    }

    // Both path segments are typed LongType, so the route must be built from Long ids as
    // movieDetail does. The argument names are the ones MovieDetailViewModel declares.
    composable(
        CatalogRoutePatterns.MOVIE_DETAIL,
        arguments = listOf(
            navArgument(MovieDetailViewModel.PROVIDER_ID_ARG) { type = NavType.LongType },
            navArgument(MovieDetailViewModel.MOVIE_ID_ARG) { type = NavType.LongType }
        )
    ) { entry ->
        val viewModel: MovieDetailViewModel = hiltViewModel()
        // Keyed to the entry, so the effect runs once per back stack entry. When payloads holds no
        // hint for this entry, the view model is left as it is.
        LaunchedEffect(entry) { payloads.consumeMoviePresentationHint(entry)?.let(viewModel::applyPresentationHint) }
        MovieDetailScreen(scaffold = scaffold, onPlay = actions::openPlayer, onMovieClick = openMovie, viewModel = viewModel)
    }

    // The unified VOD screen reuses the same movie and series openers as the separate lists.
    composable(CatalogRoutePatterns.VOD) {
        VodScreen(
            scaffold = scaffold,
            onMovieClick = openMovie,
            onSeriesClick = openSeries
        )
    }

    // Reads the same optional category argument as the movies route.
    composable(CatalogRoutePatterns.SERIES, arguments = categoryArgument) { entry ->
        SeriesScreen(
            scaffold = scaffold,
            initialCategory = entry.arguments?.getString(CatalogRoutePatterns.CATEGORY_ARG),
            onSeriesClick = openSeries
        )
    }

    // seriesId is typed LongType and is the only argument. It matches the id passed through
    // AppDestination.SeriesDetail in openSeries.
    composable(
        CatalogRoutePatterns.SERIES_DETAIL,
        arguments = listOf(navArgument(CatalogRoutePatterns.SERIES_ID_ARG) { type = NavType.LongType })
    ) { entry ->
        val viewModel: SeriesDetailViewModel = hiltViewModel()
        // Consumes the hint handed on by openSeries, once per back stack entry, and does nothing
        // when none was stored.
        LaunchedEffect(entry) { payloads.consumeSeriesPresentationHint(entry)?.let(viewModel::applyPresentationHint) }
        // The platform host is passed only when the remembered playback host also implements
        // CatalogPlatformHost; otherwise the screen gets null. Episode clicks build their request
        // from the episode together with its series.
        SeriesDetailScreen(
            scaffold = scaffold,
            onEpisodeClick = { series, episode -> actions.openPlayer(episode.toPlayerRequest(series)) },
            onCastEpisode = viewModel::castEpisode,
            platformHost = rememberPlaybackPlatformHost() as? CatalogPlatformHost,
            onDownloadEpisode = viewModel::downloadEpisode,
            viewModel = viewModel
        )
    }

    // A movie favorite opens its detail. A live favorite plays only with a non-empty stream URL.
    // Any other content type, or a live item without a URL, does nothing on click.
    composable(CatalogRoutePatterns.FAVORITES) {
        FavoritesScreen(
            scaffold = scaffold,
            onDestinationRequested = navigate,
            onItemClick = { item ->
                if (item.favorite.contentType == ContentType.MOVIE) {
                    navController.navigate(CatalogRoutePatterns.movieDetail(item.providerId, item.favorite.contentId))
                } else if (item.favorite.contentType == ContentType.LIVE && item.streamUrl.isNotEmpty()) {
                    // Built from the favorite item's own fields, with the favorite's contentId
                    // used as the channelId.
                    actions.openPlayer(
                        PlayerNavigationRequest(
                            streamUrl = item.streamUrl,
                            title = item.title,
                            channelId = item.favorite.contentId,
                            providerId = item.providerId,
                            contentType = ContentType.LIVE.name,
                            epgChannelId = item.epgChannelId,
                            categoryId = item.categoryId
                        )
                    )
                }
            },
            onHistoryClick = { entry -> actions.openPlayer(entry.history.toPlayerRequest()) }
        )
    }
}

/**
 * A live request: the channel name becomes the title, and no seriesId is set.
 */
private fun Channel.toPlayerRequest(): PlayerNavigationRequest = PlayerNavigationRequest(
    streamUrl = streamUrl,
    title = name,
    channelId = id,
    providerId = providerId,
    contentType = ContentType.LIVE.name,
    epgChannelId = epgChannelId,
    categoryId = categoryId
)

/**
 * Keeps the recorded content type by name, so the entry resumes as the type it was stored with.
 * contentId goes into channelId whatever the type. No category or EPG id is carried.
 */
private fun PlaybackHistory.toPlayerRequest(): PlayerNavigationRequest = PlayerNavigationRequest(
    streamUrl = streamUrl,
    title = title,
    channelId = contentId,
    providerId = providerId,
    contentType = contentType.name,
    seriesId = seriesId
)

/**
 * The title joins the series name, season, episode and episode title. For example, series "Dark",
 * season 1, episode 3, "Past" gives "Dark · S1E3 Past". episodeId is carried as the channelId.
 */
private fun Episode.toPlayerRequest(series: Series): PlayerNavigationRequest = PlayerNavigationRequest(
    streamUrl = streamUrl,
    title = "${series.name} · S${seasonNumber}E$episodeNumber $title",
    channelId = episodeId,
    providerId = providerId,
    contentType = ContentType.SERIES_EPISODE.name,
    categoryId = series.categoryId,
    seriesId = series.id
)
