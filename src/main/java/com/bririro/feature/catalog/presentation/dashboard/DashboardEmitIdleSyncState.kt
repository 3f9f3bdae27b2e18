/*
 * Emits SyncState.Idle once; private, so callable only within this file.
 */
package com.bririro.feature.catalog.presentation.dashboard

import com.bririro.domain.model.SyncState
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<SyncState>.emitIdleSyncState() = emit(SyncState.Idle)
