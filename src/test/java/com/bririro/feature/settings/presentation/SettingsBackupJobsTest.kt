/*
 * Each test seeds the app's real database and launches MainActivity. withViewModel hands the test
 * the SettingsViewModel taken from the activity's store. The test then calls view model methods in
 * the order a user would and waits on uiState with the catalog tests' awaitState between steps.
 * The Drive test redirects Drive storage to a local folder through the bririro.drive system
 * property, and clearDrive removes that property after every test. awaitStarted reads intents the
 * activity launched from Robolectric's shadow.
 */
package com.bririro.feature.settings.presentation

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bririro.app.BririRoApp
import com.bririro.app.MainActivity
import com.bririro.app.settings.AppSettingsBackupFileAdapter
import com.bririro.data.local.entity.ProviderEntity
import com.bririro.data.local.entity.RecordingScheduleEntity
import com.bririro.domain.manager.BackupConflictStrategy
import com.bririro.domain.model.ProviderType
import com.bririro.domain.model.RecordingStatus
import com.bririro.feature.settings.api.SettingsBackupFileCandidate
import com.bririro.feature.catalog.awaitState
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The settings screen's local and Drive backups, the sync offered after a restore and the
 * recordings browser's schedule switch, through SettingsViewModel and the app's graph.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsBackupJobsTest {
    private val app = ApplicationProvider.getApplicationContext<BririRoApp>()
    /**
     * JUnit makes a new instance for each test, so each test awaits the database from the same
     * application's coordinator when the class is built.
     */
    private val db = runBlocking { app.databaseStartupCoordinator.awaitReady() }

    @After
    fun clearDrive() {
        // Runs after every test, so a folder path set by the Drive test does not carry into other
        // tests.
        System.clearProperty("bririro.drive")
    }

    @Test
    fun aLocalBackupIsListedSharedAndDeleted() {
        runBlocking { db.providerDao().insert(ProviderEntity(name = "List", type = ProviderType.M3U, serverUrl = "http://127.0.0.1/a.m3u")) }
        // The same folder receives the export and is then listed, so the listing should hold
        // exactly the one exported file.
        val folder = File(app.filesDir, "backups")
        withViewModel { activity, viewModel ->
            val host = AppSettingsBackupFileAdapter(app).platformHost(activity) {}
            viewModel.exportBackup(localBackupFile(folder))
            // successMessage turns non-null once the export is done, so the listing below cannot
            // race the write.
            awaitState(viewModel.uiState) { it.successMessage != null }
            val managed = mutableStateOf<List<SettingsBackupFileCandidate>?>(null)
            val shown = mutableStateOf(false)
            // manageLocalBackups fills managed with the folder's files and sets shown; a single
            // export gives a size of 1.
            manageLocalBackups(folder, host, managed, shown)
            assertTrue(shown.value)
            assertEquals(1, managed.value?.size)

            // The two strings are the error texts for a failed preparation and a failed share;
            // success is seen as a started activity instead.
            shareBackup(viewModel, "prepare failed", host, "share failed")
            val chooser = awaitStarted(activity)
            // Sharing starts a chooser whose EXTRA_INTENT is an ACTION_SEND intent.
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)?.action)

            // Deleting the only listed file leaves the folder empty when it is listed again.
            assertTrue(host.deleteBackupFile(managed.value!!.single()))
            assertTrue(host.listBackupFiles(folder).isEmpty())
        }
    }

    @Test
    fun aRestoreOffersItsProvidersForSyncAndSyncsTheSelectedOnes() {
        val id = runBlocking { db.providerDao().insert(ProviderEntity(name = "Panel", type = ProviderType.M3U, serverUrl = "http://127.0.0.1:8765/playlist.m3u")) }
        // One file URI in cacheDir serves as both the export target and the import source.
        val backup = File(app.cacheDir, "restore.json").toURI().toString()
        withViewModel { _, viewModel ->
            viewModel.exportBackup(backup)
            awaitState(viewModel.uiState) { it.successMessage != null }
            // Removing the provider after the export means the restore brings it back, and that
            // provider is then offered for sync.
            runBlocking { db.providerDao().delete(id) }
            viewModel.importBackup(backup, BackupConflictStrategy.REPLACE_EXISTING)
            val offered = awaitState(viewModel.uiState) { it.restoreSyncProviders.isNotEmpty() }
            assertEquals(listOf("Panel"), offered.restoreSyncProviders.map { it.name })
            // Nothing is preselected; the selection starts empty until the user picks.
            assertTrue(offered.restoreSyncSelection.isEmpty())

            viewModel.selectAllRestoreSyncProviders()
            // selectAllRestoreSyncProviders puts every offered provider id into the selection.
            assertEquals(offered.restoreSyncProviders.map { it.id }.toSet(), viewModel.uiState.value.restoreSyncSelection)
            viewModel.syncSelectedRestoreProviders()
            // These checks run straight after the call without waiting: starting the sync clears
            // the offer and sets the sync-started message at once.
            assertTrue(viewModel.uiState.value.restoreSyncProviders.isEmpty())
            assertEquals(app.getString(com.bririro.feature.settings.R.string.settings_sync_started), viewModel.uiState.value.successMessage)
        }
    }

    @Test
    fun aDrivePushIsPulledBackAndDeletedOnlyWhenSignedIn() {
        // Points Drive storage at a folder under cacheDir, so push, pull and delete act on local
        // files.
        System.setProperty("bririro.drive", File(app.cacheDir, "drive-folder").path)
        runBlocking { db.providerDao().insert(ProviderEntity(name = "Pushed", type = ProviderType.M3U, serverUrl = "http://127.0.0.1/p.m3u")) }
        withViewModel { _, viewModel ->
            viewModel.pushToDrive()
            // Before sign-in, a push fails with an error containing the drive_not_signed_in key;
            // dismissError clears it before the signed-in steps.
            awaitState(viewModel.uiState) { it.errorMessage?.contains("drive_not_signed_in") == true }
            viewModel.dismissError()

            viewModel.signInDrive()
            awaitState(viewModel.uiState) { it.driveAccount != null }
            viewModel.pushToDrive()
            // lastPushAtMs being set while isDriveBusy is false marks the push as finished.
            awaitState(viewModel.uiState) { it.driveSyncStatus.lastPushAtMs != null && !it.isDriveBusy }
            viewModel.pullFromDrive()
            // A pull lists choices rather than restoring; the one push gives exactly one choice.
            val choices = awaitState(viewModel.uiState) { it.driveRestoreChoices != null }.driveRestoreChoices!!
            assertEquals(1, choices.size)
            viewModel.restoreDriveBackup(choices.single().id)
            // Restoring a choice exposes a local URI, which is then imported like a local backup.
            val pulled = awaitState(viewModel.uiState) { it.pulledBackupUri != null }.pulledBackupUri!!
            viewModel.importBackup(pulled, BackupConflictStrategy.REPLACE_EXISTING)
            // The import from a Drive pull records lastPullAtMs and offers the pushed provider for
            // sync.
            awaitState(viewModel.uiState) { it.driveSyncStatus.lastPullAtMs != null && it.restoreSyncProviders.map { p -> p.name } == listOf("Pushed") }

            viewModel.manageDriveBackups()
            awaitState(viewModel.uiState) { it.managedDriveBackups?.size == 1 && !it.isDriveBusy }
            // The id from the pull choices also names the backup in the managed list, so deleting
            // by it empties that list.
            viewModel.deleteDriveBackup(choices.single().id)
            awaitState(viewModel.uiState) { it.managedDriveBackups?.isEmpty() == true }
            viewModel.signOutDrive()
            awaitState(viewModel.uiState) { it.driveAccount == null }
        }
    }

    @Test
    fun aRecordingScheduleIsTurnedOffAndOnAgainFromTheBrowser() {
        // The start is one hour ahead, and the end comes 30 minutes later (1_800_000 ms).
        val start = System.currentTimeMillis() + 3_600_000
        runBlocking {
            db.recordingScheduleDao().upsert(
                RecordingScheduleEntity(recordingId = "r1", requestedStartMs = start, requestedEndMs = start + 1_800_000, providerId = 1, channelName = "News")
            )
        }
        withViewModel { _, viewModel ->
            awaitState(viewModel.uiState) { it.recordingItems.size == 1 }
            // Turning the schedule off shows as CANCELLED and turning it on again shows as
            // SCHEDULED, so the row survives the switch.
            viewModel.setRecordingScheduleEnabled("r1", false)
            awaitState(viewModel.uiState) { it.recordingItems.single().status == RecordingStatus.CANCELLED }
            viewModel.setRecordingScheduleEnabled("r1", true)
            awaitState(viewModel.uiState) { it.recordingItems.single().status == RecordingStatus.SCHEDULED }
            viewModel.deleteRecording("r1")
            awaitState(viewModel.uiState) { it.recordingItems.isEmpty() }
        }
        // After deleteRecording the row itself is gone from the table, not just marked.
        assertEquals(null, runBlocking { db.recordingScheduleDao().getById("r1") })
    }

    /**
     * onActivity runs on the main thread and assigns both lateinits before block runs; use closes
     * the scenario afterwards.
     */
    private fun withViewModel(block: (Activity, SettingsViewModel) -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var activity: Activity
            lateinit var viewModel: SettingsViewModel
            scenario.onActivity {
                activity = it
                viewModel = ViewModelProvider(it)[SettingsViewModel::class.java]
            }
            block(activity, viewModel)
        }
    }

    /**
     * Polls for up to 10 seconds, draining 20 ms of main looper time per round, and returns the
     * next intent recorded by the activity's shadow. Past the deadline it fails with "Nothing was
     * started".
     */
    private fun awaitStarted(activity: Activity): Intent {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            shadowOf(activity).nextStartedActivity?.let { return it }
            check(System.currentTimeMillis() < deadline) { "Nothing was started" }
            Thread.sleep(10)
        }
    }
}
