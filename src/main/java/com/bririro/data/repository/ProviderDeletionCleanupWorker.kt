/*
 * Deletes the rows a provider leaves behind after its removal, as WorkManager background work.
 * enqueue schedules one unique job per provider id. doWork reads that id, obtains the cleanup DAO
 * through a Hilt entry point, and calls deleteProviderRows.
 */
package com.bririro.data.repository

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.bririro.data.local.dao.ProviderDeletionCleanupDao
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * Removes a deleted provider's remaining rows in the background, after its row (and the catalog
 * that cascades from it) is gone.
 */
class ProviderDeletionCleanupWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * The DAO is obtained through this entry point because the worker's constructor takes only a
     * Context and WorkerParameters.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Entry {
        fun providerDeletionCleanupDao(): ProviderDeletionCleanupDao
    }

    override suspend fun doWork(): Result {
        // A missing or non-positive id fails the work, and no delete is attempted.
        val providerId = inputData.getLong(KEY_PROVIDER_ID, 0L).takeIf { it > 0 } ?: return Result.failure()
        EntryPointAccessors.fromApplication(applicationContext, Entry::class.java)
            .providerDeletionCleanupDao()
            .deleteProviderRows(providerId)
        return Result.success()
    }

    companion object {
        internal const val KEY_PROVIDER_ID = "provider_id"

        fun enqueue(context: Context, providerId: Long) {
            val request = OneTimeWorkRequestBuilder<ProviderDeletionCleanupWorker>()
                .setInputData(workDataOf(KEY_PROVIDER_ID to providerId))
                .build()
            WorkManager.getInstance(context)
                .enqueueUniqueWork("provider-deletion-cleanup-$providerId", ExistingWorkPolicy.REPLACE, request)
        }
    }
}
