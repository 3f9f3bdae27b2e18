/*
 * Runs restoreReminders of the singleton reminder manager as one-off background work. That call
 * arms the stored reminders again and forgets those whose program has already started. Nothing
 * runs until enqueue is called. Each enqueue replaces pending work of the same name, so at most
 * one restore is queued.
 */
package com.bririro.data.manager.reminder

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

/**
 * Sets the alarms of the kept program reminders again after the app's process starts (a restart
 * of the device clears every alarm).
 */
class ProgramReminderRestoreWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * WorkManager builds the worker without injection, so the concrete manager is fetched through
     * this entry point. restoreReminders is not part of the ProgramReminderManager interface.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ProgramReminderRestoreWorkerEntryPoint {
        fun programReminderManager(): ProgramReminderManagerImpl
    }

    override suspend fun doWork(): Result {
        EntryPointAccessors.fromApplication(applicationContext, ProgramReminderRestoreWorkerEntryPoint::class.java)
            .programReminderManager()
            .restoreReminders()
        // The restored count is discarded, and success is returned whenever restoreReminders
        // returns normally.
        return Result.success()
    }

    companion object {
        private const val WORK_NAME = "program_reminder_restore"

        /**
         * The REPLACE policy cancels any restore still pending under WORK_NAME and queues a fresh
         * one.
         */
        fun enqueue(context: Context) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<ProgramReminderRestoreWorker>().build()
            )
        }
    }
}
