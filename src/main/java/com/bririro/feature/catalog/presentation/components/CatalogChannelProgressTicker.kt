/*
 * Provides one shared clock flow that emits the current time in milliseconds every 30 seconds
 * while anything collects it. Every collector reads the same `StateFlow` rather than running its
 * own timer loop.
 */
package com.bririro.feature.catalog.presentation.components

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn

/**
 * Shared wall-clock tick, re-emitted every 30 seconds while collected.
 */
internal object CatalogChannelProgressTicker {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * `WhileSubscribed(30_000L)` keeps the loop running for 30 s after the last collector leaves,
     * so short gaps in collection do not restart it.
     */
    val nowMs: StateFlow<Long> = flow {
        while (true) {
            // The first emission happens at once, so a restarted loop replaces any stale value
            // immediately.
            emit(System.currentTimeMillis())
            delay(30_000L)
        }
    }.stateIn(
        scope = scope,
        started = SharingStarted.WhileSubscribed(30_000L),
        initialValue = System.currentTimeMillis()
    )
}
