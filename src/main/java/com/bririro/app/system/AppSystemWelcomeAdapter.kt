package com.bririro.app.system

import com.bririro.data.sync.SyncProgressBus
import com.bririro.feature.system.api.SystemWelcomePort
import com.bririro.feature.system.api.WelcomeSyncProgress
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Feeds the welcome screen from the sync progress bus.
 */
class AppSystemWelcomeAdapter @Inject constructor(
    private val syncProgressBus: SyncProgressBus
) : SystemWelcomePort {
    override val syncProgress: Flow<WelcomeSyncProgress?> = syncProgressBus.progress.map { progress ->
        progress?.let {
            WelcomeSyncProgress(
                section = it.section,
                current = it.current,
                total = it.total,
                currentLabel = it.currentLabel,
                itemsIndexed = it.itemsIndexed
            )
        }
    }
}
