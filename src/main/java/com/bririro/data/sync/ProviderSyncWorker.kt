package com.bririro.data.sync

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * One provider's sync as a provider save asks for it. This build has no sync engine yet, so the
 * request is queued and, when it runs, fails saying so.
 */
class ProviderSyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        Log.w("ProviderSyncWorker", "No sync engine in this build; provider ${inputData.getLong(ProviderSyncWorkScheduler.KEY_PROVIDER_ID, -1)} was not synced")
        return Result.failure()
    }
}
