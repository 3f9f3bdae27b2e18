package com.bririro.data.manager

import androidx.test.core.app.ApplicationProvider
import com.bririro.app.BririRoApp
import com.bririro.data.local.entity.EpgSourceEntity
import com.bririro.data.local.entity.M3uClassificationRuleEntity
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.security.CredentialCrypto
import com.bririro.domain.manager.BackupConflictStrategy
import com.bririro.domain.manager.BackupImportPlan
import com.bririro.domain.model.ProviderStatus
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Result
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackupManagerImplTest {
    private val app = ApplicationProvider.getApplicationContext<BririRoApp>()

    @Test
    fun aBackupRestoresItsProvidersIntoAnEmptyDeviceAndMatchesThemAfterwards() = runBlocking {
        val db = app.databaseStartupCoordinator.awaitReady()
        val dao = db.providerDao()
        val crypto = CredentialCrypto(app)
        val backups = BackupManagerImpl(app, dao, crypto, Gson(), db.epgSourceDao(), db.playbackHistoryDao(), db.m3uClassificationDao())
        val id = dao.insert(ProviderEntity(
            name = "Panel", type = ProviderType.XTREAM_CODES, serverUrl = "http://127.0.0.1:8765",
            username = "demo", password = crypto.encryptIfNeeded("demo123"), isActive = true
        ))
        db.m3uClassificationDao().upsertRule(M3uClassificationRuleEntity(providerId = id, categoryId = 7, categoryName = "Sports", target = "SERIES"))
        val file = File(app.cacheDir, "backup.json").toURI().toString()
        assertTrue(backups.exportConfig(file) is Result.Success)

        dao.delete(id)
        val restored = backups.importConfig(file, BackupImportPlan(BackupConflictStrategy.REPLACE_EXISTING, false, false))
        assertEquals(listOf("Providers", "EPG Sources", "M3U Classification"), restored.getOrNull())
        val provider = dao.getAllSync().single()
        // The category rule went with its provider and came back under the provider's new id.
        assertEquals(listOf("Sports" to "SERIES"), db.m3uClassificationDao().getRules(provider.id).map { it.categoryName to it.target })
        assertEquals("demo123", crypto.decryptIfNeeded(provider.password))
        assertTrue(provider.isActive)

        backups.importConfig(file, BackupImportPlan(BackupConflictStrategy.KEEP_EXISTING, false, false))
        assertEquals(listOf(provider.id), dao.getAllSync().map { it.id })
    }

    @Test
    fun aRestoredStalkerPortalOverPlainHttpIsPartialAndAKnownGuideIsKept() = runBlocking {
        val db = app.databaseStartupCoordinator.awaitReady()
        val crypto = CredentialCrypto(app)
        val backups = BackupManagerImpl(app, db.providerDao(), crypto, Gson(), db.epgSourceDao(), db.playbackHistoryDao(), db.m3uClassificationDao())
        val providerId = db.providerDao().insert(ProviderEntity(
            name = "Portal", type = ProviderType.STALKER_PORTAL, serverUrl = "http://127.0.0.1:8765/stalker_portal/c/",
            stalkerMacAddress = "00:1A:79:00:00:01"
        ))
        val guide = EpgSourceEntity(name = "Guide", url = "http://127.0.0.1:8765/guide.xml")
        val guideId = db.epgSourceDao().insert(guide)
        val file = File(app.cacheDir, "portal.json").toURI().toString()
        assertTrue(backups.exportConfig(file) is Result.Success)
        db.providerDao().delete(providerId)
        db.epgSourceDao().update(guide.copy(id = guideId, name = "Renamed here"))

        backups.importConfig(file, BackupImportPlan(BackupConflictStrategy.KEEP_EXISTING, false, false))
        val portal = db.providerDao().getAllSync().single()
        assertEquals(ProviderStatus.PARTIAL, portal.status)
        assertEquals(listOf(portal.id), backups.lastRestoredProviderIds)
        assertEquals("Renamed here", db.epgSourceDao().getByUrl(guide.url)?.name)
    }
}
