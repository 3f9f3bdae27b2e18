/*
 * Drives the Trakt account built by TraktModule against TraktStandIn, a local server process,
 * through sign-in, scrobbling, watchlist, ratings, custom lists, history sync and token refresh.
 * It also checks the rate-limit hold, the PKCE challenge, the token expiry margin and scrobble
 * planning on their own. Each TraktStandIn test signs in first through signedIn, then casts the
 * one account object to whichever source or scrobbler interface the job needs. Services take
 * NoIncognito, which reports incognito mode as off. The rate-limit test points the account at its
 * own HTTP server through the same system property TraktStandIn sets, and clears it afterwards.
 */
package com.bririro.data.trakt

import androidx.test.core.app.ApplicationProvider
import com.bririro.app.di.TraktModule
import com.bririro.data.security.CredentialCrypto
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.PlaybackHistoryEntity
import com.bririro.data.local.inMemoryDatabase
import com.bririro.data.local.insertProvider
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.PlaybackWatchedStatus
import com.bririro.domain.trakt.TraktCustomListActionResult
import com.bririro.domain.trakt.TraktCustomListItem
import com.bririro.domain.trakt.TraktCustomListItemIdentity
import com.bririro.domain.trakt.TraktCustomListItemType
import com.bririro.domain.trakt.TraktCustomListsSource
import com.bririro.domain.trakt.TraktHistorySyncResult
import com.bririro.domain.trakt.TraktRatingActionResult
import com.bririro.domain.trakt.TraktRatingIdentity
import com.bririro.domain.trakt.TraktRatingPageResult
import com.bririro.domain.trakt.TraktRatingType
import com.bririro.domain.trakt.TraktRatingsSource
import com.bririro.domain.trakt.TraktScrobbleAction
import com.bririro.domain.trakt.TraktScrobbleEvent
import kotlinx.coroutines.flow.first
import com.bririro.domain.model.PlaybackHistory
import com.bririro.domain.repository.PlaybackHistoryRepository
import com.bririro.domain.trakt.TraktAccount
import com.bririro.domain.trakt.TraktDiscoveryCategory
import com.bririro.domain.trakt.TraktDiscoveryKind
import com.bririro.domain.trakt.TraktDiscoveryMedia
import com.bririro.domain.trakt.TraktDiscoverySource
import com.bririro.domain.trakt.TraktHistoryResult
import com.bririro.domain.trakt.TraktHistorySource
import com.bririro.domain.trakt.TraktMediaIdentity
import com.bririro.domain.trakt.TraktPlaybackPhase
import com.bririro.domain.trakt.TraktScrobbleOutcome
import com.bririro.domain.trakt.TraktScrobblePlanner
import com.bririro.domain.trakt.TraktScrobbler
import com.bririro.domain.trakt.TraktWatchlistActionResult
import com.bririro.domain.trakt.TraktWatchlistIdentity
import com.bririro.domain.trakt.TraktWatchlistPageResult
import com.bririro.domain.trakt.TraktWatchlistSource
import com.bririro.domain.trakt.TraktWatchlistType
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Trakt account's jobs through TraktModule's account against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class TraktAccountTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * This is a getter, so each read builds a new store over the persisted tokens and sees what
     * the account last saved.
     */
    private val store get() = EncryptedTraktTokenStore(context, CredentialCrypto(context))

    /**
     * Runs the sign-in round trip: the authorize address from beginSignIn goes to approve, and the
     * redirect Location it returns is handed to completeSignIn. The username check fails the test
     * early if the sign-in did not take.
     */
    private fun signedIn(standIn: TraktStandIn): TraktAccount = standIn.account(context).also { account ->
        runBlocking { account.completeSignIn(standIn.approve(account.beginSignIn())) }
        assertEquals("standin-viewer", account.state.value.username)
    }

    @Test
    fun playbackScrobblesStartAndStopAndTheWatchReachesTheHistory() = TraktStandIn().use { standIn ->
        val account = signedIn(standIn)
        val planner = TraktScrobblePlanner()
        val movie = TraktMediaIdentity.MovieId(10378)
        // Session 1 starts at 0 ms and ends at 570_000 of 600_000 ms, which is 95% watched; the
        // planner yields two events here, and both must be sent.
        val events = planner.observe(1, movie, TraktPlaybackPhase.PLAYING, 0, 600_000) +
            planner.observe(1, movie, TraktPlaybackPhase.ENDED, 570_000, 600_000)

        // The account object also implements TraktScrobbler, so it is cast rather than wrapped.
        val outcomes = runBlocking { events.map { (account as TraktScrobbler).send(it) } }

        assertEquals(listOf(TraktScrobbleOutcome.SENT, TraktScrobbleOutcome.SENT), outcomes)
        // A second stop for the same watch is a duplicate, not a failure.
        assertEquals(TraktScrobbleOutcome.DUPLICATE, runBlocking { (account as TraktScrobbler).send(events.last()) })
        // Page 1 of the remote history must hold exactly this movie.
        val history = runBlocking { (account as TraktHistorySource).history(1) } as TraktHistoryResult.Success
        assertEquals(listOf(movie), history.history.entries.map { it.media })
    }

    @Test
    fun theWatchlistTakesAMovieAndGivesItBack() = TraktStandIn().use { standIn ->
        val account = signedIn(standIn)
        // The one account serves both as the signed-in account and as the watchlist source.
        val watchlist = TraktWatchlistService(account, account as TraktWatchlistSource, NoIncognito)
        val sintel = TraktWatchlistIdentity(TraktWatchlistType.MOVIE, 45745)

        assertEquals(TraktWatchlistActionResult.Success, runBlocking { watchlist.setWatchlisted(sintel, true) })
        // The forced refresh lets the state show what the server now holds.
        runBlocking { watchlist.refresh(force = true) }
        assertEquals(setOf(sintel), watchlist.state.value.items)

        assertEquals(TraktWatchlistActionResult.Success, runBlocking { watchlist.setWatchlisted(sintel, false) })
        runBlocking { watchlist.refresh(force = true) }
        assertEquals(emptySet<TraktWatchlistIdentity>(), watchlist.state.value.items)
    }

    @Test
    fun aMovieIsRatedAndPutOnANewList() = TraktStandIn().use { standIn ->
        val account = signedIn(standIn)
        val ratings = TraktRatingsService(account, account as TraktRatingsSource, NoIncognito)
        val lists = TraktCustomListsService(account, account as TraktCustomListsSource, NoIncognito)
        val movie = TraktRatingIdentity(TraktRatingType.MOVIE, 10378)
        val item = TraktCustomListItem(TraktCustomListItemIdentity(TraktCustomListItemType.MOVIE, 10378), "Big Buck Bunny")

        assertEquals(TraktRatingActionResult.Success, runBlocking { ratings.setRating(movie, 8) })
        assertEquals(TraktCustomListActionResult.Success, runBlocking { lists.createList("Weekend") })
        // single fails the test unless exactly one list named Weekend is in the state after
        // createList.
        val listId = lists.state.value.lists.single { it.name == "Weekend" }.id
        assertEquals(TraktCustomListActionResult.Success, runBlocking { lists.setItem(listId, item, included = true) })

        val rated = runBlocking { account.ratings(TraktRatingType.MOVIE, 1) } as TraktRatingPageResult.Success
        // Ratings come back as identity-to-score pairs, so the score of 8 is checked together with
        // the movie.
        assertEquals(listOf(movie to 8), rated.page.items)
        runBlocking { lists.refreshItems(listId, force = true) }
        assertEquals(listOf(item.identity), lists.state.value.itemsByList[listId]?.map { it.identity })
    }

    @Test
    fun historySyncUploadsFinishedWatchesAndImportsTraktsOnes() = TraktStandIn().use { standIn ->
        val account = signedIn(standIn)
        val bunny = TraktMediaIdentity.MovieId(10378)
        runBlocking {
            (account as TraktScrobbler).send(TraktScrobbleEvent(bunny, TraktScrobbleAction.START, 1.0))
            account.send(TraktScrobbleEvent(bunny, TraktScrobbleAction.STOP, 96.0))
        }
        val db = inMemoryDatabase()
        // One day ago in milliseconds, since 86_400_000 ms is 24 h.
        val watchedAt = System.currentTimeMillis() - 86_400_000
        val history = runBlocking {
            val provider = db.insertProvider()
            db.movieDao().insertAll(
                listOf(
                    MovieEntity(providerId = provider, streamId = 1, name = "Big Buck Bunny", tmdbId = 10378),
                    MovieEntity(providerId = provider, streamId = 2, name = "Sintel", tmdbId = 45745)
                )
            )
            // The rows are sorted by streamId, so the first is Big Buck Bunny (1) and the second
            // is Sintel (2).
            val (bunnyRow, sintelRow) = db.movieDao().getByStreamIds(provider, listOf(1, 2)).sortedBy { it.streamId }
            // Locally Big Buck Bunny is only 10% watched (60_000 of 600_000 ms), so marking it
            // finished can only come from the server's history.
            db.playbackHistoryDao().insertOrUpdate(PlaybackHistoryEntity(providerId = provider, contentId = bunnyRow.id, contentType = ContentType.MOVIE, resumePositionMs = 60_000, totalDurationMs = 600_000, lastWatchedAt = watchedAt))
            // Sintel is finished locally but absent on the server, so it is the one upload
            // expected.
            db.playbackHistoryDao().insertOrUpdate(PlaybackHistoryEntity(providerId = provider, contentId = sintelRow.id, contentType = ContentType.MOVIE, lastWatchedAt = watchedAt, watchedStatus = PlaybackWatchedStatus.COMPLETED_AUTO))
            TraktHistorySyncService(account, account as TraktHistorySource, NoIncognito, db.playbackHistoryDao(), db.movieDao(), db.seriesDao())
        }

        val result = runBlocking { history.sync() } as TraktHistorySyncResult.Success

        // One import (Big Buck Bunny from the server) and one upload (Sintel).
        assertEquals(1 to 1, result.imported to result.uploaded)
        val remote = runBlocking { (account as TraktHistorySource).history(1) } as TraktHistoryResult.Success
        assertEquals(setOf(bunny, TraktMediaIdentity.MovieId(45745)), remote.history.entries.map { it.media }.toSet())
        val local = runBlocking { db.playbackHistoryDao().getRecentlyWatched(10).first() }
        // Both local rows end as COMPLETED_AUTO, the imported one included.
        assertEquals(listOf(PlaybackWatchedStatus.COMPLETED_AUTO, PlaybackWatchedStatus.COMPLETED_AUTO), local.map { it.watchedStatus })
        db.close()
    }

    @Test
    fun expiredTokensAreRefreshedBeforeTheCall() = TraktStandIn(tokenLifetime = 30).use { standIn ->
        // Tokens live 30 s, inside the 60 s margin: every call finds them expired.
        val account = signedIn(standIn)
        // The tokens as first saved, before any call could refresh them.
        val before = store.read().tokens!!

        val result = runBlocking { (account as TraktWatchlistSource).watchlist(TraktWatchlistType.MOVIE, 1) }

        assertTrue(result is TraktWatchlistPageResult.Success)
        val after = store.read().tokens!!
        // A refresh happened and was persisted, and the server then rejects the old access token
        // and accepts the new one.
        assertNotEquals(before.accessToken, after.accessToken)
        assertEquals(401, standIn.settingsStatus(before.accessToken))
        assertEquals(200, standIn.settingsStatus(after.accessToken))

        // A refresh that gets no answer (the server is gone) keeps the sign-in.
        standIn.close()
        // Polls every 20 ms until a settings request fails, so the next call truly meets no
        // server.
        while (runCatching { standIn.settingsStatus(after.accessToken) }.isSuccess) Thread.sleep(20)
        runBlocking { (account as TraktWatchlistSource).watchlist(TraktWatchlistType.MOVIE, 1) }
        // The store must still hold the token from the successful refresh.
        assertEquals(after.accessToken, store.read().tokens?.accessToken)
    }

    @Test
    fun aRateLimitHoldsBackTheNextRequest() {
        // Counts the requests that actually reach the server.
        val requests = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                requests.incrementAndGet()
                // Every request gets a 429 with a Retry-After of 30 seconds and no body, which is
                // what -1 means.
                exchange.responseHeaders.add("Retry-After", "30")
                exchange.sendResponseHeaders(429, -1)
                exchange.close()
            }
            start()
        }
        try {
            // The property is set before moduleAccount runs, so the account it builds talks to
            // this server.
            System.setProperty("bririro.trakt", "http://127.0.0.1:${server.address.port}/?client_id=c&redirect_uri=https://r.test/cb")
            val discovery = moduleAccount() as TraktDiscoverySource
            val trending = TraktDiscoveryCategory(TraktDiscoveryMedia.MOVIE, TraktDiscoveryKind.TRENDING)
            // The first call reaches the server and fails with a TraktApiException carrying the
            // 429 and its 30 s wait.
            val first = runCatching { runBlocking { discovery.discover(trending, 1) } }.exceptionOrNull() as TraktApiException
            // The second call is rejected without a request, as the count of 1 below shows, and it
            // reuses the 429 status.
            val second = runCatching { runBlocking { discovery.discover(trending, 1) } }.exceptionOrNull() as TraktApiException

            assertEquals(429 to 30L, first.status to first.retryAfterSeconds)
            assertEquals(429, second.status)
            // Any wait from 1 to 30 s is accepted, since part of the 30 s may already have passed.
            assertTrue(second.retryAfterSeconds!! in 1L..30L)
            assertEquals(1, requests.get())
        } finally {
            // The property is cleared in finally so later tests do not build accounts against this
            // stopped server.
            System.clearProperty("bririro.trakt")
            server.stop(0)
        }
    }

    @Test
    fun thePkceChallengeIsTheVerifiersUnpaddedSha256() {
        // RFC 7636, appendix B.
        assertEquals(
            "E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM",
            TraktPkce.challenge("dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk")
        )
    }

    @Test
    fun tokensStopBeingUsableAMinuteBeforeTheyExpire() {
        // The tokens are issued at 1_000 s for 3_600 s, so expiry is at 4_600. The 60 s margin
        // makes 4_540 the first unusable second: 4_539 passes and 4_540 does not.
        val tokens = TraktTokens("a", "r", createdAt = 1_000, expiresIn = 3_600)
        assertEquals(listOf(true, false), listOf(tokens.usable(4_539), tokens.usable(4_540)))
    }

    @Test
    fun aNewPlaybackSessionStopsTheOldTargetFirst() {
        val planner = TraktScrobblePlanner()
        val first = TraktMediaIdentity.MovieId(1)
        val second = TraktMediaIdentity.MovieId(2)
        // Session 1 is at 30_000 of 120_000 ms, which is 25%.
        planner.observe(1, first, TraktPlaybackPhase.PLAYING, 30_000, 120_000)

        // A new session id makes the planner close the old target before it starts the new one.
        val events = planner.observe(2, second, TraktPlaybackPhase.PLAYING, 0, 60_000)

        assertEquals(listOf(first to 25.0, second to 0.0), events.map { it.media to it.progress })
        assertEquals(listOf("STOP", "START"), events.map { it.action.name })
    }

    private fun moduleAccount(): TraktAccount =
        TraktModule.account(context, CredentialCrypto(context))

    /**
     * Reports incognito mode as off, and every other member does nothing or returns empty or null.
     */
    private object NoIncognito : PlaybackHistoryRepository {
        override suspend fun isIncognitoModeEnabled() = false
        override fun getRecentlyWatchedByProvider(providerId: Long, limit: Int): Flow<List<PlaybackHistory>> = flowOf(emptyList())
        override suspend fun getPlaybackHistory(providerId: Long, contentType: com.bririro.domain.model.ContentType, contentId: Long): PlaybackHistory? = null
        override suspend fun recordPlayback(history: PlaybackHistory) = Unit
        override suspend fun removeFromHistory(providerId: Long, contentType: com.bririro.domain.model.ContentType, contentId: Long) = Unit
        override suspend fun clearHistory() = Unit
    }
}
