package com.bririro.domain.settings

import com.bririro.domain.model.AppLandingDestination
import com.bririro.domain.model.AppTopLevelDestination
import kotlinx.coroutines.flow.Flow

/**
 * The preferences the settings screen writes.
 */
interface SettingsPreferences {
    val playerLiveClockEnabled: Flow<Boolean>

    val playerMediaSessionEnabled: Flow<Boolean>

    val incognitoMode: Flow<Boolean>

    suspend fun setAppTopLevelDestinations(destinations: List<AppTopLevelDestination>)

    suspend fun setAppLandingDestination(destination: AppLandingDestination)

    suspend fun setPlayerLiveClockEnabled(enabled: Boolean)

    suspend fun setPlayerMediaSessionEnabled(enabled: Boolean)

    suspend fun setIncognitoMode(enabled: Boolean)
}
