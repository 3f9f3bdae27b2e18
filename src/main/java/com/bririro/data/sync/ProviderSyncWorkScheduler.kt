/*
 * Queues WorkManager requests for one provider: a full sync, a background EPG pass, and section
 * index runs for Xtream and Stalker portals. Each request goes under a unique work name built from
 * the provider id, and the Xtream index name also includes the section. The cancel methods use
 * those same names. Every request waits for a connected network. The companion keys are the
 * input-data contract that the workers read back.
 */
package com.bririro.data.sync

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.bririro.domain.model.ContentType
import com.bririro.domain.model.ProviderEpgSyncMode
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Queues a provider's sync work on the app's WorkManager, one unique chain per provider and kind,
 * so asking again replaces a request that has not started.
 */
@Singleton
class ProviderSyncWorkScheduler @Inject constructor(
    @param:ApplicationContext private val context: Context
) {
    /**
     * Looked up from the application context on every access rather than held in a field.
     */
    private val workManager: WorkManager get() = WorkManager.getInstance(context)

    /**
     * One constraint set shared by every request here: work starts only while some network is
     * connected.
     */
    private val networkConstraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    /**
     * The sync that a provider save asks for; epgSyncMode is the mode chosen in setup (upfront,
     * background or skip).
     */
    fun scheduleProviderSync(providerId: Long, force: Boolean = true, epgSyncMode: ProviderEpgSyncMode? = null) {
        // REPLACE cancels any unfinished work under this name and queues the new request. The
        // backoff only applies when the worker returns retry, and it grows from 30 seconds (30,
        // 60, 120…). A null epgSyncMode is stored as a null string, which the worker reads back as
        // no mode.
        workManager.enqueueUniqueWork(
            "provider_sync_$providerId",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<ProviderSyncWorker>()
                .setConstraints(networkConstraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .setInputData(
                    workDataOf(
                        KEY_PROVIDER_ID to providerId,
                        KEY_FORCE to force,
                        KEY_EPG_SYNC_MODE to epgSyncMode?.name
                    )
                )
                .build()
        )
    }

    /**
     * KEEP leaves an existing unfinished EPG request in place, so a second call while one is
     * queued or running adds nothing.
     */
    fun scheduleBackgroundEpg(providerId: Long) {
        workManager.enqueueUniqueWork(
            "background_epg_$providerId",
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<BackgroundEpgSyncWorker>()
                .setConstraints(networkConstraints)
                .setInputData(workDataOf(KEY_PROVIDER_ID to providerId))
                .build()
        )
    }

    /**
     * The section name is part of the work name, so movie and series indexes of the same provider
     * are separate chains. A later call replaces only its own section's chain. A delaySeconds of 0
     * lets the run start as soon as the network constraint is met.
     */
    fun scheduleIndex(providerId: Long, type: ContentType, force: Boolean = false, delaySeconds: Long = 0L) {
        workManager.enqueueUniqueWork(
            "xtream_index_${providerId}_${type.name}",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<XtreamIndexWorker>()
                .setConstraints(networkConstraints)
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                .setInputData(workDataOf(KEY_PROVIDER_ID to providerId, KEY_SECTION to type.name, KEY_FORCE to force))
                .build()
        )
    }

    /**
     * The work name carries only the provider id, so a request for any section replaces a
     * still-unfinished Stalker index of another section. A null sectionName is stored as a null
     * string.
     */
    fun scheduleStalkerIndex(providerId: Long, sectionName: String?, force: Boolean, delaySeconds: Long) {
        workManager.enqueueUniqueWork(
            stalkerIndexWorkName(providerId),
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<StalkerIndexWorker>()
                .setConstraints(networkConstraints)
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                .setInputData(workDataOf(KEY_PROVIDER_ID to providerId, KEY_SECTION to sectionName, KEY_FORCE to force))
                .build()
        )
    }

    /**
     * Uses the same name as scheduleProviderSync, so only that provider's sync chain is cancelled.
     */
    fun cancelProviderSync(providerId: Long) {
        workManager.cancelUniqueWork("provider_sync_$providerId")
    }

    /**
     * Goes through stalkerIndexWorkName, like scheduleStalkerIndex, so scheduling and cancelling
     * always agree on the name.
     */
    fun cancelStalkerIndex(providerId: Long) {
        workManager.cancelUniqueWork(stalkerIndexWorkName(providerId))
    }

    private fun stalkerIndexWorkName(providerId: Long) = "stalker_index_$providerId"

    /**
     * Input-data keys that the scheduler writes and the workers import to read.
     */
    companion object {
        const val KEY_PROVIDER_ID = "provider_id"
        const val KEY_FORCE = "force"
        const val KEY_SECTION = "section"
        const val KEY_EPG_SYNC_MODE = "epg_sync_mode"
    }
}
