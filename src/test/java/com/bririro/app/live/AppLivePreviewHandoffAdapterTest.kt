/*
 * Drives a preview session through the adapter and the LivePreviewHandoffManager it wraps:
 * registering the session, handing it to fullscreen, taking it, and returning it to its pane. The
 * reverse hand-off goes only to the origin it was registered with, and only when the engine comes
 * back under the key it left with.
 */
package com.bririro.app.live

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.bririro.domain.model.StreamInfo
import com.bririro.feature.live.api.LivePreviewOrigin
import com.bririro.feature.playback.preview.LivePreviewHandoffManager
import com.bririro.player.Media3PlayerEngine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLivePreviewHandoffAdapterTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val manager = LivePreviewHandoffManager()
    private val port = AppLivePreviewHandoffAdapter(manager)

    @Test
    fun theSessionGoesToFullscreenAndBackToItsPane() {
        val engine = Media3PlayerEngine(context)
        port.registerPreviewSession(7L, 1L, StreamInfo(url = "http://127.0.0.1/live/7.ts"), engine, LivePreviewOrigin.GUIDE)
        // Only the registered key 7 can begin a hand-off, and key 8 is refused.
        assertFalse(port.beginFullscreenHandoff(8L, engine))
        assertTrue(port.beginFullscreenHandoff(7L, engine))
        // take needs both registered values: 7 with 2 finds nothing, while 7 with 1 gets the
        // engine and stream URL.
        assertNull(manager.take(7L, 2L))
        val handoff = manager.take(7L, 1L)
        assertSame(engine, handoff?.engine)
        assertEquals("http://127.0.0.1/live/7.ts", handoff?.streamUrl)

        assertTrue(manager.returnFromFullscreen(engine, 7L))
        assertEquals(LivePreviewOrigin.GUIDE, runBlocking { port.reverseHandoffOrigin.first() })
        // A consume from another origin returns null and leaves the hand-off pending for GUIDE.
        assertNull(port.consumeReverseHandoff(LivePreviewOrigin.HOME))
        assertSame(engine, port.consumeReverseHandoff(LivePreviewOrigin.GUIDE)?.engine)
        // Once consumed, the origin flow reads null again.
        assertNull(runBlocking { port.reverseHandoffOrigin.first() })
    }

    @Test
    fun aPlayerThatZappedAwayKeepsTheEngine() {
        val engine = Media3PlayerEngine(context)
        port.registerPreviewSession(7L, 1L, StreamInfo(url = "http://127.0.0.1/live/7.ts"), engine)
        port.beginFullscreenHandoff(7L, engine)
        manager.take(7L, 1L)
        // Returning under key 9 instead of the registered 7 is refused, so no reverse hand-off is
        // queued.
        assertFalse(manager.returnFromFullscreen(engine, 9L))
        assertNull(port.consumeReverseHandoff(LivePreviewOrigin.HOME))
    }
}
