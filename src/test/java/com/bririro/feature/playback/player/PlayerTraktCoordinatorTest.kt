/*
 * Signs in through the approval flow of TraktStandIn, feeds the coordinator a playing report and
 * then an ended report for one movie, and checks what follows. The coordinator's status must move
 * to TRACKING and then SENT, and the account's history must list the movie. One account object
 * serves as sign-in, scrobbler and history source through casts. The coordinator works on an IO
 * scope that the test cancels at the end, and status is polled because reports are handled away
 * from the test thread.
 */
package com.bririro.feature.playback.player

import androidx.test.core.app.ApplicationProvider
import com.bririro.data.trakt.TraktStandIn
import com.bririro.domain.trakt.TraktHistoryResult
import com.bririro.domain.trakt.TraktHistorySource
import com.bririro.domain.trakt.TraktMediaIdentity
import com.bririro.domain.trakt.TraktPlaybackPhase
import com.bririro.domain.trakt.TraktScrobbler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the player reports reaches the Trakt stand-in as scrobbles through the signed-in account. */
@RunWith(RobolectricTestRunner::class)
class PlayerTraktCoordinatorTest {
    @Test
    fun aMovieWatchedToTheEndIsStartedStoppedAndInTheHistory() = TraktStandIn().use { standIn ->
        val account = standIn.account(ApplicationProvider.getApplicationContext())
        // Sign-in completes before the coordinator is built, so every report is made with a
        // signed-in account.
        runBlocking { account.completeSignIn(standIn.approve(account.beginSignIn())) }
        val scope = CoroutineScope(Dispatchers.IO)
        val coordinator = PlayerTraktCoordinator(account, account as TraktScrobbler, scope)
        val movie = TraktMediaIdentity.MovieId(900002)

        // Both reports share the same first argument and 120_000 as the last one; the ENDED report
        // also gives 120_000 in place of 0.
        coordinator.report(1, movie, TraktPlaybackPhase.PLAYING, 0, 120_000)
        awaitStatus(coordinator, PlayerTraktTrackingStatus.TRACKING)
        coordinator.report(1, movie, TraktPlaybackPhase.ENDED, 120_000, 120_000)
        coordinator.close()
        awaitStatus(coordinator, PlayerTraktTrackingStatus.SENT)

        // The cast to Success fails the test if the history call returns any other result.
        val history = runBlocking { (account as TraktHistorySource).history(1) } as TraktHistoryResult.Success
        assertEquals(listOf<TraktMediaIdentity>(movie), history.history.entries.map { it.media })
        scope.cancel()
    }

    /**
     * Looks up to 200 times with 25 ms sleeps, about five seconds, then asserts, so a timeout
     * fails showing the last status seen.
     */
    private fun awaitStatus(coordinator: PlayerTraktCoordinator, status: PlayerTraktTrackingStatus) {
        repeat(200) {
            if (coordinator.status.value == status) return
            Thread.sleep(25)
        }
        assertEquals(status, coordinator.status.value)
    }
}
