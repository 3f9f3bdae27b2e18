/*
 * Runs the periodic background check for app updates. doWork obtains its dependencies through a
 * Hilt entry point, stamps the attempt time, fetches the latest release and stores one of the four
 * outcome strings. schedule registers the worker once as unique daily work. Apart from a rethrown
 * cancellation, every path returns success, so WorkManager does not retry a failed check, and the
 * next run comes from the period.
 */
package com.bririro.app.update

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.bririro.data.preferences.PreferencesRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first

/**
 * Looks for a newer release by itself while the auto-check flag is on, and downloads it when the
 * auto-download flag is on too. Each attempt, check and failure is recorded with its outcome.
 */
class AppUpdateCheckWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Entry {
        fun preferencesRepository(): PreferencesRepository
        fun releaseChecker(): GitHubReleaseChecker
        fun updateInstaller(): AppUpdateInstaller
    }

    override suspend fun doWork(): Result {
        val entry = EntryPointAccessors.fromApplication(applicationContext, Entry::class.java)
        val preferences = entry.preferencesRepository()
        // With auto-check off, the run ends without writing any timestamp or outcome.
        if (!preferences.autoCheckAppUpdates.first()) return Result.success()
        // A single timestamp is used for the attempt, the check and the failure, so all values
        // from one run are equal.
        val now = System.currentTimeMillis()
        preferences.setLastAppUpdateAttemptTimestamp(now)
        return try {
            val release = entry.releaseChecker().fetchLatestRelease()
            // The check time is stored only after the fetch succeeds; a failed fetch leaves only
            // the attempt and failure times.
            preferences.setLastAppUpdateCheckTimestamp(now)
            // The branches are tried in order. A release that is not newer gives current. The same
            // version already on disk gives downloaded without fetching again. Auto-download with
            // a package URL downloads it; anything else gives available. For example, release 1.3
            // over installed 1.2, with 1.3 already downloaded, gives downloaded.
            val outcome = when {
                !entry.releaseChecker().isNewerThanCurrent(release.versionName) -> OUTCOME_CURRENT
                entry.updateInstaller().downloadedVersionName() == release.versionName -> OUTCOME_DOWNLOADED
                preferences.autoDownloadAppUpdates.first() && release.downloadUrl != null -> {
                    // A failing download throws, which lands in the catch block and records
                    // failed.
                    entry.updateInstaller().download(release)
                    OUTCOME_DOWNLOADED
                }
                else -> OUTCOME_AVAILABLE
            }
            preferences.setLastAppUpdateOutcome(outcome)
            Result.success()
        } catch (error: Exception) {
            // Cancellation is rethrown, so WorkManager stopping the work is not recorded as a
            // failure.
            if (error is kotlinx.coroutines.CancellationException) throw error
            preferences.setLastAppUpdateFailureTimestamp(now)
            preferences.setLastAppUpdateOutcome(OUTCOME_FAILED)
            Result.success()
        }
    }

    companion object {
        private const val WORK_NAME = "app_update_check"
        private const val CHECK_HOURS = 24L
        const val OUTCOME_CURRENT = "current"
        const val OUTCOME_AVAILABLE = "available"
        const val OUTCOME_DOWNLOADED = "downloaded"
        const val OUTCOME_FAILED = "failed"

        /** Registers the daily check on a connected network; a scheduled check keeps its time. */
        fun schedule(workManager: WorkManager) {
            // KEEP leaves an existing schedule untouched; the run waits for a connected network.
            workManager.enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<AppUpdateCheckWorker>(CHECK_HOURS, TimeUnit.HOURS)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .build()
            )
        }
    }
}
