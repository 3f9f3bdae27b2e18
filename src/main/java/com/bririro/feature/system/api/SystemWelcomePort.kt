package com.bririro.feature.system.api

import kotlinx.coroutines.flow.Flow

/**
 * What the welcome screen needs from the app: the running sync's progress, null while none runs.
 */
interface SystemWelcomePort {
    val syncProgress: Flow<WelcomeSyncProgress?>
}
