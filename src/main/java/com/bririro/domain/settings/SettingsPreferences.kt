package com.bririro.domain.settings

import com.bririro.domain.model.AppLandingDestination
import com.bririro.domain.model.AppTopLevelDestination

/**
 * The preferences the settings screen writes.
 */
interface SettingsPreferences {
    suspend fun setAppTopLevelDestinations(destinations: List<AppTopLevelDestination>)

    suspend fun setAppLandingDestination(destination: AppLandingDestination)
}
