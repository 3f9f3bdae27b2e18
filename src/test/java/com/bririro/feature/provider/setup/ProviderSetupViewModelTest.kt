/*
 * Builds ProviderSetupViewModel by hand over an in-memory Room database, with real Xtream, Stalker
 * and Jellyfin clients and an M3U parser, and drives each source type through it against the local
 * test server. A test fills a ProviderSetupForm and calls save. Results reach uiState
 * asynchronously, so await alternates idling the main looper with short sleeps until the state
 * matches, and savedProvider then reads the stored row back. Every viewModel() call builds a new
 * ViewModel over the same database and CredentialCrypto, so one instance can load for editing what
 * another saved.
 */
package com.bririro.feature.provider.setup

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.bririro.data.local.BririRoDatabase
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.local.inMemoryDatabase
import com.bririro.data.parser.M3uParser
import com.bririro.data.preferences.PreferencesCorruptionRecovery
import com.bririro.data.preferences.PreferencesRepository
import com.bririro.data.provider.ProviderConfigurationCodec
import com.bririro.data.provider.RoomProviderSnapshotRepository
import com.bririro.data.provider.TypedProviderClientFactory
import com.bririro.data.remote.jellyfin.JellyfinProvider
import com.bririro.data.remote.stalker.OkHttpStalkerApiService
import com.bririro.data.remote.stalker.StalkerPortalStateStore
import com.bririro.data.remote.stalker.StalkerRemoteIdentityResolver
import com.bririro.data.remote.xtream.XtreamApiService
import com.bririro.data.repository.ProviderRepositoryImpl
import com.bririro.data.security.CredentialCrypto
import com.bririro.data.sync.ProviderSyncWorkScheduler
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.StalkerProfileVerification
import com.bririro.feature.provider.R
import com.bririro.stubs.StandInIptvServer
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Each source type through the setup ViewModel and its real client, answered by the stand-in
 * IPTV server (stubs/iptv-server) on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class ProviderSetupViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A fresh in-memory database for each test instance, closed after the test, so no provider
     * rows carry over between tests.
     */
    private val db: BririRoDatabase = inMemoryDatabase()
    /**
     * The same crypto encrypts inside the ViewModel and decrypts in assertions, so stored secrets
     * can be read back.
     */
    private val crypto = CredentialCrypto(context)

    @After
    fun closeDatabase() = db.close()

    @Test
    fun xtreamAccountIsVerifiedStoredWithItsPasswordEncryptedAndItsSyncQueued() {
        val viewModel = viewModel()
        viewModel.save(ProviderSetupForm(name = "Demo", serverUrl = base, username = "demo", password = "demo123"))
        val provider = savedProvider(viewModel)
        assertEquals(ProviderType.XTREAM_CODES, provider.type)
        assertTrue(provider.isActive)
        assertNotEquals("demo123", provider.password)
        assertEquals("demo123", crypto.decryptIfNeeded(provider.password))
        // Sync is queued as unique work named provider_sync_<id>; single() also fails if there are
        // zero entries or several.
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("provider_sync_${provider.id}").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
    }

    @Test
    fun stalkerPortalOverHttpAsksFirstAndAnUnconfirmedDeviceMayBeSavedUnverified() {
        val viewModel = viewModel().apply { updateSourceType(ProviderSetupViewModel.SetupSourceType.STALKER) }
        // The portal URL is plain http, so save stops at a transport challenge until
        // acceptStalkerTransportChallenge resumes it.
        viewModel.save(ProviderSetupForm(serverUrl = "$base/stalker_portal/c/", macAddress = "00:1A:79:00:00:01"))
        assertEquals(StalkerTransportChallenge.INSECURE_HTTP, viewModel.uiState.value.stalkerTransportChallenge)
        viewModel.acceptStalkerTransportChallenge()
        val verified = savedProvider(viewModel)
        assertEquals("00:1A:79:00:00:01", verified.stalkerMacAddress)
        assertEquals(StalkerProfileVerification.VERIFIED, verified.stalkerProfileVerification)

        val unconfirmed = viewModel().apply { updateSourceType(ProviderSetupViewModel.SetupSourceType.STALKER) }
        // A second MAC, in lower case, whose profile check ends inconclusive rather than verified.
        unconfirmed.save(ProviderSetupForm(serverUrl = "$base/stalker_portal/c/", macAddress = "00:1a:79:00:00:02"))
        unconfirmed.acceptStalkerTransportChallenge()
        await(unconfirmed) { it.stalkerVerificationInconclusive }
        // The unverified save is called only after the ViewModel has reported the inconclusive
        // result.
        unconfirmed.saveStalkerWithoutVerification()
        assertEquals(StalkerProfileVerification.UNVERIFIED, savedProvider(unconfirmed).stalkerProfileVerification)
    }

    @Test
    fun m3uPlaylistIsReadFromItsUrlAndFromAnImportedFile() {
        // Tab 0 takes the playlist from a URL, and that URL becomes the provider's serverUrl.
        val byUrl = viewModel().apply { updateM3uTab(0) }
        byUrl.save(ProviderSetupForm(m3uUrl = "$base/playlist.m3u"))
        assertEquals("$base/playlist.m3u", savedProvider(byUrl).serverUrl)

        val file = File(context.filesDir, "list.m3u").apply { writeText("#EXTM3U\n#EXTINF:-1 group-title=\"News\",One\nhttp://127.0.0.1/1.ts\n") }
        val byFile = viewModel().apply { updateM3uTab(1) }
        byFile.save(ProviderSetupForm(m3uUrl = "file://${file.absolutePath}"))
        val fromFile = savedProvider(byFile)
        assertEquals(ProviderType.M3U, fromFile.type)

        // Edited and saved again unchanged, the imported file is still taken.
        val editing = viewModel()
        // loadForEdit returns a nullable form; the !! fails the test if the saved row cannot be
        // loaded back.
        editing.save(runBlocking { editing.loadForEdit(fromFile.id) }!!)
        assertNull(editing.uiState.value.validationMessage)
        assertEquals(fromFile.serverUrl, savedProvider(editing).serverUrl)
    }

    @Test
    fun jellyfinSignsInAndKeepsTheServersTokenNotThePassword() {
        val viewModel = viewModel().apply { updateSourceType(ProviderSetupViewModel.SetupSourceType.JELLYFIN) }
        viewModel.save(ProviderSetupForm(serverUrl = base, username = "demo", password = "demo123"))
        val saved = savedProvider(viewModel)
        val token = crypto.decryptIfNeeded(saved.password)
        // The stored secret is a 32-character token from the server, distinct from the typed
        // password.
        assertTrue(token.length == 32 && token != "demo123")
        // Opened for editing, the password field is empty, not the stored token.
        assertEquals("", runBlocking { viewModel().loadForEdit(saved.id) }!!.password)
    }

    @Test
    fun anEmptyServerAndAWrongPasswordAreRefused() {
        val viewModel = viewModel()
        // A blank server fails validation synchronously, so the message, a string resource id, is
        // checked without await.
        viewModel.save(ProviderSetupForm(serverUrl = " ", username = "demo", password = "demo123"))
        assertEquals(R.string.setup_server_hint, viewModel.uiState.value.validationMessage)

        // The same ViewModel is reused; the server refuses the wrong password, and the error stays
        // in state.
        viewModel.save(ProviderSetupForm(serverUrl = base, username = "demo", password = "wrong"))
        val refused = await(viewModel) { !it.isLoading && it.errorMessage != null }
        assertEquals("Invalid username or password.", refused.errorMessage)
        assertNull(refused.savedProviderId)
        // No provider row is written for a refused account.
        assertTrue(runBlocking { db.providerDao().getAllSync() }.isEmpty())
    }

    /**
     * Each call builds new HTTP clients, parsers and repositories, but all of them use the test's
     * single db, context and crypto.
     */
    private fun viewModel(): ProviderSetupViewModel {
        val okHttp = OkHttpClient()
        val json = Json { ignoreUnknownKeys = true; isLenient = true }
        val gson = Gson()
        // Supplies the ViewModel's per-type clients; the Stalker state store writes into the test
        // database.
        val clients = TypedProviderClientFactory(
            XtreamApiService(okHttp, json),
            OkHttpStalkerApiService(okHttp),
            JellyfinProvider(okHttp, json),
            PreferencesRepository(context, PreferencesCorruptionRecovery(context)),
            StalkerRemoteIdentityResolver(),
            StalkerPortalStateStore(db.stalkerPortalStateDao(), gson)
        )
        val snapshots = RoomProviderSnapshotRepository(
            db.providerDao(), db.providerSnapshotDao(), db.stalkerPortalStateDao(), ProviderConfigurationCodec(gson, crypto), gson
        )
        return ProviderSetupViewModel(
            context, ProviderRepositoryImpl(db.providerDao(), db.programDao(), db.syncMetadataDao(), db.providerConfigRevisionDao(), com.bririro.data.sync.ProviderWorkflowCommitFence(), com.bririro.data.remote.stalker.StalkerPortalStateStore(db.stalkerPortalStateDao(), com.google.gson.Gson())), snapshots, clients, crypto, okHttp, M3uParser(),
            ProviderSyncWorkScheduler(context), db.providerDao()
        )
    }

    /**
     * Waits until the save has either stored a row or failed, throws with the error text on
     * failure, and otherwise reads the row by id.
     */
    private fun savedProvider(viewModel: ProviderSetupViewModel): ProviderEntity {
        val id = await(viewModel) { it.savedProviderId != null || it.errorMessage != null }.let { state ->
            state.savedProviderId ?: error("Not saved: ${state.errorMessage}")
        }
        return runBlocking { db.providerDao().getById(id) }!!
    }

    /**
     * Each pass idles the main looper so posted work runs, then tests the current uiState. Between
     * passes it sleeps 20 ms. Once 10 s of wall time have passed, it throws with the last state it
     * saw.
     */
    private fun await(viewModel: ProviderSetupViewModel, predicate: (ProviderSetupState) -> Boolean): ProviderSetupState {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = viewModel.uiState.value
            if (predicate(state)) return state
            check(System.currentTimeMillis() < deadline) { "State never matched: $state" }
            Thread.sleep(20)
        }
    }

    /**
     * Read from the shared server object when each test instance is built.
     */
    private val base = StandInIptvServer.base
}
