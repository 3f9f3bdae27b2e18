package com.bririro.feature.catalog.presentation.movies

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.trakt.TraktStandIn
import com.bririro.domain.model.ContentType
import com.bririro.feature.catalog.CatalogApp
import com.bririro.feature.catalog.awaitState
import com.bririro.feature.catalog.presentation.vod.TraktCategoryKeys
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
            runBlocking { viewModel.traktAccount.completeSignIn(standIn.approve(viewModel.traktAccount.beginSignIn())) }
            awaitState(viewModel.uiState) { it.isTraktConnected && it.traktTrendingMovieCount > 0 }

            viewModel.selectCategory(TraktCategoryKeys.TRENDING_MOVIES)

            val trending = awaitState(viewModel.uiState) { it.movies.isNotEmpty() }
            assertEquals(listOf("Big Buck Bunny", "Sintel"), trending.movies.map { it.name })
        }
    }
}
