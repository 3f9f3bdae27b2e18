/*
 * Drives the multi-view view model against an in-memory Room database that holds one active
 * provider, one category and three channels. It checks three things: channel assignments land in
 * the MultiViewManager slots, a saved preset restores them, and the centred two-slot layout packs
 * and limits the slots. The view model gets real channel, provider and preferences repositories, a
 * playback resolver that returns nothing, and a factory for a Media3 engine. Asynchronous saves
 * and loads are awaited by idling the Robolectric main looper in a polling loop, so each assertion
 * runs only once the stored or restored state is visible.
 */
package com.bririro.feature.playback.multiview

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
import com.bririro.data.repository.ProviderRepositoryImpl
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Result
import com.bririro.domain.provider.PlayerPlaybackResolver
import com.bririro.domain.provider.ResolvedPlayback
import com.bririro.player.Media3PlayerEngine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.update
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MultiViewViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Each test gets its own in-memory database, closed in tearDown, and every repository built
     * below reads this one instance.
     */
    private val db: BririRoDatabase = inMemoryDatabase()
    /**
     * The view model and the assertions share this manager, so slot contents are read straight
     * from manager.slots rather than from the view model's UI state.
     */
    private val manager = MultiViewManager()

    @After
    fun tearDown() = db.close()

    @Test
    fun slotsFollowTheLayoutAndAPresetComesBack() {
        // The provider is inserted, made active and given category 1 inside runBlocking, so its id
        // is known before any channel refers to it.
        val providerId = runBlocking {
            db.insertProvider().also { id ->
                db.providerDao().setActive(id)
                db.categoryDao().insertAll(listOf(CategoryEntity(categoryId = 1, name = "News", providerId = id)))
            }
        }
        // Stream ids are the list index plus one, so One, Two and Three get stream ids 1, 2 and 3
        // under the same provider and category 1.
        listOf("One", "Two", "Three").forEachIndexed { index, name ->
            db.insertChannel(ChannelEntity(providerId = providerId, streamId = index + 1L, name = name, categoryId = 1))
        }
        // One preferences repository backs both the channel repository and the view model, so a
        // preset saved through the view model can be read back here directly.
        val preferences = PreferencesRepository(context, PreferencesCorruptionRecovery(context))
        val channels = ChannelRepositoryImpl(db.channelDao(), db.categoryDao(), db.providerDao(), preferences)
        val viewModel = MultiViewViewModel(
            manager,
            channels,
            preferences,
            ProviderRepositoryImpl(db.providerDao(), db.programDao(), db.syncMetadataDao(), db.providerConfigRevisionDao(), com.bririro.data.sync.ProviderWorkflowCommitFence(), com.bririro.data.remote.stalker.StalkerPortalStateStore(db.stalkerPortalStateDao(), com.google.gson.Gson())),
            ParentalControlManagerImpl(),
            object : PlayerPlaybackResolver {
                // Every call succeeds with a null resolved playback, and no URL counts as
                // internal.
                override suspend fun resolveAndCommitMetadata(rawUrl: String, providerId: Long?, streamId: Long?, contentType: ContentType, containerExtension: String?) =
                    Result.success<ResolvedPlayback?>(null)
                override fun isInternalStreamUrl(url: String) = false
            }
        ) { Media3PlayerEngine(context) }
        // The channels are read back from the repository so they carry the ids the database
        // assigned; associateBy keys them by name for the destructuring below.
        val byName = runBlocking { channels.getChannelsByCategory(providerId, 1).first() }.associateBy { it.name }
        val (one, two, three) = listOf("One", "Two", "Three").map(byName::getValue)

        viewModel.assignChannelToSlot(0, one)
        viewModel.assignChannelToSlot(1, two)
        // Slot 2 is skipped, so the expected list holds null at index 2, and the channel put in
        // slot 3 also reports as queued by its id.
        viewModel.assignChannelToSlot(3, three)
        assertEquals(listOf("One", "Two", null, "Three"), manager.slots.value.map { it?.name })
        assertTrue(viewModel.isQueued(three.id))

        // Preset 1 is written asynchronously, so the wait polls the stored preset until all three
        // channels are in it before the slots are cleared.
        viewModel.saveCurrentAsPreset(1)
        await { runBlocking { preferences.getMultiViewPreset(1).first() }.size == 3 }
        viewModel.clearAll()
        // Loading packs the three channels into the first three slots in order, so the gap at
        // index 2 is not restored: One, Two, Three, null.
        viewModel.loadPreset(1)
        await { manager.slots.value.count { it != null } == 3 }
        assertEquals(listOf("One", "Two", "Three", null), manager.slots.value.map { it?.name })

        // The centred layout holds two slots: a third is refused and the queue moves to the front.
        await { viewModel.uiState.value.categories.isNotEmpty() }
        // The centred layout is switched on by writing the internal state directly, after the
        // categories are present in it.
        viewModel._uiState.update { it.copy(centerTwoSlotLayout = true) }
        viewModel.clearSlot(0)
        // With slot 0 cleared, normalizing moves Two and Three from slots 1 and 2 down to slots 0
        // and 1.
        viewModel.normalizeCenteredTwoSlotLayoutIfNeeded()
        assertEquals(listOf("Two", "Three", null, null), manager.slots.value.map { it?.name })
        // This layout refuses slot 2, so the slot stays null instead of holding One.
        viewModel.assignChannelToSlot(2, one)
        assertEquals(null, manager.slots.value[2])
    }

    /**
     * Polls the predicate and idles the main looper between looks so posted work can run, sleeping
     * 10 ms each round. After 10 seconds, check fails and puts the current slots in its message.
     */
    private fun await(predicate: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!predicate()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < deadline) { "Never matched: ${manager.slots.value}" }
            Thread.sleep(10)
        }
    }
}
