package com.bririro.app

import android.content.Context
import android.util.Log
import com.bririro.app.plugins.BririRoPluginManager
import com.bririro.app.tv.LauncherRecommendationsManager
import com.bririro.app.tv.WatchNextManager
import com.bririro.app.tvinput.TvInputChannelSyncManager
import com.bririro.data.manager.PendingBackupRestoreCoordinator
import com.bririro.data.manager.reminder.ProgramReminderRestoreWorker
import com.bririro.data.sync.ProviderSyncLifecycle
import com.bririro.domain.manager.ProgramReminderManager
import com.bririro.domain.model.DownloadStatus
import com.bririro.domain.repository.DownloadManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The work the app does when it starts, off the main thread. The process start (the application)
 * registers the background work; the first screen (MainActivity) resumes the downloads a previous
 * process left unfinished, finds the installed plugins and refreshes what the app shows outside
 * itself (launcher rows, the TV input's channels). Every dependency comes
 * through a Provider, so none is built before its step runs, and a failing step leaves the others
 * running.
 */
@Singleton
class AppStartupCoordinator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val startupWorkRegistry: Provider<StartupWorkRegistry>,
    private val downloadManager: Provider<DownloadManager>,
    private val bririRoPluginManager: Provider<BririRoPluginManager>,
    private val programReminderManager: Provider<ProgramReminderManager>,
    private val providerSyncLifecycle: Provider<ProviderSyncLifecycle>,
    private val pendingBackupRestoreCoordinator: Provider<PendingBackupRestoreCoordinator>,
    private val watchNextManager: Provider<WatchNextManager>,
    private val launcherRecommendationsManager: Provider<LauncherRecommendationsManager>,
    private val tvInputChannelSyncManager: Provider<TvInputChannelSyncManager>
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val applicationStarted = AtomicBoolean(false)
    private val activityStarted = AtomicBoolean(false)

    /**
     * Once per process; later calls do nothing.
     */
    fun onApplicationCreated() {
        if (!applicationStarted.compareAndSet(false, true)) return
        scope.launch {
            step("background work") { startupWorkRegistry.get().registerStartupWork() }
            step("provider syncs") { providerSyncLifecycle.get().resumeUnfinishedSyncs() }
            step("program reminders") { ProgramReminderRestoreWorker.enqueue(context) }
        }
    }

    /**
     * Once per process, when the first screen is created; later calls do nothing.
     */
    fun onMainActivityCreated() {
        if (!activityStarted.compareAndSet(false, true)) return
        scope.launch {
            step("downloads") { resumeInterruptedDownloads() }
            step("plugins") { bririRoPluginManager.get().discoverPlugins() }
            step("watch next") { watchNextManager.get().refreshWatchNext() }
            step("launcher recommendations") { launcherRecommendationsManager.get().refreshRecommendations() }
            step("tv input catalog") { tvInputChannelSyncManager.get().refreshTvInputCatalog() }
        }
    }

    /**
     * A download the previous process left unfinished is paused; it goes on where it stopped.
     */
    private suspend fun resumeInterruptedDownloads() {
        val manager = downloadManager.get()
        manager.getDownloads().first()
            .filter { it.status == DownloadStatus.PAUSED || it.status == DownloadStatus.PENDING }
            .forEach { manager.resumeDownload(it.id) }
    }

    private suspend fun step(name: String, block: suspend () -> Unit) {
        try {
            block()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Throwable) {
            Log.w(TAG, "Startup step '$name' failed for ${context.packageName}", error)
        }
    }

    private companion object {
        const val TAG = "AppStartup"
    }
}
