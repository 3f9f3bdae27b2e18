package com.bririro.app.plugins

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Runs plugin follow-up work in the background, outside the caller's scope, so it outlives the
 * screen that asked for it. A failing block is logged and does not stop the others.
 */
@Singleton
class PluginWorkCoordinator @Inject constructor() {
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, error ->
            Log.w(TAG, "Plugin background work failed", error)
        }
    )

    fun launchInBackground(block: suspend () -> Unit): Job = scope.launch { block() }

    private companion object {
        const val TAG = "PluginWorkCoordinator"
    }
}
