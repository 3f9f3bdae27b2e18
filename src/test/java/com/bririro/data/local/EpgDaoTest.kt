/*
 * Tests the guide DAOs: provider programmes read by channel and time window, committing a staging
 * source, refresh bookkeeping on a source, and the provider-to-source link table. Each test uses a
 * fresh in-memory database. In the commit test, the staging copy of a source uses the live
 * source's id negated, is filled beside it, and is then committed over it.
 */
package com.bririro.data.local

import com.bririro.data.local.entity.EpgChannelEntity
import com.bririro.data.local.entity.EpgProgrammeEntity
import com.bririro.data.local.entity.EpgSourceEntity
import com.bririro.data.local.entity.ProgramEntity
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EpgDaoTest {
    private lateinit var db: BririRoDatabase

    @Before
    fun setUp() {
        db = inMemoryDatabase()
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun providerProgramsOverlappingTheWindowComeInStartOrder() = runTest {
        val providerId = db.insertProvider()
        // The rows are inserted out of start order.
        db.programDao().insertAll(
            listOf(
                ProgramEntity(channelId = "1", providerId = providerId, title = "Late", startTime = 300, endTime = 400),
                ProgramEntity(channelId = "1", providerId = providerId, title = "Early", startTime = 100, endTime = 200),
                ProgramEntity(channelId = "1", providerId = providerId, title = "Before", startTime = 0, endTime = 100),
                ProgramEntity(channelId = "2", providerId = providerId, title = "Other", startTime = 100, endTime = 200)
            )
        )

        // For the window 150..350, Early (100-200) and Late (300-400) overlap it. Before ends at
        // 100 and is left out, and channel 2 is not requested.
        val programs = db.programDao().getForChannelsSync(providerId, listOf("1"), 150, 350)

        assertEquals(listOf("Early", "Late"), programs.map { it.title })
        // Removes only channel 1's three rows, leaving Other as the single row counted.
        db.programDao().deleteForChannel(providerId, "1")
        assertEquals(1, db.programDao().countByProvider(providerId))
    }

    @Test
    fun commitStagingSourceReplacesTheLiveGuideWithTheStagedOne() = runTest {
        val sourceId = db.epgSourceDao().insert(EpgSourceEntity(name = "Guide", url = "http://guide.example/xmltv"))
        db.epgProgrammeDao().insertAll(listOf(programme(sourceId, "old")))
        // The staging copy takes id -sourceId and then receives one channel and one programme.
        db.epgSourceDao().insert(EpgSourceEntity(id = -sourceId, name = "Guide", url = "http://guide.example/xmltv"))
        db.epgChannelDao().insertAll(listOf(EpgChannelEntity(epgSourceId = -sourceId, channelId = "bbc", displayName = "BBC")))
        db.epgProgrammeDao().insertAll(listOf(programme(-sourceId, "new")))

        // The live source's own channels and programmes are cleared before the commit, which is
        // given only the two ids.
        db.epgChannelDao().deleteBySourceId(sourceId)
        db.epgProgrammeDao().deleteBySourceId(sourceId)
        db.epgSourceDao().commitStagingSource(sourceId, -sourceId)

        // Reading under the live id finds "new", so the commit moved the staged programmes onto
        // sourceId.
        val programmes = db.epgProgrammeDao().getForChannels(sourceId, listOf("bbc"), 0, 1_000)
        assertEquals(listOf("new"), programmes.map { it.title })
        // One channel row in all: the staged bbc channel, now under the live source.
        assertEquals(1, db.count("epg_channels"))
        assertNull(db.epgSourceDao().getById(-sourceId))
    }

    @Test
    fun refreshBookkeepingRecordsSuccessErrorAndValidators() = runTest {
        val sourceId = db.epgSourceDao().insert(EpgSourceEntity(name = "Guide", url = "http://guide.example/xmltv"))

        // Records an error, then a success; the null lastError below shows that the success clears
        // the earlier error.
        db.epgSourceDao().updateRefreshError(sourceId, "HTTP 500")
        db.epgSourceDao().updateRefreshSuccess(sourceId, 500L)
        // The ETag and Last-Modified values are stored as given, quotes included.
        db.epgSourceDao().updateConditionalHeaders(sourceId, "\"abc\"", "Tue, 01 Jan 2030 00:00:00 GMT")

        val source = db.epgSourceDao().getByUrl("http://guide.example/xmltv")!!
        assertNull(source.lastError)
        assertEquals(500L, source.lastSuccessAt)
        assertEquals("\"abc\"", source.etag)
        assertEquals("Tue, 01 Jan 2030 00:00:00 GMT", source.lastModifiedHeader)
    }

    @Test
    fun providersAssignedToASourceAreListed() = runTest {
        val sourceId = db.epgSourceDao().insert(EpgSourceEntity(name = "Guide", url = "http://guide.example/xmltv"))
        val first = db.insertProvider("a")
        val second = db.insertProvider("b")
        listOf(first, second).forEach { providerId ->
            db.openHelper.writableDatabase.execSQL(
                "INSERT INTO provider_epg_sources (providerId, epgSourceId, priority) VALUES (?, ?, 0)",
                arrayOf<Any>(providerId, sourceId)
            )
        }

        // Deleting the first provider removes its link row, so only the second is listed.
        db.deleteProvider(first)

        assertEquals(listOf(second), db.providerEpgSourceDao().getProviderIdsForSourceSync(sourceId))
    }

    private fun programme(sourceId: Long, title: String) = EpgProgrammeEntity(
        epgSourceId = sourceId,
        xmltvChannelId = "bbc",
        title = title,
        startTime = 100,
        endTime = 200
    )
}
