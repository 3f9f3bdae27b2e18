package com.bririro.feature.live.home

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bririro.data.local.BririRoDatabase
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.inMemoryDatabase
import com.bririro.data.local.insertChannel
import com.bririro.data.local.insertProvider
import com.bririro.data.manager.ParentalControlManagerImpl
import com.bririro.data.preferences.PreferencesCorruptionRecovery
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.repository.ChannelRepositoryImpl
import com.bririro.data.repository.FavoriteRepositoryImpl
import com.bririro.data.repository.ProviderRepositoryImpl
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.feature.live.presentation.home.HomeUiState
import com.bririro.feature.live.presentation.home.isLiveHomeCategoryLocked
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val db: BririRoDatabase = inMemoryDatabase()

    @After
    fun tearDown() = db.close()

    @Test
    fun listsTheSelectedGroupsChannelsAndAFavouriteShowsUnderFavourites() {
        val providerId = runBlocking {
            db.insertProvider().also { id ->
                db.providerDao().setActive(id)
                db.categoryDao().insertAll(
                    listOf(
                        CategoryEntity(categoryId = 1, name = "News", providerId = id),
                        CategoryEntity(categoryId = 2, name = "Sports", providerId = id, providerOrder = 1)
                    )
                )
            }
        }
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "World News", number = 2, categoryId = 1))
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 2, name = "Local News", number = 1, categoryId = 1))
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 3, name = "Goal TV", categoryId = 2))
        val preferences = PreferencesRepository(context, PreferencesCorruptionRecovery(context))
        val viewModel = HomeViewModel(
            ProviderRepositoryImpl(db.providerDao(), db.programDao(), db.syncMetadataDao(), db.providerConfigRevisionDao(), com.bririro.data.sync.ProviderWorkflowCommitFence(), com.bririro.data.remote.stalker.StalkerPortalStateStore(db.stalkerPortalStateDao(), com.google.gson.Gson())),
            ChannelRepositoryImpl(db.channelDao(), db.categoryDao(), db.providerDao(), preferences),
            FavoriteRepositoryImpl(db.favoriteDao(), db.virtualGroupDao()),
            preferences,
            ParentalControlManagerImpl()
        )

        val news = awaitState(viewModel.uiState) { it.filteredChannels.isNotEmpty() }
        assertEquals(listOf("Favorites", "All channels", "News", "Sports"), news.categories.map { it.name })
        assertEquals("News", news.selectedCategory?.name)
        assertEquals(listOf("Local News", "World News"), news.filteredChannels.map { it.name })

        viewModel.updateChannelSearchQuery("world")
        assertEquals(listOf("World News"), awaitState(viewModel.uiState) { it.filteredChannels.size == 1 }.filteredChannels.map { it.name })

        viewModel.addFavorite(news.filteredChannels.last())
        viewModel.updateChannelSearchQuery("")
        viewModel.selectCategory(news.categories.first { it.id == -999L })
        val favourites = awaitState(viewModel.uiState) { it.selectedCategory?.id == -999L && it.filteredChannels.size == 1 }
        assertEquals(listOf("World News"), favourites.filteredChannels.map { it.name })
        assertEquals(true, favourites.filteredChannels.single().isFavorite)

        viewModel.updateCategorySearchQuery("spo")
        val sports = awaitState(viewModel.uiState) { it.categories.size == 1 && it.filteredChannels.singleOrNull()?.categoryId == 2L }
        assertEquals("Sports", sports.selectedCategory?.name)
        assertEquals(listOf("Goal TV"), sports.filteredChannels.map { it.name })

        viewModel.hideChannel(sports.filteredChannels.single())
        awaitState(viewModel.uiState) { it.filteredChannels.isEmpty() }
        assertEquals(listOf("Goal TV"), runBlocking { viewModel.hiddenChannelsLiveTv.first() }.map { it.name })
        viewModel.unhideChannel(sports.filteredChannels.single())
        awaitState(viewModel.uiState) { it.filteredChannels.size == 1 }
    }

    @Test
    fun syntheticCategoriesComeFirstAndLockedCategoriesWaitForThePin() {
        val news = Category(1, "News")
        val group = Category(-7, "Mine", isVirtual = true)
        assertEquals(listOf(-999L, -1000000L, -7L, 1L), HomeViewModel.liveHomeCategories(listOf(news), listOf(group), true, true).map { it.id })
        assertEquals(listOf(-7L, 1L), HomeViewModel.liveHomeCategories(listOf(news), listOf(group), false, false).map { it.id })
        val locked = news.copy(isUserProtected = true)
        assertEquals(true, isLiveHomeCategoryLocked(locked, parentalControlLevel = 1, unlockedCategoryIds = emptySet()))
        assertEquals(false, isLiveHomeCategoryLocked(locked, parentalControlLevel = 1, unlockedCategoryIds = setOf(1L)))
        assertEquals(false, isLiveHomeCategoryLocked(locked, parentalControlLevel = 0, unlockedCategoryIds = emptySet()))
    }

    @Test
    fun aGroupMadeFromAChannelHoldsItAndCanBeRenamedAndDeleted() {
        val providerId = runBlocking {
            db.insertProvider().also { id ->
                db.providerDao().setActive(id)
                db.categoryDao().insertAll(listOf(CategoryEntity(categoryId = 1, name = "News", providerId = id)))
            }
        }
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "World News", categoryId = 1))
        val preferences = PreferencesRepository(context, PreferencesCorruptionRecovery(context))
        val viewModel = HomeViewModel(
            ProviderRepositoryImpl(db.providerDao(), db.programDao(), db.syncMetadataDao(), db.providerConfigRevisionDao(), com.bririro.data.sync.ProviderWorkflowCommitFence(), com.bririro.data.remote.stalker.StalkerPortalStateStore(db.stalkerPortalStateDao(), com.google.gson.Gson())),
            ChannelRepositoryImpl(db.channelDao(), db.categoryDao(), db.providerDao(), preferences),
            FavoriteRepositoryImpl(db.favoriteDao(), db.virtualGroupDao()),
            preferences,
            ParentalControlManagerImpl()
        )
        val channel = awaitState(viewModel.uiState) { it.filteredChannels.isNotEmpty() }.filteredChannels.single()

        viewModel.onShowDialog(channel)
        viewModel.createCustomGroup("Evening")
        val group = awaitState(viewModel.uiState) { state -> state.categories.any { it.name == "Evening" } }.categories.first { it.name == "Evening" }
        awaitState(viewModel.uiState) { it.dialogGroupMemberships == listOf(group.id) }
        viewModel.onDismissDialog()
        viewModel.selectCategory(group)
        awaitState(viewModel.uiState) { it.selectedCategory?.id == group.id && it.filteredChannels.map(Channel::name) == listOf("World News") }

        viewModel.requestRenameGroup(group)
        viewModel.confirmRenameGroup("Late")
        awaitState(viewModel.uiState) { state -> state.categories.any { it.id == group.id && it.name == "Late" } && !state.showRenameGroupDialog }
        viewModel.requestDeleteGroup(group)
        viewModel.confirmDeleteGroup()
        awaitState(viewModel.uiState) { state -> state.categories.none { it.id == group.id } }
    }

    private fun awaitState(state: StateFlow<HomeUiState>, predicate: (HomeUiState) -> Boolean): HomeUiState {
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = state.value
            if (predicate(value)) return value
            check(System.currentTimeMillis() < deadline) { "State never matched: $value" }
            Thread.sleep(10)
        }
    }
}
