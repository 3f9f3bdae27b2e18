/*
 * Checks SettingsViewModel against the app's database and preferences by launching MainActivity
 * under Robolectric and taking view models from its ViewModelProvider. Rows are seeded through the
 * DAOs of the database from databaseStartupCoordinator.awaitReady() before the activity starts, so
 * the first load sees them. Each test changes a value through the settings view model, then polls
 * that or another view model of the same activity with awaitState. Some tests finish by reading
 * storage after the activity has closed.
 */
package com.bririro.feature.settings.presentation

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bririro.app.BririRoApp
import com.bririro.app.MainActivity
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.preferences.PreferencesCorruptionRecovery
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.ProviderType
import com.bririro.feature.playback.multiview.MultiViewViewModel
import com.bririro.feature.playback.player.PlayerViewModel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<BririRoApp>()

    @Test
    fun showsTheStoredProvidersAndKeepsAPlayerToggle() {
        // insert returns the new row id, and the block's last expression, the active Home list's
        // id, becomes activeId.
        val activeId = runBlocking {
            val dao = app.databaseStartupCoordinator.awaitReady().providerDao()
            dao.insert(ProviderEntity(name = "Old list", type = ProviderType.M3U, serverUrl = "http://127.0.0.1/old.m3u"))
            dao.insert(ProviderEntity(name = "Home list", type = ProviderType.M3U, serverUrl = "http://127.0.0.1/list.m3u", isActive = true))
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var viewModel: SettingsViewModel
            scenario.onActivity { viewModel = ViewModelProvider(it)[SettingsViewModel::class.java] }

            // Waits until both rows are loaded; the names are sorted because the test does not
            // rely on the view model's order.
            val loaded = awaitState(viewModel.uiState) { it.providers.size == 2 }
            assertEquals(activeId, loaded.activeProviderId)
            assertEquals(listOf("Home list", "Old list"), loaded.providers.map { it.name }.sorted())

            viewModel.setPlayerLiveClockEnabled(true)
            // The toggle is awaited in the UI state here and checked in storage after the activity
            // closes.
            awaitState(viewModel.uiState) { it.playerLiveClockEnabled }
        }
        val stored = PreferencesRepository(app, PreferencesCorruptionRecovery(app))
        assertTrue(runBlocking { stored.playerLiveClockEnabled.first() })
    }

    @Test
    fun switchesTheActiveProviderAndDeletesAnotherWithItsCategories() {
        val db = runBlocking { app.databaseStartupCoordinator.awaitReady() }
        // to pairs the two insert ids so they can be destructured; only First starts active.
        val (firstId, secondId) = runBlocking {
            db.providerDao().insert(ProviderEntity(name = "First", type = ProviderType.M3U, serverUrl = "http://127.0.0.1/a.m3u", isActive = true)) to
                db.providerDao().insert(ProviderEntity(name = "Second", type = ProviderType.M3U, serverUrl = "http://127.0.0.1/b.m3u"))
        }
        // A category owned by First, which deleting First must also remove.
        runBlocking { db.categoryDao().insertAll(listOf(CategoryEntity(categoryId = 1, name = "News", providerId = firstId))) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var viewModel: SettingsViewModel
            scenario.onActivity { viewModel = ViewModelProvider(it)[SettingsViewModel::class.java] }
            awaitState(viewModel.uiState) { it.providers.size == 2 }

            // The active provider moves to Second before First is deleted, so the deletion targets
            // a provider that is not active.
            viewModel.setActiveProvider(secondId)
            awaitState(viewModel.uiState) { it.activeProviderId == secondId }
            viewModel.deleteProvider(firstId)
            awaitState(viewModel.uiState) { it.providers.map { p -> p.id } == listOf(secondId) }
        }
        // Checked through the DAO after the activity closes: no live categories may remain for
        // First's id.
        assertTrue(runBlocking { db.categoryDao().getByProviderAndTypeSync(firstId, ContentType.LIVE.name) }.isEmpty())
    }

    @Test
    fun theLiveOverlayTimeoutSetInSettingsHidesThePlayersInfoBar() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var settings: SettingsViewModel
            lateinit var player: PlayerViewModel
            scenario.onActivity {
                settings = ViewModelProvider(it)[SettingsViewModel::class.java]
                player = ViewModelProvider(it)[PlayerViewModel::class.java]
            }
            // Two seconds set here must reach the PlayerViewModel of the same activity as 2_000
            // ms.
            settings.setPlayerLiveOverlayTimeoutSeconds(2)
            awaitState(settings.uiState) { it.playerLiveOverlayTimeoutSeconds == 2 }
            // The predicate ignores the emitted value and reads liveOverlayTimeoutMs;
            // showChannelInfo is only the flow being polled.
            awaitState(player.showChannelInfo) { player.liveOverlayTimeoutMs == 2_000L }
            player.openChannelInfoOverlay()
            assertTrue(player.showChannelInfo.value)
            // Moves the main looper's virtual clock forward 2.1 s, just past the 2 s timeout, so
            // work scheduled for that moment runs without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(2_100, TimeUnit.MILLISECONDS)
            awaitState(player.showChannelInfo) { !it }
        }
    }

    @Test
    fun playerSwitchesReachThePlayerMultiviewAndTheXtreamIndexRebuild() {
        val stored = PreferencesRepository(app, PreferencesCorruptionRecovery(app))
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var settings: SettingsViewModel
            lateinit var player: PlayerViewModel
            lateinit var multiView: MultiViewViewModel
            scenario.onActivity {
                settings = ViewModelProvider(it)[SettingsViewModel::class.java]
                player = ViewModelProvider(it)[PlayerViewModel::class.java]
                multiView = ViewModelProvider(it)[MultiViewViewModel::class.java]
            }
            settings.setPlayerLiveClockEnabled(true)
            settings.setPlayerConfirmClosePlayback(true)
            awaitState(player.playerPreferencesUiState) { it.liveClockEnabled && it.confirmClosePlayback }
            // A/V sync is on unless switched off: the player's engine follows it.
            awaitState(player.audioVideoSyncEnabled) { it }
            SettingsPlayerAudioVideoSyncEnabledFunction(settings)(false)
            awaitState(player.audioVideoSyncEnabled) { !it }
            SettingsCenterTwoSlotMultiviewLayoutFunction(settings)(true)
            awaitState(multiView.uiState) { it.centerTwoSlotLayout }
            // Confirms the defaults, with classification on and base64 compatibility off, so each
            // toggle below must flip its value.
            awaitState(settings.uiState) { it.useXtreamTextClassification && !it.xtreamBase64TextCompatibility }
            ToggleXtreamTextClassification(settings)()
            ToggleXtreamBase64TextCompatibility(settings)()
            awaitState(settings.uiState) { !it.useXtreamTextClassification && it.xtreamBase64TextCompatibility }
        }
        // Read after the activity closes: the stored pair must hold the flipped values, false and
        // true.
        assertEquals(false to true, runBlocking { stored.useXtreamTextClassification.first() to stored.xtreamBase64TextCompatibility.first() })
    }

    /**
     * Polls for up to 5 s of real time. Each pass advances the main looper 20 ms of virtual time
     * so posted and delayed work fires, then tests the current value; check throws with the last
     * value once the deadline passes. The 10 ms real sleep gives background threads, such as
     * database work, time to run.
     */
    private fun <T> awaitState(state: StateFlow<T>, predicate: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            val value = state.value
            if (predicate(value)) return value
            check(System.currentTimeMillis() < deadline) { "State never matched: $value" }
            Thread.sleep(10)
        }
    }
}
