package com.bririro.app

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.bririro.app.tvinput.TvInputCatalogRefreshWorker
import com.bririro.app.update.AppUpdateCheckWorker
import com.bririro.data.sync.SyncWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The app's periodic background work, registered at every start under unique names: work that is
 * already scheduled keeps its schedule.
 */
class StartupWorkRegistry @Inject constructor(
    @ApplicationContext private val context: Context
) {
    fun registerStartupWork() {
        val workManager = WorkManager.getInstance(context)
        workManager.enqueueUniquePeriodicWork(
            TV_INPUT_CATALOG_REFRESH_WORK,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<TvInputCatalogRefreshWorker>(TV_INPUT_CATALOG_REFRESH_HOURS, TimeUnit.HOURS).build()
        )
        // The first refresh comes one period after registration: a new provider's sync is asked for
        // when it is saved.
        workManager.enqueueUniquePeriodicWork(
            PROVIDER_SYNC_WORK,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<SyncWorker>(PROVIDER_SYNC_HOURS, TimeUnit.HOURS)
                .setInitialDelay(PROVIDER_SYNC_HOURS, TimeUnit.HOURS)
                .build()
        )
        AppUpdateCheckWorker.schedule(workManager)
    }

    private companion object {
        const val TV_INPUT_CATALOG_REFRESH_WORK = "tv_input_catalog_refresh"
        const val TV_INPUT_CATALOG_REFRESH_HOURS = 12L
        const val PROVIDER_SYNC_WORK = "provider_sync_periodic"
        const val PROVIDER_SYNC_HOURS = 24L
    }
}
