/*
 * Round-trips the app's configuration through BackupManagerImpl. Each test stores data in the
 * app's database, exports it to a JSON file in the cache directory, then removes or alters the
 * local copy. It then imports the file under a BackupImportPlan and checks what came back. The
 * manager comes from the Hilt graph and the database from the app's startup coordinator, so both
 * act on the same data. Restored rows get new ids, so assertions find them by name, URL, stream id
 * or provider id rather than by the exported ids.
 */
package com.bririro.data.manager

import androidx.test.core.app.ApplicationProvider
import com.bririro.app.BririRoApp
import com.bririro.data.local.entity.ChannelEntity
import com.bririro.data.local.insertChannel
import com.bririro.data.local.entity.EpgSourceEntity
import com.bririro.data.local.entity.M3uClassificationRuleEntity
import com.bririro.data.local.entity.FavoriteEntity
import com.bririro.data.local.entity.PlaybackHistoryEntity
import com.bririro.data.local.entity.SeriesEntity
import com.bririro.data.local.entity.ProviderEpgSourceEntity
import com.bririro.data.local.entity.VirtualGroupEntity
import com.bririro.data.manager.recording.RecordingReconcileWorker
import com.bririro.data.manager.reminder.ProgramReminderRestoreWorker
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Program
import com.bririro.domain.model.RecordingRequest
import kotlinx.coroutines.flow.first
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.security.CredentialCrypto
import com.bririro.domain.manager.BackupConflictStrategy
import com.bririro.domain.manager.BackupImportPlan
import com.bririro.domain.model.ProviderStatus
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.Result
import com.bririro.data.sync.ProviderSyncWorker
import dagger.hilt.android.EntryPointAccessors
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

    /**
     * Obtains the manager through the sync worker's Hilt entry point and casts it to the
     * implementation class under test.
     */
    private fun backupManager() =
        EntryPointAccessors.fromApplication(app, ProviderSyncWorker.ProviderSyncWorkerEntryPoint::class.java).backupManager() as BackupManagerImpl

    @Test
    fun aBackupRestoresItsProvidersIntoAnEmptyDeviceAndMatchesThemAfterwards() = runBlocking {
        // Waits until the app's database is ready and returns it.
        val db = app.databaseStartupCoordinator.awaitReady()
        val dao = db.providerDao()
        // The password is stored encrypted, so the later decryptIfNeeded check proves the restored
        // value still decrypts to the same plain text.
        val crypto = CredentialCrypto(app)
        val backups = backupManager()
        val id = dao.insert(ProviderEntity(
            name = "Panel", type = ProviderType.XTREAM_CODES, serverUrl = "http://127.0.0.1:8765",
            username = "demo", password = crypto.encryptIfNeeded("demo123"), isActive = true
        ))
        db.m3uClassificationDao().upsertRule(M3uClassificationRuleEntity(providerId = id, categoryId = 7, categoryName = "Sports", target = "SERIES"))
        val file = File(app.cacheDir, "backup.json").toURI().toString()
        // exportConfig takes the file as a URI string and reports Result.Success once the backup
        // is written.
        assertTrue(backups.exportConfig(file) is Result.Success)

        dao.delete(id)
        // With the provider deleted, the import has to recreate it.
        val restored = backups.importConfig(file, BackupImportPlan(BackupConflictStrategy.REPLACE_EXISTING, false, false))
        // The success value names the sections that were restored. orEmpty turns a failed result
        // into an empty list, so a failure makes containsAll false.
        assertTrue(restored.getOrNull().orEmpty().containsAll(listOf("Providers", "EPG Sources", "M3U Classification")))
        val provider = dao.getAllSync().single()
        // The category rule went with its provider and came back under the provider's new id.
        assertEquals(listOf("Sports" to "SERIES"), db.m3uClassificationDao().getRules(provider.id).map { it.categoryName to it.target })
        assertEquals("demo123", crypto.decryptIfNeeded(provider.password))
        assertTrue(provider.isActive)

        // Importing again with KEEP_EXISTING finds the provider present and adds no copy, so the
        // single id is unchanged.
        backups.importConfig(file, BackupImportPlan(BackupConflictStrategy.KEEP_EXISTING, false, false))
        assertEquals(listOf(provider.id), dao.getAllSync().map { it.id })
    }

    @Test
    fun restoredHistoryFindsItsChannelByTheProvidersIdWhereTheCatalogsRowIdsDiffer() = runBlocking {
        val db = app.databaseStartupCoordinator.awaitReady()
        val backups = backupManager()
        val a = db.providerDao().insert(ProviderEntity(name = "A", type = ProviderType.M3U, serverUrl = "http://127.0.0.1:8765/a.m3u", isActive = true))
        val harbour = ChannelEntity(providerId = a, streamId = 42, name = "Harbour News", streamUrl = "http://127.0.0.1:8765/42.ts", categoryId = 1)
        // Metro 24 is inserted first, so Harbour News gets a later row id. When the catalog later
        // holds Harbour News alone, its row id can no longer match watchedId.
        db.insertChannel(harbour.copy(streamId = 7, name = "Metro 24", streamUrl = "http://127.0.0.1:8765/7.ts"))
        db.insertChannel(harbour)
        // A live history entry stores the channel's row id as contentId, found here through
        // streamId 42.
        val watchedId = db.channelDao().getByProviderSync(a).single { it.streamId == 42L }.id
        db.playbackHistoryDao().insertOrUpdate(PlaybackHistoryEntity(providerId = a, contentId = watchedId, contentType = ContentType.LIVE, title = "Harbour News", streamUrl = harbour.streamUrl))
        val dockside = SeriesEntity(seriesId = 9, name = "Dockside Detectives", categoryId = 2)
        db.seriesDao().upsertCategoryPage(a, listOf(dockside.copy(seriesId = 8, name = "Orbit Station"), dockside))
        // An episode is kept under the provider's episode id, and its series by the series' row.
        val seriesRow = db.seriesDao().getBySeriesIds(a, listOf(9)).single().id
        db.playbackHistoryDao().insertOrUpdate(PlaybackHistoryEntity(providerId = a, contentId = 501, contentType = ContentType.SERIES_EPISODE, title = "Dockside Detectives S1E1", seriesId = seriesRow))
        val file = File(app.cacheDir, "history.json").toURI().toString()
        assertTrue(backups.exportConfig(file) is Result.Success)

        // Another device's catalog holds the channel under another row id.
        db.openHelper.writableDatabase.execSQL("DELETE FROM channels")
        db.openHelper.writableDatabase.execSQL("DELETE FROM series")
        // Clearing history forces the import to recreate both entries from the file.
        db.playbackHistoryDao().deleteAll()
        db.insertChannel(harbour)
        db.seriesDao().upsertCategoryPage(a, listOf(dockside))
        val localId = db.channelDao().getByProviderSync(a).single().id
        val localSeriesRow = db.seriesDao().getBySeriesIds(a, listOf(9)).single().id
        backups.importConfig(file, BackupImportPlan(BackupConflictStrategy.KEEP_EXISTING, false, true))
        // The channel entry is matched again to the local row of Harbour News and keeps a null
        // seriesId. The episode keeps the provider's episode id 501, and its seriesId moves to the
        // local series row.
        assertEquals(setOf(localId to null, 501L to localSeriesRow), db.playbackHistoryDao().getAllSync().map { it.contentId to it.seriesId }.toSet())
    }

    @Test
    fun aRestoredStalkerPortalOverPlainHttpIsPartialAndAKnownGuideIsKept() = runBlocking {
        val db = app.databaseStartupCoordinator.awaitReady()
        val crypto = CredentialCrypto(app)
        val backups = backupManager()
        val providerId = db.providerDao().insert(ProviderEntity(
            name = "Portal", type = ProviderType.STALKER_PORTAL, serverUrl = "http://127.0.0.1:8765/stalker_portal/c/",
            stalkerMacAddress = "00:1A:79:00:00:01"
        ))
        val guide = EpgSourceEntity(name = "Guide", url = "http://127.0.0.1:8765/guide.xml")
        val guideId = db.epgSourceDao().insert(guide)
        val file = File(app.cacheDir, "portal.json").toURI().toString()
        assertTrue(backups.exportConfig(file) is Result.Success)
        // The provider is gone, but the guide stays under the same URL with a local name.
        db.providerDao().delete(providerId)
        db.epgSourceDao().update(guide.copy(id = guideId, name = "Renamed here"))

        backups.importConfig(file, BackupImportPlan(BackupConflictStrategy.KEEP_EXISTING, false, false))
        val portal = db.providerDao().getAllSync().single()
        // A Stalker portal restored from a plain http server URL ends with PARTIAL status.
        assertEquals(ProviderStatus.PARTIAL, portal.status)
        // lastRestoredProviderIds lists the new id the portal received in this import.
        assertEquals(listOf(portal.id), backups.lastRestoredProviderIds)
        // KEEP_EXISTING leaves the guide already stored under that URL alone, so the local name
        // wins over the backup's "Guide".
        assertEquals("Renamed here", db.epgSourceDao().getByUrl(guide.url)?.name)
    }

    @Test
    fun aBackupCarriesTheSavedLibraryRemindersRecordingsProfilesAndGuideIntoAFreshInstall() = runBlocking {
        val db = app.databaseStartupCoordinator.awaitReady()
        val backups = backupManager()
        val reminders = EntryPointAccessors.fromApplication(app, ProgramReminderRestoreWorker.ProgramReminderRestoreWorkerEntryPoint::class.java).programReminderManager()
        val recordings = EntryPointAccessors.fromApplication(app, RecordingReconcileWorker.RecordingWorkerEntryPoint::class.java).recordingManager()
        val a = db.providerDao().insert(ProviderEntity(name = "A", type = ProviderType.M3U, serverUrl = "http://127.0.0.1:8765/a.m3u", isActive = true))
        val b = db.providerDao().insert(ProviderEntity(name = "B", type = ProviderType.M3U, serverUrl = "http://127.0.0.1:8765/b.m3u"))
        val channel = ChannelEntity(providerId = a, streamId = 42, name = "Harbour News", streamUrl = "http://127.0.0.1:8765/42.ts", categoryId = 1)
        db.insertChannel(channel)
        val channelId = db.channelDao().getByProviderSync(a).single().id
        val groupId = db.virtualGroupDao().insert(VirtualGroupEntity(providerId = a, name = "Evening", contentType = ContentType.LIVE))
        db.favoriteDao().insert(FavoriteEntity(providerId = a, contentId = channelId, contentType = ContentType.LIVE, groupId = groupId))
        // The profile lists b before a, and this order has to come back after import.
        db.combinedM3uDao().createProfile("Both", listOf(b, a))
        val guide = db.epgSourceDao().insert(EpgSourceEntity(name = "Guide", url = "http://127.0.0.1:8765/guide.xml"))
        db.providerEpgSourceDao().insert(ProviderEpgSourceEntity(a, guide, 0))
        // An hour ahead, so the reminder and the half-hour recording both lie in the future at
        // scheduling and at restore.
        val start = System.currentTimeMillis() + 3_600_000
        reminders.scheduleReminder(a, "harbour.news", "Harbour News", Program(channelId = "harbour.news", title = "Evening News", startTime = start, endTime = start + 1_800_000))
        assertTrue(recordings.scheduleRecording(RecordingRequest(a, channelId, "Harbour News", channel.streamUrl, start, start + 1_800_000, "Evening News")) is Result.Success)
        val file = File(app.cacheDir, "library.json").toURI().toString()
        assertTrue(backups.exportConfig(file) is Result.Success)

        // A fresh install: nothing of it is stored any more.
        recordings.observeRecordingItems().first().forEach { recordings.deleteRecording(it.id) }
        reminders.cancelReminder(a, "harbour.news", "Evening News", start)
        db.combinedM3uDao().getProfiles().first().forEach { db.combinedM3uDao().deleteProfile(it.id) }
        db.providerDao().delete(a)
        db.providerDao().delete(b)
        db.epgSourceDao().delete(guide)

        backups.importConfig(file, BackupImportPlan(BackupConflictStrategy.KEEP_EXISTING, true, true))
        val providers = db.providerDao().getAllSync().associateBy { it.name }
        // Providers come back with new ids, so they are found by name.
        val (newA, newB) = providers.getValue("A").id to providers.getValue("B").id
        val profile = db.combinedM3uDao().getProfiles().first().single()
        // Members return in the stored order, b then a, under their new ids.
        assertEquals(listOf(newB, newA), db.combinedM3uDao().getMembers(profile.id).map { it.providerId })
        // The provider's guide link points to the guide's new id, found again by its URL.
        assertEquals(listOf(db.epgSourceDao().getByUrl("http://127.0.0.1:8765/guide.xml")!!.id), db.providerEpgSourceDao().getForProviderSync(newA).map { it.epgSourceId })
        assertTrue(reminders.isReminderScheduled(newA, "harbour.news", "Evening News", start))
        // The recording is restored under provider A's new id.
        assertEquals(listOf(newA), recordings.observeRecordingItems().first().map { it.providerId })
        val group = db.virtualGroupDao().getByProviders(listOf(newA), ContentType.LIVE).first().single()
        assertEquals("Evening", group.name)

        // The favourite waits for its provider's catalog, and finds its channel once a sync has brought it.
        assertTrue(db.favoriteDao().getByProviders(listOf(newA)).first().isEmpty())
        db.insertChannel(channel.copy(providerId = newA))
        val syncedId = db.channelDao().getByProviderSync(newA).single().id
        // resumePendingRestore retries the held-back favourite. It now resolves to the synced
        // channel's row id and to the restored group's id.
        backups.resumePendingRestore()
        val favorite = db.favoriteDao().getByProviders(listOf(newA)).first().single()
        assertEquals(syncedId to group.id, favorite.contentId to favorite.groupId)
    }
}
