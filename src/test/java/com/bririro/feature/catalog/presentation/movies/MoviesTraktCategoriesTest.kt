/*
 * Checks the Trakt side of the movie screens once an account is signed in through TraktStandIn.
 * TraktStandIn is closed by use when each test ends. Sign-in runs begin, approve, complete in that
 * order. Movies are matched to Trakt's entries by tmdbId, so the provider's rows need those ids.
 * The second test builds MovieDetailViewModel itself, because it needs the provider and movie ids
 * as arguments.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.core.os.bundleOf
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ActivityScenario
import com.bririro.app.MainActivity
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.trakt.TraktStandIn
import com.bririro.domain.model.ContentType
import com.bririro.domain.trakt.TraktWatchlistIdentity
import com.bririro.domain.trakt.TraktWatchlistType
import com.bririro.feature.catalog.CatalogApp
import com.bririro.feature.catalog.awaitState
import com.bririro.feature.catalog.presentation.vod.TraktCategoryKeys
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A connected account's Trakt categories list the provider's movies that Trakt lists, in Trakt's order. */
@RunWith(RobolectricTestRunner::class)
class MoviesTraktCategoriesTest {
    @Test
    fun trendingOnTraktListsTheProvidersTrendingMoviesInTraktsOrder() = TraktStandIn().use { standIn ->
        val catalog = CatalogApp()
        runBlocking {
            // Three provider movies with tmdb ids. Which of them Trakt's trending list names, and
            // in what order, comes from TraktStandIn.
            catalog.db.categoryDao().insertAll(listOf(CategoryEntity(categoryId = 1, name = "Open films", type = ContentType.MOVIE, providerId = catalog.providerId)))
            catalog.db.movieDao().upsertCategoryPage(
                catalog.providerId,
                listOf(
                    MovieEntity(streamId = 1, name = "Elephants Dream", categoryId = 1, tmdbId = 9761, streamUrl = "http://127.0.0.1/1.mp4"),
                    MovieEntity(streamId = 2, name = "Sintel", categoryId = 1, tmdbId = 45745, streamUrl = "http://127.0.0.1/2.mp4"),
                    MovieEntity(streamId = 3, name = "Big Buck Bunny", categoryId = 1, tmdbId = 10378, streamUrl = "http://127.0.0.1/3.mp4")
                )
            )
        }

        catalog.withViewModel(MoviesViewModel::class.java) { model ->
            val viewModel = model as MoviesViewModel
            // beginSignIn's result goes to standIn.approve, and completeSignIn takes what approve
            // returns. Each step needs the one before it.
            runBlocking { viewModel.traktAccount.completeSignIn(standIn.approve(viewModel.traktAccount.beginSignIn())) }
            // Connection alone is not enough: the trending count must also be loaded before
            // selecting the category gives a list.
            awaitState(viewModel.uiState) { it.isTraktConnected && it.traktTrendingMovieCount > 0 }

            viewModel.selectCategory(TraktCategoryKeys.TRENDING_MOVIES)

            val trending = awaitState(viewModel.uiState) { it.movies.isNotEmpty() }
            // Trakt's order is expected, not the provider's or title order: Big Buck Bunny comes
            // before Sintel, and Elephants Dream is left out.
            assertEquals(listOf("Big Buck Bunny", "Sintel"), trending.movies.map { it.name })
        }
    }

    @Test
    fun theDetailOfAMovieAlreadyOnTheWatchlistOffersToRemoveIt() = TraktStandIn().use { standIn ->
        val catalog = CatalogApp()
        val movieId = runBlocking {
            catalog.db.movieDao().upsertCategoryPage(
                catalog.providerId,
                listOf(MovieEntity(streamId = 1, name = "Northern Lines", categoryId = 1, tmdbId = 900002, streamUrl = "http://127.0.0.1/1.mp4"))
            )
            // The row id, not the streamId, is what the detail screen takes, so it is looked up
            // through the tmdb id.
            catalog.db.movieDao().getByTmdbIds(catalog.providerId, listOf(900002L)).single().id
        }
        // The scenario is launched by hand because two ViewModels are needed from one activity,
        // one of them with creation arguments.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var movies: MoviesViewModel
            scenario.onActivity { movies = ViewModelProvider(it)[MoviesViewModel::class.java] }
            runBlocking {
                movies.traktAccount.completeSignIn(standIn.approve(movies.traktAccount.beginSignIn()))
                // The watchlist entry is set before the detail ViewModel exists, so its first
                // Trakt load has to find it.
                movies.traktWatchlist.setWatchlisted(TraktWatchlistIdentity(TraktWatchlistType.MOVIE, 900002), true)
            }

            lateinit var detail: MovieDetailViewModel
            scenario.onActivity { activity ->
                val extras = MutableCreationExtras(activity.defaultViewModelCreationExtras).apply {
                    set(DEFAULT_ARGS_KEY, bundleOf(MovieDetailViewModel.PROVIDER_ID_ARG to catalog.providerId, MovieDetailViewModel.MOVIE_ID_ARG to movieId))
                }
                detail = ViewModelProvider(activity.viewModelStore, activity.defaultViewModelProviderFactory, extras)[MovieDetailViewModel::class.java]
            }
            // traktLoaded must be true as well as the movie being loaded, or traktOnWatchlist
            // could still be its default.
            assertTrue(awaitState(detail.uiState) { it.movie != null && it.traktLoaded }.traktOnWatchlist)
        }
    }
}
