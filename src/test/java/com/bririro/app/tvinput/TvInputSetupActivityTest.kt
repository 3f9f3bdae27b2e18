package com.bririro.app.tvinput

import android.app.Activity
import android.content.pm.PackageManager
import android.media.tv.TvContract
import android.media.tv.TvInputInfo
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bririro.app.BririRoApp
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.local.insertChannel
import com.bririro.domain.model.ProviderType
import com.bririro.standin.tv.StandInTvProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The TV input's setup as the system's live channels app starts it, on a device with live TV and
 * its TV provider.
 */
@RunWith(RobolectricTestRunner::class)
class TvInputSetupActivityTest {
    /**
     * The empty rule attaches to whatever activity ActivityScenario launches, so no activity class
     * is named here.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<BririRoApp>()

    @Before
    fun liveTvDevice() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LIVE_TV, true)
        Robolectric.setupContentProvider(StandInTvProvider::class.java, TvContract.AUTHORITY)
    }

    @Test
    fun setupPutsTheActiveProvidersChannelsInTheTvProviderAndAnswersWithTheInput() {
        runBlocking {
            // awaitReady is awaited so the provider and channel go into the same database the
            // activity reads from.
            val db = app.databaseStartupCoordinator.awaitReady()
            val providerId = db.providerDao().insert(
                ProviderEntity(name = "Home list", type = ProviderType.M3U, serverUrl = "http://127.0.0.1/list.m3u", isActive = true)
            )
            db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "News One", streamUrl = "http://127.0.0.1/1.ts"))
        }
        // launchActivityForResult is what makes scenario.result readable once the activity
        // finishes.
        ActivityScenario.launchActivityForResult(TvInputSetupActivity::class.java).use { scenario ->
            settle()
            compose.onNodeWithText("1 channels are in the TV app's guide now.").assertExists()
            // The success stays on screen for a moment before the answer.
            compose.mainClock.advanceTimeBy(500)
            settle()
            assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
            val inputId = scenario.result.resultData.getStringExtra(TvInputInfo.EXTRA_INPUT_ID)!!
            val names = app.contentResolver.query(
                TvContract.buildChannelsUriForInput(inputId), arrayOf(TvContract.Channels.COLUMN_DISPLAY_NAME, TvContract.Channels.COLUMN_DISPLAY_NUMBER), null, null, null
            )!!.use { c -> buildList { while (c.moveToNext()) add("${c.getString(1)} ${c.getString(0)}") } }
            assertEquals(listOf("1 News One"), names)
        }
    }

    @Test
    fun withoutAProviderTheSetupOffersToAddOne() {
        ActivityScenario.launch(TvInputSetupActivity::class.java).use {
            settle()
            compose.onNodeWithText("No provider yet").assertExists()
            compose.onNodeWithText("Add a provider").assertExists()
        }
    }

    /**
     * Each of the 30 rounds sleeps 50 ms of real time, advances the paused main looper by the same
     * 50 ms and waits for Compose to go idle, about 1.5 s in all. This gives work on other threads
     * time to post back to the main thread before the next assertion.
     */
    private fun settle() {
        repeat(30) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            compose.waitForIdle()
        }
    }
}
