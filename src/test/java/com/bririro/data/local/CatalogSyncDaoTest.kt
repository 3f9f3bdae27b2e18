/*
 * Tests the import staging tables and the channel full-text index rebuild in catalogSyncDao, each
 * against a fresh in-memory database. Staged rows are scoped by provider and session, so counts
 * and clears touch one session of one provider.
 */
package com.bririro.data.local

import com.bririro.data.local.entity.CategoryImportStageEntity
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.entity.ChannelImportStageEntity
import com.bririro.domain.model.ContentType
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogSyncDaoTest {
    private lateinit var db: BririRoDatabase

    @Before
    fun setUp() {
        db = inMemoryDatabase()
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun stagingTheSameStreamTwiceKeepsOneRowPerSession() = runTest {
        val dao = db.catalogSyncDao()
        dao.insertChannelStages(listOf(ChannelImportStageEntity(sessionId = 1, providerId = 3, streamId = 7, name = "Old")))
        // Same session, provider and stream again; the count of 1 below shows this insert does not
        // add a second row.
        dao.insertChannelStages(listOf(ChannelImportStageEntity(sessionId = 1, providerId = 3, streamId = 7, name = "New")))
        // Session 2 keeps its own row for the same stream.
        dao.insertChannelStages(listOf(ChannelImportStageEntity(sessionId = 2, providerId = 3, streamId = 7, name = "Other session")))

        assertEquals(1, dao.countChannelStages(3, 1))
        // Clearing session 1 leaves session 2's row in place, as the last count shows.
        dao.clearChannelStages(3, 1)
        assertEquals(0, dao.countChannelStages(3, 1))
        assertEquals(1, dao.countChannelStages(3, 2))
    }

    @Test
    fun categoryStagesAreCountedPerType() = runTest {
        val dao = db.catalogSyncDao()
        // Category 1 is staged as both LIVE and MOVIE and both rows are kept, so counting per type
        // gives LIVE 2 and MOVIE 1.
        dao.insertCategoryStages(
            listOf(
                CategoryImportStageEntity(sessionId = 1, providerId = 3, categoryId = 1, name = "News", type = ContentType.LIVE),
                CategoryImportStageEntity(sessionId = 1, providerId = 3, categoryId = 1, name = "Drama", type = ContentType.MOVIE),
                CategoryImportStageEntity(sessionId = 1, providerId = 3, categoryId = 2, name = "Sport", type = ContentType.LIVE)
            )
        )

        assertEquals(2, dao.countCategoryStages(3, 1, ContentType.LIVE.name))
        assertEquals(1, dao.countCategoryStages(3, 1, ContentType.MOVIE.name))
    }

    @Test
    fun rebuildingTheChannelIndexMakesStoredNamesSearchable() = runTest {
        val providerId = db.insertProvider()
        // Written with raw SQL, so the hit below depends on the rebuild bringing the stored name
        // into channels_fts.
        db.insertChannel(ChannelEntity(providerId = providerId, streamId = 1, name = "Discovery Science"))

        db.catalogSyncDao().rebuildChannelFts()

        // Lowercase 'science' matches the stored "Discovery Science", a match on a single word of
        // the name.
        val hits = db.openHelper.readableDatabase.query("SELECT rowid FROM channels_fts WHERE channels_fts MATCH 'science'").use { it.count }
        assertEquals(1, hits)
    }
}
