package com.bririro.app.diagnostics

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The external mode's hand-off: the stream goes to another app's video player, or the app says there is none. */
@RunWith(RobolectricTestRunner::class)
class ExternalPlayerProbeActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stream = Uri.parse("http://127.0.0.1/live/demo/demo123/101.ts")

    /**
     * Each probe launches the activity and closes it at once, and what it started or toasted stays
     * recorded on the shadows.
     */
    private fun probe() = ActivityScenario.launch<ExternalPlayerProbeActivity>(
        Intent(app, ExternalPlayerProbeActivity::class.java).setData(stream).putExtra(Intent.EXTRA_TITLE, "Harbour News")
    ).close()

    @Test
    fun theStreamGoesToAnInstalledPlayerAndWithoutOneTheAppSaysSo() {
        probe()
        assertEquals("No external player is installed", ShadowToast.getTextOfLatestToast())

        val player = ComponentName("com.example.player", "com.example.player.PlayerActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(player)
        shadowOf(app.packageManager).addIntentFilterForActivity(player, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataType("video/*")
        })
        probe()

        val started = shadowOf(app).nextStartedActivity
        assertEquals(player, started.component)
        assertEquals(stream, started.data)
        assertEquals("Harbour News", started.getStringExtra(Intent.EXTRA_TITLE))
        // The count is still one, the toast from the first probe, so the second launch showed
        // none.
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
