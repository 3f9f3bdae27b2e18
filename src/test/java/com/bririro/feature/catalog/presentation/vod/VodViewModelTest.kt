package com.bririro.feature.catalog.presentation.vod

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.domain.model.CatalogLayout
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.LibrarySortBy
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.sync.SyncWorker
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.VodCatalogItem
import com.bririro.feature.catalog.CatalogApp
import com.bririro.feature.catalog.awaitState
import com.bririro.stubs.StandInIptvServer
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodViewModelTest {
    @Test
    fun aUnifiedCatalogShowsMoviesAndSeriesTogetherAndACategoryIsSortedAndSearched() {
        // The catalog is created with the UNIFIED_VOD layout, so a movie and a series in category
        // 5 form one row.
        val catalog = CatalogApp(CatalogLayout.UNIFIED_VOD)
        val providerId = catalog.providerId
        runBlocking {
            // The category is typed MOVIE, yet the series filed under category 5 is expected in
            // its row as well.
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
            // Sorted by TITLE, Dark Shore comes before Night Drive, with the two kinds mixed in
            // one list.
            awaitState(viewModel.uiState) { state -> state.selectedItems.map { it.title } == listOf("Dark Shore", "Night Drive") }

            viewModel.setSearchQuery("night")
            // "night" matches only the movie's title.
            awaitState(viewModel.uiState) { state -> state.selectedItems.map { it.title } == listOf("Night Drive") }
        }
    }

    @Test
    fun anM3uPlaylistSyncsAsOneCatalogWhoseGroupHoldsAMovieAndASeriesAndSearchNarrowsIt() {
        val catalog = CatalogApp()
        val syncManager = EntryPointAccessors.fromApplication(catalog.app, SyncWorker.SyncWorkerEntryPoint::class.java).syncManager()
        runBlocking {
            // The catalog's own provider is deactivated, so only the playlist provider added below
            // is active.
            catalog.db.providerDao().update(catalog.db.providerDao().getById(catalog.providerId)!!.copy(isActive = false))
            val providerId = syncManager.providerDao.insert(
                ProviderEntity(name = "Playlist", type = ProviderType.M3U, serverUrl = "${StandInIptvServer.base}/playlist.m3u", isActive = true)
            )
            syncManager.syncProvider(providerId)
            // Syncing an M3U playlist is expected to set the provider's layout to UNIFIED_VOD.
            assertEquals(CatalogLayout.UNIFIED_VOD, syncManager.providerDao.getById(providerId)!!.catalogLayout)
        }

        catalog.withViewModel(VodViewModel::class.java) { model ->
            val viewModel = model as VodViewModel
            // rows comes from the first state that has a row of two items, the playlist's "Movies"
            // group.
            val rows = awaitState(viewModel.uiState) { state -> state.rows.any { it.items.size == 2 } }.rows
            val movies = rows.single { it.category.name == "Movies" }.items
            assertEquals(listOf("The Quiet Harbour (2019)", "Dockside Detectives"), movies.map { it.title })
            // The group holds one MovieItem and one SeriesItem, in that order.
            assertEquals(listOf(VodCatalogItem.MovieItem::class, VodCatalogItem.SeriesItem::class), movies.map { it::class })

            viewModel.setSearchQuery("dock")
            // Searching "dock" leaves one item across all rows.
            val found = awaitState(viewModel.uiState) { state -> state.rows.flatMap { it.items }.size == 1 }
            assertEquals("Dockside Detectives", found.rows.single().items.single().title)
        }
    }

    @Test
    fun aPortalWithoutASeriesSectionIsUnifiedAndItsSeriesJoinItsCategories() {
        val catalog = CatalogApp()
        val syncManager = EntryPointAccessors.fromApplication(catalog.app, SyncWorker.SyncWorkerEntryPoint::class.java).syncManager()
        val portal = "${StandInIptvServer.base}/stalker_portal/c/"
        runBlocking {
            val unified = syncManager.providerDao.insert(ProviderEntity(name = "Kitchen", type = ProviderType.STALKER_PORTAL, serverUrl = portal, stalkerMacAddress = "00:1A:79:00:00:03"))
            val split = syncManager.providerDao.insert(ProviderEntity(name = "Living room", type = ProviderType.STALKER_PORTAL, serverUrl = portal, stalkerMacAddress = "00:1A:79:00:00:01"))
            syncManager.syncProvider(unified)
            syncManager.syncProvider(split)
            assertEquals(CatalogLayout.UNIFIED_VOD, syncManager.providerDao.getById(unified)!!.catalogLayout)
            assertEquals(CatalogLayout.SPLIT, syncManager.providerDao.getById(split)!!.catalogLayout)

            // The category type is passed by its name, and Crime is looked up among the unified
            // provider's MOVIE categories.
            val crime = catalog.db.categoryDao().getByProviderAndTypeSync(unified, ContentType.MOVIE.name).single { it.name == "Crime" }
            // first() takes one snapshot of the flow, and the entries are fetched by the
            // category's categoryId field.
            val items = catalog.db.vodCatalogEntryDao().getByCategory(unified, crime.categoryId).first()
            // Both entries in Crime are series, and their itemIds resolve to the two Dockside
            // uploads.
            assertEquals(listOf(ContentType.SERIES, ContentType.SERIES), items.map { it.contentType })
            assertEquals(
                listOf("Dockside Detectives", "Dockside Detectives (HD)"),
                catalog.db.seriesDao().getBySeriesIds(unified, items.map { it.itemId }).map { it.name }.sorted()
            )
            // The unified provider is expected to hold 7 movies after the sync.
            assertEquals(7, catalog.db.movieDao().getCount(unified).first())
        }
    }
}
