/*
 * Observable on/off switches for scrobbling and history sync, each with a suspending setter.
 */
package com.bririro.domain.trakt

import kotlinx.coroutines.flow.Flow

interface TraktFeaturePreferences {
    val scrobblingEnabled: Flow<Boolean>
    val historySyncEnabled: Flow<Boolean>

    suspend fun setScrobblingEnabled(enabled: Boolean)
    suspend fun setHistorySyncEnabled(enabled: Boolean)
}
