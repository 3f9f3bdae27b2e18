/*
 * Runs whole provider syncs through the app's SyncManager against a Python IPTV server. The server
 * is started once for the class from a temporary copy of its directory. sync inserts a provider
 * and runs syncProvider, count reads row counts for one provider, and assertSynced requires a
 * Success, non-empty tables and an ACTIVE provider. Further tests cover M3U VOD classification,
 * episode numbers taken from names, a channel removed from the served catalog, and the error state
 * left by an unreachable server or refused credentials.
 */
package com.bririro.data.sync

import androidx.test.core.app.ApplicationProvider
import com.bririro.app.BririRoApp
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.domain.model.ProviderStatus
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Result
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A provider of each source type synced through SyncManager against the stand-in IPTV server on
 * loopback, and one whose server is down.
 */
@RunWith(RobolectricTestRunner::class)
class ProviderCatalogSyncTest {
    private val app = ApplicationProvider.getApplicationContext<BririRoApp>()
    private val syncManager = EntryPointAccessors.fromApplication(app, SyncWorker.SyncWorkerEntryPoint::class.java).syncManager()

    /**
     * Returns the new provider id together with the sync result, so callers can check rows under
     * that id.
     */
    private fun sync(provider: ProviderEntity): Pair<Long, Result<SyncOutcome>> = runBlocking {
        val id = syncManager.providerDao.insert(provider)
        id to syncManager.syncProvider(id)
    }

    /**
     * Both table and where are spliced into the SQL text and only the provider id is bound. The
     * default "1" makes the extra condition always true.
     */
    private fun count(table: String, providerId: Long, where: String = "1"): Int = runBlocking {
        app.databaseStartupCoordinator.awaitReady().openHelper.readableDatabase
            .query("SELECT COUNT(*) FROM $table WHERE providerId = ? AND $where", arrayOf<Any>(providerId)).use { it.moveToFirst(); it.getInt(0) }
    }

    private fun assertSynced(result: Pair<Long, Result<SyncOutcome>>, vararg tables: String) {
        val (id, outcome) = result
        assertTrue("$outcome", outcome is Result.Success)
        tables.forEach { assertTrue("$it of provider $id", count(it, id) > 0) }
        // A successful sync must also leave the provider's status ACTIVE.
        assertEquals(ProviderStatus.ACTIVE, runBlocking { syncManager.providerDao.getById(id)!!.status })
    }

    @Test
    fun xtreamCatalogAndGuideReachTheDatabase() {
        val result = sync(ProviderEntity(type = ProviderType.XTREAM_CODES, serverUrl = base, username = "demo", password = "demo123"))
        assertSynced(result, "categories", "channels", "movies", "series", "programs")
        // The panel's added date, in seconds, is kept in milliseconds (Laugh Track's).
        assertEquals(1, count("movies", result.first, "addedAt = 1765000000000"))
    }

    @Test
    fun stalkerCatalogAndGuideReachTheDatabase() = assertSynced(
        sync(ProviderEntity(type = ProviderType.STALKER_PORTAL, serverUrl = "$base/stalker_portal/c/", stalkerMacAddress = "00:1A:79:00:00:01")),
        "categories", "channels", "movies", "series", "programs"
    )

    @Test
    fun m3uPlaylistAndItsGuideReachTheDatabase() = assertSynced(
        sync(ProviderEntity(type = ProviderType.M3U, serverUrl = "$base/playlist.m3u")),
        "categories", "channels", "programs"
    )

    @Test
    fun anM3uProvidersFilmsFollowItsVodClassificationSwitch() = runBlocking {
        val id = syncManager.providerDao.insert(ProviderEntity(type = ProviderType.M3U, serverUrl = "$base/playlist.m3u"))
        // With classification off, the film entry stays a channel under its full name. Turning
        // classification on and syncing again moves it into movies and removes that channel.
        syncManager.preferencesRepository.setM3uVodClassificationEnabled(id, false)
        syncManager.syncProvider(id)
        assertEquals(0, count("movies", id))
        assertEquals(1, count("channels", id, "name = 'The Quiet Harbour (2019)'"))
        syncManager.preferencesRepository.setM3uVodClassificationEnabled(id, true)
        syncManager.syncProvider(id)
        assertEquals(1, count("movies", id))
        assertEquals(0, count("channels", id, "name = 'The Quiet Harbour (2019)'"))
    }

    @Test
    fun anM3uEpisodeIsFiledUnderTheSeasonAndNumberOfItsName() {
        val playlist = File(app.filesDir, "episodes.m3u")
        playlist.writeText("#EXTM3U\n#EXTINF:-1 group-title=\"Shows\",Harbour Tales S02E03\n$base/series/demo/demo123/5.mp4\n")
        val (id, _) = sync(ProviderEntity(type = ProviderType.M3U, serverUrl = "file://${playlist.absolutePath}"))
        // Season 2 and episode 3 are read from the S02E03 in the name.
        assertEquals(1, count("episodes", id, "seasonNumber = 2 AND episodeNumber = 3"))
    }

    @Test
    fun jellyfinLibrariesReachTheDatabase() {
        // The provider's password field holds the access token from a prior authenticate call, not
        // the account password.
        val session = runBlocking { syncManager.jellyfinClient.authenticate(base, "demo", "demo123") } as Result.Success
        assertSynced(
            sync(ProviderEntity(type = ProviderType.JELLYFIN, serverUrl = base, username = "demo", password = session.data.accessToken)),
            "categories", "movies", "series"
        )
    }

    @Test
    fun aChannelRemovedFromTheServerIsDroppedByTheNextSync() {
        val (id, _) = sync(ProviderEntity(type = ProviderType.XTREAM_CODES, serverUrl = base, username = "demo", password = "demo123"))
        // Edits the copied catalog.json that the server reads, dropping the line with channel id
        // 102.
        val catalog = File(data, "catalog.json")
        val original = catalog.readText()
        catalog.writeText(original.lines().filterNot { "\"id\": 102," in it }.joinToString("\n"))
        catalog.setLastModified(System.currentTimeMillis() + 2_000)
        try {
            assertTrue(runBlocking { syncManager.syncProvider(id) } is Result.Success)
        } finally {
            catalog.writeText(original)
        }
        // Twelve channels remain after the removal, none of them with streamId 102.
        assertEquals(12, count("channels", id))
        assertEquals(0, count("channels", id, "streamId = 102"))
    }

    @Test
    fun aServerThatIsDownLeavesTheProvidersErrorStored() {
        // The port is bound and released at once, so nothing listens on it and the connection
        // fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        val (id, outcome) = sync(ProviderEntity(type = ProviderType.XTREAM_CODES, serverUrl = "http://127.0.0.1:$closedPort", username = "demo", password = "demo123"))
        assertTrue(outcome is Result.Error)
        assertEquals(ProviderStatus.ERROR, runBlocking { syncManager.providerDao.getById(id)!!.status })
        // The sync metadata row records status ERROR and the exact message the Result carried.
        val metadata = runBlocking { app.databaseStartupCoordinator.awaitReady().syncMetadataDao().getSync(id)!! }
        assertEquals("ERROR", metadata.lastSyncStatus)
        assertEquals((outcome as Result.Error).message, metadata.lastSyncError)
    }

    @Test
    fun refusedCredentialsLeaveTheProvidersErrorStored() {
        // The server answers, but the wrong password is refused, and the provider is again left in
        // ERROR.
        val (id, outcome) = sync(ProviderEntity(type = ProviderType.XTREAM_CODES, serverUrl = base, username = "demo", password = "wrong"))
        assertTrue(outcome is Result.Error)
        assertEquals(ProviderStatus.ERROR, runBlocking { syncManager.providerDao.getById(id)!!.status })
    }

    companion object {
        private lateinit var server: Process
        private var base = ""

        /** A copy of the stand-in with its data files, which a test may edit while it runs. */
        private val data = Files.createTempDirectory("iptv-server").toFile()

        @BeforeClass
        @JvmStatic
        fun startStandIn() {
            val port = ServerSocket(0).use { it.localPort }
            // The copy is made before the start, so the server runs from the editable files the
            // tests change.
            File("stubs/iptv-server").copyRecursively(data)
            server = ProcessBuilder("python3", File(data, "server.py").path, "$port").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            base = "http://127.0.0.1:$port"
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) Thread.sleep(100)
        }

        @AfterClass
        @JvmStatic
        fun stopStandIn() {
            server.destroy()
            // The copy is deleted only after the server has been stopped.
            data.deleteRecursively()
        }
    }
}
