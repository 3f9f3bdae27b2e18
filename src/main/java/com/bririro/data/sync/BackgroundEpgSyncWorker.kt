package com.bririro.data.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.bririro.data.sync.ProviderSyncWorkScheduler.Companion.KEY_PROVIDER_ID
import com.bririro.domain.model.Result as SyncResult
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * Loads a provider's guide after its catalog, for providers whose EPG sync mode is background.
 */
class BackgroundEpgSyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface BackgroundEpgSyncWorkerEntryPoint {
        fun syncManager(): SyncManager
    }

    override suspend fun doWork(): Result {
        val providerId = inputData.getLong(KEY_PROVIDER_ID, -1L).takeIf { it > 0L } ?: return Result.failure()
        val syncManager = EntryPointAccessors.fromApplication(applicationContext, BackgroundEpgSyncWorkerEntryPoint::class.java)
            .syncManager()
        val result = syncManager.syncProviderEpg(providerId)
        return if (result is SyncResult.Error) Result.failure() else Result.success()
    }
}
