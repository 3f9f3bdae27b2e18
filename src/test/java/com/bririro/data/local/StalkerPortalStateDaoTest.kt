/*
 * Checks the Stalker portal state DAO against a fresh in-memory Room database that is built before
 * each test and closed after it. The single test writes a fully filled entity for provider 7,
 * reads it back, overwrites it with a second upsert, then invalidates it. Each assertion depends
 * on the row the previous step left behind, so the steps must stay in this order.
 */
package com.bririro.data.local

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bririro.data.local.dao.StalkerPortalStateDao_Impl
import com.bririro.data.local.entity.StalkerPortalStateEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StalkerPortalStateDaoTest {
    private lateinit var db: BririRoDatabase

    @Before
    fun open() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // allowMainThreadQueries lets the runBlocking body call the DAO on the test thread without
        // Room refusing. The in-memory database is discarded on close, so every test starts with
        // no rows.
        db = Room.inMemoryDatabaseBuilder(context, BririRoDatabase::class.java).allowMainThreadQueries().build()
    }

    @After
    fun close() = db.close()

    @Test
    fun checkedInImplWritesReadsReplacesAndInvalidatesState() = runBlocking {
        val dao = db.stalkerPortalStateDao()
        // The DAO the database hands out must be the StalkerPortalStateDao_Impl class, so the
        // calls below exercise that implementation.
        assertTrue(dao is StalkerPortalStateDao_Impl)
        val learned = StalkerPortalStateEntity(
            providerId = 7,
            workingEndpoint = "http://portal.test/stalker_portal/server/load.php",
            bootstrapRecipe = "handshake,get_profile",
            bulkLiveSupported = true,
            bulkLiveCategoryFidelity = false,
            movieWildcardSupported = null,
            seriesWildcardSupported = true,
            epgSupported = null,
            safeMetadataConcurrency = 2,
            stressCooldownUntil = 1_000L,
            endpointHealthJson = "{\"load.php\":\"ok\"}",
            endpointFailedUntil = 0L,
            validatedAt = 5_000L,
            schemaVersion = 3,
            configurationGeneration = 11L,
            learningJson = "{}",
            observationSource = "SYNC",
            observedAt = 6_000L
        )

        dao.upsert(learned)
        assertEquals(learned, dao.get(7))
        // Lookups key on providerId: provider 8 has no row, so get returns null.
        assertNull(dao.get(8))

        // A second upsert overwrites the whole row; a flag set back to null reads as unknown again.
        val relearned = learned.copy(bulkLiveSupported = null, epgSupported = false, configurationGeneration = 12L, observationSource = "PLAYBACK")
        dao.upsert(relearned)
        assertEquals(relearned, dao.get(7))

        // invalidate returns the number of rows it affected. It is 1 for the stored row and 0 on a
        // repeat, and afterwards get finds nothing for provider 7.
        assertEquals(1, dao.invalidate(7))
        assertEquals(0, dao.invalidate(7))
        assertNull(dao.get(7))
    }
}
