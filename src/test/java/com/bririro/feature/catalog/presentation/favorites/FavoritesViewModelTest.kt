/*
 * Runs the real FavoritesViewModel over seeded favourites and groups. One test picks up an item,
 * moves it, saves the new order and reads it back from the database. The other checks which
 * library preset a group card opens when no section on this screen holds it.
 */
package com.bririro.feature.catalog.presentation.favorites

import androidx.compose.foundation.lazy.LazyListState
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.FavoriteEntity
import com.bririro.data.local.insertChannel
import com.bririro.domain.model.ContentType
import com.bririro.feature.catalog.CatalogApp
import com.bririro.feature.catalog.awaitState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavoritesViewModelTest {
    @Test
    fun aPickedUpFavouriteMovesAndTheNewOrderIsSaved() {
        val catalog = CatalogApp()
        val providerId = catalog.providerId
        // streamId runs from 1 to 3, but the URL uses the zero-based index, so Alpha's URL ends in
        // 0.ts.
        listOf("Alpha", "Bravo", "Charlie").forEachIndexed { index, name ->
            catalog.db.insertChannel(ChannelEntity(providerId = providerId, streamId = index + 1L, name = name, streamUrl = "http://127.0.0.1/$index.ts"))
        }
        runBlocking {
            (1L..3L).forEach { catalog.db.favoriteDao().insert(FavoriteEntity(providerId = providerId, contentId = it, contentType = ContentType.LIVE, position = it.toInt())) }
        }

        catalog.withViewModel(FavoritesViewModel::class.java) { model ->
            val viewModel = model as FavoritesViewModel
            // The titles must be non-empty as well, since a favourite can show up before its
            // channel name is filled in.
            val loaded = awaitState(viewModel.uiState) { state -> state.sections.singleOrNull()?.items?.size == 3 && state.items.all { it.title.isNotEmpty() } }
            assertEquals(listOf("Alpha", "Bravo", "Charlie"), loaded.sections.single().items.map { it.title })
            assertEquals("http://127.0.0.1/0.ts", loaded.items.first().streamUrl)

            // Picking Alpha's options selects it as the item that moveItem moves.
            viewModel.showItemOptions(loaded.items.first())
            // Each call moves Alpha one place down: A,B,C becomes B,A,C, then B,C,A. The third
            // call finds Alpha already last and leaves the list as it is.
            viewModel.moveItem(1)
            viewModel.moveItem(1)
            viewModel.moveItem(1)
            // Moves change the state at once, so this check needs no wait.
            assertEquals(listOf("Bravo", "Charlie", "Alpha"), viewModel.uiState.value.sections.single().items.map { it.title })
            // After saving, reorder mode must end and the database order must become 2, 3, 1.
            viewModel.saveReorder()

            val saved = awaitState(viewModel.uiState) { state -> !state.isReorderMode && state.items.map { it.title } == listOf("Bravo", "Charlie", "Alpha") }
            assertEquals(listOf("Bravo", "Charlie", "Alpha"), saved.sections.single().items.map { it.title })
            assertEquals(listOf(2L, 3L, 1L), runBlocking { catalog.db.favoriteDao().getAll(providerId, ContentType.LIVE).first() }.map { it.contentId })
        }
    }

    @Test
    fun aGroupCardWithoutASectionHereOpensItsKindsPreset() {
        val catalog = CatalogApp()
        catalog.withViewModel(FavoritesViewModel::class.java) { model ->
            val viewModel = model as FavoritesViewModel
            // The group is created after the ViewModel starts, so it shows up only through its
            // flow. With no favourites there are no sections, and the map built from them below is
            // empty.
            runBlocking { viewModel.favoriteRepository.createGroup(catalog.providerId, "Weekend", ContentType.MOVIE) }
            val shown = awaitState(viewModel.uiState) { it.groups.isNotEmpty() }
            // Given no section key for the movie group, scrollToGroup is expected to switch the
            // preset to MOVIES.
            runBlocking { scrollToGroup(shown.sections.associate { it.key to 0 }, shown.groups.single(), LazyListState(), viewModel) }
            assertEquals(SavedLibraryPreset.MOVIES, viewModel.uiState.value.preset)
        }
    }
}
