/*
 * Drives the SyncManager taken from the app's Hilt graph against a Python IPTV server started once
 * for the class on a free loopback port. Each test inserts a provider row and runs a sync, index
 * pass or guide call. It then checks the outcome with raw single-value queries on the app
 * database, which is awaited through databaseStartupCoordinator before each query. The checks
 * centre on xtream_index_jobs rows, which the code keeps for portal providers as well as Xtream
 * ones.
 */
package com.bririro.data.sync

import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.bririro.app.BririRoApp
import com.bririro.data.local.entity.ProgramEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Result
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The background index jobs against the stand-in IPTV server: a Stalker section indexed from its
 * checkpoints, an Xtream section's incremental pass and the sync that queues it, and a portal's
 * bulk guide.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogIndexSyncTest {
    private val app = ApplicationProvider.getApplicationContext<BririRoApp>()
    /**
     * The entry point hands the test the SyncManager that SyncWorker itself obtains, with its DAOs
     * and helpers.
     */
    private val syncManager = dagger.hilt.android.EntryPointAccessors
        .fromApplication(app, SyncWorker.SyncWorkerEntryPoint::class.java).syncManager()

    /**
     * Returns the first column of the first row as an Int; the args bind to the ? placeholders in
     * order.
     */
    private fun query(sql: String, vararg args: Any): Int = runBlocking {
        app.databaseStartupCoordinator.awaitReady().openHelper.readableDatabase.query(sql, args).use { it.moveToFirst(); it.getInt(0) }
    }

    @Test
    fun aStalkerIndexPassCheckpointsEveryMovieCategoryAndLeavesNothingToContinue() = runBlocking {
        val id = syncManager.providerDao.insert(
            ProviderEntity(type = ProviderType.STALKER_PORTAL, serverUrl = "$base/stalker_portal/c/", stalkerMacAddress = "00:1A:79:00:00:01")
        )
        // The full sync runs first, so the categories and queued index jobs exist before the index
        // pass works through them.
        assertTrue(syncManager.syncProvider(id) is Result.Success)

        val result = syncManager.processQueuedStalkerIndexJobs(id, false, ContentType.MOVIE, null) {}

        assertTrue("$result", result is Result.Success)
        // Every movie category but the portal's wildcard ("*") one, which repeats the others' items.
        val categories = query("SELECT COUNT(*) FROM categories WHERE providerId = ? AND type = 'MOVIE'", id)
        assertTrue(categories > 1)
        // Each movie category except the wildcard has one hydration row marked complete, so the
        // complete count is the category count minus 1.
        assertEquals(categories - 1, query("SELECT COUNT(*) FROM movie_category_hydration WHERE providerId = ? AND isComplete = 1", id))
        // The provider's MOVIE job ends in state COMPLETED.
        assertEquals(1, query("SELECT COUNT(*) FROM xtream_index_jobs WHERE providerId = ? AND section = 'MOVIE' AND state = 'COMPLETED'", id))
        val provider = syncManager.loadCompatibilityProvider(id)!!
        // Asked at the current time which section to index next, the coordinator must not return
        // MOVIE again.
        val next = syncManager.stalkerIndexContinuationCoordinator.chooseNextSection(
            provider, syncManager.createStalkerSyncProvider(provider), null, false, System.currentTimeMillis()
        )
        // Movies are checkpointed as complete, so only the series section can still be chosen.
        assertTrue(next.contentType != ContentType.MOVIE)
    }

    @Test
    fun anXtreamIndexPassStoresEachCategorysFilmsAndCompletesItsJob() = runBlocking {
        val id = syncManager.providerDao.insert(
            ProviderEntity(type = ProviderType.XTREAM_CODES, serverUrl = base, username = "demo", password = "demo123")
        )

        val result = syncManager.syncSection(id, ContentType.MOVIE, force = false)

        assertTrue("$result", result is Result.Success)
        val movies = query("SELECT COUNT(*) FROM movies WHERE providerId = ?", id)
        assertTrue(movies > 0)
        // The job's indexedRows must equal the movie rows actually stored for the provider.
        assertEquals(
            movies,
            query("SELECT indexedRows FROM xtream_index_jobs WHERE providerId = ? AND section = 'MOVIE' AND state = 'COMPLETED'", id)
        )
        // A completed job keeps no lastError.
        assertNull(syncManager.xtreamIndexJobDao.get(id, ContentType.MOVIE.name)!!.lastError)
    }

    @Test
    fun anXtreamSyncQueuesBothSectionsForTheIndexWorker() = runBlocking {
        val id = syncManager.providerDao.insert(
            ProviderEntity(type = ProviderType.XTREAM_CODES, serverUrl = base, username = "demo", password = "demo123")
        )

        // After the sync, each section's job has a category total above 0 and exactly one unique
        // work item named xtream_index_<id>_<section>.
        assertTrue(syncManager.syncProvider(id) is Result.Success)

        for (section in listOf("MOVIE", "SERIES")) {
            assertTrue(query("SELECT totalCategories FROM xtream_index_jobs WHERE providerId = ? AND section = ?", id, section) > 0)
            assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("xtream_index_${id}_$section").get().size)
        }
    }

    @Test
    fun aPortalsMoviesRetryAndLiveSyncRunThroughTheirSectionPlansAndCompleteTheirJobs() = runBlocking {
        val id = syncManager.providerDao.insert(
            ProviderEntity(type = ProviderType.STALKER_PORTAL, serverUrl = "$base/stalker_portal/c/", stalkerMacAddress = "00:1A:79:00:00:01")
        )

        // A forced MOVIE sync of the portal stores movies and leaves the MOVIE job COMPLETED.
        val result = syncManager.syncSection(id, ContentType.MOVIE, force = true)

        assertTrue("$result", result is Result.Success)
        assertTrue(query("SELECT COUNT(*) FROM movies WHERE providerId = ?", id) > 0)
        assertEquals(1, query("SELECT COUNT(*) FROM xtream_index_jobs WHERE providerId = ? AND section = 'MOVIE' AND state = 'COMPLETED'", id))

        // Settings' custom sync of live TV alone: the live section, not the movies again.
        val live = syncManager.syncSection(id, ContentType.LIVE, force = true)
        assertTrue("$live", live is Result.Success)
        val channels = query("SELECT COUNT(*) FROM channels WHERE providerId = ?", id)
        assertTrue(channels > 0)
        // Its job counts the channels stored, as the provider's card shows it.
        assertEquals(channels, query("SELECT indexedRows FROM xtream_index_jobs WHERE providerId = ? AND section = 'LIVE' AND state = 'COMPLETED'", id))
    }

    @Test
    fun aPlaylistsSeriesSyncRunsThePlaylist() = runBlocking {
        // The test name has a SERIES sync run the whole playlist, and the check only requires
        // series rows afterwards.
        val id = syncManager.providerDao.insert(ProviderEntity(type = ProviderType.M3U, serverUrl = "$base/playlist.m3u"))

        val result = syncManager.syncSection(id, ContentType.SERIES, force = true)

        assertTrue("$result", result is Result.Success)
        assertTrue(query("SELECT COUNT(*) FROM series WHERE providerId = ?", id) > 0)
    }

    @Test
    fun aPortalsBulkGuideIsKeptUnderTheChannelKeyOfItsAlias() = runBlocking {
        val id = syncManager.providerDao.insert(
            ProviderEntity(type = ProviderType.STALKER_PORTAL, serverUrl = "$base/stalker_portal/c/", stalkerMacAddress = "00:1A:79:00:00:01")
        )
        val provider = syncManager.loadCompatibilityProvider(id)!!
        val covered = mutableSetOf<String>()
        val buffer = mutableListOf<ProgramEntity>()

        // Portal channel id 101 is mapped to the channel key harbour.news. covered collects the
        // keys that received guide data, and buffer collects the program rows.
        val result = syncManager.createStalkerSyncProvider(provider).syncStalkerBulkEpg(
            mapOf("101" to "harbour.news"), covered, mutableSetOf(), Ref.IntRef(), buffer, provider, syncManager.epgSyncExecutor
        )

        assertTrue("$result", result is Result.Success)
        assertEquals(setOf("harbour.news"), covered)
        // Every buffered program is stored under the alias key, not the portal id, and under this
        // provider's id.
        assertTrue(buffer.isNotEmpty() && buffer.all { it.channelId == "harbour.news" && it.providerId == id })
    }

    companion object {
        private lateinit var server: Process
        private var base = ""

        @BeforeClass
        @JvmStatic
        fun startStandIn() {
            // Binding port 0 and then closing the socket yields a port number the server can be
            // told to bind.
            val port = ServerSocket(0).use { it.localPort }
            // Standard error is merged into standard output and both are discarded, so the child's
            // output does not reach the test log.
            server = ProcessBuilder("python3", "stubs/iptv-server/server.py", "$port").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            base = "http://127.0.0.1:$port"
            // Polls every 100 ms until a TCP connection succeeds, which means the server is
            // listening.
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) Thread.sleep(100)
        }

        @AfterClass
        @JvmStatic
        fun stopStandIn() = server.destroy()
    }
}
