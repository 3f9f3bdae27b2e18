/*
 * Runs the real MoviesViewModel and MovieDetailViewModel over seeded categories, movies, history
 * and hydration rows. The tests check category rows, sorting, search, favourites, resuming, groups
 * with their saved order, the library lenses, and the paging flags. insertMovies seeds Action with
 * two movies and Drama with one, and tests find rows by their tmdb ids 11 to 13. Every result is
 * read through awaitState, since each action updates the state asynchronously.
 */
package com.bririro.feature.catalog.presentation.movies

import androidx.core.os.bundleOf
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ActivityScenario
import com.bririro.app.MainActivity
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.MovieCategoryHydrationEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.PlaybackHistoryEntity
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LibraryFilterType
import com.bririro.domain.model.LibrarySortBy
import com.bririro.feature.catalog.CatalogApp
import com.bririro.feature.catalog.awaitState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoviesViewModelTest {
    /**
     * Action has no providerOrder and Drama has 1, so Action comes first. Zulu Strike goes in
     * before Alpha Run, so title sort has something to change.
     */
    private fun CatalogApp.insertMovies() = runBlocking {
        db.categoryDao().insertAll(
            listOf(
                CategoryEntity(categoryId = 1, name = "Action", type = ContentType.MOVIE, providerId = providerId),
                CategoryEntity(categoryId = 2, name = "Drama", type = ContentType.MOVIE, providerId = providerId, providerOrder = 1)
            )
        )
        db.movieDao().upsertCategoryPage(
            providerId,
            listOf(
                MovieEntity(streamId = 1, name = "Zulu Strike", categoryId = 1, tmdbId = 11, streamUrl = "http://127.0.0.1/1.mp4"),
                MovieEntity(streamId = 2, name = "Alpha Run", categoryId = 1, tmdbId = 12, streamUrl = "http://127.0.0.1/2.mp4"),
                MovieEntity(streamId = 3, name = "Quiet Days", categoryId = 2, tmdbId = 13, streamUrl = "http://127.0.0.1/3.mp4")
            )
        )
    }

    @Test
    fun categoriesShowTheirRowsAndAChosenCategoryIsSortedSearchedAndFavourited() {
        val catalog = CatalogApp()
        catalog.insertMovies()

        catalog.withViewModel(MoviesViewModel::class.java) { model ->
            val viewModel = model as MoviesViewModel
            // Both category rows must be present before the checks, since they load
            // asynchronously.
            val rows = awaitState(viewModel.uiState) { it.groupedCategories.size == 2 }
            assertEquals(listOf("Action", "Drama"), rows.groupedCategories.keys.toList())
            assertEquals(2, rows.categoryCounts["Action"])

            viewModel.selectCategory("Action")
            viewModel.setSelectedLibrarySortBy(LibrarySortBy.TITLE)
            // Title sort turns Zulu, Alpha into Alpha, Zulu. The viewport total counts the
            // category's two movies.
            val sorted = awaitState(viewModel.uiState) { state -> state.movies.map { it.name } == listOf("Alpha Run", "Zulu Strike") }
            assertEquals(2, sorted.movieViewportTotalCount)

            // The lowercase "zul" is expected to find "Zulu Strike", so the search ignores case.
            viewModel.setSearchQuery("zul")
            val found = awaitState(viewModel.uiState) { it.movies.size == 1 }
            assertEquals("Zulu Strike", found.movies.single().name)

            viewModel.addToFavorites(found.movies.single())
            // The favourite shows up on selectedMovie, and the database must hold the movie's row
            // id as contentId.
            awaitState(viewModel.uiState) { it.selectedMovie?.isFavorite == true }
            val favorites = runBlocking { catalog.db.favoriteDao().getAll(catalog.providerId, ContentType.MOVIE).first() }
            assertEquals(listOf(found.movies.single().id), favorites.map { it.contentId })
        }
    }

    @Test
    fun theDetailOffersToResumeWherePlaybackStoppedAndOpensThePlayerForTheMovie() {
        val catalog = CatalogApp()
        catalog.insertMovies()
        // tmdbId 12 is Alpha Run. Its row id is the contentId that the history and the detail
        // arguments use.
        val movieId = runBlocking { catalog.db.movieDao().getByTmdbIds(catalog.providerId, listOf(12L)).single().id }
        runBlocking {
            catalog.db.playbackHistoryDao().insertOrUpdate(
                PlaybackHistoryEntity(providerId = catalog.providerId, contentId = movieId, contentType = ContentType.MOVIE, resumePositionMs = 65_000, totalDurationMs = 600_000)
            )
        }

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var viewModel: MovieDetailViewModel
            scenario.onActivity { activity ->
                val extras = MutableCreationExtras(activity.defaultViewModelCreationExtras).apply {
                    set(DEFAULT_ARGS_KEY, bundleOf(MovieDetailViewModel.PROVIDER_ID_ARG to catalog.providerId, MovieDetailViewModel.MOVIE_ID_ARG to movieId))
                }
                viewModel = ViewModelProvider(activity.viewModelStore, activity.defaultViewModelProviderFactory, extras)[MovieDetailViewModel::class.java]
            }
            // The related movies load separately from the movie itself, so the wait lasts for
            // both.
            val loaded = awaitState(viewModel.uiState) { it.movie != null && it.relatedMovies.isNotEmpty() }
            assertEquals("Alpha Run", loaded.movie?.name)
            assertEquals(65_000L, loaded.resumePositionMs)
            // Related holds the other movie of Action, not the movie itself and not Drama's.
            assertEquals(listOf("Zulu Strike"), loaded.relatedMovies.map { it.name })

            val request = runBlocking { viewModel.playerRequest() }!!
            assertEquals(listOf(movieId, catalog.providerId), listOf(request.channelId, request.providerId))
            // The request carries the movie's row id as channelId, the provider id, the content
            // type as the string "MOVIE", and the stored stream URL.
            assertEquals("MOVIE" to "http://127.0.0.1/2.mp4", request.contentType to request.streamUrl)

            viewModel.toggleFavorite()
            assertTrue(awaitState(viewModel.uiState) { it.movie?.isFavorite == true }.movie!!.isFavorite)
        }
    }

    @Test
    fun aMovieGoesIntoANewGroupFromItsOptionsAndKeepsTheOrderItIsMovedTo() {
        val catalog = CatalogApp()
        catalog.insertMovies()

        catalog.withViewModel(MoviesViewModel::class.java) { model ->
            val viewModel = model as MoviesViewModel
            val rows = awaitState(viewModel.uiState) { it.groupedCategories.size == 2 }
            // The Action row lists Zulu before Alpha, which is their insert order.
            val (zulu, alpha) = rows.groupedCategories.getValue("Action")
            viewModel.onShowDialog(zulu)
            // Made while Zulu's options dialog is open, the new group takes Zulu at once: the wait
            // asks for a non-empty selectedMovieGroupIds.
            viewModel.createGroup("Weekend")
            val group = awaitState(viewModel.uiState) { state -> state.customCategories.any { it.name == "Weekend" } && state.selectedMovieGroupIds.isNotEmpty() }
                .customCategories.single { it.name == "Weekend" }
            viewModel.onShowDialog(alpha)
            // Alpha goes in second, so the group starts out as Zulu, Alpha.
            viewModel.addToGroup(alpha, group)
            viewModel.dismissDialog()

            viewModel.selectCategory("Weekend")
            awaitState(viewModel.uiState) { state -> state.movies.map { it.name } == listOf("Zulu Strike", "Alpha Run") }
            viewModel.enterCategoryReorderMode()
            // Moving Zulu down one place turns Zulu, Alpha into Alpha, Zulu.
            viewModel.moveItemDown(zulu)
            viewModel.exitCategoryReorderMode()
            // Leaving and reopening the group makes it load again, so the last wait sees the saved
            // order and not only the in-memory one.
            viewModel.selectCategory(null)
            viewModel.selectCategory("Weekend")
            awaitState(viewModel.uiState) { state -> !state.isSelectedCategoryLoading && state.movies.map { it.name } == listOf("Alpha Run", "Zulu Strike") }
        }
    }

    @Test
    fun theLibraryLensesAreOfferedAndEachFiltersTheGrid() {
        val catalog = CatalogApp()
        catalog.insertMovies()
        val quietDays = runBlocking { catalog.db.movieDao().getByTmdbIds(catalog.providerId, listOf(13L)).single().id }
        runBlocking {
            catalog.db.playbackHistoryDao().insertOrUpdate(
                PlaybackHistoryEntity(providerId = catalog.providerId, contentId = quietDays, contentType = ContentType.MOVIE, resumePositionMs = 65_000, totalDurationMs = 600_000)
            )
            // Its later upload is the newest: the recently added lens lists the title under that one.
            catalog.db.movieDao().upsertCategoryPage(catalog.providerId, listOf(MovieEntity(streamId = 4, name = "Quiet Days [4K]", categoryId = 2, tmdbId = 13, addedAt = 1, streamUrl = "http://127.0.0.1/4.mp4")))
        }

        catalog.withViewModel(MoviesViewModel::class.java) { model ->
            val viewModel = model as MoviesViewModel
            val zulu = awaitState(viewModel.uiState) { it.groupedCategories.size == 2 }.groupedCategories.getValue("Action").first()
            viewModel.addToFavorites(zulu)
            // The favourite and continue lenses are offered only once they have items, so they
            // must both appear before browsing.
            awaitState(viewModel.uiState) { MovieLibraryLens.FAVORITES in it.libraryLensMovies && MovieLibraryLens.CONTINUE in it.libraryLensMovies }

            viewModel.selectFullLibraryBrowse()
            // MoviesSetSelectedLibraryFilterType wraps the ViewModel, and calling it with a filter
            // type applies that filter to the grid.
            MoviesSetSelectedLibraryFilterType(viewModel)(MovieLibraryLens.FAVORITES.filterType)
            awaitState(viewModel.uiState) { state -> state.movies.map { it.name } == listOf("Zulu Strike") }
            MoviesSetSelectedLibraryFilterType(viewModel)(MovieLibraryLens.CONTINUE.filterType)
            // The continue filter lists "Quiet Days", the row that has the history, and not the
            // [4K] row.
            awaitState(viewModel.uiState) { state -> state.movies.map { it.name } == listOf("Quiet Days") }
            MoviesSetSelectedLibraryFilterType(viewModel)(MovieLibraryLens.FRESH.filterType)
            // The fresh filter and ALL (below) each expect three entries from the four stored
            // rows.
            awaitState(viewModel.uiState) { state -> state.movies.size == 3 }
            MoviesSetSelectedLibraryFilterType(viewModel)(LibraryFilterType.ALL)
            awaitState(viewModel.uiState) { state -> state.movies.size == 3 }
        }
    }

    @Test
    fun anOpenCategoryShowsWhetherTheProviderStillPagesItIn() {
        val catalog = CatalogApp()
        catalog.insertMovies()
        val hydration = catalog.db.movieCategoryHydrationDao()

        catalog.withViewModel(MoviesViewModel::class.java) { model ->
            val viewModel = model as MoviesViewModel
            // The category id comes from the loaded state, so the hydration rows below match
            // whatever id the database gave Action.
            val actionId = awaitState(viewModel.uiState) { it.groupedCategories.size == 2 }.providerCategories.single { it.name == "Action" }.id
            // itemCount 2 with pageSize 2 and isComplete not set means the category is still being
            // paged in, so the open category must report that it is appending, with page size 2.
            runBlocking { hydration.upsert(MovieCategoryHydrationEntity(providerId = catalog.providerId, categoryId = actionId, itemCount = 2, pageSize = 2)) }
            viewModel.selectCategory("Action")
            assertEquals(2, awaitState(viewModel.uiState) { it.isCategoryAppending }.categoryPageSize)
            // Marking the hydration complete must clear the appending and initial-loading flags.
            runBlocking { hydration.upsert(MovieCategoryHydrationEntity(providerId = catalog.providerId, categoryId = actionId, itemCount = 2, isComplete = true, pageSize = 2)) }
            awaitState(viewModel.uiState) { !it.isCategoryAppending && !it.isCategoryInitialLoading }
        }
    }
}
