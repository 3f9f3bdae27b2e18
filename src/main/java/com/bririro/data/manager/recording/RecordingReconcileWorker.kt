package com.bririro.data.manager.recording

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.bririro.data.manager.RecordingManagerImpl
import com.bririro.data.manager.isTransientRecordingReconciliationFailure
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit

/**
 * Settles the recording schedule against the clock (after a restart, and when a scheduled window
 * opens): starts the captures that are due and fails the ones whose window passed. A locked
 * database or an I/O failure is retried.
 */
class RecordingReconcileWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface RecordingWorkerEntryPoint {
        fun recordingManager(): RecordingManagerImpl
    }

    override suspend fun doWork(): Result {
        val recordingManager = EntryPointAccessors.fromApplication(applicationContext, RecordingWorkerEntryPoint::class.java)
            .recordingManager()
        return try {
            recordingManager.reconcile(System.currentTimeMillis()) { RecordingForegroundService.isCapturing(it) }.forEach { item ->
                ContextCompat.startForegroundService(applicationContext, RecordingForegroundService.captureIntent(applicationContext, item.id))
            }
            Result.success()
        } catch (error: Exception) {
            if (isTransientRecordingReconciliationFailure(error)) Result.retry() else Result.failure()
        }
    }

    companion object {
        private const val WORK_NAME_PREFIX = "recording-reconcile-"

        /** Runs the reconcile after delayMs; a later request for the same moment replaces none. */
        fun enqueue(context: Context, delayMs: Long) {
            val request = OneTimeWorkRequestBuilder<RecordingReconcileWorker>()
                .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                .build()
            WorkManager.getInstance(context)
                .enqueueUniqueWork(WORK_NAME_PREFIX + (System.currentTimeMillis() + delayMs) / 1000, ExistingWorkPolicy.KEEP, request)
        }
    }
}
