/*
 * Tests the live TV home view model under Robolectric with real repositories, mostly over an
 * in-memory Room database. The tests cover the category list and its synthetic entries, search,
 * favourites, hidden channels, custom groups, switching between providers and a combined M3U
 * profile, saved quick filters, the Recent list, the remote colour keys, the preview handoff,
 * now-playing data from the guide, and M3U reclassification that must survive a re-sync. The last
 * test uses the app's own database and its Hilt sync manager. Each test seeds rows, builds the
 * view model with viewModel(), and waits through awaitState, awaitPreview or awaitDb, which idle
 * the main looper between checks.
 */
package com.bririro.feature.live.home

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bririro.app.live.AppLivePreviewHandoffAdapter
import com.bririro.app.live.AppLivePreviewStreamPreparer
import com.bririro.app.live.LivePreviewStreamPreparationDelegate
import com.bririro.data.epg.EpgResolutionEngine
import com.bririro.data.local.BririRoDatabase
import com.bririro.data.local.TransactionRunner
import com.bririro.data.parser.XmltvParser
import com.bririro.data.repository.EpgRepositoryImpl
import okhttp3.OkHttpClient
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.ProgramEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.domain.repository.M3uClassificationTarget
import com.bririro.data.local.inMemoryDatabase
import com.bririro.data.local.insertChannel
import com.bririro.data.local.insertProvider
import com.bririro.data.manager.ParentalControlManagerImpl
import com.bririro.data.preferences.PreferencesCorruptionRecovery
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.repository.ChannelRepositoryImpl
import com.bririro.data.repository.FavoriteRepositoryImpl
import com.bririro.data.repository.ProviderRepositoryImpl
import com.bririro.data.repository.CombinedM3uRepositoryImpl
import com.bririro.data.repository.PlaybackHistoryRepositoryImpl
import com.bririro.data.sync.SyncWorker
import com.bririro.domain.model.ActiveLiveSource
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.RemoteColorButton
import com.bririro.domain.model.RemoteShortcutAction
import com.bririro.domain.model.RemoteShortcutPreferences
import com.bririro.domain.model.RemoteShortcutProfile
import com.bririro.feature.live.presentation.components.LIVE_ALL_CATEGORY_FILTER_KEY
import com.bririro.feature.live.presentation.components.liveQuickFilterSelection
import dagger.hilt.android.EntryPointAccessors
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.KeyEvent
import com.bririro.domain.model.Category
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Result
import com.bririro.domain.provider.PlayerPlaybackResolver
import com.bririro.domain.provider.ResolvedPlayback
import com.bririro.feature.playback.preview.LivePreviewHandoffManager
import com.bririro.player.Media3PlayerEngine
import com.bririro.feature.live.presentation.home.HomeUiState
import com.bririro.feature.live.presentation.home.isLiveHomeCategoryLocked
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    /**
     * The Robolectric application context, which is also cast to the app class in the sync test.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A new instance per test gives each test its own empty in-memory database, which tearDown
     * closes.
     */
    private val db: BririRoDatabase = inMemoryDatabase()

    @After
    fun tearDown() = db.close()

    @Test
    fun listsTheSelectedGroupsChannelsAndAFavouriteShowsUnderFavourites() {
        // Creates the active provider with two categories, News and Sports, where Sports has
        // providerOrder 1 so it sorts after News.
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
        // The channel numbers are reversed against the names: Local News is number 1 and World
        // News is number 2, so the News list is expected as Local News, then World News.
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "World News", number = 2, categoryId = 1))
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 2, name = "Local News", number = 1, categoryId = 1))
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 3, name = "Goal TV", categoryId = 2))
        val viewModel = viewModel()

        val news = awaitState(viewModel.uiState) { it.filteredChannels.isNotEmpty() }
        // The three synthetic entries, Favorites, Recent and All channels, come before the
        // provider's categories. Their counts are 0, 0 and 3 (every channel), followed by 2 for
        // News and 1 for Sports. The first provider category, News, is selected.
        assertEquals(listOf("Favorites", "Recent", "All channels", "News", "Sports"), news.categories.map { it.name })
        assertEquals(listOf(0, 0, 3, 2, 1), news.categories.map { it.count })
        assertEquals("News", news.selectedCategory?.name)
        assertEquals(listOf("Local News", "World News"), news.filteredChannels.map { it.name })

        viewModel.updateChannelSearchQuery("world")
        // The search field shows what was typed at once, before the list follows.
        assertEquals("world", viewModel.uiState.value.channelSearchQuery)
        assertEquals(listOf("World News"), awaitState(viewModel.uiState) { it.filteredChannels.size == 1 }.filteredChannels.map { it.name })

        // last is World News, given the number order above. Clearing the search and selecting id
        // -999, the Favorites entry, should then list only that channel.
        viewModel.addFavorite(news.filteredChannels.last())
        viewModel.updateChannelSearchQuery("")
        viewModel.selectCategory(news.categories.first { it.id == -999L })
        // The list may show the new favourite a moment before its mark: wait for both.
        val favourites = awaitState(viewModel.uiState) { it.selectedCategory?.id == -999L && it.filteredChannels.singleOrNull()?.isFavorite == true }
        assertEquals(listOf("World News"), favourites.filteredChannels.map { it.name })

        // "spo" leaves Sports as the only category, and the test expects it to become selected, so
        // Goal TV is listed.
        viewModel.updateCategorySearchQuery("spo")
        val sports = awaitState(viewModel.uiState) { it.categories.size == 1 && it.filteredChannels.singleOrNull()?.categoryId == 2L }
        assertEquals("Sports", sports.selectedCategory?.name)
        assertEquals(listOf("Goal TV"), sports.filteredChannels.map { it.name })

        // A hidden channel leaves the filtered list but is still reported by hiddenChannelsLiveTv.
        // Unhiding it brings it back.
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
        // With all three flags set, the ids run -999, -998, -1000000, then the virtual group -7,
        // then the provider category 1. Passing only two flags drops -998. With those two flags
        // false, only the group and the provider category remain.
        assertEquals(listOf(-999L, -998L, -1000000L, -7L, 1L), HomeViewModel.liveHomeCategories(listOf(news), listOf(group), true, true, true).map { it.id })
        assertEquals(listOf(-999L, -1000000L, -7L, 1L), HomeViewModel.liveHomeCategories(listOf(news), listOf(group), true, true).map { it.id })
        assertEquals(listOf(-7L, 1L), HomeViewModel.liveHomeCategories(listOf(news), listOf(group), false, false).map { it.id })
        val locked = news.copy(isUserProtected = true)
        // A user-protected category is locked at parental level 1 unless its id is in the unlocked
        // set. At level 0 it is not locked.
        assertEquals(true, isLiveHomeCategoryLocked(locked, parentalControlLevel = 1, unlockedCategoryIds = emptySet()))
        assertEquals(false, isLiveHomeCategoryLocked(locked, parentalControlLevel = 1, unlockedCategoryIds = setOf(1L)))
        assertEquals(false, isLiveHomeCategoryLocked(locked, parentalControlLevel = 0, unlockedCategoryIds = emptySet()))
    }

    @Test
    fun aGroupMadeFromAChannelHoldsItAndCanBeRenamedAndDeleted() {
        // The flow is: open the options dialog on a channel, create a group from it, then check
        // that the group holds the channel, that the dialog lists its membership, and that rename
        // and delete each take effect after their request and confirm pair.
        val providerId = activeProviderWithNews()
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "World News", categoryId = 1))
        val viewModel = viewModel()
        val channel = awaitState(viewModel.uiState) { it.filteredChannels.isNotEmpty() }.filteredChannels.single()

        viewModel.onShowDialog(channel)
        // The group is created from the channel the dialog was opened on, so that channel becomes
        // its first member.
        viewModel.createCustomGroup("Evening")
        val group = awaitState(viewModel.uiState) { state -> state.categories.any { it.name == "Evening" } }.categories.first { it.name == "Evening" }
        awaitState(viewModel.uiState) { it.dialogGroupMemberships == listOf(group.id) }
        viewModel.onDismissDialog()
        viewModel.selectCategory(group)
        awaitState(viewModel.uiState) { it.selectedCategory?.id == group.id && it.filteredChannels.map(Channel::name) == listOf("World News") }

        viewModel.requestRenameGroup(group)
        viewModel.confirmRenameGroup("Late")
        // The rename must also close the rename dialog, so the wait checks both the new name and
        // showRenameGroupDialog.
        awaitState(viewModel.uiState) { state -> state.categories.any { it.id == group.id && it.name == "Late" } && !state.showRenameGroupDialog }
        viewModel.requestDeleteGroup(group)
        viewModel.confirmDeleteGroup()
        awaitState(viewModel.uiState) { state -> state.categories.none { it.id == group.id } }
    }

    @Test
    fun switchingTheSourceListsTheOtherProvidersOrTheCombinedProfilesCategories() {
        // Two M3U providers, with Home active. Both use categoryId 1 under different names, and
        // Travel also has a lowercase "news" as categoryId 2, so category ids alone cannot tell
        // the providers apart.
        val (first, second) = runBlocking {
            val first = db.insertProvider("Home", ProviderType.M3U).also { db.providerDao().setActive(it) }
            val second = db.insertProvider("Travel", ProviderType.M3U)
            db.categoryDao().insertAll(
                listOf(
                    CategoryEntity(categoryId = 1, name = "News", providerId = first),
                    CategoryEntity(categoryId = 1, name = "Movies", providerId = second),
                    CategoryEntity(categoryId = 2, name = "news", providerId = second, providerOrder = 1)
                )
            )
            first to second
        }
        db.insertChannel(ChannelEntity(providerId = first, streamId = 1, name = "Home News", categoryId = 1))
        db.insertChannel(ChannelEntity(providerId = second, streamId = 1, name = "Film One", categoryId = 1))
        db.insertChannel(ChannelEntity(providerId = second, streamId = 2, name = "Travel News", categoryId = 2))
        // Combined profile 7, "Both", lists Home at priority 0 and Travel at priority 1, both
        // enabled. It is written with raw SQL straight into the profile tables.
        db.openHelper.writableDatabase.execSQL("INSERT INTO combined_m3u_profiles (id, name, enabled) VALUES (7, 'Both', 1)")
        db.openHelper.writableDatabase.execSQL(
            "INSERT INTO combined_m3u_profile_members (profileId, providerId, priority, enabled) VALUES (7, ?, 0, 1), (7, ?, 1, 1)",
            arrayOf<Any>(first, second)
        )
        val viewModel = viewModel()
        // The source options should be the two providers and then the combined profile, three in
        // all.
        val home = awaitState(viewModel.uiState) { it.filteredChannels.isNotEmpty() && it.liveSourceOptions.size == 3 }
        assertEquals(listOf("Home", "Travel", "Both"), home.liveSourceOptions.map { it.title })

        viewModel.switchLiveSource(ActiveLiveSource.ProviderSource(second))
        // After switching to Travel, its first category, Movies, is selected. The wait also
        // requires isLoading to be false so the channel list is final.
        val travel = awaitState(viewModel.uiState) { it.provider?.id == second && it.selectedCategory?.name == "Movies" && !it.isLoading }
        assertEquals(listOf("Movies", "news"), travel.categories.filter { it.id > 0 }.map { it.name })
        assertEquals(listOf("Film One"), travel.filteredChannels.map { it.name })

        viewModel.switchLiveSource(ActiveLiveSource.CombinedM3uSource(7))
        val both = awaitState(viewModel.uiState) { it.isCombinedLiveSource && it.filteredChannels.size == 2 }
        assertEquals("Both", both.activeLiveSourceTitle)
        // In the combined source, Travel's "news" is expected to merge into Home's "News", so only
        // two categories remain and the News list holds the news channels of both providers, in
        // priority order.
        assertEquals(listOf("News", "Movies"), both.categories.filter { it.id > 0 }.map { it.name })
        assertEquals(listOf("Home News", "Travel News"), both.filteredChannels.map { it.name })
    }

    @Test
    fun aSavedQuickFilterNarrowsTheCategoriesAndAllShowsThemAgain() {
        // The three names share the "Sports" text across two prefixes. With the three synthetic
        // entries, the unfiltered list has 6 categories.
        runBlocking {
            val id = db.insertProvider().also { db.providerDao().setActive(it) }
            db.categoryDao().insertAll(
                listOf(
                    CategoryEntity(categoryId = 1, name = "UK | Sports", providerId = id),
                    CategoryEntity(categoryId = 2, name = "UK | News", providerId = id, providerOrder = 1),
                    CategoryEntity(categoryId = 3, name = "FR | Sports", providerId = id, providerOrder = 2)
                )
            )
        }
        val viewModel = viewModel()
        awaitState(viewModel.uiState) { it.categories.size == 6 }
        viewModel.addLiveTvCategoryFilter("Sports")
        awaitState(viewModel.uiState) { it.savedCategoryFilters == listOf("Sports") }

        viewModel.applySavedCategoryFilter("Sports")
        // Applying the saved "Sports" filter leaves only the two Sports categories. The synthetic
        // entries drop out as well, giving a size of 2.
        val sports = awaitState(viewModel.uiState) { it.categories.size == 2 }
        assertEquals(listOf("UK | Sports", "FR | Sports"), sports.categories.map { it.name })
        assertEquals("Sports", sports.activeCategoryFilter)
        assertEquals("Sports", liveQuickFilterSelection(sports.activeCategoryFilter, sports.categorySearchQuery))

        viewModel.resetCategoryFilters()
        val all = awaitState(viewModel.uiState) { it.categories.size == 6 }
        // With no active filter and an empty query, the selection is the All key. A search query
        // with no active filter selects no quick filter at all, which is the null below.
        assertEquals(LIVE_ALL_CATEGORY_FILTER_KEY, liveQuickFilterSelection(all.activeCategoryFilter, all.categorySearchQuery))
        assertEquals(null, liveQuickFilterSelection(null, "uk"))
    }

    @Test
    fun aWatchedChannelIsListedUnderRecent() {
        val providerId = activeProviderWithNews()
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "World News", categoryId = 1))
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 2, name = "Local News", categoryId = 1))
        val viewModel = viewModel()
        val news = awaitState(viewModel.uiState) { it.filteredChannels.size == 2 }
        // -998 is the Recent entry. It is empty until something is played, and the wait excludes
        // the loading state so that emptiness is real.
        viewModel.selectCategory(-998L)
        awaitState(viewModel.uiState) { it.selectedCategory?.id == -998L && it.filteredChannels.isEmpty() && !it.isLoading }

        val watched = news.filteredChannels.first { it.name == "Local News" }
        // The history repository is the same instance passed to the view model, so recording a
        // playback here should update Recent without further calls.
        runBlocking { history.recordPlayback(PlaybackHistory(providerId = providerId, contentId = watched.id, contentType = ContentType.LIVE, lastWatchedAt = 1)) }
        assertEquals(listOf("Local News"), awaitState(viewModel.uiState) { it.filteredChannels.isNotEmpty() }.filteredChannels.map { it.name })

        viewModel.removeChannelFromRecent(watched)
        awaitState(viewModel.uiState) { it.selectedCategory?.id == -998L && it.filteredChannels.isEmpty() }
    }

    @Test
    fun theRedKeyFavouritesTheFocusedChannelWhenThatIsItsAction() {
        val providerId = activeProviderWithNews()
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "World News", categoryId = 1))
        val viewModel = viewModel()
        val channel = awaitState(viewModel.uiState) { it.filteredChannels.isNotEmpty() }.filteredChannels.single()
        // The focused target is the only channel, so the shortcut handler has a channel to act on.
        val target = mutableStateOf<FocusedRemoteShortcutTarget?>(FocusedRemoteShortcutTarget.ChannelTarget(channel))
        // Builds a key handler whose only shortcut profile is GLOBAL, mapped to the given
        // colour-button actions.
        fun handler(actions: Map<RemoteColorButton, RemoteShortcutAction>) = LiveHomeRemoteKeyHandler(
            false, false, { false }, mutableStateOf(RemoteShortcutPreferences(mapOf(RemoteShortcutProfile.GLOBAL to actions))), target, viewModel,
            { _, _, _, _, _ -> }, { null }, mutableStateOf(viewModel.uiState.value), mutableStateOf(null), {}, mutableStateOf(null), mutableStateOf(false)
        )
        // A Compose KeyEvent wrapping a platform key-down of the red programme key.
        val red = KeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_PROG_RED))
        // With no mapping, or with a category action while a channel is focused, the key is not
        // consumed. Only TOGGLE_FAVORITE consumes it and marks the channel a favourite.
        assertEquals(false, handler(emptyMap())(red))
        assertEquals(false, handler(mapOf(RemoteColorButton.RED to RemoteShortcutAction.HIDE_CATEGORY))(red))
        assertEquals(true, handler(mapOf(RemoteColorButton.RED to RemoteShortcutAction.TOGGLE_FAVORITE))(red))
        awaitState(viewModel.uiState) { it.filteredChannels.single().isFavorite }
    }

    @Test
    fun thePanePlaysTheChosenChannelAndHandsItsEngineToFullscreenAndBack() {
        val providerId = activeProviderWithNews()
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 7, name = "Harbour News", categoryId = 1, streamUrl = "xtream://$providerId/live/7"))
        val viewModel = viewModel()
        val channel = awaitState(viewModel.uiState) { it.filteredChannels.isNotEmpty() }.filteredChannels.single()

        viewModel.previewChannel(channel)
        val engine = awaitPreview(viewModel) { it.engine != null }.engine
        assertEquals(true, viewModel.isPreviewing(channel.id))
        assertEquals(true, viewModel.beginPreviewHandoff(channel))
        assertEquals(null, viewModel.previewUiState.value.engine)
        // The pane plays (and hands over) the provider's address, not the stored internal one.
        val handed = handoff.take(channel.id, providerId)
        assertSame(engine, handed?.engine)
        // The handed-over URL is the resolved one, built from stream id 7.
        assertEquals("http://127.0.0.1:9/live/7.ts", handed?.streamUrl)

        // Fullscreen closes on the same channel: the pane plays on the same engine again.
        assertEquals(true, handoff.returnFromFullscreen(engine!!, channel.id))
        assertSame(engine, awaitPreview(viewModel) { it.engine != null }.engine)
        viewModel.clearPreview()
        // After clearPreview there is no preview left to hand over, so beginPreviewHandoff returns
        // false.
        assertEquals(false, viewModel.beginPreviewHandoff(channel))
    }

    @Test
    fun aChannelRowAndThePreviewCarryTheProgrammeOnAirFromTheGuide() {
        // Programmes are keyed by channelId "1", the stream id of Harbour News. Earlier ended an
        // hour ago and Harbour Tonight is on air from 10 minutes ago to 10 minutes from now.
        val now = System.currentTimeMillis()
        val providerId = runBlocking {
            db.insertProvider().also { id ->
                db.providerDao().setActive(id)
                db.categoryDao().insertAll(listOf(CategoryEntity(categoryId = 1, name = "News", providerId = id)))
                db.programDao().insertAll(
                    listOf(
                        ProgramEntity(channelId = "1", providerId = id, title = "Earlier", startTime = now - 7_200_000L, endTime = now - 3_600_000L),
                        ProgramEntity(channelId = "1", providerId = id, title = "Harbour Tonight", startTime = now - 600_000L, endTime = now + 600_000L)
                    )
                )
            }
        }
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "Harbour News", categoryId = 1))
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 2, name = "Metro 24", categoryId = 1))
        val viewModel = viewModel()

        val rows = awaitState(viewModel.uiState) { it.filteredChannels.size == 2 }.filteredChannels
        // Each row carries only the programme on air now. Metro 24 has no programmes, so its entry
        // is null.
        assertEquals(mapOf("Harbour News" to "Harbour Tonight", "Metro 24" to null), rows.associate { it.name to it.currentProgram?.title })
        viewModel.previewChannel(rows.first { it.name == "Harbour News" })
        // This is read straight after previewChannel without waiting, so the preview's channel
        // must carry the row's current programme at once.
        assertEquals("Harbour Tonight", viewModel.previewUiState.value.channel?.currentProgram?.title)
    }

    @Test
    fun favouritesRecentAndGroupsCountTheirChannelsAndTheOptionsDialogFollowsTheFavourite() {
        val providerId = activeProviderWithNews()
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "World News", categoryId = 1))
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 2, name = "Local News", categoryId = 1))
        val viewModel = viewModel()
        // Sorting names in descending order puts World News first and Local News second.
        val (world, local) = awaitState(viewModel.uiState) { it.filteredChannels.size == 2 }.filteredChannels.sortedByDescending { it.name }

        viewModel.onShowDialog(world)
        viewModel.addFavorite(world)
        // The open dialog now offers "Remove from favourites"; a second add stores no second row.
        awaitState(viewModel.uiState) { it.selectedChannelForDialog?.isFavorite == true }
        // The dialog already shows the channel as a favourite. This second add must not create
        // another favourite row, which the count of rows without a groupId checks below.
        viewModel.addFavorite(world)
        // The dialog is still open on World News, so the new group Evening is created holding that
        // channel.
        viewModel.createCustomGroup("Evening")
        runBlocking { history.recordPlayback(PlaybackHistory(providerId = providerId, contentId = local.id, contentType = ContentType.LIVE, lastWatchedAt = 1)) }
        val state = awaitState(viewModel.uiState) { s -> s.categories.any { it.name == "Evening" && it.count == 1 } && s.categories.first { it.id == -998L }.count == 1 }
        // The expected counts are Favorites 1 (World News), Recent 1 (Local News), All channels 2,
        // Evening 1 and News 2. The custom group sits between the synthetic entries and the
        // provider categories.
        assertEquals(listOf("Favorites" to 1, "Recent" to 1, "All channels" to 2, "Evening" to 1, "News" to 2), state.categories.map { it.name to it.count })
        assertEquals(1, runBlocking { db.favoriteDao().getAll(providerId, ContentType.LIVE).first() }.count { it.groupId == null })
        // The dialog's custom groups (virtual categories other than favourites and recent) are the real groups.
        assertEquals(listOf("Evening"), state.categories.filter { it.isVirtual && it.id !in setOf(-999L, -998L) }.map { it.name })
    }

    @Test
    fun anM3uChannelMovedToMoviesAndACategorysFilledInRowFiledAsSeriesStaySoAfterTheNextSync() {
        // A four-channel playlist in two groups, written to the cache directory and loaded through
        // a file URI.
        val playlist = java.io.File(context.cacheDir, "reclassify.m3u").apply {
            writeText(
                "#EXTM3U\n" +
                    "#EXTINF:-1 group-title=\"News\",Harbour News\nhttp://127.0.0.1:9/101.ts\n" +
                    "#EXTINF:-1 group-title=\"News\",Metro 24\nhttp://127.0.0.1:9/102.ts\n" +
                    "#EXTINF:-1 group-title=\"Sports\",Field Sports\nhttp://127.0.0.1:9/201.ts\n" +
                    "#EXTINF:-1 group-title=\"Sports\",Racing Live\nhttp://127.0.0.1:9/202.ts\n"
            )
        }
        // This test uses the app's database and the Hilt sync manager, because the
        // reclassification has to survive a real sync.
        val app = context as com.bririro.app.BririRoApp
        val appDb = runBlocking { app.databaseStartupCoordinator.awaitReady() }
        val syncManager = EntryPointAccessors.fromApplication(context, SyncWorker.SyncWorkerEntryPoint::class.java).syncManager()
        val providerId = runBlocking {
            // The provider is made active and synced before the view model exists, so the first
            // state already shows its channels.
            appDb.providerDao().insert(ProviderEntity(name = "List", type = ProviderType.M3U, serverUrl = playlist.toURI().toString())).also {
                appDb.providerDao().setActive(it)
                syncManager.syncProvider(it)
            }
        }
        // Runs a query with the provider id as its single bound argument and returns the first
        // column of each row as a list.
        fun names(sql: String) = appDb.openHelper.readableDatabase.query(sql, arrayOf<Any>(providerId)).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
        val viewModel = viewModel(appDb)
        val news = awaitState(viewModel.uiState) { it.provider?.id == providerId && it.filteredChannels.size == 2 }

        viewModel.moveM3uChannelToMovies(news.filteredChannels.first { it.name == "Harbour News" })
        awaitDb { names("SELECT name FROM movies WHERE providerId = ?") == listOf("Harbour News") }
        val sports = news.categories.first { it.name == "Sports" }
        // The Sports items are loaded asynchronously. The callback then files the category as
        // series, assigning only Field Sports as "Match Day" season 2 episode 5.
        viewModel.loadM3uCategoryItems(sports) { items ->
            val field = items.first { it.name == "Field Sports" }
            viewModel.organizeM3uCategory(sports, M3uClassificationTarget.SERIES, mapOf(field.channelId to LiveM3uSeriesAssignment("Match Day", 2, 5)))
        }
        // Concatenates series name, season, episode and title into one string per episode, such as
        // "Match Day S2E5 Field Sports".
        val episodes = "SELECT s.name || ' S' || e.seasonNumber || 'E' || e.episodeNumber || ' ' || e.title FROM episodes e JOIN series s ON s.id = e.seriesId WHERE e.providerId = ? ORDER BY s.name"
        awaitDb { names(episodes).size == 1 }

        // Racing Live, left empty in the review, stays a channel.
        assertTrue(runBlocking { syncManager.syncProvider(providerId) } is Result.Success)
        // After the second sync, the episode, the movie and the two remaining channels must all be
        // unchanged.
        assertEquals(listOf("Match Day S2E5 Field Sports"), names(episodes))
        assertEquals(listOf("Harbour News"), names("SELECT name FROM movies WHERE providerId = ?"))
        assertEquals(listOf("Metro 24", "Racing Live"), names("SELECT name FROM channels WHERE providerId = ? ORDER BY name"))
    }

    /**
     * Unlike awaitState, this checks the predicate before the first idle. It allows 10 s and
     * sleeps 20 ms between checks for database work done off the main thread.
     */
    private fun awaitDb(predicate: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!predicate()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < deadline) { "The database never matched" }
            Thread.sleep(20)
        }
    }

    /**
     * One manager per test instance, shared by the view model's handoff adapter and the test,
     * which acts as the fullscreen player.
     */
    private val handoff = LivePreviewHandoffManager()

    /**
     * The preview has its own state flow apart from uiState. This loop waits on it the same way
     * and fails after 5 s, showing the last value.
     */
    private fun awaitPreview(viewModel: HomeViewModel, predicate: (HomePreviewUiState) -> Boolean): HomePreviewUiState {
        val deadline = System.currentTimeMillis() + 5_000
        while (!predicate(viewModel.previewUiState.value)) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < deadline) { "Preview never matched: ${viewModel.previewUiState.value}" }
            Thread.sleep(10)
        }
        return viewModel.previewUiState.value
    }

    /**
     * A single preferences instance is used by the history repository and by every repository the
     * view model receives.
     */
    private val preferences by lazy { PreferencesRepository(context, PreferencesCorruptionRecovery(context)) }
    /**
     * The history repository is built on this test's database and shared with the view model, so
     * tests can record playbacks that the view model then sees.
     */
    private val history by lazy { PlaybackHistoryRepositoryImpl(db.playbackHistoryDao(), preferences, db.movieDao()) }

    /** The active provider, with its News category (id 1). */
    private fun activeProviderWithNews(): Long = runBlocking {
        db.insertProvider().also { id ->
            db.providerDao().setActive(id)
            db.categoryDao().insertAll(listOf(CategoryEntity(categoryId = 1, name = "News", providerId = id)))
        }
    }

    /**
     * Builds the view model, by default over this test's database. The sync test passes the app's
     * database instead. The sync manager comes from the Hilt entry point, and the multi-view
     * status adapter is given flows of an empty list and false.
     */
    private fun viewModel(db: BririRoDatabase = this.db) = HomeViewModel(
        ProviderRepositoryImpl(db.providerDao(), db.programDao(), db.syncMetadataDao(), db.providerConfigRevisionDao(), com.bririro.data.sync.ProviderWorkflowCommitFence(), com.bririro.data.remote.stalker.StalkerPortalStateStore(db.stalkerPortalStateDao(), com.google.gson.Gson())),
        ChannelRepositoryImpl(db.channelDao(), db.categoryDao(), db.providerDao(), preferences),
        FavoriteRepositoryImpl(db.favoriteDao(), db.virtualGroupDao()),
        preferences,
        ParentalControlManagerImpl(),
        CombinedM3uRepositoryImpl(db.combinedM3uDao(), ChannelRepositoryImpl(db.channelDao(), db.categoryDao(), db.providerDao(), preferences), preferences),
        EntryPointAccessors.fromApplication(context, SyncWorker.SyncWorkerEntryPoint::class.java).syncManager(),
        history,
        context,
        { Media3PlayerEngine(context) },
        AppLivePreviewStreamPreparer(LivePreviewStreamPreparationDelegate { Result.success(it) }),
        AppLivePreviewHandoffAdapter(handoff),
        object : PlayerPlaybackResolver {
            override suspend fun resolveAndCommitMetadata(rawUrl: String, providerId: Long?, streamId: Long?, contentType: ContentType, containerExtension: String?) =
                Result.success<ResolvedPlayback?>(ResolvedPlayback("http://127.0.0.1:9/live/$streamId.ts"))
            override fun isInternalStreamUrl(url: String) = url.startsWith("xtream://")
        },
        EpgRepositoryImpl(
            OkHttpClient(), XmltvParser(), db.programDao(), db.channelDao(), TransactionRunner(db),
            EpgResolutionEngine(
                db.channelDao(), db.channelEpgMappingDao(), db.epgProgrammeDao(), db.programDao(), db.providerSnapshotDao(),
                db.epgChannelDao(), db.providerEpgSourceDao(), TransactionRunner(db)
            )
        ),
        db.m3uClassificationDao(),
        com.bririro.app.live.AppLiveMultiViewStatusAdapter(kotlinx.coroutines.flow.flowOf(emptyList()), kotlinx.coroutines.flow.flowOf(false))
    )

    /**
     * The same polling loop as the guide test's: idle the main looper, return the first matching
     * state, and fail after 5 s showing the last state.
     */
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
