package com.bririro.data.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * The periodic refresh: syncs every stored provider in turn. One provider's failure is stored on it
 * and does not stop the others.
 */
class SyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface SyncWorkerEntryPoint {
        fun syncManager(): SyncManager
    }

    override suspend fun doWork(): Result {
        val syncManager = EntryPointAccessors.fromApplication(applicationContext, SyncWorkerEntryPoint::class.java)
            .syncManager()
        syncManager.providerDao.getAllSync().forEach { provider ->
            syncManager.syncProvider(provider.id)
        }
        return Result.success()
    }
}
