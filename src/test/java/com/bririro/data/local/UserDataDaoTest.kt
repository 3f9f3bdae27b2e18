/*
 * Covers favourites, virtual groups and playback history against an in-memory database. Before
 * every test that database gets one provider, whose id the tests use as the owner of the rows they
 * write. Favourites are checked by group membership and by position order. History is checked for
 * one row per item, for newest-first limits and for removal along with its provider.
 */
package com.bririro.data.local

import com.bririro.data.local.entity.FavoriteEntity
import com.bririro.data.local.entity.PlaybackHistoryEntity
import com.bririro.data.local.entity.VirtualGroupEntity
import com.bririro.domain.model.ContentType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserDataDaoTest {
    private lateinit var db: BririRoDatabase
    /**
     * Holds 0 until setUp replaces it with the id returned by insertProvider.
     */
    private var providerId = 0L

    @Before
    fun setUp() = runTest {
        db = inMemoryDatabase()
        providerId = db.insertProvider()
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun removingAPlainFavoriteLeavesTheGroupedOne() = runTest {
        val dao = db.favoriteDao()
        val groupId = db.virtualGroupDao().insert(VirtualGroupEntity(providerId = providerId, name = "Kids", contentType = ContentType.LIVE))
        dao.insert(FavoriteEntity(providerId = providerId, contentId = 5, contentType = ContentType.LIVE))
        dao.insert(FavoriteEntity(providerId = providerId, contentId = 5, contentType = ContentType.LIVE, groupId = groupId))

        // A null group selects only the ungrouped favourite. The copy of content 5 filed under
        // groupId survives, so isFavorite still reports true.
        dao.delete(providerId, 5, ContentType.LIVE, null)

        assertEquals(listOf(groupId), dao.getAll(providerId, ContentType.LIVE).first().map { it.groupId })
        assertTrue(dao.isFavorite(providerId, 5, ContentType.LIVE))
    }

    @Test
    fun favoritesListInPositionOrderAndNextPositionAppends() = runTest {
        val dao = db.favoriteDao()
        dao.insert(FavoriteEntity(providerId = providerId, contentId = 1, contentType = ContentType.MOVIE, position = 1))
        dao.insert(FavoriteEntity(providerId = providerId, contentId = 2, contentType = ContentType.MOVIE, position = 0))

        assertEquals(listOf(2L, 1L), dao.getAll(providerId, ContentType.MOVIE).first().map { it.contentId })
        // The listing sorts by ascending position, so content 2 at position 0 precedes content 1
        // whatever the insertion order. With positions 0 and 1 taken, nextPosition for ungrouped
        // MOVIE favourites is 2.
        assertEquals(2, dao.nextPosition(providerId, ContentType.MOVIE, null))
        // Content type is part of the match: content 1 is a MOVIE favourite, not a SERIES one.
        assertFalse(dao.isFavorite(providerId, 1, ContentType.SERIES))
    }

    @Test
    fun deletingAGroupDeletesTheFavoritesFiledInIt() = runTest {
        val groupId = db.virtualGroupDao().insert(VirtualGroupEntity(providerId = providerId, name = "Kids", contentType = ContentType.LIVE))
        db.favoriteDao().insert(FavoriteEntity(providerId = providerId, contentId = 5, contentType = ContentType.LIVE, groupId = groupId))

        // The favourite filed under the group goes with it, leaving the provider with no LIVE
        // groups and content 5 no longer a favourite.
        db.virtualGroupDao().delete(groupId)

        assertTrue(db.virtualGroupDao().getByProviders(listOf(providerId), ContentType.LIVE).first().isEmpty())
        assertFalse(db.favoriteDao().isFavorite(providerId, 5, ContentType.LIVE))
    }

    @Test
    fun playbackHistoryKeepsOneEntryPerItemWithTheLatestPosition() = runTest {
        val dao = db.playbackHistoryDao()
        dao.insertOrUpdate(PlaybackHistoryEntity(providerId = providerId, contentId = 8, contentType = ContentType.MOVIE, resumePositionMs = 1_000))
        dao.insertOrUpdate(PlaybackHistoryEntity(providerId = providerId, contentId = 8, contentType = ContentType.MOVIE, resumePositionMs = 2_000))

        // Both writes name the same provider, content and type, so insertOrUpdate keeps one row
        // whose resume position is the second one, 2,000 ms.
        val history = dao.getRecentlyWatchedByProvider(providerId, 10).first()

        assertEquals(listOf(2_000L), history.map { it.resumePositionMs })
    }

    @Test
    fun recentlyWatchedIsNewestFirstAndLimited() = runTest {
        val other = db.insertProvider("other")
        val dao = db.playbackHistoryDao()
        dao.insertOrUpdate(PlaybackHistoryEntity(providerId = providerId, contentId = 1, contentType = ContentType.LIVE, lastWatchedAt = 10))
        dao.insertOrUpdate(PlaybackHistoryEntity(providerId = providerId, contentId = 2, contentType = ContentType.LIVE, lastWatchedAt = 30))
        dao.insertOrUpdate(PlaybackHistoryEntity(providerId = other, contentId = 3, contentType = ContentType.LIVE, lastWatchedAt = 20))

        // Across all providers, the limit of 2 keeps content 2 at time 30 and the other provider's
        // content 3 at time 20. Restricted to providerId, the order is content 2 at 30, then
        // content 1 at 10.
        assertEquals(listOf(2L, 3L), dao.getRecentlyWatched(2).first().map { it.contentId })
        assertEquals(listOf(2L, 1L), dao.getRecentlyWatchedByProviders(listOf(providerId), 5).first().map { it.contentId })
    }

    @Test
    fun deletingAProviderDeletesItsHistoryAndFavorites() = runTest {
        db.playbackHistoryDao().insertOrUpdate(PlaybackHistoryEntity(providerId = providerId, contentId = 1, contentType = ContentType.LIVE))
        db.favoriteDao().insert(FavoriteEntity(providerId = providerId, contentId = 1, contentType = ContentType.LIVE))

        // deleteProvider removes the provider, and the counts show no history or favourite rows
        // are left for it.
        db.deleteProvider(providerId)

        assertEquals(0, db.count("playback_history"))
        assertEquals(0, db.count("favorites"))
    }
}
