/*
 * Launches MainActivity under Robolectric and checks where the start lands. With no provider it
 * stays on the welcome screen, and with an active provider it reaches the home dashboard. During a
 * provider's first sync the welcome screen is held, and on a television configuration the test
 * covers Live TV focus and preview. Each test seeds the database through the application's startup
 * coordinator before launching, and calls settle after each step so background work and Compose
 * catch up before the assertions.
 */
package com.bririro.app

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.isFocusable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.requestFocus
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bririro.app.navigation.AppNavigationCoordinator
import com.bririro.core.navigation.AppDestination
import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.local.insertChannel
import com.bririro.domain.model.ProviderType
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/**
 * The start as the launcher does it: the manifest's Application, then MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The empty rule attaches to whichever activity ActivityScenario launches instead of starting
     * its own.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun newInstallShowsTheWelcomeScreen() {
        // use closes the scenario after the block, so the activity is torn down between tests.
        ActivityScenario.launch(MainActivity::class.java).use {
            settle()
            compose.onNodeWithText("Set up a provider").assertExists()
        }
    }

    @Test
    fun withAProviderTheStartLeavesForTheLandingDestination() {
        val app = ApplicationProvider.getApplicationContext<BririRoApp>()
        // The provider is stored before launch, so the start sees it on its first read.
        runBlocking {
            app.databaseStartupCoordinator.awaitReady().providerDao().insert(
                ProviderEntity(name = "Home list", type = ProviderType.M3U, serverUrl = "http://127.0.0.1/list.m3u", isActive = true)
            )
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            settle()
            // The landing destination is the home dashboard, with the provider's library stats.
            compose.onNodeWithText("0 movies").assertExists()
            // The welcome text must be absent from the semantics tree altogether.
            assertEquals(0, compose.onAllNodesWithText("Set up a provider").fetchSemanticsNodes().size)
        }
    }

    @Test
    fun theWelcomeScreenStaysUpForANewProvidersFirstSyncAndLeavesWhenItEnds() {
        val app = ApplicationProvider.getApplicationContext<BririRoApp>()
        val providers = runBlocking { app.databaseStartupCoordinator.awaitReady() }.providerDao()
        // The insert returns the new row's id, which is used below to record the first sync.
        val providerId = runBlocking {
            providers.insert(ProviderEntity(name = "Home list", type = ProviderType.M3U, serverUrl = "http://127.0.0.1/list.m3u", isActive = true))
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            settle()
            // Where provider setup goes once the provider is stored.
            scenario.onActivity { ViewModelProvider(it)[AppNavigationCoordinator::class.java].navigate(AppDestination.Welcome) }
            settle()
            // The provider has no sync time yet, so the welcome screen stays in its waiting state.
            compose.onNodeWithText("Getting ready").assertExists()
            // Setting a sync time is what ends the first sync as the welcome screen sees it.
            runBlocking { providers.updateSyncTime(providerId, System.currentTimeMillis()) }
            settle()
            compose.onNodeWithText("0 movies").assertExists()
            assertEquals(0, compose.onAllNodesWithText("Getting ready").fetchSemanticsNodes().size)
        }
    }

    /**
     * The qualifiers give a landscape, television-sized configuration for the Live TV layout.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun focusingALiveTvChannelPreviewsItInThePaneAndFocusComesBackFromThePlayer() {
        val app = ApplicationProvider.getApplicationContext<BririRoApp>()
        runBlocking {
            val db = app.databaseStartupCoordinator.awaitReady()
            val id = db.providerDao().insert(ProviderEntity(name = "Home list", type = ProviderType.M3U, serverUrl = "http://127.0.0.1/list.m3u", isActive = true))
            // Category 1 is the one the LiveTv destination opens below, and both channels are put
            // in it.
            db.categoryDao().insertAll(listOf(CategoryEntity(id = 1, categoryId = 1, name = "News", providerId = id)))
            db.insertChannel(ChannelEntity(providerId = id, streamId = 1, name = "Harbour News", categoryId = 1, streamUrl = "http://127.0.0.1/news.ts"))
            db.insertChannel(ChannelEntity(providerId = id, streamId = 2, name = "Metro 24", categoryId = 1, streamUrl = "http://127.0.0.1/metro.ts"))
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            settle()
            scenario.onActivity { activity ->
                // As Home's News shortcut opens it.
                ViewModelProvider(activity)[AppNavigationCoordinator::class.java].navigate(AppDestination.LiveTv(1))
                // As a remote's key does, leaves touch mode, in which a channel row takes no focus.
                val root = ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView, "getViewRootImpl")
                // The primitive boolean parameter type lets the reflective lookup match
                // ensureTouchMode's signature.
                ReflectionHelpers.callInstanceMethod<Boolean>(root, "ensureTouchMode", ReflectionHelpers.ClassParameter.from(Boolean::class.javaPrimitiveType, false))
            }
            settle()
            compose.onNodeWithText("Focus a channel to preview it").assertExists()
            // On landing, the first channel holds focus while the pane still shows its
            // placeholder.
            compose.onNodeWithText("Harbour News", substring = true).assertIsFocused()
            compose.onNodeWithText("Metro 24", substring = true).requestFocus()
            // The pane follows once focus has rested on the row a moment.
            compose.mainClock.advanceTimeBy(1_000)
            settle()
            // With the placeholder gone, the pane is previewing the focused channel.
            assertEquals(0, compose.onAllNodesWithText("Focus a channel to preview it").fetchSemanticsNodes().size)
            // A second choice plays it fullscreen; back from the player, focus is on its row again,
            // not on the route's first channel.
            compose.onAllNodesWithText("Metro 24", substring = true)[0].performClick()
            settle()
            // The channel search field is gone, which shows the fullscreen player replaced the
            // Live TV screen.
            assertEquals(0, compose.onAllNodesWithText("Search channels").fetchSemanticsNodes().size)
            // Recreated (a language change), the activity shows the player with its request again.
            scenario.recreate()
            settle()
            // This only checks that something focusable was composed after recreation.
            assertTrue(compose.onAllNodes(isFocusable()).fetchSemanticsNodes().isNotEmpty())
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            settle()
            // Index 0 is used because the name can match more than one node, and the first match
            // must hold focus after back.
            compose.onAllNodesWithText("Metro 24", substring = true)[0].assertIsFocused()
        }
    }

    /** Lets the database, DataStore and the navigation coordinator finish their background work. */
    private fun settle() {
        // Forty rounds of a 50 ms real sleep plus 50 ms of main-looper time give background
        // threads about 2 s of wall time and the main looper about 2 s of simulated time.
        repeat(40) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            // waitForIdle lets Compose recompose after each looper step.
            compose.waitForIdle()
        }
    }
}
