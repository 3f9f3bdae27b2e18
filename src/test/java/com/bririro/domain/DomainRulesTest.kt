/*
 * Checks domain rules with fixed numbers: the Result accessors, when a channel's archived
 * programme can play, parental filtering of aggregated rows, and how the stored top-level screens
 * and the landing screen are normalised.
 */
package com.bririro.domain

import com.bririro.domain.model.AppLandingDestination
import com.bririro.domain.model.AppTopLevelDestination
import com.bririro.domain.model.Channel
import com.bririro.domain.model.Program
import com.bririro.domain.model.Result
import com.bririro.domain.playback.isArchivePlayable
import com.bririro.domain.util.AdultContentVisibilityPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DomainRulesTest {
    /**
     * One hour is 3_600_000 ms, and now is 100 days in ms, far enough from zero for times several
     * days earlier to stay positive.
     */
    private val hour = 60L * 60L * 1000L
    private val now = 100L * 24L * hour

    @Test
    fun resultHelpersExposeDataOnlyOnSuccess() {
        val ok: Result<Int> = Result.success(7)
        val failed: Result<Int> = Result.error("boom")
        assertTrue(ok.isSuccess)
        assertEquals(7, ok.getOrNull())
        assertFalse(failed.isSuccess)
        assertNull(failed.getOrNull())
        assertNull(Result.Loading.getOrNull())
        assertEquals("boom", (failed as Result.Error).message)
    }

    @Test
    fun archivePlayabilityFollowsCatchUpWindowAndProgrammeEnd() {
        val channel = Channel(id = 1, streamUrl = "http://host/live/1.ts", catchUpSupported = true, catchUpDays = 2)
        fun program(start: Long, end: Long, archived: Boolean = false) =
            Program(channelId = "c1", title = "News", startTime = start, endTime = end, hasArchive = archived)

        // With catch-up kept for 2 days, a programme that ended 2 h ago plays. One still on air
        // until now + 1 h does not, and one that ended about 3 days ago is outside the window.
        assertTrue(channel.isArchivePlayable(program(now - 3 * hour, now - 2 * hour), now))
        assertFalse(channel.isArchivePlayable(program(now - hour, now + hour), now))
        assertFalse(channel.isArchivePlayable(program(now - 3 * 24 * hour, now - 3 * 24 * hour + hour), now))
        val noCatchUp = channel.copy(catchUpSupported = false)
        assertFalse(noCatchUp.isArchivePlayable(program(now - 3 * hour, now - 2 * hour), now))
        // Without catch-up, only the programme's own archive flag makes it playable.
        assertTrue(noCatchUp.isArchivePlayable(program(now - 3 * hour, now - 2 * hour, archived = true), now))
    }

    @Test
    fun parentalLevelHidesRestrictedItemsOnAggregatedRows() {
        val items = listOf("news" to false, "adult" to true)
        // Level 0 keeps every item, while level 2 drops those the predicate marks as restricted.
        assertEquals(items, AdultContentVisibilityPolicy.filterForAggregatedSurface(items, 0) { it.second })
        assertEquals(listOf("news" to false), AdultContentVisibilityPolicy.filterForAggregatedSurface(items, 2) { it.second })
    }

    @Test
    fun landingDestinationFallsBackWhenItsScreenIsRemoved() {
        // Duplicates collapse and SETTINGS is appended, as the expected list shows.
        val withoutLive = AppTopLevelDestination.normalizeForStorage(
            listOf(AppTopLevelDestination.MOVIES, AppTopLevelDestination.MOVIES, AppTopLevelDestination.SERIES)
        )
        assertEquals(
            listOf(AppTopLevelDestination.MOVIES, AppTopLevelDestination.SERIES, AppTopLevelDestination.SETTINGS),
            withoutLive
        )
        // LAST_WATCHED_LIVE needs LIVE_TV, so without it the landing screen falls back to MOVIES
        // here.
        assertEquals(
            AppLandingDestination.MOVIES,
            AppTopLevelDestination.resolveLandingDestination(AppLandingDestination.LAST_WATCHED_LIVE, withoutLive)
        )
        // Once LIVE_TV is listed, the stored choice stands.
        assertEquals(
            AppLandingDestination.LAST_WATCHED_LIVE,
            AppTopLevelDestination.resolveLandingDestination(
                AppLandingDestination.LAST_WATCHED_LIVE,
                withoutLive + AppTopLevelDestination.LIVE_TV
            )
        )
    }
}
