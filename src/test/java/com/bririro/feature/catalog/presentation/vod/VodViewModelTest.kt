package com.bririro.feature.catalog.presentation.vod

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LibrarySortBy
import com.bririro.feature.catalog.CatalogApp
import com.bririro.feature.catalog.awaitState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodViewModelTest {
    @Test
    fun aUnifiedCatalogShowsMoviesAndSeriesTogetherAndACategoryIsSortedAndSearched() {
        val catalog = CatalogApp(CatalogLayout.UNIFIED_VOD)
        val providerId = catalog.providerId
        runBlocking {
            catalog.db.categoryDao().insertAll(listOf(CategoryEntity(categoryId = 5, name = "Thrillers", type = ContentType.MOVIE, providerId = providerId)))
            catalog.db.movieDao().upsertCategoryPage(providerId, listOf(MovieEntity(streamId = 1, name = "Night Drive", categoryId = 5)))
            catalog.db.seriesDao().upsertCategoryPage(providerId, listOf(SeriesEntity(seriesId = 2, name = "Dark Shore", categoryId = 5)))
        }

        catalog.withViewModel(VodViewModel::class.java) { model ->
            val viewModel = model as VodViewModel
            val rows = awaitState(viewModel.uiState) { state -> state.rows.singleOrNull()?.items?.size == 2 }
            assertEquals("Thrillers", rows.rows.single().category.name)

            viewModel.selectCategory(rows.rows.single().category)
            viewModel.setSelectedLibrarySortBy(LibrarySortBy.TITLE)
            awaitState(viewModel.uiState) { state -> state.selectedItems.map { it.title } == listOf("Dark Shore", "Night Drive") }

            viewModel.setSearchQuery("night")
            awaitState(viewModel.uiState) { state -> state.selectedItems.map { it.title } == listOf("Night Drive") }
        }
    }
}
