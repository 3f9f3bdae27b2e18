/*
 * Checks the player's rules without a player. It covers how classifyPlaybackError sorts media3
 * PlaybackExceptions and which categories are transient, and when
 * shouldPreservePlaybackStateForRetry keeps the position. It also covers how LiveTimeshiftManager
 * measures lag against a clock that the test moves by hand.
 */
package com.bririro.player

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import com.bririro.domain.model.TimeshiftBackendPreference
import com.bririro.player.playback.PlaybackErrorCategory
import com.bririro.player.playback.classifyPlaybackError
import com.bririro.player.playback.shouldPreservePlaybackStateForRetry
import com.bririro.player.timeshift.LiveTimeshiftManager
import com.bririro.player.timeshift.TimeshiftConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackRulesTest {
    /**
     * Every such exception shares ERROR_CODE_IO_BAD_HTTP_STATUS, so the different results for 403,
     * 404 and 503 show that the classifier reads the status from the InvalidResponseCodeException
     * cause.
     */
    private fun httpError(code: Int) = PlaybackException(
        "HTTP $code",
        HttpDataSource.InvalidResponseCodeException(code, null, null, emptyMap(), DataSpec.Builder().setUri("http://127.0.0.1/s").build(), ByteArray(0)),
        PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS
    )

    @Test
    fun refusedStreamsAreNotRetriedButServerAndNetworkFailuresAre() {
        assertEquals(PlaybackErrorCategory.HTTP_AUTH, classifyPlaybackError(httpError(403)))
        assertFalse(PlaybackErrorCategory.HTTP_AUTH.isTransient)
        assertFalse(classifyPlaybackError(httpError(404)).isTransient)
        assertTrue(classifyPlaybackError(httpError(503)).isTransient)
        assertTrue(classifyPlaybackError(PlaybackException("t", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT)).isTransient)
        assertEquals(
            PlaybackErrorCategory.LIVE_WINDOW,
            classifyPlaybackError(PlaybackException("w", null, PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW))
        )
    }

    @Test
    fun aRetryKeepsThePositionOnlyAfterPlaybackStartedOnATransportFailure() {
        // Only the second argument differs between the first two cases, and setting it to false
        // refuses NETWORK; LIVE_WINDOW is refused even when it is true.
        assertTrue(shouldPreservePlaybackStateForRetry(PlaybackErrorCategory.NETWORK, true, false))
        assertFalse(shouldPreservePlaybackStateForRetry(PlaybackErrorCategory.NETWORK, false, false))
        assertFalse(shouldPreservePlaybackStateForRetry(PlaybackErrorCategory.LIVE_WINDOW, true, false))
    }

    @Test
    fun pausedLiveTvResumesFromTheBufferOnlyWithinTheWindow() {
        var now = 0L
        // The lambda is the manager's clock, so assigning now moves time without waiting.
        val manager = LiveTimeshiftManager { now }
        // The window is 60 s. A pause at 0 resumed at 30 s works and leaves behindLiveMs at
        // 30_000. A pause at 30 s resumed at 100 s is 70 s old, past the window, so resume fails
        // and the lag drops to 0.
        manager.startSession("1:5", TimeshiftConfig(true, 60_000, TimeshiftBackendPreference.AUTOMATIC))
        manager.pause()
        now = 30_000
        assertTrue(manager.resume())
        assertEquals(30_000L, manager.state.value.behindLiveMs)
        manager.pause()
        now = 100_000
        assertFalse(manager.resume())
        assertEquals(0L, manager.state.value.behindLiveMs)

        // Paused, then back to live: no lag grows from the old pause.
        manager.pause()
        now = 110_000
        // Reaching the live edge at 110 s ends the pause begun at 100 s, so a refresh at 120 s
        // still shows no lag.
        manager.onLiveEdge()
        now = 120_000
        manager.refresh()
        assertEquals(0L, manager.state.value.behindLiveMs)
        assertFalse(manager.state.value.paused)
    }
}
