package com.bririro.data.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.bririro.domain.model.ProviderEpgSyncMode
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Queues a provider's sync work on the app's WorkManager, one unique request a provider, so
 * asking again replaces a request that has not started.
 */
@Singleton
class ProviderSyncWorkScheduler @Inject constructor(
    @param:ApplicationContext private val context: Context
) {
    /**
     * The sync that a provider save asks for; epgSyncMode is the mode chosen in setup.
     */
    fun scheduleProviderSync(providerId: Long, force: Boolean = true, epgSyncMode: ProviderEpgSyncMode? = null) {
        WorkManager.getInstance(context).enqueueUniqueWork(
            "provider_sync_$providerId",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<ProviderSyncWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(workDataOf(KEY_PROVIDER_ID to providerId, KEY_FORCE to force, KEY_EPG_SYNC_MODE to epgSyncMode?.name))
                .build()
        )
    }

    companion object {
        const val KEY_PROVIDER_ID = "provider_id"
        const val KEY_FORCE = "force"
        const val KEY_EPG_SYNC_MODE = "epg_sync_mode"
    }
}
