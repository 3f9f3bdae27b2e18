/*
 * Checks the lookups and bulk updates behind provider configuration, config revisions, workflow
 * leases, VOD catalog pages and the Xtream index, each against a new in-memory database. Tests
 * seed tables through the sql helper, which runs raw statements on Room's writable SQLite handle,
 * and then read back through the DAOs. The column names and enum names in those INSERT strings
 * must match what the entities map, or the DAO reads fail.
 */
package com.bririro.data.local

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bririro.data.local.entity.ProviderConfigRevisionState
import com.bririro.data.local.entity.VodCatalogEntryEntity
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.GuideSourcePolicy
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The queries that sync jobs and provider edits rest on. Rows the DAOs have no writer for are
 * seeded with plain SQL.
 */
@RunWith(RobolectricTestRunner::class)
class SystemDaoQueriesTest {
    private lateinit var db: BririRoDatabase

    @Before
    fun open() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        db = Room.inMemoryDatabaseBuilder(context, BririRoDatabase::class.java).allowMainThreadQueries().build()
    }

    @After
    fun close() = db.close()

    /**
     * Bypasses Room's entity mapping, so enum columns are written as their names; 'DISABLED' below
     * comes back from getConfig as GuideSourcePolicy.DISABLED.
     */
    private fun sql(statement: String) = db.openHelper.writableDatabase.execSQL(statement)

    @Test
    fun providerConfigRevisionsAndWorkflowLeaseDecideWhatAJobMayCommit() = runBlocking {
        sql(
            "INSERT INTO provider_configs (providerId, type, schemaVersion, configurationGeneration, identityKey, " +
                "encryptedConfigJson, guideSourcePolicy, channelLogoSourcePolicy, updatedAt) " +
                "VALUES (1, 'STALKER_PORTAL', 1, 4, 'mac:00:1a', 'enc', 'DISABLED', 'SUPPLIER_PREFERRED', 10)"
        )
        assertEquals(GuideSourcePolicy.DISABLED, db.providerSnapshotDao().getConfig(1)?.guideSourcePolicy)
        // A provider id with no config row yields null rather than an error.
        assertNull(db.providerSnapshotDao().getConfig(2))

        sql("INSERT INTO provider_config_revisions (providerId, revision, configJson, state, attemptCount, createdAt, updatedAt) VALUES (1, 1, '{}', 'COMMITTED', 1, 1, 1)")
        sql("INSERT INTO provider_config_revisions (providerId, revision, configJson, state, attemptCount, createdAt, updatedAt) VALUES (1, 2, '{}', 'PENDING', 0, 2, 2)")
        val revisions = db.providerConfigRevisionDao()
        assertEquals(ProviderConfigRevisionState.PENDING, revisions.getState(1, 2))
        assertNull(revisions.getState(1, 3))
        // latestRevision returns the highest revision number for the provider, so the PENDING
        // revision 2 wins over the COMMITTED revision 1. A provider with no revisions gets null.
        assertEquals(2L, revisions.latestRevision(1))
        assertNull(revisions.latestRevision(2))

        sql("INSERT INTO provider_workflow_leases (providerId, generation, phase, token) VALUES (1, 5, 'SYNC', 'owner-a')")
        val workflow = db.providerWorkflowDao()
        // isCurrentOwner returns 1 when provider, generation, phase and token all match the lease
        // row. A different token, or the older generation 4, each give 0.
        assertEquals(1, workflow.isCurrentOwner(1, 5, "SYNC", "owner-a"))
        assertEquals(0, workflow.isCurrentOwner(1, 5, "SYNC", "owner-b"))
        assertEquals(0, workflow.isCurrentOwner(1, 4, "SYNC", "owner-a"))
    }

    @Test
    fun catalogPagesAndIndexRowsAreReplacedMarkedAndPruned() = runBlocking {
        val entries = db.vodCatalogEntryDao()
        // Builds count entries at positions 0 until count. The last argument is page * 100 +
        // position, so page 2, position 1 becomes 201.
        fun page(page: Int, count: Int) = (0 until count).map { VodCatalogEntryEntity(1, 30, page, it, ContentType.MOVIE, page * 100L + it) }
        entries.replacePage(1, 30, 1, page(1, 3))
        entries.replacePage(1, 30, 2, page(2, 2))
        entries.replacePage(1, 30, 1, page(1, 1))
        // Replacing page 1 with one entry drops its earlier three, so category 30 holds 1 + 2 = 3
        // entries, not 6. Category 31 was never written.
        assertEquals(3, entries.countByCategory(1, 30))
        assertEquals(0, entries.countByCategory(1, 31))

        sql("INSERT INTO xtream_index_jobs (providerId, section, state, totalCategories, completedCategories, indexedRows, updatedAt) VALUES (1, 'MOVIE', 'QUEUED', 4, 0, 0, 9)")
        sql("INSERT INTO xtream_index_jobs (providerId, section, state, totalCategories, completedCategories, indexedRows, updatedAt) VALUES (2, 'MOVIE', 'QUEUED', 4, 0, 0, 9)")
        val jobs = db.xtreamIndexJobDao()
        assertEquals("QUEUED", jobs.get(1, ContentType.MOVIE.name)?.state)
        // Jobs are looked up by section name. Deleting provider 1's jobs leaves provider 2's
        // queued MOVIE job with its totalCategories of 4.
        jobs.deleteByProvider(1)
        assertNull(jobs.get(1, ContentType.MOVIE.name))
        assertEquals(4, jobs.get(2, ContentType.MOVIE.name)?.totalCategories)

        listOf("MOVIE" to 1, "MOVIE" to 2, "SERIES" to 3, "LIVE" to 4).forEach { (type, id) ->
            sql("INSERT INTO xtream_content_index (providerId, contentType, remoteId, state, indexedAt) VALUES (1, '$type', $id, 'ACTIVE', 1)")
        }
        val index = db.xtreamContentIndexDao()
        // Only the two MOVIE rows and the SERIES row of provider 1 are counted, so the LIVE row is
        // not among the three.
        assertEquals(3, index.markVodAndSeriesRowsStaleForRebuild(1))
        // The rebuild saw movie 2 again; movie 1 stays stale and is pruned, live rows are untouched.
        sql("UPDATE xtream_content_index SET state = 'ACTIVE' WHERE remoteId = 2")
        // Each prune returns how many rows of that type it deleted: movie 1 for MOVIE and series 3
        // for SERIES. LIVE has none, since no live row was marked stale.
        assertEquals(1, index.pruneStaleLocalContentRows(1, ContentType.MOVIE.name))
        assertEquals(1, index.pruneStaleLocalContentRows(1, ContentType.SERIES.name))
        assertEquals(0, index.pruneStaleLocalContentRows(1, ContentType.LIVE.name))
    }
}
