/*
 * Runs SeriesViewModel against a seeded catalog. It covers category preview rows and their
 * pinning, a category's grid with merged uploads, sorting, search and hidden categories, a
 * category chosen before the provider loads, sorting a category that is still paging in by last
 * watched, reordering a custom favourites group, and the parental lock rules. Every test except
 * the last reads uiState through awaitState; the last calls SeriesUiState.isLocked directly.
 */
package com.bririro.feature.catalog.presentation.series

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.PlaybackHistoryEntity
import com.bririro.data.local.entity.SeriesCategoryHydrationEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LibrarySortBy
import com.bririro.feature.catalog.CatalogApp
import com.bririro.feature.catalog.awaitState
import kotlinx.coroutines.runBlocking
import com.bririro.domain.model.Category
import com.bririro.domain.model.Series
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SeriesViewModelTest {
    @Test
    fun categoriesShowPreviewRowsPinnedFirstAndOneOpensItsGridSortedByRatingAndNarrowedBySearch() {
        val catalog = CatalogApp()
        val providerId = catalog.providerId
        runBlocking {
            catalog.db.categoryDao().insertAll(
                listOf(
                    CategoryEntity(categoryId = 21, name = "Crime", type = ContentType.SERIES, providerId = providerId),
                    CategoryEntity(categoryId = 22, name = "Sci-Fi", type = ContentType.SERIES, providerId = providerId, providerOrder = 1)
                )
            )
            catalog.db.seriesDao().upsertCategoryPage(
                providerId,
                listOf(
                    SeriesEntity(seriesId = 1, name = "Dockside Detectives", categoryId = 21, rating = 6.5f, tmdbId = 901),
                    SeriesEntity(seriesId = 2, name = "Harbour Watch", categoryId = 21, rating = 8.1f),
                    SeriesEntity(seriesId = 3, name = "Orbit Station", categoryId = 22),
                    SeriesEntity(seriesId = 4, name = "Dockside Detectives (HD)", categoryId = 21, rating = 6.5f, tmdbId = 901)
                )
            )
        }

        catalog.withViewModel(SeriesViewModel::class.java) { model ->
            val viewModel = model as SeriesViewModel
            val rows = awaitState(viewModel.uiState) { it.grouped.size == 2 }
            assertEquals(listOf("Crime", "Sci-Fi"), rows.grouped.keys.toList())
            // The row's header counts every upload.
            assertEquals(3, rows.categoryCounts["Crime"])

            // providerCategories supplies the Category objects that the pin and hide calls below
            // take, found here by name.
            viewModel.toggleCategoryPinned(rows.providerCategories.single { it.name == "Sci-Fi" })
            val pinned = awaitState(viewModel.uiState) { it.pinnedCategoryIds.isNotEmpty() && it.grouped.keys.first() == "Sci-Fi" }
            assertEquals(listOf("Sci-Fi", "Crime"), pinned.grouped.keys.toList())

            viewModel.selectCategory("Crime")
            // Waiting for two entries, not three, confirms that the merge has reached the grid.
            val grid = awaitState(viewModel.uiState) { it.selectedCategory == "Crime" && it.series.size == 2 }
            // The two uploads of Dockside Detectives are one title, and the grid holds every title.
            assertEquals(2, grid.totalCategoryItemCount)
            // With both titles loaded, there is nothing more to page in.
            assertFalse(grid.canLoadMoreCategoryItems)
            // Under the default sort, Dockside Detectives is expected first.
            assertEquals("Dockside Detectives", grid.series.first().name)

            viewModel.setSelectedLibrarySortBy(LibrarySortBy.RATING)
            // By rating, Harbour Watch (8.1) comes before Dockside Detectives (6.5).
            val byRating = awaitState(viewModel.uiState) { it.series.firstOrNull()?.name == "Harbour Watch" }
            assertEquals(listOf("Harbour Watch", "Dockside Detectives"), byRating.series.map { it.name })

            viewModel.setSearchQuery("harb")
            // "harb" matches only Harbour Watch.
            val narrowed = awaitState(viewModel.uiState) { it.series.size == 1 }
            assertEquals("Harbour Watch", narrowed.series.single().name)

            // A hidden category's series stay out of the full library.
            viewModel.setSearchQuery("")
            runBlocking { viewModel.preferencesRepository.setHiddenCategoryIds(providerId, ContentType.SERIES, setOf(rows.providerCategories.single { it.name == "Sci-Fi" }.id)) }
            viewModel.selectFullLibraryBrowse()
            // Orbit Station, the only Sci-Fi series, is left out, and the merged Dockside pair
            // counts once, which gives 2.
            val library = awaitState(viewModel.uiState) { it.selectedCategory == SeriesUiState.FULL_LIBRARY_CATEGORY && it.series.size == 2 }
            assertEquals(setOf("Dockside Detectives", "Harbour Watch"), library.series.map { it.name }.toSet())
        }
    }

    @Test
    fun aCategoryChosenAsTheScreenOpensStaysChosenWhenTheProviderArrives() {
        val catalog = CatalogApp()
        runBlocking {
            catalog.db.categoryDao().insertAll(listOf(CategoryEntity(categoryId = 21, name = "Crime", type = ContentType.SERIES, providerId = catalog.providerId)))
            catalog.db.seriesDao().upsertCategoryPage(catalog.providerId, listOf(SeriesEntity(seriesId = 1, name = "Dockside Detectives", categoryId = 21)))
        }

        catalog.withViewModel(SeriesViewModel::class.java) { model ->
            val viewModel = model as SeriesViewModel
            // As a pinned row's "Browse all" opens Series: the category is chosen before the active provider comes.
            viewModel.selectCategory("Crime")
            awaitState(viewModel.uiState) { it.series.isNotEmpty() }
            // Waiting for loading to finish checks that the provider's arrival did not reset the
            // choice.
            assertEquals("Crime", awaitState(viewModel.uiState) { !it.isLoading }.selectedCategory)
        }
    }

    @Test
    fun aCategoryStillPagedInIsNotEmptyAndItsMostWatchedSeriesSortFirst() {
        val catalog = CatalogApp()
        val providerId = catalog.providerId
        val ids = runBlocking {
            catalog.db.categoryDao().insertAll(listOf(CategoryEntity(categoryId = 21, name = "Crime", type = ContentType.SERIES, providerId = providerId)))
            catalog.db.seriesDao().upsertCategoryPage(
                providerId,
                listOf(SeriesEntity(seriesId = 1, name = "Dockside Detectives", categoryId = 21), SeriesEntity(seriesId = 2, name = "Harbour Watch", categoryId = 21))
            )
            // Sorting by seriesId makes ids[0] the local id of Dockside Detectives and ids[1] that
            // of Harbour Watch.
            catalog.db.seriesDao().getBySeriesIds(providerId, listOf(1L, 2L)).sortedBy { it.seriesId }.map { it.id }
        }
        runBlocking {
            listOf(501L, 502L).forEach { episode ->
                catalog.db.playbackHistoryDao().insertOrUpdate(
                    PlaybackHistoryEntity(providerId = providerId, contentId = episode, contentType = ContentType.SERIES_EPISODE, seriesId = ids[1], resumePositionMs = 1_000, totalDurationMs = 600_000)
                )
            }
        }

        catalog.withViewModel(SeriesViewModel::class.java) { model ->
            val viewModel = model as SeriesViewModel
            val crimeId = awaitState(viewModel.uiState) { it.grouped.size == 1 }.providerCategories.single().id
            // The hydration record with pageSize 2 can be written only once Crime's local id is
            // known from the loaded state, and the test expects it to leave the grid paging in
            // rather than empty.
            runBlocking { catalog.db.seriesCategoryHydrationDao().upsert(SeriesCategoryHydrationEntity(providerId = providerId, categoryId = crimeId, pageSize = 2)) }
            viewModel.selectCategory("Crime")
            awaitState(viewModel.uiState) { it.selectedCategory == "Crime" && it.isInitialLoading }

            viewModel.setSelectedLibrarySortBy(LibrarySortBy.LAST_WATCHED)
            // LAST_WATCHED puts Harbour Watch, the series with playback history, first.
            awaitState(viewModel.uiState) { state -> state.series.map { it.name } == listOf("Harbour Watch", "Dockside Detectives") }
        }
    }

    @Test
    fun aCustomGroupsSeriesAreReorderedAndTheOrderSaved() {
        val catalog = CatalogApp()
        val providerId = catalog.providerId
        val ids = runBlocking {
            // No category row is inserted for 21 here, and the screen reaches these series through
            // the custom group below.
            catalog.db.seriesDao().upsertCategoryPage(
                providerId,
                listOf(SeriesEntity(seriesId = 1, name = "Dockside Detectives", categoryId = 21), SeriesEntity(seriesId = 2, name = "Harbour Watch", categoryId = 21))
            )
            catalog.db.seriesDao().getBySeriesIds(providerId, listOf(1L, 2L)).sortedBy { it.seriesId }.map { it.id }
        }

        catalog.withViewModel(SeriesViewModel::class.java) { model ->
            val viewModel = model as SeriesViewModel
            runBlocking {
                // createGroup returns the new group's id, and each local series id is added to
                // that group as a SERIES favourite.
                val groupId = viewModel.favoriteRepository.createGroup(providerId, "Binge", ContentType.SERIES)
                ids.forEach { viewModel.favoriteRepository.addFavorite(providerId, it, ContentType.SERIES, groupId) }
            }
            // The group appears among the categories under its own name, which selectCategory then
            // uses.
            awaitState(viewModel.uiState) { it.categories.any { group -> group.name == "Binge" } }
            viewModel.selectCategory("Binge")
            val group = awaitState(viewModel.uiState) { it.selectedCategory == "Binge" && it.series.size == 2 }
            // Before reordering, the group lists the series in the order they were added, which
            // here is also alphabetical.
            assertEquals(listOf("Dockside Detectives", "Harbour Watch"), group.series.map { it.name })

            viewModel.enterCategoryReorderMode()
            // Moving the first series down swaps the two, and leaving reorder mode is expected to
            // save that order.
            viewModel.moveItemDown(group.series.first())
            viewModel.exitCategoryReorderMode()
            // The check waits for reorder mode to end with the swapped order, which is the saved
            // one.
            val saved = awaitState(viewModel.uiState) { !it.isReorderMode && it.series.map { series -> series.name } == listOf("Harbour Watch", "Dockside Detectives") }
            assertEquals(2, saved.series.size)
        }
    }

    @Test
    fun protectedSeriesAndCategoriesStayLockedUntilTheirCategoryIsUnlocked() {
        val series = Series(id = 1, name = "Night Files", categoryId = 21, isUserProtected = true)
        val category = Category(id = 21, name = "Late", isUserProtected = true)

        // At level 1 a user-protected series and category are locked. Unlocking category 21 frees
        // the series, level 0 frees the category, and an unprotected series is not locked at level
        // 1.
        assertTrue(SeriesUiState(parentalControlLevel = 1).isLocked(series))
        assertTrue(SeriesUiState(parentalControlLevel = 1).isLocked(category))
        assertFalse(SeriesUiState(parentalControlLevel = 1, unlockedCategoryIds = setOf(21L)).isLocked(series))
        assertFalse(SeriesUiState(parentalControlLevel = 0).isLocked(category))
        assertFalse(SeriesUiState(parentalControlLevel = 1).isLocked(series.copy(isUserProtected = false)))
    }
}
