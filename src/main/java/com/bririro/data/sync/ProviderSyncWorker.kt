/*
 * Runs one scheduled provider sync. It reads the provider id, force flag and optional EPG mode
 * from the input data, runs SyncManager.syncProvider, and turns its Result into a
 * ProviderWorkflowOutcome. On success it resumes any pending backup restore. Finally it maps the
 * outcome onto WorkManager's success, retry or failure.
 */
package com.bririro.data.sync

import com.bririro.domain.manager.BackupManager
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.bririro.data.sync.ProviderSyncWorkScheduler.Companion.KEY_EPG_SYNC_MODE
import com.bririro.data.sync.ProviderSyncWorkScheduler.Companion.KEY_FORCE
import com.bririro.data.sync.ProviderSyncWorkScheduler.Companion.KEY_PROVIDER_ID
import com.bririro.domain.model.ProviderEpgSyncMode
import com.bririro.domain.model.Result as SyncResult
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * One provider's sync, as a provider save asks for it. A failure that a later try may get past
 * (the server was unreachable) is retried by WorkManager; the provider's error is stored either way.
 */
class ProviderSyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * WorkManager builds this worker with only a context and parameters, so its dependencies are
     * pulled from the singleton component through this entry point.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ProviderSyncWorkerEntryPoint {
        fun syncManager(): SyncManager

        fun backupManager(): BackupManager
    }

    override suspend fun doWork(): Result {
        // A missing id reads as the default -1, and zero or negative ids are also rejected; either
        // way the work ends as failure with no retry.
        val providerId = inputData.getLong(KEY_PROVIDER_ID, -1L).takeIf { it > 0L } ?: return Result.failure()
        val syncManager = EntryPointAccessors.fromApplication(applicationContext, ProviderSyncWorkerEntryPoint::class.java)
            .syncManager()
        val outcome = when (
            val result = syncManager.syncProvider(
                providerId = providerId,
                force = inputData.getBoolean(KEY_FORCE, false),
                epgSyncMode = inputData.getString(KEY_EPG_SYNC_MODE)?.let(ProviderEpgSyncMode::valueOf)
            )
        ) {
            is SyncResult.Success -> ProviderWorkflowOutcome.Success(partial = result.data.requiresPartialActivation)
            is SyncResult.Error -> ProviderWorkflowOutcome.Failure("SYNC_FAILED", result.message, result.exception)
            // A Loading result is treated as a failure with no message.
            SyncResult.Loading -> ProviderWorkflowOutcome.Failure("SYNC_FAILED", null)
        }
        // Runs only on success, after the sync has finished writing the catalog.
        if (outcome is ProviderWorkflowOutcome.Success) {
            // A restore's favourites and protected categories that waited for this catalog find their rows now.
            EntryPointAccessors.fromApplication(applicationContext, ProviderSyncWorkerEntryPoint::class.java).backupManager().resumePendingRestore()
        }
        return when {
            outcome is ProviderWorkflowOutcome.Success -> Result.success()
            // runAttemptCount is 0 on the first run, so a retryable failure is retried at counts
            // 0, 1 and 2 and fails at 3, giving at most four runs.
            outcome is ProviderWorkflowOutcome.Failure && outcome.retryable && runAttemptCount < MAX_ATTEMPTS -> Result.retry()
            else -> Result.failure()
        }
    }

    private companion object {
        /**
         * The runAttemptCount bound for retries.
         */
        const val MAX_ATTEMPTS = 3
    }
}
