package com.bririro.app.tvinput

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * Brings the TV input's channel list up to date in the background.
 */
class TvInputCatalogRefreshWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Entry {
        fun tvInputChannelSyncManager(): TvInputChannelSyncManager
    }

    override suspend fun doWork(): Result {
        EntryPointAccessors.fromApplication(applicationContext, Entry::class.java)
            .tvInputChannelSyncManager()
            .refreshTvInputCatalog()
        return Result.success()
    }
}
