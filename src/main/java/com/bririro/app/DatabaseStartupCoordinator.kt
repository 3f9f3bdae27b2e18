package com.bririro.app

import android.content.Context
import com.bririro.data.local.BririRoDatabase
import dagger.Lazy
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Opens the database off the main thread at start, so the first screen does not wait for Room to
 * create or open its file. Anything that needs the database ready can await it.
 */
@Singleton
class DatabaseStartupCoordinator @Inject constructor(
    private val database: Lazy<BririRoDatabase>,
    @ApplicationContext private val context: Context
) {
    private val started = AtomicBoolean(false)
    private val ready = CompletableDeferred<BririRoDatabase>()

    /**
     * Starts opening the database on an IO thread; later calls do nothing.
     */
    fun start() {
        if (!started.compareAndSet(false, true)) return
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            runCatching {
                database.get().also { it.openHelper.writableDatabase }
            }.fold(ready::complete, ready::completeExceptionally)
        }
    }

    /**
     * Returns the open database, starting the open if nobody has yet; rethrows an open failure.
     */
    suspend fun awaitReady(): BririRoDatabase {
        start()
        return ready.await()
    }
}
