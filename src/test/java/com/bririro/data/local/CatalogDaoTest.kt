/*
 * Exercises the catalog DAOs for categories, movies, series, playback history and channels,
 * against a fresh in-memory database holding one provider from setUp. Each test writes through DAO
 * methods, or through the raw-SQL insertChannel helper for channels. It then reads back through
 * the query under test; most of these are Flows, read once with first(). Content types go into
 * queries as enum names.
 */
package com.bririro.data.local

import com.bririro.data.local.entity.CategoryEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.MovieEntity
import com.bririro.data.local.entity.PlaybackHistoryEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.domain.model.ContentType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogDaoTest {
    private lateinit var db: BririRoDatabase
    /**
     * Stays 0 until setUp replaces it with the inserted provider's id.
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
    fun categoriesComeInProviderOrderForTheRequestedTypeOnly() = runTest {
        db.categoryDao().insertAll(
            listOf(
                CategoryEntity(categoryId = 1, name = "Second", providerId = providerId, providerOrder = 2, type = ContentType.MOVIE),
                CategoryEntity(categoryId = 2, name = "First", providerId = providerId, providerOrder = 1, type = ContentType.MOVIE),
                CategoryEntity(categoryId = 3, name = "Live", providerId = providerId, type = ContentType.LIVE)
            )
        )

        val movieCategories = db.categoryDao().getByProviderAndTypeSync(providerId, ContentType.MOVIE.name)

        assertEquals(listOf("First", "Second"), movieCategories.map { it.name })
    }

    @Test
    fun upsertCategoryPageKeepsRowIdAndWatchStateOfKnownMovies() = runTest {
        db.movieDao().upsertCategoryPage(providerId, listOf(MovieEntity(streamId = 5, name = "Old title", categoryId = 1)))
        val original = db.movieDao().getByStreamIds(providerId, listOf(5L)).single()
        // Marks the stored row as watched so the next page can be checked against that state.
        db.movieDao().updateAll(listOf(original.copy(watchProgress = 60_000L, lastWatchedAt = 99L)))

        // This page renames stream 5 and adds stream 6 to the same category.
        db.movieDao().upsertCategoryPage(
            providerId,
            listOf(MovieEntity(streamId = 5, name = "New title", categoryId = 1), MovieEntity(streamId = 6, name = "Other", categoryId = 1))
        )

        // Looking up by the original row id proves the row was updated in place rather than
        // deleted and inserted again.
        val updated = db.movieDao().getById(original.id)!!
        assertEquals("New title", updated.name)
        // The progress and watch time survive even though the incoming page's entities did not set
        // them.
        assertEquals(60_000L, updated.watchProgress)
        assertEquals(99L, updated.lastWatchedAt)
        // Two rows in category 1, the updated stream 5 and the new stream 6, with no duplicate of
        // stream 5.
        assertEquals(2, db.movieDao().getCountByCategory(providerId, 1).first())
    }

    @Test
    fun moviePreviewIsLimitedInStoredOrderAndCarriesTheCategoryName() = runTest {
        db.categoryDao().insertAll(listOf(CategoryEntity(categoryId = 4, name = "Action", providerId = providerId, type = ContentType.MOVIE)))
        db.movieDao().upsertCategoryPage(providerId, (1..5L).map { MovieEntity(streamId = it, name = "M$it", categoryId = 4) })

        // Asks for at most 3 of the five movies, so M4 and M5 must be cut while the stored order
        // is kept.
        val preview = db.movieDao().getByCategoryPreview(providerId, 4, 3).first()

        assertEquals(listOf("M1", "M2", "M3"), preview.map { it.name })
        // categoryName comes from the category row with id 4, joined onto every preview item.
        assertEquals(setOf("Action"), preview.map { it.categoryName }.toSet())
    }

    @Test
    fun seriesPreviewAndLookupBySeriesId() = runTest {
        db.seriesDao().upsertCategoryPage(providerId, listOf(SeriesEntity(seriesId = 11, name = "Show", categoryId = 2)))

        val preview = db.seriesDao().getByCategoryPreview(providerId, 2, 10).first()

        assertEquals(listOf("Show"), preview.map { it.name })
        // The preview and the lookup by series id must return the same row.
        assertEquals(preview.single().id, db.seriesDao().getBySeriesIds(providerId, listOf(11L)).single().id)
        assertEquals(1, db.seriesDao().getCountByCategory(providerId, 2).first())
    }

    @Test
    fun restoreWatchProgressCopiesHistoryOntoMoviesByRemoteId() = runTest {
        db.movieDao().upsertCategoryPage(providerId, listOf(MovieEntity(streamId = 42, name = "Film")))
        // contentId 999 matches no movie row, so only remoteContentId "42" against stream 42 can
        // link this history entry to the film.
        db.playbackHistoryDao().insertOrUpdate(
            PlaybackHistoryEntity(
                providerId = providerId, contentId = 999, contentType = ContentType.MOVIE,
                resumePositionMs = 5_000L, lastWatchedAt = 77L, remoteContentId = "42"
            )
        )

        db.movieDao().restoreWatchProgress(providerId)

        val movie = db.movieDao().getByStreamIds(providerId, listOf(42L)).single()
        assertEquals(5_000L, movie.watchProgress)
        assertEquals(77L, movie.lastWatchedAt)
    }

    @Test
    fun channelCountsLeaveDecorativeRowsOutUnlessRaw() = runTest {
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "A", categoryId = 1, logicalGroupId = "a"))
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 2, name = "A HD", categoryId = 1, logicalGroupId = "a"))
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 3, name = "#### NEWS ####", categoryId = 1, isDecorative = true))

        // Of the three rows, getCount leaves out the decorative one (2) and the raw count keeps it
        // (3). The per-category count shows 2. The grouped count folds A and A HD into group a,
        // giving 1, and the raw grouped count reaches 2 because the decorative row is counted as
        // well.
        assertEquals(2, db.channelDao().getCount(providerId).first())
        assertEquals(3, db.channelDao().getRawCount(providerId).first())
        assertEquals(2, db.channelDao().getCategoryCounts(providerId).first().single().item_count)
        assertEquals(1, db.channelDao().getGroupedCategoryCounts(providerId).first().single().item_count)
        assertEquals(2, db.channelDao().getRawGroupedCategoryCounts(providerId).first().single().item_count)
    }

    @Test
    fun logicalGroupLookupReturnsEveryUploadInNumberOrder() = runTest {
        // Inserted with numbers out of order, so only sorting by number can put A before A HD.
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "A HD", number = 2, logicalGroupId = "a"))
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 2, name = "A", number = 1, logicalGroupId = "a"))
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 3, name = "B", number = 3, logicalGroupId = "b"))

        // Only group a is requested, so B stays out.
        val group = db.channelDao().getByLogicalGroupIds(listOf("a")).first()

        assertEquals(listOf("A", "A HD"), group.map { it.name })
    }
}
