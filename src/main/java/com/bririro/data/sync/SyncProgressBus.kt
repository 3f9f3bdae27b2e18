package com.bririro.data.sync

import com.bririro.domain.sync.SyncProgress
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Carries the latest sync progress from the sync to whoever shows it. Null means no sync is
 * reporting.
 */
@Singleton
class SyncProgressBus @Inject constructor() {
    private val _progress = MutableStateFlow<SyncProgress?>(null)
    val progress: StateFlow<SyncProgress?> = _progress.asStateFlow()

    fun emit(progress: SyncProgress) {
        _progress.value = progress
    }

    fun clear() {
        _progress.value = null
    }
}
