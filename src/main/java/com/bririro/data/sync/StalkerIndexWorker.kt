/*
 * Runs under WorkManager and reads the provider id, the force flag and an optional section name
 * from the input data. It then fetches SyncManager through a Hilt entry point and hands the whole
 * pass to processQueuedStalkerIndexJobs.
 */
package com.bririro.data.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.bririro.data.sync.ProviderSyncWorkScheduler.Companion.KEY_FORCE
import com.bririro.data.sync.ProviderSyncWorkScheduler.Companion.KEY_PROVIDER_ID
import com.bririro.data.sync.ProviderSyncWorkScheduler.Companion.KEY_SECTION
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.Result as SyncResult
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * Indexes a Stalker portal's catalog sections in the background, one section a run from its
 * checkpoints; no section given means the next unfinished one.
 */
class StalkerIndexWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * WorkManager builds this worker with only a context and parameters, so the singleton
     * SyncManager is fetched from the application's Hilt component instead of being injected.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface StalkerIndexWorkerEntryPoint {
        fun syncManager(): SyncManager
    }

    override suspend fun doWork(): Result {
        // A missing or non-positive id fails the work at once, before SyncManager is touched.
        val providerId = inputData.getLong(KEY_PROVIDER_ID, -1L).takeIf { it > 0L } ?: return Result.failure()
        val syncManager = EntryPointAccessors.fromApplication(applicationContext, StalkerIndexWorkerEntryPoint::class.java)
            .syncManager()
        // The section string must be a ContentType name, since valueOf throws otherwise; progress
        // messages are dropped by the empty trailing callback.
        val result = syncManager.processQueuedStalkerIndexJobs(
            providerId = providerId,
            force = inputData.getBoolean(KEY_FORCE, false),
            section = inputData.getString(KEY_SECTION)?.let(ContentType::valueOf),
            maxCategoriesPerSection = null
        ) {}
        // Only a SyncResult.Error fails the work; every other result reports success.
        return if (result is SyncResult.Error) Result.failure() else Result.success()
    }
}
