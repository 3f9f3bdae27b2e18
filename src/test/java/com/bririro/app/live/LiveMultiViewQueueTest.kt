package com.bririro.app.live

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bririro.data.local.BririRoDatabase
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
import com.bririro.feature.live.api.LiveMultiViewStatus
import com.bririro.feature.playback.multiview.MultiViewManager
import com.bririro.feature.playback.multiview.MultiViewViewModel
import com.bririro.player.Media3PlayerEngine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveMultiViewQueueTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val db: BririRoDatabase = inMemoryDatabase()

    @After
    fun tearDown() = db.close()

    @Test
    fun threeChannelsQueuedFromLiveTvOpenInMultiview() {
        val providerId = runBlocking { db.insertProvider().also { db.providerDao().setActive(it) } }
        listOf("One", "Two", "Three").forEachIndexed { index, name ->
            db.insertChannel(ChannelEntity(providerId = providerId, streamId = index + 1L, name = name, categoryId = 1, streamUrl = "http://127.0.0.1:9/live/$index.ts"))
        }
        val manager = MultiViewManager()
        val preferences = PreferencesRepository(context, PreferencesCorruptionRecovery(context))
        val channels = ChannelRepositoryImpl(db.channelDao(), db.categoryDao(), db.providerDao(), preferences)
        val providers = ProviderRepositoryImpl(db.providerDao(), db.programDao(), db.syncMetadataDao(), db.providerConfigRevisionDao(), com.bririro.data.sync.ProviderWorkflowCommitFence(), com.bririro.data.remote.stalker.StalkerPortalStateStore(db.stalkerPortalStateDao(), com.google.gson.Gson()))
        val storedUrls = object : PlayerPlaybackResolver {
            override suspend fun resolveAndCommitMetadata(rawUrl: String, providerId: Long?, streamId: Long?, contentType: ContentType, containerExtension: String?) =
                Result.success<ResolvedPlayback?>(null)
            override fun isInternalStreamUrl(url: String) = false
        }
        fun multiViewModel() = MultiViewViewModel(manager, channels, preferences, providers, ParentalControlManagerImpl(), storedUrls) { Media3PlayerEngine(context) }
        val status = AppLiveMultiViewStatusAdapter(manager, preferences)

        // Live TV's planner queues the channels; its status port counts them.
        val planner = multiViewModel()
        runBlocking { channels.getChannelsByCategory(providerId, 1).first() }.forEachIndexed { index, channel ->
            planner.assignChannelToSlot(index, channel)
        }
        assertEquals(LiveMultiViewStatus(channelCount = 3, slotCapacity = 4), runBlocking { status.status.first() })

        // The multi_view screen plays each queued channel on its own engine.
        val screen = multiViewModel()
        screen.startPlayers()
        val deadline = System.currentTimeMillis() + 10_000
        while (screen.uiState.value.slots.count { it.player != null } < 3) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            check(System.currentTimeMillis() < deadline) { "Slots never started: ${screen.uiState.value.slots}" }
            Thread.sleep(10)
        }
        assertEquals(setOf("One", "Two", "Three"), screen.uiState.value.slots.mapNotNull { it.channel?.name }.toSet())
        screen.releasePlayersForBackground()
    }
}
